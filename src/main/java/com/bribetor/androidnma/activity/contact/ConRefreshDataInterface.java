/*
 * Callbacks a contact screen uses to query unit data, list a department's persons, or refresh.
 */
package com.bribetor.androidnma.activity.contact;

/**
 * 用于联系人模块界面跳转
 */
public interface ConRefreshDataInterface {
	public void queryUnitData(String orgId, String account, int showType);
	public void queryAllPersons(String orgId, String deptId, String deptName);
	public void refreshData(String orgId, String account, String deptId, String deptName);
}
