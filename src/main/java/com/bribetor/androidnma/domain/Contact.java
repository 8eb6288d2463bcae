/*
 * Carries one selected person or unit as a serializable value, so it can be put into an Intent or
 * Bundle; type and orgId are set only through the constructor and have no getters here.
 */
package com.bribetor.androidnma.domain;

import java.io.Serializable;

/**
 * 选中的联系人：type 1 人员（dept* 为用户ID、编号、姓名，phone 为电话），2 单位/部门（phone 为人数）
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	private String orgId;

	private String deptId;

	private String deptCode;

	private String deptName;

	private String phone;

	/**
	 * The empty constructor leaves every string null and type 0, which matches neither kind.
	 */
	public Contact() {
	}

	public Contact(int type, String orgId, String deptId, String deptCode, String deptName, String phone) {
		this.type = type;
		this.orgId = orgId;
		this.deptId = deptId;
		this.deptCode = deptCode;
		this.deptName = deptName;
		this.phone = phone;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
