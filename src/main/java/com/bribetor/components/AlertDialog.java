/*
 * Wraps a Dialog built from a fixed layout and shows it as soon as it is constructed, so the
 * setters change an already visible dialog. Setters return this for chaining; setting a button's
 * text is what makes that button visible, and setIcon does the same for the icon.
 */
package com.bribetor.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

/**
 * 提示对话框：创建即显示；按钮设置文字后才显示
 */
public class AlertDialog {

	private Dialog mDialog;

	private ImageView mIconIv;

	private TextView mTitleTv;

	private TextView mMsgTv;

	private Button mLeftBtn;

	private Button mMiddleBtn;

	private Button mRightBtn;

	public AlertDialog(Context context) {
		mDialog = new Dialog(context, R.style.proto_dialog);
		mDialog.setContentView(R.layout.common_alert_dialog);
		mIconIv = (ImageView) mDialog.findViewById(R.id.alert_dialog_icon_iv);
		mTitleTv = (TextView) mDialog.findViewById(R.id.alert_dialog_title_tv);
		mMsgTv = (TextView) mDialog.findViewById(R.id.alert_dialog_msg_tv);
		mLeftBtn = (Button) mDialog.findViewById(R.id.alert_dialog_left_btn);
		mMiddleBtn = (Button) mDialog.findViewById(R.id.alert_dialog_middle_btn);
		mRightBtn = (Button) mDialog.findViewById(R.id.alert_dialog_right_btn);
		mDialog.show();
	}

	public AlertDialog setTitle(String title) {
		mTitleTv.setText(title);
		return this;
	}

	public AlertDialog setIcon(int resId) {
		mIconIv.setImageResource(resId);
		mIconIv.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mMsgTv.setText(msg);
		return this;
	}

	public AlertDialog setLeftBtnText(String text) {
		return setBtnText(mLeftBtn, text);
	}

	public AlertDialog setMiddleBtnText(String text) {
		return setBtnText(mMiddleBtn, text);
	}

	public AlertDialog setRightBtnText(String text) {
		return setBtnText(mRightBtn, text);
	}

	/**
	 * The listener replaces any click handling on the button; the dialog is not dismissed on a
	 * click unless the listener calls dismiss.
	 */
	public AlertDialog setLeftBtnListener(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
		return this;
	}

	public AlertDialog setMiddleBtnListener(View.OnClickListener listener) {
		mMiddleBtn.setOnClickListener(listener);
		return this;
	}

	public AlertDialog setRightBtnListener(View.OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * Controls whether the back key closes the dialog; touches outside are set separately by
	 * isCancelableOnTouchOutside.
	 */
	public AlertDialog isCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public AlertDialog isCancelableOnTouchOutside(boolean cancelable) {
		mDialog.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * Shared by the three text setters: sets the text and then shows the button, so a button
	 * without text stays as the layout defines it.
	 */
	private AlertDialog setBtnText(Button btn, String text) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		return this;
	}
}
