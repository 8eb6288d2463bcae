/*
 * Shows the sign-off opinions recorded for one document and, when a handwriting value is supplied,
 * offers a button that opens it in DocIdeaDialogActivity. onCreate reads the extras, sets up the
 * views in initLayout, then starts LoadDataTask. LoadDataTask fetches the opinion list off the UI
 * thread. Back on the UI thread, it adds one inflated row per opinion to mDocLayout through
 * getOption. The progress dialog is opened in onPreExecute and dismissed in onPostExecute's
 * finally block.
 */
package com.bribetor.androidnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocOptionActivity extends BaseActivity {
	private String mDocId;
	private String mDocKind;
	private String mDocType;
	private String mHandWriteWeb;

	private LinearLayout mDocLayout;
	private Button mIvhandsign;
	private String mTitle;
	private DocClient mClient;
	/**
	 * Starts empty and is replaced by the "SIGNS" list only on a successful load; onPostExecute
	 * reads it after doInBackground has written it.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_flows);
		activity = DocOptionActivity.this;

		mDocId = getIntent().getStringExtra("docId");
		mDocKind = getIntent().getStringExtra("docKind");
		mDocType = getIntent().getStringExtra("docType");
		mHandWriteWeb = getIntent().getStringExtra("handWriteWeb");

		// Only docId is required here; the other extras go to getOpinionList and initLayout
		// exactly as received.
		if (mDocId == null) {
			showToast(activity, "参数传递错误!", TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		initLayout();
		new LoadDataTask().execute("");
	}
	private void handWriteIdea(){
		intent = new Intent(DocOptionActivity.this,
				DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(intent);
	}
	private void initLayout() {

		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(getResources().getString(R.string.app_doc_right_subjest));
		
		mIvhandsign = (Button) findViewById(R.id.ivhand_sign);
		// The button is shown only for a non-empty handwriting value, and it is the only route
		// into handWriteIdea.
		if (!mHandWriteWeb.equals("")) {
			mIvhandsign.setVisibility(View.VISIBLE);
		} else {
			mIvhandsign.setVisibility(View.GONE);
		}
		mIvhandsign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handWriteIdea();
			}
		});

		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						activity.finish();
					}
				});

		mDocLayout = (LinearLayout) findViewById(R.id.layout_doc);

	}

	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created on the UI thread before doInBackground uses it.
			mClient = new DocClient();
			progressDialog = CustomProgressDialog.show(DocOptionActivity.this,
					"", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = mClient.getOpinionList(mDocId, mDocKind, mDocType);
				// A success code of 0 counts as loaded; otherwise msg takes the server's message,
				// or fixed text when there was no response at all.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mList = resInfo.getList("SIGNS");
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "数据加载失败！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {

				// There are three outcomes: rows exist, so one row is added per map; no rows but
				// handwriting exists, so a toast is shown and the screen stays open for the
				// hand-sign button; neither, so a toast is shown and the screen closes.
				if (result) {
					if (mList != null && mList.size() > 0) {
						for (Map map : mList) {
							getOption(map);
						}
					}else if(!mHandWriteWeb.equals("")){
						showToast(activity, "该公文有手写签批！", TOAST_TYPE.INFO, 0);
					}else {
						showToast(activity, "暂无意见", TOAST_TYPE.INFO, 0);
						finish();
					}
				} else {

					showToast(activity, msg, TOAST_TYPE.INFO, 0);
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
				finish();

			} finally {

				// The finally block dismisses the dialog on every path, including after finish()
				// or an exception.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Inflates one item layout, fills its five text views from the map's keys, and appends it
	 * full-width to mDocLayout, so rows appear in list order.
	 */
	private void getOption(Map map) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.app_doc_options_phone_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) layout.findViewById(R.id.tv_name);
		viewHolder.user = (TextView) layout.findViewById(R.id.tv_user);
		viewHolder.time = (TextView) layout.findViewById(R.id.tv_time);
		viewHolder.type = (TextView) layout.findViewById(R.id.tv_type);
		viewHolder.option = (TextView) layout.findViewById(R.id.tv_option);
		viewHolder.name.setText((String) map.get("SIGN_TASK_NAME"));
		viewHolder.user.setText((String) map.get("SIGN_USER_NAME"));
		viewHolder.time.setText((String) map.get("SIGN_TIME"));
		viewHolder.type.setText((String) map.get("SIGN_TYPE"));
		viewHolder.option.setText((String) map.get("SIGN_OPIONION"));

		mDocLayout.addView(layout, LP_FW);

	}

	/**
	 * Only groups one row's views while getOption fills them; nothing keeps it afterwards.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView user;
		public TextView time;
		public TextView type;
		public TextView option;
	}
}
