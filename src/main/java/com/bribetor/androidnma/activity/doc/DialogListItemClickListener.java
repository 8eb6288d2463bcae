/*
 * One no-argument callback, called by the opinion list when an item is selected.
 */
package com.bribetor.androidnma.activity.doc;

/**
 * 常用意见列表点击回调：选中一条意见后关闭意见对话框
 */
public interface DialogListItemClickListener {

	void ChangeDialogState();
}
