/*
 * Callback that removes the selected picture at the given list position.
 */
package com.bribetor.androidnma.activity.mine;

/**
 * 删除已选图片的回调
 */
public interface NewsDelPic {

	void delPic(int position);
}
