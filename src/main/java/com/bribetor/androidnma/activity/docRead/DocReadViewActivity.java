/*
 * Shows a read-only detail page for one document, identified by the docId, docType and docKind
 * extras of the launching intent. onCreate checks those extras, sets up the header and the sliding
 * toolbar, then starts DocReadDetailTask. That task fetches the detail from DocReadCilent off the
 * UI thread and fills docReadDetail, fieldList and fileList, which updateUI then renders as field
 * rows and an attachment list. The content button opens the body in FileDownloadActivity, and
 * back() finishes the page, first opening MainActivity when the page was reached from home.
 */
package com.bribetor.androidnma.activity.docRead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.client.DocReadCilent;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocReadViewActivity extends BaseActivity {
	private String docType;
	private String docId;
	private String docKind;
	private String docTitle;
	private String mUsername;
	private String mTime;
	private LinearLayout fieldsLayout;
	private LinearLayout filesLayout;
	private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private Map docReadDetail;
	private DocReadCilent client;
	/**
	 * Set in updateUI from IS_CONTENT; viewContent refuses to open the body when it is false.
	 */
	private boolean hasContent;          // 标识正文
	/**
	 * Becomes "GONE" when the ATTACHMENT field carries the HIDDEN right, and "" otherwise;
	 * updateUI reads it to show or hide filesLayout.
	 */
	private String fileRowViewVisible = ""; // 标识附件
	private boolean bIfFromHome;
	private LinearLayout mRightLinearLayout;
	private LinearLayout mTopbarLinearLayout;
	Animation hideaction;
	Animation showaction;
	/**
	 * True while the toolbar counts as shown; each click on the right bar flips it.
	 */
	Boolean menushowed;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_hand_sign_doc_detail);
		activity = this;
		docId = this.getIntent().getStringExtra("docId");
		docTitle = this.getIntent().getStringExtra("docTitle");
		docType = this.getIntent().getStringExtra("docType");
		docKind = this.getIntent().getStringExtra("docKind");
        mUsername = getIntent().getStringExtra("username");
        mTime = getIntent().getStringExtra("time");
		bIfFromHome = this.getIntent().getBooleanExtra("bIfFromHome", false);
		// Only these three extras are required; the title, username and time may be null and are
		// shown as they are.
		if (StringHelper.isBlank(docId) || StringHelper.isBlank(docKind) || StringHelper.isBlank(docType)) {
			this.showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
		} else {
			client = new DocReadCilent();
			initLayout();
			new DocReadDetailTask().execute();
		}
	}

	private void initLayout() {
		TextView topTextView = (TextView) findViewById(R.id.common_top_panel_middle_tv); // 标题名称
		// docKind is non-blank here because onCreate checked it before calling this method.
		topTextView.setText(docKind.equals(Constants.DOC_KIND_IN) ? "收文查看" : "发文查看");
		TextView tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		tvtitle.setText(docTitle);
        TextView tvUsername = (TextView) this.findViewById(R.id.tvusername);
        tvUsername.setText(mUsername);
        TextView tvTime = (TextView) this.findViewById(R.id.tvtime);
        tvTime.setText(mTime);

		btnBack = (Button) findViewById(R.id.ivback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});

		fieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		filesLayout = (LinearLayout) this.findViewById(R.id.layout_file_list);

		mRightLinearLayout = (LinearLayout) findViewById(R.id.app_doc_right_popupwindow_ll);
		mTopbarLinearLayout = (LinearLayout) findViewById(R.id.layout_toolbar);

		// The Y offset goes from one full own height (1f) back to 0, so the toolbar slides up into
		// place over 400 ms; hideaction runs the same path in reverse.
		showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showaction.setDuration(400);

		hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		hideaction.setDuration(400);
		// The toolbar starts as shown, so the first click on the right bar hides it.
		menushowed = true;

		mRightLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menushowed) {
					menushowed = false;
					mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
					// The animation starts before the visibility change so the slide still plays
					// on the view that is being hidden or shown.
					mTopbarLinearLayout.startAnimation(hideaction);
					mTopbarLinearLayout.setVisibility(View.GONE);
				} else {
					menushowed = true;
					mTopbarLinearLayout.startAnimation(showaction);
					mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
					mTopbarLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result is set before super, so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
		// After the default back handling, the back button's click also runs, so back() still
		// posts the home redirect.
		btnBack.performClick();
	}

	private class DocReadDetailTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the shared progressDialog field, and onPostExecute dismisses it
			// whatever the result.
			progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// This runs off the UI thread and writes fields that updateUI reads only after
				// onPostExecute is back on the UI thread.
				resInfo = client.getDetail(docId, docType, docKind);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					docReadDetail = resInfo.getMap("DOC_DETAIL");
					fieldList = resInfo.getList("DOC_FIELD");
					// Each file map becomes one FileInfo, and a missing key leaves that property
					// null; two DOC_FILE entries give a fileList of size 2.
					List<Map<String, String>> files = resInfo.getList("DOC_FILE");
					if (files != null && files.size() > 0) {
						for (int i = 0; i < files.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(files.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(files.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType(files.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize(files.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl(files.get(i).get("DOC_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					return true;
				} else {
					// When the response is null, a fixed message is used; in the catch below,
					// e.getMessage() may itself be null.
					this.msg = resInfo != null ? resInfo.getMsg() : "获取公文内容出错！";
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.msg = e.getMessage();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					updateUI();
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}

	public void updateUI() {
		// An empty detail map counts as a failure: the user sees a toast and the page closes
		// without rendering.
		if (docReadDetail.isEmpty()) {
			showToast(activity, "获取公文内容出错！", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
		} else {
			// This must run before fileRowViewVisible is read, because it sets that flag from the
			// ATTACHMENT field.
			initDocReadField();
			if (fileList != null && fileList.size() > 0) {
				setFileRowView(filesLayout, this, fileList, 1);
				if (fileRowViewVisible.equals("GONE")) {
					filesLayout.setVisibility(View.GONE);
				} else {
					filesLayout.setVisibility(View.VISIBLE);
				}
			}
			// Only the exact value "1" counts as having a body; any other value makes viewContent
			// show a toast instead.
			hasContent = docReadDetail.get("IS_CONTENT").equals("1");
			// These five action buttons are hidden for read-only viewing; btn_content is not
			// touched here.
			findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
			findViewById(R.id.btn_option).setVisibility(View.GONE);
			findViewById(R.id.btn_flows).setVisibility(View.GONE);
			findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Handles only btn_content; clicks from any other view id do nothing.
	 */
	public void forClick(View view) {
		int vId = view.getId();
		if (vId == R.id.btn_content) {
			viewContent();
		}
	}

	/**
	 * 查看正文
	 */
	private void viewContent() {
		if (!hasContent) {
			showToast(activity, "暂无正文", Constants.TOAST_TYPE.ALERT, 0);
			return;
		}
		// Both the content flag and a non-empty CONTENT_URL are needed before the download screen
		// opens.
		String downURL = (String) docReadDetail.get("CONTENT_URL");
		if (TextUtils.isEmpty(downURL)) {
			showToast(activity, "地址为空或null", Constants.TOAST_TYPE.INFO, 0);
			return;
		}
		Intent intent = new Intent(activity, FileDownloadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fileId", (String) docReadDetail.get("CONTENT_ID"));
		// The name is CONTENT_ID followed by CONTENT_TYPE, so an id of "A1" with a type of ".doc"
		// gives "A1.doc".
		intent.putExtra("fileName", (String) docReadDetail.get("CONTENT_ID")+ (String)docReadDetail.get("CONTENT_TYPE"));
		intent.putExtra("isOpen", true);
		intent.putExtra("downloadType", 1);//下载类型设置为公文正文
		intent.putExtra("url", downURL);
		startActivity(intent);
	}

	/**
	 * 初始化Doc相关信息
	 */
	private void initDocReadField() {
		// Layout for a full-width divider 2 pixels tall, with 2-pixel margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lp.setMargins(2, 2, 2, 2);
		for (int i = 0; i < fieldList.size(); i++) {
			Map<String, String> fieldInfo = fieldList.get(i);
			String fieldName = fieldInfo.get("DOC_FIELD_NAME");
			if (fieldName != null) {
				// The ATTACHMENT entry is never drawn as a row; it only decides whether the
				// attachments show, and the last such entry wins.
				if (fieldName.equals("ATTACHMENT")) {
					String docFieldRight = fieldInfo.get("DOC_FIELD_RIGHT"); // 附件显示权限
					if (docFieldRight != null && docFieldRight.equals("HIDDEN")) {
						fileRowViewVisible = "GONE";
					} else {
						fileRowViewVisible = "";
					}
				} else if (!StringHelper.isBlank(fieldName)) {
					// When docKind equals Constants.DOC_TYPE, the two named fields are skipped;
					// every other kind shows all of its fields.
					if (!docKind.equals(Constants.DOC_TYPE) 
							|| (!fieldName.equals("签收人") && !fieldName.equals("公文种类")) ) {
						// Fields with the HIDDEN right produce no row.
						if (fieldInfo.get("DOC_FIELD_RIGHT") == null || !fieldInfo.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")) {
							String fieldValue = fieldInfo.get("DOC_FIELD_VALUE");
							LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.app_doc_fields, null);
							layout.setMinimumHeight((int) getResources().getDimension(R.dimen.edit_height));
							TextView label = (TextView) layout.findViewById(R.id.tv_label);
							label.setText(fieldName);
							TextView title = (TextView) layout.findViewById(R.id.tv_title);
							title.setText(fieldValue);
							fieldsLayout.addView(layout, LP_FW);
							// The check uses the index in fieldList, not the count of rows drawn,
							// so for [A, B, ATTACHMENT] both A and B get a divider, because
							// ATTACHMENT holds the last index.
							if (i < fieldList.size() - 1) {
								View view = new View(this);
								view.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
								view.setLayoutParams(lp);
								fieldsLayout.addView(view);
							}
						}
					}
				}
			}
		}
		fieldsLayout.setVisibility(View.VISIBLE);
	}

	private void back() {
		// Posting to the handler makes the redirect and finish run on a later pass of the message
		// loop rather than inside the click.
		handler.post(new Runnable() {
			public void run() {
				if (bIfFromHome) {
					startActivity(new Intent(DocReadViewActivity.this, MainActivity.class));
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
