package com.bribetor.androidnma.activity.doc;

/**
 * 手写签批完成回调：object 为所画的 Bitmap，未画时为 null
 */
public interface DialogListener {

	void refreshActivity(Object object);
}
