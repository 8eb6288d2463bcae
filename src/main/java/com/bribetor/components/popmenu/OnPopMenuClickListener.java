/*
 * Callback for a pop-up menu click, passing the clicked view and the menu item object.
 */
package com.bribetor.components.popmenu;

import android.view.View;

/**
 * 弹出菜单项点击监听
 */
public interface OnPopMenuClickListener {

	void onClick(View view, Object item);
}
