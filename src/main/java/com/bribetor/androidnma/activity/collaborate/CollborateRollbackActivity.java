/*
 * Lets the user send a workflow task back to an earlier step with a chosen handler and a written
 * reason. On creation it checks the intent ids, builds the header and starts LoadDataTask, whose
 * result list drives one row per target step via updateUI and addActivit. Tapping a row opens a
 * user picker for that step; onActivityResult stores the chosen ids and names, and submit
 * validates them before RollBackTask posts the rollback. The row lists stay index-aligned with
 * mActivityList, and Cache.colLs2 is shared static state whose "check" flags are reset as the
 * selected row changes.
 */
package com.bribetor.androidnma.activity.collaborate;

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
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.User;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The raw List and Map casts on the parsed JSON are why unchecked and rawtypes warnings are
 * suppressed.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CollborateRollbackActivity extends BaseActivity {
	
	private CollborateClient mClient;
	private ObjectMapper mapper;
	private EditText mMessageEt;
	private TextView mNameTv;
	private LinearLayout mLayout;
	private Button mSubmitBtn;
	// Maps parsed from the DEF_NEXT_ACTIVITY JSON, each read for activityName, activityCode and
	// userList; index i is also the row position.
	private List mActivityList;
	// checkBoxList, userEditList and mImageList are filled together in addActivit, so index i in
	// each refers to the same row.
	private List<CheckBox> checkBoxList;
	private List<EditText> userEditList;
	private List<ImageButton> mImageList;
	// The user field of the row that last opened the picker; onActivityResult writes the chosen
	// names into it.
	private EditText mCurrentEt;
	// mUserIds and mUserNames are comma-terminated, for example "a,b,".
	private String mDocId,mTaskId,mWorkflowId,mUserIds,mUserNames,mBackMessage,mActivityName,mActivityCode,mDocTitle;
	private int mCurrentIndex;
	private final int REQUEST_CODE_USER = 1001;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_roll_back);
		activity = this;
		
		mDocId = getIntent().getStringExtra("docId");
		mTaskId = getIntent().getStringExtra("taskId");
		mWorkflowId = getIntent().getStringExtra("workflowId");
		mDocTitle = getIntent().getStringExtra("docTitle");
		mClient = new CollborateClient();
		mapper = new ObjectMapper();
		
		// On missing ids the row lists stay null and no load starts, so nothing else in the screen
		// runs before finish.
		if (StringHelper.isBlank(mDocId) || StringHelper.isBlank(mTaskId) || StringHelper.isBlank(mWorkflowId)) {
			showToast(activity, "参数传递错误!", TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
			finish();
		}else {
			checkBoxList = new ArrayList<CheckBox>();
			userEditList = new ArrayList<EditText>();
			mImageList = new ArrayList<ImageButton>();
			initLayout();
			// The layout is set up first so updateUI can append rows to mLayout when loading ends.
			new LoadDataTask().execute("");
		}
	}
	
	private void initLayout() {
		((TextView)findViewById(R.id.top_title)).setText(mDocTitle+"回退");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mSubmitBtn = (Button) findViewById(R.id.btn_rollback);
		mMessageEt = (EditText) findViewById(R.id.et_sign);
		mLayout = (LinearLayout) findViewById(R.id.layout_doc);
		mSubmitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		
		((Button) findViewById(R.id.common_top_panel_left_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	// Called only after LoadDataTask succeeded, so mActivityList is set; rows are appended in list
	// order, keeping position i equal to list index i.
	private void updateUI() {
		mNameTv.setText(mActivityName);
		View toolbartLayout=findViewById(R.id.layout_toolbar);
		toolbartLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < mActivityList.size(); i++) {
			addActivit((String) ((Map) mActivityList.get(i)).get("activityName"),i);
		}
	}
	
	private void addActivit(String name,final int position) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout  layout = (LinearLayout) inflater.inflate(R.layout.app_doc_deal_select, null);
		TextView label = (TextView) layout.findViewById(R.id.tv_label);
		final EditText userEt = (EditText) layout.findViewById(R.id.et_users);
		CheckBox checkBox = (CheckBox) layout.findViewById(R.id.cb_activity);
		ImageButton activitySelButton = (ImageButton) layout.findViewById(R.id.btn_sel);
		
		checkBoxList.add(checkBox);
		userEditList.add(userEt);
		mImageList.add(activitySelButton);
		
		label.setText("办理环节" + " ：" + name);
		// The field is read-only, so its text only changes through the picker result or the
		// clearing done by the listeners.
		AndroidHelper.setEditTextReadOnly(userEt);
		// Tapping a row's field makes it the only checked row, blanks the other rows' fields and
		// then opens the picker for this step.
		userEt.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				mCurrentEt = userEt;
				mCurrentIndex = position;
				
				// With three rows, tapping row 1 checks box 1 and unchecks and blanks rows 0 and
				// 2; clearCache("A") then keeps only cache entries for index 1.
				checkBoxList.get(mCurrentIndex).setChecked(true);
				for (int i = 0; i < checkBoxList.size(); i++) {	
					if (i != mCurrentIndex) {
						checkBoxList.get(i).setChecked(false);
						userEditList.get(i).setText("");
						clearCache("A");
					}
				}
				
				selectUser();
			}
		});
		layout.findViewById(R.id.btn_sel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The select button reuses the field's click handling rather than repeating it.
				userEt.performClick();
			}
		});
		checkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCurrentIndex = position;
				// Any checkbox click drops the current selection, so the picker must be used again
				// before submit passes its handler check.
				mUserIds = "";
				mUserNames = "";
				// Unchecking a row also blanks its field and resets the cache entries tagged with
				// this row's index.
				if (!checkBoxList.get(mCurrentIndex).isChecked()) {
					userEditList.get(mCurrentIndex).setText("");
					clearCache("B");
				}
				for (int i = 0; i < checkBoxList.size(); i++) {	
					if (i != mCurrentIndex) {
						checkBoxList.get(i).setChecked(false);
						userEditList.get(i).setText("");
						clearCache("A");
					}
				}
			}
		});
		mLayout.addView(layout, LP_FW);	
	}
	
	/**
	 * 当选择办理环节之后会重新选择人员清除缓存
	 * */
	private void clearCache(String type){
		if(Cache.colLs2!=null&&Cache.colLs2.size()>0){
			for (int i = 0; i < Cache.colLs2.size(); i++) {
				if(type.equals("A")){
					// currentIndex is compared as a string because selectUser sends it with
					// String.valueOf.
					if(!(String.valueOf(mCurrentIndex)).equals(Cache.colLs2.get(i).get("currentIndex"))){
						Cache.colLs2.get(i).put("check", "f");
					}
				}else{
					if((String.valueOf(mCurrentIndex)).equals(Cache.colLs2.get(i).get("currentIndex"))){
						Cache.colLs2.get(i).put("check", "f");
					}
				}						
			}	
		}
	}
	
	private void selectUser() {
		// This local map hides the inherited activity field inside this method.
		Map activity = (Map) mActivityList.get(mCurrentIndex);
		// mActivityCode is taken from the step whose picker was opened last, and it is what
		// RollBackTask sends.
		mActivityCode = (String) activity.get("activityCode");
		List userList = (List) activity.get("userList");
		intent = new Intent(CollborateRollbackActivity.this, CollborateSelectUserActivity.class);
		intent.putExtra("title", "选择回退环节办理人");
		intent.putExtra("isBack", true);
		intent.putParcelableArrayListExtra("userList", (ArrayList) userList);
		intent.putExtra("currentIndex", String.valueOf(mCurrentIndex));
		startActivityForResult(intent, REQUEST_CODE_USER);
	}
	
	// The checks run in order (a row checked, handlers chosen, reason entered), and the first
	// failure shows its message and stops the submit.
	private void submit() {
		mBackMessage = mMessageEt.getText().toString();
		boolean isRight = false;
		for(CheckBox cb:checkBoxList){
			if(cb.isChecked()){
				isRight = true;
			}
		}
				
		if (!isRight) {
			showToast(activity, "请选择要回退的办理环节!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			return;
		}
		if (StringHelper.isBlank(mUserIds)) {
			showToast(activity, "请选择回退环节的办理人!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			return;
		}
		if (StringHelper.isBlank(mBackMessage)) {
			showCrouton(createCrouton(activity, "请填写回退意见！",
					Style.ALERT, R.id.col_roolback_title_fl), 1000);
			return;
		}
		
		new RollBackTask().execute("");
	}
	
	// Fetches the rollback targets off the main thread; a non-null response with getSuccess()
	// equal to 0 counts as success.
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			try {
				resInfo = mClient.getBackUserList(mTaskId , mWorkflowId);
				
				if (resInfo == null || resInfo.getSuccess() != 0) {
					// A failed response supplies its own message; a null response falls back to
					// the fixed text.
					msg = resInfo != null ? resInfo.getMsg() : "数据加载失败！";
				}else {
					mActivityName = resInfo.getString("CURRENT_ACTIVITY_NAME");
					String json = resInfo.getString("DEF_NEXT_ACTIVITY");
					mActivityList = mapper.readValue(json, List.class);
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception the task reports the exception message and returns false.
				msg = e.getMessage();
			}
		
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					updateUI();
				}else {
					showToast(activity, msg, TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
					// Without the step list the screen has nothing to offer, so every failure
					// closes it.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
				finish();
			}finally{
				// The progress dialog is dismissed on success, failure and exception alike.
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		}
		
		
		
	}
	
	
	
	// Posts the rollback with the document, workflow and task ids, the chosen step code, the
	// comma-terminated user ids and the reason; the last argument is always an empty string.
	private class RollBackTask extends AsyncTask<String, Integer, Boolean> {
		private String msg= "";
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "数据提交中,请稍候...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				resInfo = mClient.rollBack(mDocId, mWorkflowId, mTaskId, mActivityCode, mUserIds, mBackMessage, "");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					success = true;
				}else {
					msg = resInfo != null ? resInfo.getMsg() : "回退失败！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					showToast(activity, "回退成功！", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
					CollborateRollbackActivity.this.setResult(Activity.RESULT_OK);
					// The shared selection cache is cleared only after a successful rollback; on
					// failure it is left as it is.
					Cache.colLs2.clear();
					finish();
				}else {
					showToast(activity, msg, TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
					// On failure the message is shown and the screen still closes, so the user has
					// to reopen it to retry.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
				finish();
			}finally{
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Ids and names are rebuilt from scratch on each OK result, so a new pick replaces the
		// previous one instead of adding to it.
		if (resultCode == Activity.RESULT_OK) {
			mUserIds = "";
			mUserNames = "";
			List  selUserList = new ArrayList();
			
			if (requestCode == REQUEST_CODE_USER) {
				selUserList = data.getParcelableArrayListExtra("selList");
				if(null!=selUserList&&!selUserList.isEmpty()){
					List list = new ArrayList();
					// Each selected map gives "id" and "name"; picking a/Ann and b/Bob yields
					// mUserIds "a,b," and mUserNames "Ann,Bob,".
					for (int j = 0; j < selUserList.size(); ++j) {
						Map map = (Map) selUserList.get(j);
						String userId = (String) map.get("id");
						String userName = (String) map.get("name");
						list.add(new User(userId, userName));
						mUserIds += userId + ",";
						mUserNames += userName + ",";
					}
					mCurrentEt.setText(mUserNames);
				}
				// This also runs for an empty or missing selection, leaving the field blank and
				// mUserIds empty so submit will refuse.
				mCurrentEt.setText(mUserNames);
			}
			
		}
	}
}
