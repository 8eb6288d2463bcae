/*
 * Plain holder for one address-book person: id, display name, two phone numbers, photo address,
 * department and a sort key, each with a getter and setter and no checks.
 */
package com.bribetor.androidnma.domain;

/**
 * 通讯录人员（按姓名排序的列表行）
 */
public class ContactBean {

	private String userId;

	private String displayName;

	private String phoneNum;

	private String otherNum;

	private String photoUrl;

	private String deptName;

	/**
	 * Kept as a separate string for ordering the list by name; this class itself never fills or
	 * compares it.
	 */
	private String sortKey;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getOtherNum() {
		return otherNum;
	}

	public void setOtherNum(String otherNum) {
		this.otherNum = otherNum;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
