/*
 * Callback a list uses to delete the number at the given position.
 */
package com.bribetor.androidnma.activity.ecp;

/**
 * 列表中删除某项号码的回调
 */
public interface OnClickDeleteInterface {

	void delete(int position);
}
