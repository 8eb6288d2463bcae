/*
 * Shows the first activation screen. It sets the title, makes the top-left button close the screen
 * and fills in the feature description. Tapping the second text opens a web page. Tapping the
 * activate button moves to step 2, passing along this screen's extras. No network call is made
 * here, because step 2 requests the verification code itself when it opens.
 */
package com.bribetor.androidnma.activity.ecp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.EcpClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

/**
 * 电信会议-声音版-激活声音版
 */
public class ECPActivatePlanActivity extends BaseActivity {
	private EcpClient client;
	private TextView step1TextView;
	private TextView step1TextView2;
	private String msg;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_ecp_activate_plan_step1);
		activity = this;
		// Is null when the launching intent had no extras, which is why the step 2 intent copies
		// it only when non-null.
		bundle = getIntent().getExtras();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText("激活");
		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

		client = new EcpClient();
		step1TextView = (TextView) findViewById(R.id.ecp_activate_plan_step1_txt);
		step1TextView2 = (TextView) findViewById(R.id.ecp_activate_plan_step1_txt2);
		// The second text view is not given text here, so whatever the layout sets stays; only its
		// click handler is attached.
		step1TextView.setText("电话会议功能以固话、移动终端为载体,提供多人之间通过语音进行沟通和联系服务。");
		step1TextView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri
						.parse("http://ecp.189.cn/wap/ecpjs.html");
				// ACTION_VIEW with an http URI hands the page to whatever browser the device
				// resolves, leaving this activity on the back stack underneath.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		// Starts empty; only the background task below writes a failure message into it.
		msg = "";
	}

	/**
	 * 响应前台用户操作
	 */
	public void forClick(View v) {
		// Goes to step 2 with this screen's extras. Step 2 requests the verification code itself as
		// soon as it opens.
		if (v.getId() == R.id.ecp_activate_plan_step1_btn) {
			intent = new Intent(activity, ECPActivatePlanStep2Activity.class);
			// Forwarding the bundle keeps whatever the caller put in the extras available through
			// steps 2 and 3.
			if (bundle != null) intent.putExtras(bundle);
			startActivity(intent);
			// Finishing here means Back from step 2 does not return to this screen.
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back just closes the screen, the same as the top-left button.
		this.finish();
	}

	/**
	 * 发送激活验证码
	 */
	@SuppressWarnings("unused")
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
					intent = new Intent(activity,
							ECPActivatePlanStep2Activity.class);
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
				showToast(activity, "获取验证码失败，请稍后重试！",
						Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}
}
