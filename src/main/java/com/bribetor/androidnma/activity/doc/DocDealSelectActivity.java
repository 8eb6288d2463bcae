/*
 * Loads the candidate steps and handlers on a background task, builds one row per step, and lets
 * the user pick handlers for each row in CollborateSelectUserActivity. Rows are matched by index
 * across mActivityList, mSList, mUList and mSelUsers, and mCurrentIndex records which row a
 * pending pick belongs to. submit serializes the checked steps with their handlers, while back
 * returns the original flow state. Subclasses change only the data source, through getUserList.
 */
package com.bribetor.androidnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateSelectUserActivity;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * @describe 选择下一办理环节及办理人
 * 候选来自 getUserList：DOC_ACTIVITY（环节 ACTIVITY_CODE、ACTIVITY_NAME，可能没有）和
 * ORG_LIST（组织树，USER_LIST 为人员 USER_ID、USER_NAME）。每个环节一行，勾选环节并选人，
 * 确定后返回 docActivity：所选环节的 JSON，每个环节带 userList。
 * 取消返回 chooseState（原流转状态）；记录已不存在时返回 -2。
 */
public class DocDealSelectActivity extends BaseActivity {
	private final int REQUEST_CODE_USER = 1001;

	private String mDocId;
	private String mTaskId;
	private String mWorkflowId;
	private boolean mIsBack;
	private String mChooseState;

	private List<Map<String, Object>> mActivityList; // 可选环节
	/**
	 * Flattened from the organization tree by addUsers; each entry is a map with the keys id and
	 * name.
	 */
	private List<Map<String, String>> mUserList = new ArrayList<Map<String, String>>(); // 候选办理人
	private List<CheckBox> mSList = new ArrayList<CheckBox>();
	private List<EditText> mUList = new ArrayList<EditText>();
	/**
	 * Handlers chosen for each row index; a row with no entry has had no successful pick yet.
	 */
	private Map<Integer, List<User>> mSelUsers = new HashMap<Integer, List<User>>();
	private int mCurrentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_deal_select_main);
		activity = this;

		// For isBack below, String.valueOf turns both a Boolean true and the string "true" into
		// "true"; a missing extra becomes "null" and counts as false.
		mDocId = getIntent().getStringExtra("docId");
		mTaskId = getIntent().getStringExtra("taskId");
		mWorkflowId = getIntent().getStringExtra("workflowId");
		// 办理界面传 String，审批新增传 boolean
		mIsBack = "true".equals(String.valueOf(getIntent().getExtras().get("isBack")));
		mChooseState = getIntent().getStringExtra("chooseState");
		// The pick screen's selection cache is cleared on entry, so picks from an earlier use do
		// not carry over.
		Cache.colLs2.clear();

		((TextView) findViewById(R.id.common_top_panel_middle_tv)).setText("选择办理环节");
		findViewById(R.id.common_top_panel_right_btn).setVisibility(View.GONE);
		findViewById(R.id.common_top_panel_left_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		new LoadDataTask().execute("");
	}

	protected ResponseObject getUserList(String docId, String taskId, String workflowId,
			boolean isBack) throws Exception {
		return new DocClient().getUserList(docId, taskId, workflowId, isBack);
	}

	// 取出组织树（含子组织）中的人员
	private void addUsers(List<Map<String, Object>> orgList) {
		if (orgList == null) {
			return;
		}
		for (Map<String, Object> org : orgList) {
			// Depth first: an organization's own users are added before those of its
			// sub-organizations. A user listed in two organizations is added twice, and a missing
			// USER_ID or USER_NAME becomes the string "null".
			List<Map<String, Object>> users = (List<Map<String, Object>>) org.get("USER_LIST");
			if (users != null) {
				for (Map<String, Object> user : users) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(user.get("USER_ID")));
					map.put("name", String.valueOf(user.get("USER_NAME")));
					mUserList.add(map);
				}
			}
			addUsers((List<Map<String, Object>>) org.get("ORG_LIST"));
		}
	}

	private void updateUI() {
		// When the server sends no steps, one empty step is added, so a single row labelled as the
		// next step still appears; submitting that row sends only its userList.
		if (mActivityList == null || mActivityList.isEmpty()) {
			mActivityList = new ArrayList<Map<String, Object>>();
			mActivityList.add(new LinkedHashMap<String, Object>());
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_doc);
		for (int i = 0; i < mActivityList.size(); i++) {
			final int position = i;
			View row = LayoutInflater.from(this).inflate(R.layout.app_doc_deal_select, null);
			Object name = mActivityList.get(i).get("ACTIVITY_NAME");
			((TextView) row.findViewById(R.id.tv_label)).setText("办理环节 ："
					+ (name == null ? "下一环节" : name));
			EditText et = (EditText) row.findViewById(R.id.et_users);
			AndroidHelper.setEditTextReadOnly(et);
			// Each row gets its own listener that captures the row's position, so both the
			// read-only field and the select button open the pick screen for that row.
			OnClickListener selListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectUser(position);
				}
			};
			et.setOnClickListener(selListener);
			row.findViewById(R.id.btn_sel).setOnClickListener(selListener);
			mSList.add((CheckBox) row.findViewById(R.id.cb_activity));
			mUList.add(et);
			layout.addView(row, LP_FW);
		}
	}

	private void selectUser(int position) {
		mCurrentIndex = position;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : mUserList) {
			// Each user map is copied into a HashMap inside an ArrayList for the list extra, and
			// the raw cast lets this generic list pass as a parcelable list.
			list.add(new HashMap<String, String>(user));
		}
		intent = new Intent(this, CollborateSelectUserActivity.class);
		intent.putExtra("title", "选择下一环节办理人");
		intent.putExtra("isBack", mIsBack);
		intent.putExtra("type", "user");
		intent.putExtra("relationState", getIntent().getStringExtra("relationState"));
		intent.putExtra("currentIndex", String.valueOf(position));
		intent.putParcelableArrayListExtra("userList", (ArrayList) list);
		startActivityForResult(intent, REQUEST_CODE_USER);
	}

	private void submit() {
		List<Map<String, Object>> selList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mSList.size(); i++) {
			if (!mSList.get(i).isChecked()) {
				continue;
			}
			// One checked row without handlers stops the whole submit, even when the other checked
			// rows are complete.
			List<User> users = mSelUsers.get(i);
			if (users == null || users.isEmpty()) {
				showToast(activity, "请选择下一环节办理人!", TOAST_TYPE.INFO, 0);
				return;
			}
			// Copying the step map leaves mActivityList unchanged; e.g. step {ACTIVITY_CODE: a,
			// ACTIVITY_NAME: b} becomes {ACTIVITY_CODE: a, ACTIVITY_NAME: b, userList: [{id,
			// name}]} in the JSON array.
			Map<String, Object> map = new LinkedHashMap<String, Object>(mActivityList.get(i));
			map.put("userList", users);
			selList.add(map);
		}
		if (selList.isEmpty()) {
			showToast(activity, "请选择下一办理环节!", TOAST_TYPE.INFO, 0);
			return;
		}
		try {
			intent = new Intent();
			intent.putExtra("docActivity", new ObjectMapper().writeValueAsString(selList));
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
		}
	}

	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocDealSelectActivity.this, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the main thread and fills mActivityList and mUserList there; the views
				// are built only in onPostExecute, after the task ends.
				resInfo = getUserList(mDocId, mTaskId, mWorkflowId, mIsBack);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mActivityList = resInfo.getList3("DOC_ACTIVITY");
					addUsers(resInfo.getList3("ORG_LIST"));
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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!result) {
				showToast(activity, msg, TOAST_TYPE.INFO, 0);
				// A failed load leaves through onBackPressed, so the caller still gets
				// RESULT_CANCELED with chooseState.
				onBackPressed();
			} else if ("-1".equals(resInfo.getString("IS_EXIST_DOC"))) {
				// Checked only after a successful load; this result goes out without an intent, so
				// no chooseState is returned here.
				showToast(activity, "记录不存在！", TOAST_TYPE.INFO, 0);
				setResult(-2);
				finish();
			} else {
				updateUI();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_USER && resultCode == RESULT_OK) {
			List<Map<String, String>> tempList = (List) data.getParcelableArrayListExtra("selList");
			List<User> users = new ArrayList<User>();
			String userNames = "";
			for (Map<String, String> user : tempList) {
				users.add(new User(user.get("id"), user.get("name")));
				// Names are joined with a trailing comma; e.g. picks A and B show as "A,B,".
				userNames += user.get("name") + ",";
			}
			// A new pick replaces the row's earlier one, and an empty pick unchecks the row, so
			// submit skips it.
			mSelUsers.put(mCurrentIndex, users);
			mUList.get(mCurrentIndex).setText(userNames);
			mSList.get(mCurrentIndex).setChecked(!users.isEmpty());
		}
	}

	@Override
	public void onBackPressed() {
		intent = new Intent();
		intent.putExtra("chooseState", mChooseState);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void finish() {
		// 选人界面的勾选缓存只在本次选择内有效
		Cache.colLs2.clear();
		super.finish();
	}
}
