/*
 * Plain holder for one progress submission on a task: who submitted, when, the percentage, the
 * place, a description and a list of attachment maps.
 */
package com.bribetor.androidnma.domain;

import java.util.List;
import java.util.Map;

/**
 * 任务进度提交记录
 */
public class MissionInEvidence {
	//提交人
	private String name;
	//提交时间
	private String time;
	//进度
	private String percent;
	//位置
	private String locate;
	//进度描述
	private String describe;
	//附件(MISSION_FILE_*)
	private List<Map<String, String>> list;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public String getLocate() {
		return locate;
	}
	public void setLocate(String locate) {
		this.locate = locate;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	/**
	 * The attachment list is returned as stored, not copied, and stays null until setList is
	 * called.
	 */
	public List<Map<String, String>> getList() {
		return list;
	}
	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}
}
