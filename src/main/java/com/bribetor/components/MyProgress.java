/*
 * Paints a whole-number percentage over a progress bar, centred, after the bar itself is drawn.
 */
package com.bribetor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带百分比文字的进度条
 */
public class MyProgress extends ProgressBar {

	private Paint mPaint;

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An indeterminate bar has no value to show, and a zero maximum would make the division
		// below fail.
		if (!isIndeterminate() && getMax() > 0) {
			// Integer arithmetic truncates, so progress 2 of max 3 gives 200 / 3 = 66%.
			String text = getProgress() * 100 / getMax() + "%";
			// Ascent is negative, so subtracting ascent and descent before halving puts the text's
			// visual middle on the view's middle.
			canvas.drawText(text, getWidth() / 2, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}
}
