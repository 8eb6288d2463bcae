/*
 * Callback for the quick-menu animation, where each method receives a type string.
 */
package com.bribetor.components.animation;

/**
 * 快捷菜单点击回调
 */
public interface IOptAnimation {

	void disApear(String type);

	void toActivity(String type);
}
