/*
 * Holds one task row for a list: id, title, progress, priority, state and start and end times as
 * strings, plus two flags for a selection mode.
 */
package com.bribetor.androidnma.domain;

/**
 * 任务列表项
 */
public class MissionListInfo {
	//任务id
	private String id;
	//任务标题
	private String title;
	//进度(百分数)
	private String process;
	//优先级
	private String priority;
	//状态
	private String state;
	/**
	 * Start and end times are kept as text, with no format enforced here.
	 */
	private String startTime;
	private String endTime;
	//是否显示选择框
	private boolean bIfShow = false;
	//是否被选中
	private boolean bIfChecked = false;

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
	public String getProcess() {
		return process;
	}
	public void setProcess(String process) {
		this.process = process;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * The flag accessors follow the field names, so they read isbIfShow and setbIfShow; both flags
	 * start false, so a new item shows no checkbox and is unselected.
	 */
	public boolean isbIfShow() {
		return bIfShow;
	}
	public void setbIfShow(boolean bIfShow) {
		this.bIfShow = bIfShow;
	}
	public boolean isbIfChecked() {
		return bIfChecked;
	}
	public void setbIfChecked(boolean bIfChecked) {
		this.bIfChecked = bIfChecked;
	}
}
