/*
 * Progress dialog with a spinner and message, created and shown by static show helpers. The public
 * helpers differ only in cancelable and layout orientation: vertical stacks spinner and text,
 * horizontal places them side by side, and the plain show is not cancelable.
 */
package com.bribetor.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

/**
 * 进度对话框：转圈与提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.proto_dialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog show(Context context, String title, String msg) {
		return show(context, title, msg, false);
	}

	public static CustomProgressDialog show(Context context, String title, String msg, boolean cancelable) {
		return show(context, title, msg, cancelable, LinearLayout.VERTICAL);
	}

	/**
	 * 文字在转圈右侧
	 */
	public static CustomProgressDialog horizontalShow(Context context, String title, String msg, boolean cancelable) {
		return show(context, title, msg, cancelable, LinearLayout.HORIZONTAL);
	}

	private static CustomProgressDialog show(Context context, String title, String msg, boolean cancelable,
			int orientation) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((LinearLayout) dialog.findViewById(R.id.custom_progress_dialog_ll)).setOrientation(orientation);
		TextView titleTv = (TextView) dialog.findViewById(R.id.custom_progress_dialog_title_tv);
		titleTv.setText(title);
		// The title row is hidden when the title is null or empty, so only the message shows.
		titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		((TextView) dialog.findViewById(R.id.custom_progress_dialog_msg_tv)).setText(msg);
		dialog.setCancelable(cancelable);
		// The dialog is already shown when returned; callers keep the reference to dismiss it.
		dialog.show();
		return dialog;
	}
}
