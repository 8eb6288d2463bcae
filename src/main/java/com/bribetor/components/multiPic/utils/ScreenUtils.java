/*
 * Reads the screen width and height in pixels from the system display metrics.
 */
package com.bribetor.components.multiPic.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {

	public static int getScreenW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
