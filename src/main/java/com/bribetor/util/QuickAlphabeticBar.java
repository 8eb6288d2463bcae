/*
 * Custom view that draws 27 index labels from top to bottom, painting a label black when the
 * indexer map contains it as a key. setAlphaIndexer replaces the map and calls invalidate, so the
 * next onDraw repaints with the new colours.
 */
package com.bribetor.util;

import java.util.HashMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：竖排画出 # 和 A-Z，列表中有的字母为黑色，其余为灰色
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Starts empty, so every label is grey until an indexer is set; setAlphaIndexer must receive a
	 * non-null map, because onDraw calls containsKey on it.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 字母 -> 该字母第一行的位置
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(itemHeight * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(alphaIndexer.containsKey(LETTERS[i]) ? Color.BLACK : Color.GRAY);
			// The baseline sits 20% of a row above each row's bottom: at height 540 each row is 20
			// pixels, so "A" (i = 1) is drawn at y = 40 - 4 = 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}
}
