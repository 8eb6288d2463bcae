/*
 * Serializable task entry pairing an executor with a title, an instruction text, submit-state and
 * send-state codes, and four Boolean flags for split, property, edited and changed. Three
 * constructors set different defaults, and the rest is plain getters and setters.
 */
package com.bribetor.androidnma.domain;

import java.io.Serializable;

/**
 *
 * @ClassName: SubMission 
 * @Description: 任务信息
 * 
 */
public class SubMission implements Serializable{

	/**
	 * Same value as in SubReport and SubWorkplan. Changing it makes already serialized instances
	 * of this class unreadable.
	 */
	private static final long serialVersionUID = 552000558589250696L;
	//任务id
	private String id;
	//任务标题
	private String title;
	//批示
	private String ins;
	//提交状态
	private String subType;
	//发送状态
	private String subWay;
	//执行人
	private String executerName;
	//执行人id
	private String executerId;
	//是否被分解
	private Boolean bIfSplited;
	//是否为属性，人工分解提交人员
	private Boolean bIfProperty;
	//是否被编辑，如果被编辑，顺主接口的时候需要丢给后台
	private Boolean bIfEdited;
	//是否修改
	private Boolean bIfChanged;
	
	/**
	 * id, title, ins and the executor fields stay null. The two codes and the flags get defaults:
	 * split true, property false, edited true, changed false.
	 */
	public SubMission(){
		this.subType = "00A00B00C";
		this.subWay = "00A00B";
		this.bIfSplited = true;
		this.bIfProperty = false;
		this.bIfEdited = true;
		this.bIfChanged = false;
	}
	/**
	 * Unlike the no-arg form, the text fields become empty strings instead of null. Split and
	 * changed come from the arguments, while property stays false and edited stays true.
	 */
	public SubMission(String executerName,String executerId,boolean splitFlag,boolean ifChanged){
		
		this.id = "";
		this.title = "";
		this.ins = "";
		this.subType = "00A00B00C";
		this.subWay = "00A00B";
		
		this.executerName = executerName;
		this.executerId = executerId;
		this.bIfSplited = splitFlag;
		this.bIfProperty = false;
		this.bIfEdited = true;
		this.bIfChanged = ifChanged;
	}

	/**
	 * Copies each argument as given, with no checks on the codes.
	 */
	public SubMission(String id, String title, String ins,	String subType, String subWay, String executerName,String executerId, 
			boolean bIfSplited,boolean bIfProperty,boolean bIfEdited,	boolean bIfChanged) {
		this.id = id;
		this.title = title;
		this.ins = ins;
		this.subType = subType;
		this.subWay = subWay;
		this.executerName = executerName;
		this.executerId = executerId;
		this.bIfSplited = bIfSplited;
		this.bIfProperty = bIfProperty;
		this.bIfEdited = bIfEdited;
		this.bIfChanged = bIfChanged;
	}	
	
	/**
	 * Every constructor sets all four flags, so these getters return null only after a setter was
	 * given null. Unboxing that into a boolean would throw.
	 */
	public Boolean getbIfChanged() {
		return bIfChanged;
	}
	public void setbIfChanged(Boolean bIfChanged) {
		this.bIfChanged = bIfChanged;
	}
	public String getSubType() {
		return subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public String getSubWay() {
		return subWay;
	}
	public void setSubWay(String subWay) {
		this.subWay = subWay;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIns() {
		return ins;
	}
	public void setIns(String ins) {
		this.ins = ins;
	}
	public String getExecuterName() {
		return executerName;
	}
	public void setExecuterName(String executerName) {
		this.executerName = executerName;
	}
	public String getExecuterId() {
		return executerId;
	}
	public void setExecuterId(String executerId) {
		this.executerId = executerId;
	}
	public Boolean getbIfSplited() {
		return bIfSplited;
	}
	public void setbIfSplited(Boolean bIfSplited) {
		this.bIfSplited = bIfSplited;
	}
	public Boolean getbIfProperty() {
		return bIfProperty;
	}
	public void setbIfProperty(Boolean bIfProperty) {
		this.bIfProperty = bIfProperty;
	}
	public Boolean getbIfEdited() {
		return bIfEdited;
	}
	public void setbIfEdited(Boolean bIfEdited) {
		this.bIfEdited = bIfEdited;
	}

}
