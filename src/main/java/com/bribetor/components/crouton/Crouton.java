/*
 * Shows a coloured one-line text bar inside a container of an activity and removes it after a
 * delay. show adds the view, records the bar in a shared list of visible bars and posts a removal
 * on the main-thread handler. remove cancels that post, unlists the bar and detaches its view, so
 * it works for both the timed and the early path. show must run on the UI thread because it
 * touches views.
 */
package com.bribetor.components.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示条：在指定的容器顶部显示一行文字，到时移除
 */
public class Crouton {

	/**
	 * Bound to the main looper, so removals run on the UI thread whichever thread created the bar.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Bars currently shown; entries are added in show and dropped in remove.
	 */
	private static final List<Crouton> SHOWING = new ArrayList<Crouton>();

	private final Activity mActivity;

	private final CharSequence mText;

	private final Style mStyle;

	private final int mViewGroupResId;

	private Configuration mConfiguration;

	private TextView mView;

	/**
	 * Kept as a single instance so removeCallbacks in remove can cancel exactly the post made in
	 * show.
	 */
	private final Runnable mRemover = new Runnable() {
		public void run() {
			remove();
		}
	};

	private Crouton(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		mActivity = activity;
		mText = text;
		mStyle = style;
		mViewGroupResId = viewGroupResId;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		return new Crouton(activity, text, style, viewGroupResId);
	}

	public static void showText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		makeText(activity, text, style, viewGroupResId).show();
	}

	public static void cancelAllCroutons() {
		// Iterates over a copy because each remove call deletes from SHOWING during the loop.
		for (Crouton crouton : new ArrayList<Crouton>(SHOWING)) {
			crouton.remove();
		}
	}

	public Crouton setConfiguration(Configuration configuration) {
		mConfiguration = configuration;
		return this;
	}

	public void show() {
		View group = mActivity.findViewById(mViewGroupResId);
		// A missing id or a view that is not a container both fall back to the activity's content
		// view.
		if (!(group instanceof ViewGroup)) {
			// 容器不在当前界面（如已关闭的对话框）时显示在界面内容之上
			group = mActivity.findViewById(android.R.id.content);
		}
		mView = new TextView(mActivity);
		mView.setText(mText);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(mStyle.backgroundColor);
		mView.setGravity(Gravity.CENTER);
		mView.setPadding(10, 10, 10, 10);
		// 帧布局中叠在最上层，其余布局中放在第一行
		((ViewGroup) group).addView(mView, group instanceof FrameLayout ? -1 : 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		SHOWING.add(this);
		// Without a configuration the bar stays for the default 3000 ms.
		HANDLER.postDelayed(mRemover, mConfiguration == null ? Configuration.DEFAULT_DURATION : mConfiguration.duration);
	}

	private void remove() {
		// When removal is triggered early, this cancels the pending timed removal.
		HANDLER.removeCallbacks(mRemover);
		SHOWING.remove(this);
		// The container may already have dropped the view, so it is detached only if still
		// attached.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
}
