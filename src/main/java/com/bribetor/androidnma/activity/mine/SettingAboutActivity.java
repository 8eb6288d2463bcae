/*
 * Shows the About screen with the installed version, a link to help, and a version-update check.
 * Tapping the update row starts checkUpdate, which runs an auth call off the UI thread. Its
 * response carries the newest version, the download address and the update message. checkUpdate
 * and the activity share the inherited fields resInfo, msg, progressDialog and intent: the
 * background step writes resInfo, and onPostExecute reads it through initParam. If the reported
 * version differs from getVersion(), AppUpdateActivity opens; otherwise a toast says the app is
 * current.
 */
package com.bribetor.androidnma.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.AppUpdateActivity;
import com.bribetor.androidnma.client.SysClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.SharedPreferenceHelper;
import com.bribetor.util.StringHelper;

import java.util.Map;

public class SettingAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mUpdateLL;
	private LinearLayout mHelpLL;
	private TextView mVersionTV;
	private SysClient mClient = new SysClient();
	private String updMsg;
	private String updUrl;
	private String updVer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_about);
		activity = this;
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// The right-hand top-bar button is hidden, since this screen has no action for it.
		initCommonTopBar("关于");
		commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);
		commonTopOptBtn.setVisibility(View.INVISIBLE);
		mVersionTV = (TextView) this.findViewById(R.id.mine_app_version_tv);
		mUpdateLL = (LinearLayout) this
				.findViewById(R.id.mine_about_version_update_ll);
		mHelpLL = (LinearLayout) this
				.findViewById(R.id.mine_about_help_and_feedback_ll);
		// The version label is filled once at creation from getVersion(), the same value the
		// update check compares against.
		mVersionTV.setText(getVersion());
		mUpdateLL.setOnClickListener(this);
		mHelpLL.setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mine_about_version_update_ll) {
			// The task argument picks the auth call: "1" means a WeiPai user id is known, "" falls
			// back to account and password.
			if (StringHelper.isNotBlank(Cache.LOGIN_USER_ID_WEI_PAI)) {
				new checkUpdate().execute("1");
			} else {
				Map AppParams = SharedPreferenceHelper.getParams(
						activity, "NMA_SETTING");
				if (null != AppParams) {
					// Restoring the id from the NMA_SETTING preferences also writes it into Cache,
					// so later taps take the first branch directly.
					Cache.LOGIN_USER_ID_WEI_PAI = (String) AppParams
							.get("LOGIN_USER_ID_WEI_PAI");
					if (StringHelper.isNotBlank(Cache.LOGIN_USER_ID_WEI_PAI)) {
						new checkUpdate().execute("1");
					} else {
						new checkUpdate().execute("");
					}
				} else {
					new checkUpdate().execute("");
				}
			}
		} else if (id == R.id.mine_about_help_and_feedback_ll) {
			intent = new Intent();
			intent.setClass(activity, HelpActivity.class);
			startActivity(intent);
		}
	}

	/*
	 * 初始化请求数据
	 */
	private void initParam() {
		// These keys must match the auth response; if the call succeeded without them, updVer may
		// be null and the comparison in onPostExecute throws into its catch.
		updVer = resInfo.getString("NEW_VERSION");
		updUrl = resInfo.getString("DOWNLOAD_ADDRESS");
		updMsg = resInfo.getString("UPDATE_MSG");
	}

	/**
	 * 检查升级
	 * 
	 */
	private class checkUpdate extends AsyncTask<String, Integer, Boolean> {

		// 方法执行之前执行
		@Override
		protected void onPreExecute() {
			// Clearing msg keeps an error left from an earlier run from being shown as this run's
			// failure.
			msg = null;
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在查询最新版本,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only the exact string "1" selects the WeiPai call; any other value, including
				// "", uses the cached account and password.
				if (params[0].equals("1")) {
					resInfo = mClient.userAuthWeiPai(Cache.LOGIN_USER_ID_WEI_PAI);
				} else {
					resInfo = mClient.userAuth(Cache.USER_ACCOUNT,
							Cache.USER_PWD);
				}
				// A success code of 0 marks a good response; a null response or any other code
				// returns false so onPostExecute can report it.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "查询版本失败!";
				return false;
			}
		}

		// 方法执行之后执行
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					initParam();
					// Exact string equality decides: "2.1" against an installed "2.0" opens the
					// update screen, and identical strings show the up-to-date toast.
					if (!updVer.equals(getVersion())) {
						intent = new Intent(activity, AppUpdateActivity.class);
						intent.putExtra("updVer", updVer);
						intent.putExtra("updUrl", updUrl);
						intent.putExtra("updMsg", updMsg);
						// The update screen is started with request code 1.
						startActivityForResult(intent, 1);
					} else {
						showToast(activity, "已经是最新版本!", Constants.TOAST_TYPE.INFO, 1);
					}
				} else {
					// Failure messages are tried in order: the exception text set in
					// doInBackground, then the server's own message, then a generic text.
					if (!TextUtils.isEmpty(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
					} else if (resInfo != null) {
						showToast(activity, resInfo.getMsg(),
								Constants.TOAST_TYPE.ALERT, 1);
					} else {
						showToast(activity, "查询版本失败!", Constants.TOAST_TYPE.ALERT, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "查询版本失败!";
			} finally {
				// The dialog opened in onPreExecute is dismissed here even when building the
				// result throws.
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		}

	}
}
