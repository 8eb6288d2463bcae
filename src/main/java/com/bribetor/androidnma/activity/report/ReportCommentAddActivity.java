/*
 * Collects a comment for the report whose id arrives in the intent and submits it in the
 * background through ReportClient. forClick checks the text, stores it in content and starts
 * submitCommentAsync. That task shows a progress dialog, calls addComment(id, content) off the UI
 * thread and, on success, returns RESULT_OK with the id and closes. Leaving by the top-bar back
 * button or the back key goes through existPrompt, which asks for confirmation only when text has
 * been typed.
 */
package com.bribetor.androidnma.activity.report;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

public class ReportCommentAddActivity extends BaseActivity {
	private EditText contentEditText;
	/**
	 * The task ignores its String argument and works from the id and content fields, so forClick
	 * sets content before calling execute.
	 */
	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在提交评论，请稍候...");
		}

		protected Boolean doInBackground(String[] params) {
			client = new ReportClient();
			try {
				resInfo = client.addComment(id, content);
				// The server signals success with getSuccess() equal to 0; a null response counts
				// as failure.
				return (resInfo != null) && (resInfo.getSuccess() == 0);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute shows this text; if the task returns false while msg is still
				// blank, it falls back to the generic failure toast.
				msg = "提交评论失败!";
			}
			return false;
		}

		protected void onPostExecute(Boolean flag) {
			try {
				if (flag.booleanValue()) {
					showToast(activity, "提交评论成功!", Constants.TOAST_TYPE.INFO, 0);
					intent = new Intent(
							ReportCommentAddActivity.this.activity,
							ReportCommentListActivity.class);
					intent.putExtra("id", id);
					setResult(RESULT_OK, intent);
					activity.finish();
				} else if (StringHelper.isNotBlank(msg)) {
					showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
				} else {
					showToast(activity, "提交评论失败!", Constants.TOAST_TYPE.ALERT, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "提交评论失败!", Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				// Dismissing in finally closes the progress dialog whether the result handling
				// completes or throws.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	private ReportClient client;
	private String id;
	private String content;
	private String msg = "";
	private Button backButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.report_comment_add);
		activity = this;
		id = getIntent().getStringExtra("id");
		// The comment is tied to this id, so a blank one ends the activity before init runs.
		if (StringHelper.isBlank(id)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		init();
	}

	private void init() {
		initCommonTopBar("添加评论");
		this.contentEditText = ((EditText) findViewById(R.id.report_comment_add_msg));
		this.commonTopOptBtn.setVisibility(View.GONE);
		this.commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				existPrompt();
			}
		});
	}

	public void forClick(View v) {
		if (v.getId() == R.id.report_comment_add_btn) {
			content = this.contentEditText.getText().toString().trim();
			if (StringHelper.isBlank(content)) {
				showToast(activity, "请输入评论内容!", Constants.TOAST_TYPE.ALERT, 0);
				return;
			}
			// Angle brackets are rejected, and the first one found is selected in the field. For
			// content "a<b", indexOf gives 1, so the selection runs from 1 to 2.
			if (content.indexOf("<") > -1) {
				showToast(activity, "请不要输入特殊字符!", Constants.TOAST_TYPE.ALERT, 0);
				contentEditText.setSelection(content.indexOf("<"),
						(content.indexOf("<") + 1));
				return;
			}
			if (content.indexOf(">") > -1) {
				showToast(activity, "请不要输入特殊字符!", Constants.TOAST_TYPE.ALERT, 0);
				contentEditText.setSelection(content.indexOf(">"),
						(content.indexOf(">") + 1));
				return;
			}
			new submitCommentAsync().execute(new String[] { "" });
		}
	}

	private void existPrompt() {
		// Only text that is non-blank after trimming triggers the confirmation; whitespace alone
		// exits at once with RESULT_CANCELED.
		if (!this.contentEditText.getText().toString().trim().equals("")) {
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("退出提示")
					.setIcon(R.drawable.common_tips)
					.setMsg("评论内容已经改变,您确认要退出?")
					.setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setResult(RESULT_CANCELED);
							activity.finish();
							dialog.dismiss();
						}

					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
		} else {
			setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	public void onBackPressed() {
		existPrompt();
	}
}
