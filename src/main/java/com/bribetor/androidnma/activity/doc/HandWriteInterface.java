/*
 * One callback taking the id of the signing area to reset.
 */
package com.bribetor.androidnma.activity.doc;

/**
 * 签批状态回调：清除或放弃手写签批时，隐藏该签阅区域（llId）的已手写标识
 */
public interface HandWriteInterface {

	void clearWriteState(String llId);
}
