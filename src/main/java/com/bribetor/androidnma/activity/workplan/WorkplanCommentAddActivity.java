/*
 * Collects the text of one comment on a work plan, identified by the id extra, and posts it in the
 * background. forClick validates the input and starts submitCommentAsync. The task's outcome
 * decides whether the activity returns RESULT_OK with the id or stays open and shows a toast. The
 * back button and the back key both go through existPrompt, which asks before discarding typed
 * text and otherwise returns RESULT_CANCELED.
 */
package com.bribetor.androidnma.activity.workplan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;

/**
 * 工作计划-添加评论页面
 */
public class WorkplanCommentAddActivity extends BaseActivity {

	/** 返回按钮 */
	private Button backButton;
	/** Client */
	private WorkplanClient client;
	/** 评论内容 */
	private EditText contentEditText;
	/** 评论内容字符串 */
	private String content;
	/** 计划ID */
	private String id;
	/**
	 * Holds error text that is set only when the request throws; while it stays empty,
	 * onPostExecute falls back to its generic failure toast.
	 */
	private String msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.workplan_comment_add);
		this.activity = this;

		// 初始化参数
		id = this.getIntent().getStringExtra("id");
		// Without an id there is nothing to comment on, so the activity closes at once without
		// building its views.
		if (StringHelper.isBlank(id)) {
			this.showToast(activity, "参数传递错误!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			this.finish();
		} else {
			init();
		}
	}

	private void init() {
		initCommonTopBar("添加评论");
		contentEditText = (EditText) findViewById(R.id.workplan_comment_add_msg);
		backButton = (Button) this.findViewById(R.id.top_btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				existPrompt();
			}
		});
	}

	/**
	 * 点击按钮
	 * 
	 * @param v
	 */
	public void forClick(View v) {
		// The checks run in order, so blank input is reported before any special character, and
		// '<' before '>'.
		switch (v.getId()) {// 监听
		case R.id.workplan_comment_add_btn:
			content = contentEditText.getText().toString().trim();
			// 检查评论内容
			if (StringHelper.isBlank(content)) {
				showToast(activity, "请输入评论内容!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			} else if (content.indexOf("<") > -1) {
				showToast(activity, "请不要输入特殊字符!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
				// Highlights the first offending character; for "a<b" the selection spans
				// positions 1 to 2.
				contentEditText.setSelection(content.indexOf("<"), content.indexOf("<") + 1);
			} else if (content.indexOf(">") > -1) {
				showToast(activity, "请不要输入特殊字符!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
				contentEditText.setSelection(content.indexOf(">"), content.indexOf(">") + 1);
			} else {
				// 添加评论
				new submitCommentAsync().execute("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only non-blank text triggers the confirmation. Choosing "退出" ends with RESULT_CANCELED, so a
	 * comment that was never sent is discarded.
	 */
	private void existPrompt() {
		if (!contentEditText.getText().toString().trim().equals("")) {
			final AlertDialog dialog = new AlertDialog(this);
			dialog.setTitle("提示").setMsg("评论内容已经改变,您确认要退出?").setLeftBtnText("退出").setRightBtnText("取消").isCancelable(true)
					.isCancelableOnTouchOutside(true).setLeftBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(RESULT_CANCELED);
							activity.finish();
							dialog.dismiss();
						}
					}).setRightBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else {
			setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		existPrompt();
	}

	/**
	 * 提交内容异步类
	 */
	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交评论，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A new client is made for each submission. Success requires a non-null response whose
			// success code is 0; any other code returns false without setting msg.
			client = new WorkplanClient();
			try {
				resInfo = client.addComment(id, content);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "提交评论失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					WorkplanCommentAddActivity.this.showToast(activity, "提交评论成功!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
					// 返回评论列表页面
					intent = new Intent(activity, WorkplanCommentListActivity.class);
					intent.putExtra("id", id);
					setResult(RESULT_OK, intent);
					activity.finish();
				} else if (StringHelper.isNotBlank(msg)) {
					WorkplanCommentAddActivity.this.showToast(activity, msg, TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
				} else {
					WorkplanCommentAddActivity.this.showToast(activity, "提交评论失败!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				WorkplanCommentAddActivity.this.showToast(activity, "提交评论失败!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			} finally {
				// The dismissal sits in finally so that the progress dialog closes on success, on
				// failure and when showing a toast throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
