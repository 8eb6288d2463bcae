/*
 * Runs the verification-code step of activation. On open it registers an SMS receiver and asks the
 * server for a code with an empty activate call. On success it reveals the code panel with the
 * cached phone number and makes the gain button unclickable. The user, or the receiver when a
 * message arrives from the configured number, fills in the code. The activate button checks the
 * input length, then sends the code, stores the returned token in Cache and opens step 3 with the
 * same extras. The tasks share the inherited progressDialog, resInfo and intent, and the msg field
 * carries failure text from a background thread to onPostExecute.
 */
package com.bribetor.androidnma.activity.ecp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.EcpClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

/**
 * 电信会议-声音版-激活声音版
 */
public class ECPActivatePlanStep2Activity extends BaseActivity {

	private TextView step2PhoneTextView;
	private TextView step2PhoneNumTextView;
	private EditText step2ValidationEditText;
	private Button step2GainButton;
	private EcpClient client;
	private String msg;
	private Bundle bundle;
	private String code;
	/**
	 * The system broadcast action delivered when an SMS arrives.
	 */
	public static final String ACTION_SYS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Created with the activity, registered in onCreate and unregistered in onDestroy; the two
	 * calls must stay paired or unregisterReceiver throws.
	 */
	private BroadcastReceiver receiver = new NmaSmsReceiver();

	private String ecpNumber;
	private Button step2SwitchButton;
	private LinearLayout showLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_ecp_activate_plan_step2);
		// Keeps the soft keyboard closed on entry even though the screen contains an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = ECPActivatePlanStep2Activity.this;
		bundle = this.getIntent().getExtras();
		init();
		// Assigned before the receiver is registered, so onReceive never compares against an unset
		// number.
		ecpNumber = Configuration.getPropertyByStr("ecp.number");
		// 注册接收信息广播
		registerBrodcastReceiver();
		// Requests the code as soon as the screen opens; ValidateTask sends the same activate call
		// with the user's code instead of an empty string.
		new CodeTaskAsync().execute("");
	}

	/**
	 * 初始化
	 */
	private void init() {
		client = new EcpClient();
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(getResources().getString(R.string.ecp_activate_plan_title));
		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

		step2PhoneTextView = (TextView) findViewById(R.id.ecp_activate_plan_step2_txt_phone);
		step2PhoneTextView.setText("验证码已经发送至 ");
		step2PhoneNumTextView = (TextView) findViewById(R.id.ecp_activate_plan_step2_txt_phone_num);
		step2GainButton = (Button) findViewById(R.id.ecp_activate_plan_step2_btn_gain);
		step2ValidationEditText = (EditText) findViewById(R.id.ecp_activate_plan_step2_edt);
		showLL = (LinearLayout) findViewById(R.id.ecp_activate_plan_step2_ll_inner);
		step2SwitchButton = (Button) findViewById(R.id.ecp_activate_plan_step2_btn_switch);
		// The switch button is made visible only when an organisation phone is cached; otherwise
		// it keeps the visibility set in the layout.
		if (StringHelper.isNotBlank(Cache.ECP_ORG_PHONE)) {
			step2SwitchButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 响应前台用户操作
	 * 
	 * @param v view
	 */
	public void forClick(View v) {
		switch (v.getId()) {
			case R.id.ecp_activate_plan_step2_btn_gain:// 获取验证码
				// Manual re-request after the automatic one in onCreate; a successful request
				// makes this button unclickable.
				new CodeTask().execute();
				break;
			case R.id.ecp_activate_plan_step2_btn_activate:// 激活
				// Stored in a field because ValidateTask reads it from its background thread.
				code = step2ValidationEditText.getText().toString();
				if ("".equals(code)) {
					showToast(activity, "请输入验证码!", Constants.TOAST_TYPE.INFO, 0);
					return;
				}
				// Only a lower bound is checked: "12345" is rejected, while "1234567" is sent to
				// the server as is.
				if (code.length() < 6) {
					showToast(activity, "请输入有效的6位验证码!",
							Constants.TOAST_TYPE.INFO, 0);
					return;
				}
				new ValidateTask().execute();
				break;

			case R.id.ecp_activate_plan_step2_btn_switch:// 切换号码
				intent = new Intent(activity,
						ECPSwitchUserActivity.class);
				// Tells the switch-user screen it was opened from this step; this screen then
				// finishes.
				intent.putExtra("ifStep2",true);
				startActivity(intent);
				activity.finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 注册接收信息广播
	 */
	private void registerBrodcastReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_SYS_RECEIVED);
		// Highest priority so this receiver is among the first to handle the SMS broadcast.
		iFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(receiver, iFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * 获取验证码
	 */
	private class CodeTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shadows the activity's msg, so failures here never overwrite text that ValidateTask or
		 * CodeTaskAsync might show.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取验证码，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				resInfo = client.activate("");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					success = true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取验证码失败，请稍后重试！";
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				// Unboxing is safe because doInBackground always returns a boxed primitive, never
				// null.
				if (result) {
					showLL.setVisibility(View.VISIBLE);
					step2PhoneNumTextView.setText(Cache.ECP_USER_PHONE);
					// Blocks further code requests for the lifetime of this screen once one
					// succeeds.
					step2GainButton.setClickable(false);
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取验证码失败，请稍后重试！",
						Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				// The dialog is dismissed on success, on failure and after an exception alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 发送激活验证码
	 */
	private class CodeTaskAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取验证码，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				// Unlike CodeTask, this writes the activity-level msg field.
				resInfo = client.activate("");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					success = true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取验证码失败，请稍后重试！";
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (result) {
					showLL.setVisibility(View.VISIBLE);
					step2PhoneNumTextView.setText(Cache.ECP_USER_PHONE);
					step2GainButton.setClickable(false);
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取验证码失败，请稍后重试！",
						Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	/**
	 * 激活声音版
	 */
	private class ValidateTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在激活，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				// Uses the code captured in forClick just before this task was started.
				resInfo = client.activate(code);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// The token goes into the static Cache so later screens can read it.
					Cache.ECP_TOKEN = resInfo.getString("TOKEN");
					success = true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "激活电话会议失败，请稍后重试！";
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (result) {
					// Cleared before leaving so the code is not left in the field.
					step2ValidationEditText.setText("");
					intent = new Intent(activity,
							ECPActivatePlanStep3Activity.class);
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					startActivity(intent);
					activity.finish();
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "激活电话会议失败，请稍后重试！",
						Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	/**
	 * 短信广播接收器
	 */
	private class NmaSmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// 从Intent中获取Bundle
				Bundle bundle = intent.getExtras();
				// 取得短信息 pdus 其实是一个对象数组
				Object[] myOBJpdus = (Object[]) bundle.get("pdus");
				// 如果取得的短信内容不为空
				if (myOBJpdus != null && myOBJpdus.length > 0) {
					SmsMessage[] msg = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						// 将数组中的每一个元素强制转化为SmsMessage对象
						msg[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
						String address = msg[i].getOriginatingAddress();// 获取发信人
						// The sender only has to contain the configured number anywhere, so a
						// prefixed sender still matches; the first matching part wins because of
						// the break.
						if (address.indexOf(ecpNumber) != -1) {
							String body = msg[i].getMessageBody();// 获取短信内容
							// Removes every non-digit, e.g. "Code: 123456." becomes "123456"; any
							// other digits in the text are joined in as well.
							body = body.replaceAll("[^0-9]", "");
							// A receiver registered with registerReceiver and no handler runs on
							// the main thread, so the view can be updated directly.
							step2ValidationEditText.setText(body);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "拦截短信校验码出错：",
						Constants.TOAST_TYPE.ALERT, 0);
			}
		}
	};
}
