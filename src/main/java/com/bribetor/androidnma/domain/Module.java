package com.bribetor.androidnma.domain;

/**
 *
 * @ClassName: Module
 * @Description: 实体类，用于存储功能模块信息
 *
 */
public class Module {
	
	//模块ID
	public String id;
	//模块名称
	public String name;	
	//模块图标
	public Integer icon;	
	//模块类型
	public Integer type;
	
	/**
	*Description: 功能模块构造函数
	* @param  id 模块id
	* @param  name 模块名
	* @param  icon 模块图标
	* @param  clsName 类名（未使用）
	*/
	public Module(String id,String name,Integer icon,String clsName){
		this.id = id;
		this.name = name;
		this.icon = icon;
	}
}
