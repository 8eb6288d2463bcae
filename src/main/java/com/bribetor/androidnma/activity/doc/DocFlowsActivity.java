/*
 * Shows the processing flow of one document: onCreate reads the document id, kind and type from
 * the launching intent, and stops at once if the id is missing. LoadDataTask then fetches the flow
 * list through DocClient on a background thread and stores it in mList. Back on the UI thread, it
 * turns each flow map into an inflated item view through getFlows, which fills the texts, adds one
 * block per handling record and lets changeColor style the item by its state. Any failure shows a
 * toast and closes the screen, and the progress dialog is dismissed in every case.
 */
package com.bribetor.androidnma.activity.doc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公文流程
 * 
 */
public class DocFlowsActivity extends BaseActivity {
	private DocClient mClient;
	private String mDocId;// 公文ID
	private String mDocKind;
	private String mDocType;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask orders these, so the UI
	 * thread sees the finished list.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private String mTitle;
	private LinearLayout mDocLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_flows);
		activity = this;
		mDocId = getIntent().getStringExtra("docId");
		mDocKind = getIntent().getStringExtra("docKind");
		mDocType = getIntent().getStringExtra("docType");
		// Kind and type may be null and are passed on as they are; only an empty or absent id
		// aborts, and the return keeps the layout and task from starting.
		if (mDocId == null || mDocId.equals("")) {
			showToast(activity, "参数传递错误！", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		initLayout();
		// The "" argument is never read; doInBackground uses only the activity fields.
		new LoadDataTask().execute("");

	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(getResources()
						.getString(R.string.app_doc_right_look));
		findViewById(R.id.ivhand_sign).setVisibility(View.GONE);
		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						DocFlowsActivity.this.activity.finish();
					}
				});
		// Container that getFlows appends one item per flow to, in list order.
		mDocLayout = ((LinearLayout) findViewById(R.id.layout_doc));

	}

	/**
	 * Builds one flow item from a map with FLOW_NAME, FLOW_STATE, FLOW_SPLIT_TYPE and a FLOW_VO
	 * list of handling records. A missing FLOW_VO or FLOW_STATE throws here, which onPostExecute
	 * catches, reporting it by toast and finishing.
	 */
	private void getFlows(Map flowMap) {

		RelativeLayout docRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.app_doc_flows_item, null);
		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) docRelativeLayout.findViewById(R.id.tv_name);
		holder.state = (TextView) docRelativeLayout.findViewById(R.id.tv_state);
		holder.branch = (TextView) docRelativeLayout
				.findViewById(R.id.tv_branch);
		holder.dealInfo = (LinearLayout) docRelativeLayout
				.findViewById(R.id.layout_doc);

		holder.name.setText((String) flowMap.get("FLOW_NAME"));
		holder.state.setText((String) flowMap.get("FLOW_STATE"));
		holder.branch.setText((String) flowMap.get("FLOW_SPLIT_TYPE"));
		// 设置办理信息
		List<Map> list = (List) flowMap.get("FLOW_VO");
		for (int i = 0; i < list.size(); i++) {
			Map infoMap = list.get(i);
			StringBuffer _sbInfo = new StringBuffer();

			// The markup is built as HTML and rendered with Html.fromHtml, giving each record a
			// rule above and below and one line per field.
			_sbInfo.append("<hr/>").append(
					"&nbsp;&nbsp&nbsp;&nbsp;办理人： " + infoMap.get("USER_NAME")
							+ " <br>").append(
					"办理时间：  " + infoMap.get("DEAL_TIME") + " <br>").append(
					"办理状态： " + infoMap.get("DEAL_STATE") + " <br>").append(
					"<hr/>");
			TextView _infoTextView = new TextView(this);

			CharSequence _csInfo = Html.fromHtml(_sbInfo.toString());
			_infoTextView.setText(_csInfo);
			_infoTextView.setTextColor(getResources().getColor(R.color.black));
			holder.dealInfo.addView(_infoTextView, LP_FW);
		}

		// Styling runs after the records are added but only touches the circle image and the
		// layflow children, not the record views.
		changeColor(docRelativeLayout, (String) flowMap.get("FLOW_STATE"));
		mDocLayout.addView(docRelativeLayout, LP_FW);
	}

	/**
	 * Done items and not-yet-handled items only get a state-specific circle drawable. The
	 * in-progress item also gets a highlighted background and recoloured title and content texts.
	 * Any other state string leaves the inflated defaults.
	 */
	private void changeColor(RelativeLayout view, String state) {

		ImageView ivRound = (ImageView) view.findViewById(R.id.ivround);
		LinearLayout layFlow = (LinearLayout) view.findViewById(R.id.layflow);

		if (state.equals("办理完"))
			ivRound.setBackgroundResource(R.drawable.app_doc_flow_blue);
		else if (state.equals("办理中")) {
			ivRound.setBackgroundResource(R.drawable.app_doc_flow_green);
			layFlow.setBackgroundColor(getResources().getColor(
					R.color.app_doc_flows_lay_bg));
			// The bound stops before the last child of layflow, so that child is never recoloured.
			// Children that are not a LinearLayout holding two TextViews throw on the cast and are
			// skipped by the catch.
			for (int i = 0; i < layFlow.getChildCount() - 1; i++) {
				try {
					LinearLayout item = (LinearLayout) layFlow.getChildAt(i);
					TextView tvTitle = (TextView) item.getChildAt(0);
					TextView tvContent = (TextView) item.getChildAt(1);
					tvTitle.setTextColor(getResources().getColor(
							R.color.app_doc_flows_doing_edit_title));
					tvContent.setTextColor(getResources().getColor(
							R.color.app_doc_flows_doing_edit_content));
				} catch (Exception e) {
					continue;
				}
			}
		} else if (state.equals("未办理"))
			ivRound.setBackgroundResource(R.drawable.app_doc_flow_red);

	}

	/**
	 * Maps the same three state strings to colours, with transparent for anything else.
	 */
	private int getBgColor(String state) {
		if (state.equals("办理完"))
			return getResources().getColor(R.color.green);
		else if (state.equals("办理中"))
			return getResources().getColor(R.color.orange);
		else if (state.equals("未办理"))
			return getResources().getColor(R.color.gray);
		else
			return getResources().getColor(R.color.transparent);
	}

	/**
	 * Holds the views found in one inflated item; a new holder is made per call and not kept
	 * afterwards.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView state;
		public TextView branch;
		public LinearLayout dealInfo;
	}

	// 载入数据
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Failure text shown by onPostExecute: the server message, a fixed load-failure text when
		 * there is no response, or the exception message.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created on the UI thread before doInBackground uses it, so each run of
			// the task gets a fresh client.
			mClient = new DocClient();
			progressDialog = CustomProgressDialog.show(activity, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean resultChecked = false;
			try {
				resInfo = mClient.getFlowList(mDocId, mDocKind, mDocType);
				// A success code of 0 is the only case that replaces mList; any other code keeps
				// the empty list and carries the server message.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mList = resInfo.getList("FLOWS");
					resultChecked = true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				} else {
					msg = "数据加载失败！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return resultChecked;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// Items are built on the UI thread here because getFlows inflates and adds
					// views.
					for (Map<String, String> map : mList) {
						getFlows(map);
					}
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT,
						0);
				finish();
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

}
