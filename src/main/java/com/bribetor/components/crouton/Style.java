/*
 * Background colour choices for the message bar, one per message kind.
 */
package com.bribetor.components.crouton;

import android.graphics.Color;

/**
 * 提示条样式：背景色
 */
public class Style {

	/** 警告 */
	public static final Style ALERT = new Style(Color.parseColor("#CC3333"));

	/** 信息 */
	public static final Style INFO = new Style(Color.parseColor("#3377CC"));

	/**
	 * Package-private so the bar reads the colour directly when styling its view.
	 */
	final int backgroundColor;

	private Style(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
