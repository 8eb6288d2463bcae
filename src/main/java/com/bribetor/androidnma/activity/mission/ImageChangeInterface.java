/*
 * Callback run when a popup closes to restore a button's image.
 */
package com.bribetor.androidnma.activity.mission;

/**
 * 弹出菜单关闭时恢复按钮图片
 */
public interface ImageChangeInterface {

	void changeImage();
}
