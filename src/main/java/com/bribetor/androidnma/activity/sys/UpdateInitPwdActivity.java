/*
 * Runs a forced password change in a dialog-sized screen for the account passed in the "account"
 * intent extra: mStep selects which panel changeView shows, and forClick advances it. The Next
 * button goes from the intro step straight to the new-password step, the code step checks a
 * verification code, and the last step validates the new password locally before submitting it.
 * All three server calls go through SysClient.gainValidation with operation codes "1" (request
 * code), "2" (check code) and "3" (set password). Each AsyncTask shows the shared progressDialog
 * in onPreExecute, dismisses it in finally, and reports through the inherited resInfo and msg
 * fields. A Handler and Runnable pair drives a countdown on the resend-code button, and since Back
 * is ignored, the screen closes only on a missing account, the left button (RESULT_CANCELED) or a
 * successful update (RESULT_OK).
 */
package com.bribetor.androidnma.activity.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.SysClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.Constants;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;

public class UpdateInitPwdActivity extends BaseActivity {
	    /**
	     * Current step: 0 intro, 1 verification code, 2 new password; changeView reads it and only
	     * forClick and the async tasks change it.
	     */
	    private int mStep = 0;
	    
	    /**
	     * Must be non-empty before init runs, because changeView calls matches on it without a
	     * null check.
	     */
	    private String mAccount;
	    /**
	     * Seconds left on the resend countdown, decremented by runnable before each redraw, so a
	     * fresh 60 first shows as 59.
	     */
	    private int mTotalCount = 60;
		private Button 		mLeftBtn;			//左侧按钮
		private Button 		mNextBtn;
		private Button 		mSecondRevalidateBtn;
		private TextView 	mTitltTV;			//标题
		private TextView    mFirstTipsTV;
		private LinearLayout mFirstLL;
		private LinearLayout mSecondLL;
		private EditText 	mSecondValidateET;
		private LinearLayout mThirdLL;
		private EditText	mThirdNewPwdET;
		private EditText    mThirdValidatePwdET;
		private SysClient   mClient = new SysClient();
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sys_update_init_pwd);
			activity = this;

			// A null or empty account cannot drive the flow, so the screen shows an alert and
			// closes without setting a result.
			mAccount = getIntent().getStringExtra("account");
			if(mAccount != null && !mAccount.equals("")){
				init(); //初始化
			}else{
				showToast(activity,"参数传递错误!",Constants.TOAST_TYPE.ALERT, 1);
				finish();
			}
		}

		/**
		 * Sizes the window to 70% of the screen height and 90% of the width, e.g. 1920x1080 gives
		 * 1344x972, then binds views and shows step 0.
		 */
		private void init(){
			Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
	        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
            p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
            getWindow().setAttributes(p);     //设置生效
            getWindow().setGravity(android.view.Gravity.CENTER);
			mLeftBtn = (Button)findViewById(R.id.common_top_panel_left_btn);
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});

			mTitltTV = (TextView)findViewById(R.id.common_top_panel_middle_tv);
			mTitltTV.setText("修改密码");
			Button right = (Button)findViewById(R.id.common_top_panel_right_btn);
			right.setVisibility(View.GONE);
		    mFirstLL = (LinearLayout)findViewById(R.id.sys_update_init_pwd_first_ll);
		    mFirstTipsTV = (TextView)findViewById(R.id.sys_update_init_pwd_first_tv);
		    mSecondLL = (LinearLayout)findViewById(R.id.sys_update_init_pwd_second_ll);
		    mSecondValidateET = (EditText)findViewById(R.id.sys_update_init_pwd_second_et);
		    mSecondRevalidateBtn = (Button)findViewById(R.id.sys_update_init_pwd_second_btn);
		    mThirdLL = (LinearLayout)findViewById(R.id.sys_update_init_pwd_third_ll);
		    mThirdNewPwdET = (EditText)findViewById(R.id.sys_update_init_pwd_third_new_pwd);
		    mThirdValidatePwdET = (EditText)findViewById(R.id.sys_update_init_pwd_third_validate_pwd);
		    mNextBtn = (Button)findViewById(R.id.sys_update_init_pwd_next_btn);
		    // Starts the shared message empty so the tasks' blank checks fall back to their
		    // default text.
		    msg = "";
		    changeView();
		}

		/**
		 * Shows only the panels for mStep; the panels hidden for the current step stay hidden when
		 * mStep moves forward.
		 */
		private void changeView(){
			switch (mStep) {
			case 0:
				mTitltTV.setText("请您修改密码");
				mFirstLL.setVisibility(View.VISIBLE);
				// The whole account must be an 11-digit number starting 13, 15 (but not 154), 17
				// or 18, e.g. "13812345678"; any other account gets the weak-password warning
				// instead of the layout's default tip.
				if(!mAccount.matches("((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")){
					mFirstTipsTV.setText("        您的密码强度为弱，为了您的帐号安全，请您修改密码。点击下一步按钮将修改密码，点击退出按钮退出系统。");
				}
				break;
			case 1:
				mTitltTV.setText("请您输入验证码");
			    mFirstLL.setVisibility(View.GONE);
			    mSecondLL.setVisibility(View.VISIBLE);
				break;
			case 2:
				mTitltTV.setText("请您输入新密码");
				mFirstLL.setVisibility(View.GONE);
				mSecondLL.setVisibility(View.GONE);
				mThirdLL.setVisibility(View.VISIBLE);
				mNextBtn.setText("完成");
				break;
			}
		}
		
		/**
		 * Dispatches on the clicked view's id: the Next button acts on the current step, and the
		 * resend button restarts the code request and its countdown.
		 */
		public void forClick(View v){
			switch (v.getId()) {
			case R.id.sys_update_init_pwd_next_btn:
				switch (mStep) {
				case 0:
					// Next on the intro jumps directly to the password step without requesting or
					// checking a code.
					mStep = 2;
					changeView();
					break;
				case 1:
					String validate = mSecondValidateET.getText().toString().trim();
					if(!validate.equals("")){
						new ValidateValidationAsync().execute("");
					}else{
						showCrouton(createCrouton(activity, "请输入验证码!", Style.ALERT,R.id.sys_update_init_pwd_second_ll),1000);
					}
					break;
				case 2:
					String newPwd = mThirdNewPwdET.getText().toString();
					String confirmPwd = mThirdValidatePwdET.getText().toString();
					// Checks run in a fixed order (new password non-blank, format, confirmation
					// non-empty, both equal), and only the first failure is reported.
					if(!newPwd.trim().equals("")){
						if(RegexlUtils.isValidPassword(newPwd)){
							if(!confirmPwd.equals("")){
								if(newPwd.equals(confirmPwd)){
									new UpdatePasswordAsync().execute("");
								}else{
									// Moving focus to the other field first makes the following
									// requestFocus a real focus change even when the target was
									// already focused.
									if(mThirdValidatePwdET.isFocused()){
										mThirdNewPwdET.requestFocus();
									}
									mThirdValidatePwdET.requestFocus();
									showCrouton(createCrouton(activity, "两次密码输入不一致!", Style.ALERT,R.id.sys_update_init_pwd_third_ll),1000);
								}
							}else{
								if(mThirdValidatePwdET.isFocused()){
									mThirdNewPwdET.requestFocus();
								}
								mThirdValidatePwdET.requestFocus();
								showCrouton(createCrouton(activity, "确认密码不能为空!", Style.ALERT,R.id.sys_update_init_pwd_third_validate_pwd_ll),1000);
							}
						}else{
							if(mThirdNewPwdET.isFocused()){
								mThirdValidatePwdET.requestFocus();
							}
							mThirdNewPwdET.requestFocus();
							showCrouton(createCrouton(activity, "密码格式不正确，必须是8-20位由数字、大写字母、小写字母、特殊字符其中三种的组合!", Style.ALERT,R.id.sys_update_init_pwd_third_ll),1000);
						}
					}else{
						if(mThirdNewPwdET.isFocused()){
							mThirdValidatePwdET.requestFocus();
						}
						mThirdNewPwdET.requestFocus();
						showCrouton(createCrouton(activity, "密码不能为空!", Style.ALERT,R.id.sys_update_init_pwd_third_ll),1000);
					}
					break;
				}
				break;
			case R.id.sys_update_init_pwd_second_btn:
				// Resets the countdown and disables the button before the request so repeated taps
				// cannot start parallel requests.
				mTotalCount = 60;
				mSecondRevalidateBtn.setEnabled(false);
				new GainValidationAsync().execute("");
				break;
			}
		}
		
		
		@Override
		public void onBackPressed() {
			// Back is swallowed so the user cannot skip the required change.
			return;
		}
		
		/**
		 * 异步校验验证码
		 * @ClassName: ValidateValidationAsync
		 * 
		 */
		private class ValidateValidationAsync extends AsyncTask<String, Integer, Boolean> {

			@Override
			protected void onPreExecute() {
				progressDialog = CustomProgressDialog.show(activity,"", "正在校验验证码,请稍候...");
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					 // Clears results from any earlier task so onPostExecute only sees this call's
					 // response.
					 msg = "";
					 resInfo = null;
			    	 resInfo = mClient.gainValidation("2", mSecondValidateET.getText().toString().trim(), "");
				     if(resInfo != null && resInfo.getSuccess() == 0){
				    	 return true;
				     }
				} catch (Exception e) {
					e.printStackTrace();
				}
                return false;				
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// A success code of 0 moves straight to the password step; code 1 means the
					// entered code was wrong, and anything else shows the server message or a
					// default.
					if (result) {
						mStep = 2;
						changeView();
						
					} else {
						if(resInfo != null && resInfo.getSuccess() == 1){
							if(mSecondValidateET.isFocused()){
								mSecondRevalidateBtn.requestFocus();
							}
							mSecondValidateET.requestFocus();
							showCrouton(createCrouton(activity, "错误的验证码!", Style.ALERT,R.id.sys_update_init_pwd_second_ll),1000);
						}else{
							// Prefers the server's message, then a message already set during the
							// call, then the fixed fallback.
							if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
								msg = resInfo.getMsg();
							}else if(StringHelper.isBlank(msg)){
								msg = "校验验证码失败,请重新输入!";
							}
							showToast(activity, msg,
									Constants.TOAST_TYPE.ALERT, 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(activity, "校验验证码失败,请输入正确的验证码!",
							Constants.TOAST_TYPE.ALERT, 1);
				} finally {
					// Dismissing in finally closes the dialog even when the result handling
					// throws.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}
		

		
		/**
		 * 异步重新获取验证码
		 * @ClassName: GainValidationAsync
		 * 
		 */
		private class GainValidationAsync extends AsyncTask<String, Integer, Boolean> {

			@Override
			protected void onPreExecute() {
				progressDialog = CustomProgressDialog.show(activity,"", "正在获取验证码,请稍候...");
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
			    	 resInfo = mClient.gainValidation("1", "", "");
				     if(resInfo != null && resInfo.getSuccess() == 0){
				    	 return true;
				     }
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike the other tasks this one leaves msg as it was before the call, but
					// sets it on an exception so onPostExecute can show it.
					msg = "获取验证码失败,请重试!";
				}
                return false;				
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (result) {
						
						// A successful request from the intro step opens the code panel; a resend
						// from step 1 keeps the current panel.
						if (mStep == 0) {
							mStep = 1;
							changeView();
						}
						// Starts the countdown; each tick re-posts itself through handler until
						// mTotalCount reaches 0.
						UpdateInitPwdActivity.this.handler.post(runnable);
					} else {
						// On failure the button is enabled again at once, since no countdown was
						// started.
						mSecondRevalidateBtn.setEnabled(true);
						if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
							msg = resInfo.getMsg();
						}else if(StringHelper.isBlank(msg)){
							msg = "获取验证码失败,请重试!";
						}
						showToast(activity, msg,
								Constants.TOAST_TYPE.ALERT, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(activity, "获取验证码失败,请重试!",
							Constants.TOAST_TYPE.ALERT, 1);
				} finally {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}
		
		/**
		 * 异步首次登录修改密码
		 * @ClassName: UpdatePasswordAsync
		 * 
		 */
		private class UpdatePasswordAsync extends AsyncTask<String, Integer, Boolean> {

			@Override
			protected void onPreExecute() {
				progressDialog = CustomProgressDialog.show(activity,"", "正在修改密码,请稍候...");
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					 msg = "";
					 resInfo = null;
			    	 // Sends the untrimmed new password, the same text that
			    	 // RegexlUtils.isValidPassword checked and compared against the confirmation.
			    	 resInfo = mClient.gainValidation("3", "", mThirdNewPwdET.getText().toString());
				     if(resInfo != null && resInfo.getSuccess() == 0){
				    	 return true;
				     }
				} catch (Exception e) {
					e.printStackTrace();
				}
                return false;				
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (result) {
						// RESULT_OK tells the caller the password was changed.
						setResult(RESULT_OK);
						activity.finish();
					} else {
						if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
							msg = resInfo.getMsg();
						}else if(StringHelper.isBlank(msg)){
							msg = "修改密码失败,请重试!";
						}
						showToast(activity, msg,
								Constants.TOAST_TYPE.ALERT, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(activity, "修改密码失败,请重试!",
							Constants.TOAST_TYPE.ALERT, 1);
				} finally {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}
		
		/**
		 * On message 1, shows the remaining seconds and schedules the next tick one second later;
		 * at 0 it resets to 60 and restores the button's plain label.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 倒计时刷新按钮文字
					mSecondRevalidateBtn.setText("重新获取验证码("+mTotalCount+"秒)");
					if (mTotalCount != 0)
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								handler.post(runnable);
							}
						}, 1000);
					else {
						mTotalCount = 60;
						mSecondRevalidateBtn.setEnabled(true);
						mSecondRevalidateBtn.setText("重新获取验证码");
					}
				}
				super.handleMessage(msg);
			}
		};
		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Decrementing before sending means the label counts 59 down to 0, so about 60
				// one-second ticks pass before the button unlocks.
				mTotalCount--;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
}
