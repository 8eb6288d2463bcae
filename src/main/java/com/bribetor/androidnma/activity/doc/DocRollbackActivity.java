/*
 * Lets the user send a document back to an earlier workflow step and choose who handles it there.
 * onCreate requires four extras, then LoadDataTask fetches the current step name and a JSON list
 * of steps that can be returned to. updateUI adds one row per step, each with a checkbox, a
 * read-only user field and a pick button. Tapping a field opens CollborateSelectUserActivity for
 * that step, and onActivityResult writes the chosen ids and names back. submit checks that a step
 * is chosen, users are picked and an opinion is written, then RollBackTask sends the request. The
 * shared Cache lists are cleared when leaving the screen, and colLs2 is also cleared after a
 * successful rollback.
 */
package com.bribetor.androidnma.activity.doc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateSelectUserActivity;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * @describe 公文回退
 */
public class DocRollbackActivity extends BaseActivity {
	/**
	 * Request code for the user picker, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_USER = 1001;

	private String mDocId;
	private String mDocKind;
	private String mTaskId;
	private String mWorkflowId;

	private TextView mNameTv; // 当前办理环节名称
	private LinearLayout mLayout; // 环节显示布局
	private EditText mMessageEt; // 回退意见
	private Button mSubmitBtn;

	private DocClient mClient;
	private ObjectMapper mOp;
	private String mActivityName;
	/**
	 * Parsed from DEF_NEXT_ACTIVITY; each element is a Map read for "activityName", "activityCode"
	 * and "userList", and its index equals the row's position.
	 */
	private List mActivityList; // 可回退的环节
	/**
	 * The user field of the row whose picker was opened last; onActivityResult writes the picked
	 * names into it.
	 */
	private EditText mCurrentEt;
	/**
	 * Set only in selectUser, so it holds the code of the step whose picker was opened most
	 * recently.
	 */
	private String mActivityCode; // 回退环节编号
	private String mUserNames; // 回退人员名称
	private String mUserIds; // 回退人员编号
	private String mBackMessage; // 回退意见
	/**
	 * Index of the row touched last; clearCache compares it with the "currentIndex" strings stored
	 * in Cache.colLs2 entries.
	 */
	private int mCurrentIndex;
	/**
	 * mImageList, mSList and mUList grow together in addActivit, so the same index refers to the
	 * same row in all three.
	 */
	private List<ImageButton> mImageList;
	private List<CheckBox> mSList;
	private List<EditText> mUList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_roll_back);
		activity = DocRollbackActivity.this;

		mDocId = getIntent().getStringExtra("docId");
		mDocKind = getIntent().getStringExtra("docKind");
		mTaskId = getIntent().getStringExtra("taskId");
		mWorkflowId = getIntent().getStringExtra("workflowId");

		mClient = new DocClient();
		mOp = new ObjectMapper();

		// A blank value in any of the four extras closes the screen before any layout is built or
		// data is loaded.
		if (StringHelper.isBlank(mDocId) || StringHelper.isBlank(mDocKind)
				|| StringHelper.isBlank(mTaskId)
				|| StringHelper.isBlank(mWorkflowId)) {
			showToast(activity, "参数传递错误!", TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}

		mSList = new ArrayList<CheckBox>();
		mUList = new ArrayList<EditText>();
		mImageList = new ArrayList<ImageButton>();

		initLayout();
		new LoadDataTask().execute("");
	}

	private void initLayout() {
		((TextView) findViewById(R.id.top_title)).setText("公文回退");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mSubmitBtn = (Button) findViewById(R.id.btn_rollback);
		mMessageEt = (EditText) findViewById(R.id.et_sign);
		mLayout = (LinearLayout) findViewById(R.id.layout_doc);
		mSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The top-left button empties the same three shared lists as onBackPressed
						// before closing.
						Cache.colLs2.clear();
						Cache.conPersonSel.clear();
						Cache.conUnitSel.clear();
						activity.finish();
					}
				});
	}

	/**
	 * @describe 更新界面显示
	 */
	private void updateUI() {
		mNameTv.setText(mActivityName);
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		// Rows are added in list order, so row i matches mActivityList element i and index i of
		// the three view lists.
		for (int i = 0; i < mActivityList.size(); i++) {
			Map map = (Map) mActivityList.get(i);
			addActivit((String) map.get("activityName"), i);
		}
	}

	private void addActivit(final String activityName, final int position) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.app_doc_deal_select, null);
		TextView tvText = (TextView) layout.findViewById(R.id.tv_label);
		final EditText et = (EditText) layout.findViewById(R.id.et_users);
		CheckBox box = (CheckBox) layout.findViewById(R.id.cb_activity);
		ImageButton imageButton = (ImageButton) layout
				.findViewById(R.id.btn_sel);

		mSList.add(box);
		mUList.add(et);
		mImageList.add(imageButton);

		tvText.setText("办理环节 ："+activityName);
		// Names can only enter this field through the picker result.
		AndroidHelper.setEditTextReadOnly(et);

		/** 选择处理用户 */
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentEt = et;
				mCurrentIndex = position;
				// Tapping a row's field checks its box and unchecks every other row, blanking
				// those rows' names. For example, with three rows, tapping row 1 clears rows 0 and
				// 2 and then opens the picker.
				mSList.get(mCurrentIndex).setChecked(true);
				for (int i = 0; i < mSList.size(); i++) {
					if (i != mCurrentIndex) {
						mSList.get(i).setChecked(false);
						mUList.get(i).setText("");
						clearCache("A");
					}
				}
				selectUser();
			}
		});

		layout.findViewById(R.id.btn_sel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pick button delegates to the field's click, so both buttons take the
						// same path.
						et.performClick();
					}
				});
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentIndex = position;
				// Every box click leaves all names blank, so the picked users go too: the picker must
				// be opened again, which also sets that row's step code.
				mUserIds = "";
				// After the click, an unchecked box means the row was deselected, so its names are
				// blanked and clearCache("B") marks this row's cache entries with "f".
				if (!mSList.get(mCurrentIndex).isChecked()) {
					mUList.get(mCurrentIndex).setText("");
					clearCache("B");
				}
				for (int i = 0; i < mSList.size(); i++) {
					if (i != mCurrentIndex) {
						mSList.get(i).setChecked(false);
						mUList.get(i).setText("");
						clearCache("A");
					}
				}
			}
		});

		mLayout.addView(layout, LP_FW);
	}

	/**
	 * @describe 清除缓存
	 * @param actionFlag
	 *            行为
	 */
	private void clearCache(String actionFlag) {
		// With "A", every colLs2 entry whose "currentIndex" differs from mCurrentIndex gets check
		// "f"; with any other flag, only matching entries do. For example, with mCurrentIndex 2,
		// "A" marks entries "0" and "1", and "B" marks entry "2".
		if (Cache.colLs2 != null && Cache.colLs2.size() > 0) {
			for (int i = 0; i < Cache.colLs2.size(); i++) {
				if (actionFlag.equals("A")) {
					if (!String.valueOf(mCurrentIndex).equals(
							Cache.colLs2.get(i).get("currentIndex"))) {
						Cache.colLs2.get(i).put("check", "f");
					}
				} else {
					if (String.valueOf(mCurrentIndex).equals(
							Cache.colLs2.get(i).get("currentIndex"))) {
						Cache.colLs2.get(i).put("check", "f");
					}
				}
			}
		}
	}

	/**
	 * @describe 选择处理用户
	 */
	private void selectUser() {
		// Stores the chosen step's code for submit, then passes that step's user list and its
		// index as a string, with isBack set, to the picker.
		Map map = (Map) mActivityList.get(mCurrentIndex);
		mActivityCode = (String) map.get("activityCode");
		List list = (List) map.get("userList");
		intent = new Intent(this, CollborateSelectUserActivity.class);
		intent.putExtra("title", "选择回退环节办理人");
		intent.putExtra("isBack", true);
		intent.putParcelableArrayListExtra("userList", (ArrayList) list);
		intent.putExtra("currentIndex", String.valueOf(mCurrentIndex));
		startActivityForResult(intent, REQUEST_CODE_USER);
	}

	/**
	 * 提交
	 */
	private void submit() {
		mBackMessage = mMessageEt.getText().toString();
		Boolean flag = false;
		for (CheckBox box : mSList) {
			if (box.isChecked()) {
				flag = true;
			}
		}
		if (!flag) {
			showToast(activity, "请选择要回退的办理环节!", TOAST_TYPE.INFO, 0);
			return;
		}

		// mUserIds becomes non-blank only after the picker returns at least one user, and a box
		// click resets it.
		if (StringHelper.isBlank(mUserIds)) {
			showToast(activity, "请选择回退环节的办理人!", TOAST_TYPE.INFO, 0);
			return;
		}

		// A blank opinion is reported as an error on the field itself, which also takes focus.
		if (StringHelper.isBlank(mBackMessage)) {
			mMessageEt.requestFocus();
			mMessageEt.setError("请填写回退意见！");
			return;
		}

		new RollBackTask().execute("");
	}

	/**
	 * 数据加载
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					DocRollbackActivity.this, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The server returns the current step name and DEF_NEXT_ACTIVITY as a JSON string,
				// which Jackson turns into a List; a parse failure lands in the catch and its
				// message is shown.
				resInfo = mClient.getBackUserList(mTaskId, mWorkflowId);
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					mActivityName = resInfo.getString("CURRENT_ACTIVITY_NAME");
					String tmpStr = resInfo.getString("DEF_NEXT_ACTIVITY");
					mActivityList = mOp.readValue(tmpStr, List.class);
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

				if (result) {
					// updateUI runs inside the try, so an error while building the rows shows a
					// toast and closes the screen.
					updateUI();
				} else {
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
				finish();

			} finally {

				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * 提交
	 */
	private class RollBackTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					DocRollbackActivity.this, "", "数据提交中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The last argument is always sent as an empty string.
				resInfo = mClient.rollBack(mDocId, mDocKind, mWorkflowId,
						mTaskId, mActivityCode, mUserIds, mBackMessage, "");
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "公文回退失败！";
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

				if (result) {
					showToast(activity, "公文回退成功！", TOAST_TYPE.INFO, 0);
					// RESULT_OK reports success to the caller; on failure the screen closes
					// without setting a result.
					setResult(Activity.RESULT_OK);
					// Only colLs2 is cleared on success. The other two lists are cleared only by the
					// back paths.
					Cache.colLs2.clear();
					finish();
				} else {
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
				finish();

			} finally {

				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, so the previous selection and step code stay in
		// place.
		if (resultCode == Activity.RESULT_OK) {
			// Both strings are reset before rebuilding; an empty selection returns early with both
			// left empty, so submit will refuse.
			mUserIds = "";
			mUserNames = "";

			List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
			switch (requestCode) {
			case REQUEST_CODE_USER:// 选择用户
				tempList = (List) data
						.getParcelableArrayListExtra("selList");
				if (tempList == null || tempList.isEmpty()) {
					return;
				}
				List<User> users = new ArrayList<User>();
				for (int sl = 0; sl < tempList.size(); sl++) {

					Map<String, String> user = tempList.get(sl);
					String userId = user.get("id");
					String userName = user.get("name");
					users.add(new User(userId, userName));
					// Values are joined with a trailing comma, so ids "u1" and "u2" give "u1,u2,".
					// The names are built the same way and shown in the field.
					mUserIds += userId + ",";
					mUserNames += userName + ",";
				}
				mCurrentEt.setText(mUserNames);
				break;
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		// The back key clears the three shared selection lists before closing, the same as the
		// top-left button.
		Cache.colLs2.clear();
		Cache.conPersonSel.clear();
		Cache.conUnitSel.clear();
		activity.finish();
	}
}
