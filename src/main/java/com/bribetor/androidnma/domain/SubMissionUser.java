/*
 * Plain holder for one person linked to a task, with an id and a name and no checks.
 */
package com.bribetor.androidnma.domain;

/**
 * 任务相关人员(执行人、负责人、验收人、共享人)，由任务详情中的JSON数组 [{"id":..,"name":..}] 解析
 */
public class SubMissionUser {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
