package com.bribetor.androidnma.activity.ecp;

/**
 * 已选号码列表删除回调
 */
public interface OnClickDeleteInterface {
	public void delete(int position);
}
