/*
 * Shows the settings screen, with a row to the About page, an exit button guarded by a
 * confirmation dialog, and two checkboxes for the incoming-call popup and push switches. Each
 * checkbox is saved at once to the NMA_SETTING preferences as "1" or "0", under
 * Constants.SCREEN_POPUP or Constants.PUSH_SET. On start a missing value counts as on. Two
 * AsyncTask classes share the inherited resInfo and progressDialog. MenuAsyn fetches a list
 * through MessageSetClient and hands its REMIND_LIST to AsynMenuList. SaveAsync judges success
 * from whatever resInfo already holds.
 */
package com.bribetor.androidnma.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.MessageSetClient;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private LinearLayout mAboutLL;
	private Button mExitBtn;
	private CheckBox mSettingIncomingShellCB;
	private CheckBox mSettingPushSetCB;
	private MessageSetClient mClient = new MessageSetClient();
	/**
	 * Last value written for the popup switch, "1" or "0"; empty until the box is toggled.
	 */
	private String mPhoneRoll = "";
	private String mPushSet = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_setting);
		activity = this;
		initLayout();
	}

	private void initLayout() {
		initCommonTopBar("设置");
		commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);
		commonTopOptBtn.setVisibility(View.INVISIBLE);
		mAboutLL = (LinearLayout) this.findViewById(R.id.mine_setting_about_ll);

		mAboutLL.setOnClickListener(this);
		mExitBtn = (Button) this.findViewById(R.id.mine_exit_btn);
		mExitBtn.setOnClickListener(this);
		mSettingIncomingShellCB = (CheckBox) this
				.findViewById(R.id.mine_setting_incoming_shells_cb);
		mSettingPushSetCB = (CheckBox) this
				.findViewById(R.id.mine_setting_push_set_cb);
		// The stored values are read as strings; a key never saved yields null.
		Map AppParams = SharedPreferenceHelper.getParams(
				activity, "NMA_SETTING");
		String mScreenPopup = (String) AppParams.get(Constants.SCREEN_POPUP);
		String mPushSet1 = (String) AppParams.get(Constants.PUSH_SET);
		// A missing value and "1" both mean enabled, so a fresh install starts with both boxes
		// checked; any other string unchecks.
		if (null == mScreenPopup || mScreenPopup.equals("1")) {
			mSettingIncomingShellCB.setChecked(true);
		} else {
			mSettingIncomingShellCB.setChecked(false);
		}
		if (null == mPushSet1 || mPushSet1.equals("1")) {
			mSettingPushSetCB.setChecked(true);
		} else {
			mSettingPushSetCB.setChecked(false);
		}
		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// state does not fire onCheckedChanged and re-save it.
		mSettingIncomingShellCB.setOnCheckedChangeListener(this);
		mSettingPushSetCB.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_about_ll:
			intent = new Intent();
			intent.setClass(activity, SettingAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_exit_btn:
			// The dialog is final so the cancel listener below can dismiss it.
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("提示").setIcon(R.drawable.common_tips)
					.setMsg("您确定要退出系统吗？").setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Confirming calls the inherited quit(); this listener does not
							// dismiss the dialog itself.
							quit();
						}
					}).setRightBtnListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	/*
	 * 来电弹屏及推送设置
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.mine_setting_incoming_shells_cb:
			// Reads the field rather than the isChecked argument; both agree, because this case
			// only runs for this box.
			if (mSettingIncomingShellCB.isChecked()) {
				mPhoneRoll = "1";
				// Only the changed key is passed to saveParams, one entry per toggle.
				Map<String, String> appParams = new HashMap<String, String>();
				appParams.put(Constants.SCREEN_POPUP, mPhoneRoll);
				SharedPreferenceHelper
						.saveParams(activity, "NMA_SETTING", appParams);
			} else {
				mPhoneRoll = "0";
				Map<String, String> appParams = new HashMap<String, String>();
				appParams.put(Constants.SCREEN_POPUP, mPhoneRoll);
				SharedPreferenceHelper
						.saveParams(activity, "NMA_SETTING", appParams);
			}
			break;
		// Same pattern as the popup switch, stored under Constants.PUSH_SET.
		case R.id.mine_setting_push_set_cb:
			if (mSettingPushSetCB.isChecked()) {
				mPushSet = "1";
				Map<String, String> appParams = new HashMap<String, String>();
				appParams.put(Constants.PUSH_SET, mPushSet);
				SharedPreferenceHelper
						.saveParams(activity, "NMA_SETTING", appParams);
			} else {
				mPushSet = "0";
				Map<String, String> appParams = new HashMap<String, String>();
				appParams.put(Constants.PUSH_SET, mPushSet);
				SharedPreferenceHelper
						.saveParams(activity, "NMA_SETTING", appParams);
			}
			break;
		default:
			break;
		}

	}

	public void AsynMenuList(List<String> list) {
		for (int j = 0; j < list.size(); j++) {
		}
	}

	class SaveAsync extends AsyncTask<String, Integer, Boolean> {

		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在保存数据，请稍候...", true);
		}

		// 异步方法
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// No request is made here; the task only checks the response already in resInfo,
				// where success code 0 counts as saved.
				if (null != resInfo && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when the check above throws.
			return false;
		}

		// 方法执行之后执行
		protected void onPostExecute(Boolean result) {
			try {
				// A false result shows no toast; the failure toast appears only if showing the
				// success toast throws.
				if (result) {
					showToast(activity, "保存成功！", Constants.TOAST_TYPE.INFO, 1);
				}
			} catch (Exception e) {
				showToast(activity, "保存失败！", Constants.TOAST_TYPE.ALERT, 1);
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	class MenuAsyn extends AsyncTask<String, Integer, Boolean> {

		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取数据，请稍候...", true);
		}

		// 异步方法
		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Any call that returns without throwing counts as success, whatever its success
				// code.
				resInfo = mClient.getSetList();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		// 方法执行之后执行
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// The REMIND_LIST entry is cast without checking; a missing entry or wrong
					// type makes the code fail inside this try, and the catch shows the
					// fetch-failed toast.
					List<String> info = ((List) resInfo.getData().get(
							"REMIND_LIST"));
					AsynMenuList(info);
				}
			} catch (Exception e) {
				showToast(activity, "获取数据失败！", Constants.TOAST_TYPE.ALERT, 1);
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
