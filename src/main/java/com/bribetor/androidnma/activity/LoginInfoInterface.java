/*
 * Declares callbacks that pass a login record's list position to the implementer.
 */
package com.bribetor.androidnma.activity;

/**
 * 登录账号记录弹出框的删除、选中接口
 */
public interface LoginInfoInterface {
	public void delLoginInfo(int position);
	public void checkLoginInfo(int position);
}
