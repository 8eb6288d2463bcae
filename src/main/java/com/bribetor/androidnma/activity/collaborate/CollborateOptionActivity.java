/*
 * Lists the approval opinions recorded for one document. The document is named by the docId and
 * docType intent extras. If docId is missing, onCreate shows an alert and finishes before any
 * layout setup. When the handWriteWeb extra is non-empty, initLayout shows a button that opens
 * DocIdeaDialogActivity with that value. LoadDataTask fetches the SIGNS list through
 * CollborateClient, and onPostExecute turns each map into a row via getOption, appended to
 * mDocLayout.
 */
package com.bribetor.androidnma.activity.collaborate;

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
import com.bribetor.androidnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollborateOptionActivity extends BaseActivity{
	private Button mIvhandsign;
	private String docId;
	private String docType;
	/**
	 * Must be present in the intent, because initLayout and onPostExecute call equals on it. An
	 * empty string hides the hand-sign button.
	 */
	private String mHandWriteWeb;
	private String title;
	private LinearLayout mDocLayout;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private CollborateClient client;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.app_doc_flows);
		super.activity = this;
		docId = this.getIntent().getStringExtra("docId");
		docType = this.getIntent().getStringExtra("docType");
		mHandWriteWeb = this.getIntent().getStringExtra("handWriteWeb");
		// Only docId is checked. docType is passed on unchecked and may be null.
		if (docId == null) {
			super.showToast(activity, "\u53c2\u6570\u4f20\u9012\u9519\u8bef\uff01", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
			return;
		}
		initLayout();
		new LoadDataTask().execute("");
	}
	/**
	 * 搞定布局样式
	 */
	private void initLayout() {
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(getResources().getString(R.string.app_doc_right_subjest));
		mIvhandsign = (Button) findViewById(R.id.ivhand_sign);
		mIvhandsign = (Button) findViewById(R.id.ivhand_sign);
		// Non-empty shows the hand-sign button; an empty string hides it.
		if(!mHandWriteWeb.equals("")){
			mIvhandsign.setVisibility(View.VISIBLE);
			
		}else{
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
					public void onClick(View v) {
						activity.finish();
					}
				});
		mDocLayout = (LinearLayout) findViewById(R.id.layout_doc);
	}
	private void handWriteIdea() {
		// Passes the same handWriteWeb value on, so the dialog opens the same handwriting content.
		intent = new Intent(this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(intent);
	}
	/*
	 * 审批流程节点
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Set by doInBackground and shown by onPostExecute when the load fails.
		 */
		private String msg = "";
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created here on the UI thread, before doInBackground uses it.
			client = new CollborateClient();
			progressDialog = CustomProgressDialog.show(
					CollborateOptionActivity.this, "", "\u6570\u636e\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u5019...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getOpinionList(docId,docType);
				if(resInfo!=null && resInfo.getSuccess() == 0){
					// list is replaced only on success. Otherwise it keeps its initial empty list,
					// and onPostExecute shows the failure message.
					list = resInfo.getList("SIGNS");
				return true;
				}else{
					// A non-zero code shows the server's message. A null response shows a fixed
					// message instead.
					msg = resInfo != null ? resInfo.getMsg() : "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01";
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
				// On failure the message is shown and the screen closes. Otherwise the list contents decide what is shown.
				if (!result) {
					showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
					finish();
					return;
				}
				// This also guards against getList returning null.
				if (null != list && list.size() > 0) {
	
					for (Map<String, String> sign : list) {
						getOption(sign);
					}
					}else{
					// With no opinions, a document that has handwriting keeps the screen open with
					// a notice. Otherwise the screen shows a notice and closes.
					if(!mHandWriteWeb.equals("")){
						   				showToast(activity, "\u8be5\u516c\u6587\u6709\u624b\u5199\u7b7e\u6279\uff01", Constants.TOAST_TYPE.INFO, 0);
								   				}else{
						   					showToast(activity, "\u6682\u65e0\u610f\u89c1", Constants.TOAST_TYPE.INFO, 0);
						   					finish();
								       				}

				}
	
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity,  e.getMessage(), Constants.TOAST_TYPE.ALERT,
						0);
				// An exception while building rows closes the screen, including any rows already
				// added.
				finish();
			} finally {
				if (null != progressDialog)
					progressDialog.dismiss();
			}
		}
	}
	/**
	 * Holds the five text views of one row. getOption creates a fresh holder for each row and
	 * never reuses it.
	 */
	private class  ViewHolder{
		public TextView name,user,time,type,option;
	}
	/**
	 * Inflates one opinion row, fills its five fields from the map's string values and appends it
	 * to mDocLayout with LP_FW parameters. A missing key leaves that field with a null text.
	 */
	private void getOption(Map map) {
		RelativeLayout RelativeItem = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.app_doc_options_phone_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) RelativeItem.findViewById(R.id.tv_name);
		holder.user = (TextView) RelativeItem.findViewById(R.id.tv_user);
		holder.time = (TextView) RelativeItem.findViewById(R.id.tv_time);
		holder.type = (TextView) RelativeItem.findViewById(R.id.tv_type);
		holder.option = (TextView) RelativeItem.findViewById(R.id.tv_option);
		holder.name.setText((String) map.get("SIGN_TASK_NAME"));
		holder.user.setText((String) map.get("SIGN_USER_NAME"));
		holder.time.setText((String) map.get("SIGN_TIME"));
		holder.type.setText((String) map.get("SIGN_TYPE"));
		holder.option.setText((String) map.get("SIGN_OPIONION"));
		mDocLayout.addView(RelativeItem,LP_FW);
	}
}
