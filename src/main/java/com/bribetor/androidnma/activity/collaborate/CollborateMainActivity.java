/*
 * Shows the approval categories and their form templates as grids. onCreate builds the screen and
 * starts GainCollborateListAsync, which fetches the template tree through CollborateClient. Its
 * onPostExecute then inflates one row per category into mOutLL. The task shares state with the
 * activity: doInBackground writes resInfo and msg, and onPostExecute reads them on the UI thread.
 * The back button and the Back key both go through back(), which opens OfficeActivity before
 * finishing if the screen was started with from set to "widget".
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.OfficeActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.CollborateAdapter;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.androidnma.domain.CollborateModule;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.MyGridView;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollborateMainActivity extends BaseActivity {
	private CollborateClient mClient;

	private LinearLayout mOutLL;

	private LayoutInflater mInflater;
	private View view;
	/**
	 * Static reference set to each newly created instance in onCreate, so it always points at the
	 * most recent one.
	 */
	public static Activity MAIN_ACTIVITY;
	private String msg = "";
	// 审批分类
	private List<Map<String, String>> list;
	private Button mBackBtn;
	/**
	 * Read from the intent in onCreate and may be null when the extra is absent. back() checks it
	 * for blank before comparing.
	 */
	private String from = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_collborate_main_new);
		super.activity = this;
		mClient = new CollborateClient();
		mOutLL = (LinearLayout) findViewById(R.id.collborate_main_ll);
		MAIN_ACTIVITY = this;
		CollborateListActivity.B_IF_FRESH = false;
		initGrid();

		// 设置标题并隐藏右边按钮
		((TextView) findViewById(R.id.common_top_panel_middle_tv)).setText("\u5ba1\u6279");
		from = getIntent().getStringExtra("from");
		findViewById(R.id.common_top_panel_right_btn).setVisibility(View.GONE);
		mBackBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Started after mOutLL is looked up, because onPostExecute appends rows to it.
		new GainCollborateListAsync().execute("");
	}

	private class GainCollborateListAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"\u6570\u636e\u83b7\u53d6\u4e2d,\u8bf7\u7a0d\u5019...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = mClient.getCollborateTemListNew();
				// Only a response with success code 0 counts as success. Any other code returns
				// false without setting msg, so the generic failure toast is shown.
				if (null != resInfo && 0 == resInfo.getSuccess()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// msg is set only here, and onPostExecute shows it as an INFO toast rather than an
				// ALERT.
				msg = "\u83b7\u53d6\u6570\u636e\u5931\u8d25!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			try {
				if (b) {
					list = resInfo.getList("COLL_TEMTYPE_LIST");
					if (null != list && 0 != list.size()) {
						mInflater = LayoutInflater.from(activity);
						int len = list.size();
						for (int i = 0; i < len; i++) {
							view = mInflater.inflate(
									R.layout.app_collborate_main_item, null);
							((TextView) view
									.findViewById(R.id.collborate_main_item_txt))
									.setText((list.get(i))
											.get("COLL_TEMTYPE_NAME"));
							List<CollborateModule> cml = new ArrayList<CollborateModule>();
							// A category without an item list makes this cast chain throw. The
							// outer catch then shows the failure toast, and any remaining
							// categories are not added.
							List<Map<String, String>> itemList = (List<Map<String, String>>) ((Map) list
									.get(i)).get("COLL_TEMTYPE_ITEMLIST");
							// A category with an empty item list still gets a row with its name,
							// but its grid has no adapter.
							if (itemList.size() > 0) {
								for (Map<String, String> itemMap : itemList) {
									cml.add(new CollborateModule(itemMap
											.get("DOCUMENT_TEM_TYPE"), itemMap
											.get("DOCUMENT_TEM_NAME"), itemMap
											.get("MOA_ICON")));
								}
								MyGridView mMylGridView = (MyGridView) view
										.findViewById(R.id.collborate_main_item_mygridview);
								mMylGridView.setAdapter(new CollborateAdapter(
										activity, cml, height, width));
							}
							mOutLL.addView(view);
						}
						// The return skips the "no categories" toast. The finally block still
						// dismisses the dialog.
						return;
					}
					showToast(activity, "\u6682\u65e0\u5ba1\u6279\u5206\u7c7b!", Constants.TOAST_TYPE.ALERT, 0);
					return;
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
						return;
					}
					showToast(activity, "\u83b7\u53d6\u6570\u636e\u5931\u8d25!", Constants.TOAST_TYPE.ALERT, 0);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "\u83b7\u53d6\u6570\u636e\u5931\u8d25!", Constants.TOAST_TYPE.ALERT, 0);

			} finally {
				// The finally block runs on every path, including the early returns, so the dialog
				// never stays up.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private void back() {
		// The close is posted to handler, so it runs on a later message-loop turn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (StringHelper.isNotBlank(from)
						&& from.equals("widget")) {
					startActivity(new Intent(CollborateMainActivity.this, OfficeActivity.class));
				}
				finish();
			}
		});
	}
	/**
	 * 监听Back键按下事件, 返回true表示已完全处理该事件, 不再继续传播.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled here. Auto-repeated events with a repeat count
		// above 0 go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
