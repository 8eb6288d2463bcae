/*
 * Runs the login screen. After storage and camera permissions are granted, it binds the form and
 * then chooses one of three entry paths from the launching intent: an external user id, an
 * encrypted token, or the locally saved accounts with optional auto-login, guide pages and a timed
 * start image. Every path that reaches the server goes through UserAuthTask, which calls SysClient
 * off the UI thread, records password logins in LoginInfoDBHelper, and copies the reply into the
 * static Cache fields and the NMA_SETTING preferences. Back on the UI thread it opens the update
 * screen, the initial-password screen or MainActivity, and those screens report back through
 * onActivityResult. The shared flag mIfBackgroundLogin marks logins that run without user action;
 * failures clear it and reveal the form through changeUI. The dynamic-password button starts a
 * worker thread that requests an SMS code, and codeHandler starts the 180-second TimeCount when
 * the request succeeds.
 */
package com.bribetor.androidnma.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bribetor.androidnma.activity.file.AppUpdateActivity;
import com.bribetor.androidnma.activity.sys.CustomServiceOnlineActivity;
import com.bribetor.androidnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.androidnma.adapter.LoginInfoAdapter;
import com.bribetor.androidnma.client.SysClient;
import com.bribetor.androidnma.db.LoginInfoDBHelper;
import com.bribetor.androidnma.service.NmaService;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.AsyncImageLoader.ImageCallback;
import com.bribetor.util.Cache;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.JsonHelper;
import com.bribetor.util.MD5Utils;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.SharedPreferenceHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.ThreeDES;
import com.bribetor.util.TimeHelper;
import com.bribetor.util.XinGeHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统登录
 */
public class LoginActivity extends BaseActivity implements OnGestureListener {

	/** 进入系统等待延时 */
	private static final long SPLASH_DELAY_MILLIS = 2000;
	/**
	 * Time the festival image stays on screen after the splash delay before doUserAuth runs, so
	 * the saved-account path with a start image waits 2000 + 3000 = 5000 ms before logging in.
	 */
	private static final long FESTAVAL_DELAY_MILLIS = 3000;
	
	private ImageView mLoginLogoIV;			// 登录界面logo
	private ImageView mStartIV;				// 启动页面图片
	private ImageView mFestivalIV;          // 节日图片
	private LinearLayout mFormLL;			// 登录表单
	private LinearLayout mAccountLL;		// 账号容器
	private EditText mAccountET;			// 账号输入框
	private LinearLayout mPasswordLL;		// 密码容器
	private EditText mPasswordET; 			// 密码输入框
	private EditText mPasswordET2;          // 密码输入框2
	private Button mDynamicPwd;             //动态密码按钮
	private LinearLayout mDelAccountLL;		// 账号删除按钮容器
	private Button mDelAccountBtn;			// 删除账号
	private LinearLayout mDelPwdLL;			// 密码删除按钮容器
	private Button mDelPwdBtn;				// 删除密码
	private LinearLayout mMoreAccountLL;	// 更多账号按钮容器
	private Button mMoreAccountBtn;			// 更多账号列表
	private CheckBox mRememberPwdCB;		// 记住密码
	private CheckBox mAutoLoginCB;			// 自动登录
	private Button mLoginBtn;				// 登录
	/**
	 * Read from the "ifSwitch" extra; when true, initAccount skips the external id and token paths
	 * and never auto-logs in from saved accounts.
	 */
	private boolean mIfSwitch = false; 		// 是否账号切换
	/**
	 * From the "sid" extra; when present and not switching, it is sent as-is through
	 * userAuthWeiPai (task argument "3"), and an empty value ends the activity.
	 */
	private String userIdWeiPai;
	/**
	 * Starts as the hex "NMA_TOKEN" extra, is overwritten by its decrypted text and then by the
	 * userId inside it, so its content depends on how far initAccount got.
	 */
	private String mNmaToken;
	private IntentFilter filter; //短信监听过滤器 

	/**
	 * Refreshed from the input fields by focus listeners and button clicks; UserAuthTask and
	 * getCode read it from worker threads, so it must be set before they start.
	 */
	private String mAccount = "";			// 登录账号
	private String mPassword = "";			// 登录密码
	
	
	/** 本地保存用户帐号密码信息列表 */
	private List<Map<String,String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Created in afterCheckPerm, so it stays null until both permissions are granted; initAccount,
	 * initPop and UserAuthTask all depend on it.
	 */
	private LoginInfoDBHelper mLoginDBHelper;
	
	/**
	 * True while a login runs without user action; it suppresses the progress dialog and the
	 * no-network prompt, and every failure branch clears it so the next attempt gives visible
	 * feedback.
	 */
	private boolean mIfBackgroundLogin = true;	// 后台登录状态
	private SysClient mClient = new SysClient();
	
  	private String mUpdVer;
	private String mUpdMsg;
	private String mUpdUrl;
	private String mUpdSize;
	/**
	 * Set in cacheInitParams, true when the reply's IS_ENFORCE byte is 0; cancelling the update or
	 * returning from the password screen then quits the app.
	 */
	private boolean mIsForceUpd = false;
	
	/**
	 * Static, so other classes can read it; set in onCreate and cleared in onDestroy.
	 */
	public static boolean mIfRunning = false;			// 登录界面是否在运行
	
	private String mOrgLogoUrl;
	private String mOrgBgUrl;
	
	/**
	 * Result codes sent back by the update and initial-password screens; onActivityResult switches
	 * on the result code, not the request code.
	 */
	public final static int UPDATE_CANNEL = 1000;
	public final static int UPDATE_SUCCESS = 1001;
	public final static int UPDATE_ERROR = 1002;
	public final static int UPDATE_PWD = 1003;
	
	
	private LoginInfoAdapter mLoginAdapter;
	private PopupWindow mPopupWindow;
	/**
	 * A third of the account row's left offset; initPop adds it to the popup width and the
	 * more-account click shifts the popup left by two thirds of it.
	 */
	private int mLinePadding;
	
	/**
	 * Guide images shown in array order; mGuidePicCurrent indexes this array and onFling keeps it
	 * within 0..2.
	 */
	private static final int[] GUIDE_RES = {
		R.drawable.guide01,
		R.drawable.guide02,
		R.drawable.guide03,
	};
	
	/**
	 * Non-null only while the guide is active; onTouchEvent and onFling test it, so setting it to
	 * null on skip turns swiping off.
	 */
	private GestureDetector mGestureDetector;
	private int mGuidePicCurrent = 0;
	private ImageView mGuideIV;
	/**
	 * Set when the guide replaces auto-login, so pressing skip can start the login that was
	 * postponed.
	 */
	private boolean mIsLogin = false;
	
	private Bitmap mGuideBitmap;
	
	/**
	 * Countdown for the dynamic-password button, created in init and started only when the SMS
	 * code request succeeds.
	 */
	private TimeCount time;
	/**
	 * Written by the getCode worker thread before its message is sent, then read by codeHandler to
	 * build the failure message.
	 */
	ResponseObject dynamicResInfo = null;
	/**
	 * Matches exactly six digits with no digit on either side; for "code 123456." it finds
	 * "123456", while "1234567" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    /**
     * Taken from the second password field on login click; when blank, UserAuthTask uses the plain
     * userAuth call, otherwise userAuthDyPw.
     */
    private String dypassword;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		this.activity = this;
		// Marked running before anything else, so the flag is already true while permissions are
		// requested.
		mIfRunning = true;
		
		// All further setup waits for the permission check, because afterCheckPerm creates the
		// database helper and binds the views that initAccount needs.
		afterDataMigration();
	}
	
	
	/**
	 * 进行完数据迁移后再执行登录界面的其余内容
	 */
	private void afterDataMigration() {
		
		// 6.0以后需要动态申请权限，分别是申请、拒绝的处理、处理结果
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			// Both permissions already held, so setup continues at once without a dialog.
			this.afterCheckPerm();
			
		} else {
			// Request code 100 must match the check in onRequestPermissionsResult, which is the
			// only place setup resumes after the system dialog.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
		}
	}
	
	
	/**
	 * 请求权限的结果
	 * 
	 * @param requestCode 请求参数标识
	 * @param permissions 请求的权限集合
	 * @param grantResults 请求权限结果的集合
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// 申请权限的结果
		if (requestCode == 100) {
			
			// Results come in the order requested, storage at index 0 and camera at index 1;
			// denying either one, or receiving an empty array from an interrupted request, shows
			// the toast and finishes.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				this.afterCheckPerm();
			} else {
				this.showToast(this.activity, "仅允许以上权限才能登录，即将退出应用。", Constants.TOAST_TYPE.INFO, 1);
				this.finish();
			}
		}
	}

	
	/**
	 * 通过判断完权限之后的内容
	 */
	private void afterCheckPerm() {
		
		// Runs only after both permissions are granted, before any other setup step.
		FileHelper.initDir();
      
		MobclickAgent.setDebugMode(true);
		
		// Database "logininfo.db", schema version 1; it must exist before initAccount queries the
		// saved accounts.
		mLoginDBHelper = new LoginInfoDBHelper(this.activity, "logininfo.db", null, 1);
		this.mIfSwitch = this.getIntent().getBooleanExtra("ifSwitch", false);
		this.userIdWeiPai = this.getIntent().getStringExtra("sid");
		// Platform code from configuration; initAccount compares it with "WYFWXT" to turn
		// auto-login off.
		Cache.COMMON_PROVINCE_CODE =  ConfigurationHelper.getPropertyByStr("platform.code");
		this.mNmaToken = this.getIntent().getStringExtra("NMA_TOKEN");
		
		MobclickAgent.setDebugMode(true);
		
		Cache.SCREENWIDTH  = AndroidHelper.getEqumentWidth(this.activity);
	
		// A blank sid is stored as an empty string, so the cached value is reset on every start;
		// cacheInitParams later writes it into preferences.
		if(StringHelper.isNotBlank(this.userIdWeiPai)){
			Cache.LOGIN_USER_ID_WEI_PAI=userIdWeiPai;
		}else{
			Cache.LOGIN_USER_ID_WEI_PAI="";
		}
		initMobileInfo();
		// init must come after the intent reads above, because initAccount branches on mIfSwitch,
		// userIdWeiPai and mNmaToken.
		init();
	}
	
	/**
	 * Hides the splash and festival images and shows the form; each automatic path calls it on
	 * failure so the user can log in by hand.
	 */
	private void changeUI(){
		mStartIV.setVisibility(View.GONE);
		mFestivalIV.setVisibility(View.GONE);
		mFormLL.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog opened by the login task from outliving the activity
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		mIfRunning = false;
		super.onDestroy();
	}

	/**
	 * 初始化界面内容
	 */
	private void init() {

		mLoginLogoIV = (ImageView) findViewById(R.id.login_log);
		mStartIV = (ImageView) findViewById(R.id.login_start_ll);
		mFestivalIV = (ImageView) findViewById(R.id.login_festval_iv);
		mFormLL = (LinearLayout) findViewById(R.id.login_form_ll);
		
		// The splash starts visible; initAccount hides it or keeps it depending on which path it
		// takes.
		mStartIV.setVisibility(View.VISIBLE);
		
		listView = new ListView(this);
		listView.setCacheColorHint(R.color.transparent);
		listView.setDividerHeight(1);
		
		//动态密码
		mPasswordET2 = (EditText) findViewById(R.id.et_dypassword);
		mDynamicPwd = (Button) findViewById(R.id.dynamic_pwd);
		// Three minutes in total with one-second ticks; onTick shows the remaining whole seconds.
		time = new TimeCount(180000, 1000);
		
		
		mAccountLL = (LinearLayout) findViewById(R.id.login_account_ll);
		mAccountET = (EditText) findViewById(R.id.login_account_et);
		// The delete button shows only while the field has focus and holds non-blank trimmed text;
		// mAccount is refreshed on every focus change, gained or lost.
		mAccountET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mAccount = mAccountET.getText().toString().trim();
				if (hasFocus) {
					if (StringHelper.isNotBlank(mAccount)) {
						mDelAccountBtn.setVisibility(View.VISIBLE);
						mDelAccountLL.setVisibility(View.VISIBLE);
					} else {
						mDelAccountBtn.setVisibility(View.GONE);
						mDelAccountLL.setVisibility(View.GONE);
					}
				} else {
					mDelAccountBtn.setVisibility(View.GONE);
					mDelAccountLL.setVisibility(View.GONE);
				}
			}
		});
		mAccountET.addTextChangedListener(new TextWatcher() {
			// Holds the text from the latest onTextChanged, which runs before afterTextChanged for
			// the same edit, so tmp is set when it is read.
			CharSequence  tmp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tmp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The focus test keeps programmatic setText calls, as in initAccount or
				// checkLoginInfo, from showing the delete button on an unfocused field.
				if (tmp.length() > 0 && mAccountET.isFocused() ) {
					mDelAccountBtn.setVisibility(View.VISIBLE);
					mDelAccountLL.setVisibility(View.VISIBLE);
				} else {
					mDelAccountBtn.setVisibility(View.GONE);
					mDelAccountLL.setVisibility(View.GONE);
				}
			}
		});
		
		mPasswordLL = (LinearLayout) findViewById(R.id.login_password_ll);
		mPasswordET = (EditText) findViewById(R.id.login_password_et);
		// Same rule as the account field: the password delete button needs focus and non-blank
		// trimmed text.
		mPasswordET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPassword = mPasswordET.getText().toString().trim();
				if (hasFocus) {
					if (StringHelper.isNotBlank(mPassword)) {
						mDelPwdBtn.setVisibility(View.VISIBLE);
						mDelPwdLL.setVisibility(View.VISIBLE);
					} else {
						mDelPwdBtn.setVisibility(View.GONE);
						mDelPwdLL.setVisibility(View.GONE);
					}
				} else {
					mDelPwdBtn.setVisibility(View.GONE);
					mDelPwdLL.setVisibility(View.GONE);
				}
			}
		});
		mPasswordET.addTextChangedListener(new TextWatcher() {
			CharSequence  tmp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tmp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// As with the account field, text set by code while another field has focus leaves
				// the delete button hidden.
				if (tmp.length() > 0 && mPasswordET.isFocused()) {
					mDelPwdBtn.setVisibility(View.VISIBLE);
					mDelPwdLL.setVisibility(View.VISIBLE);
				} else {
					mDelPwdBtn.setVisibility(View.GONE);
					mDelPwdLL.setVisibility(View.GONE);
				}
			}
		});
		// Pressing enter in the password field hides the keyboard and clicks login after 500 ms;
		// returning false leaves the event to default handling as well.
		mPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the action id reported for an enter key press that carries no
				// specific editor action.
				if(actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mPasswordET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        	 InputMethodManager.HIDE_NOT_ALWAYS);
					mLoginBtn.requestFocus();
					// The click is posted 500 ms after the keyboard hide request, so login starts
					// once the window-token call has been made.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mLoginBtn.performClick();
						}
					}, 500);
				}
				return false;
			}
		});
		
		
		// Clears any old code first; getCode sends account and password, so both must be filled
		// in. With the account blank and a password present it asks for the account, otherwise it
		// asks for the password.
		mDynamicPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mPasswordET2.setText("");
				mAccount = mAccountET.getText().toString().trim();
				mPassword = mPasswordET.getText().toString().trim();
				if(StringHelper.isNotBlank(mAccount) && StringHelper.isNotBlank(mPassword)){
					getCode();
				}else if(StringHelper.isNotBlank(mPassword)){
					showToast(LoginActivity.this.activity, "请输入账号！",Constants.TOAST_TYPE.INFO, 0);
				}else{
					showToast(LoginActivity.this.activity, "请输入密码！",Constants.TOAST_TYPE.INFO, 0);
				}
			}
		});
		
		mLoginBtn = (Button) findViewById(R.id.login_login_btn);
		mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked after trimming but the password is not, so a password
				// made only of spaces passes on to doUserAuth.
				mAccount = mAccountET.getText().toString();
				mPassword = mPasswordET.getText().toString();
				dypassword = mPasswordET2.getText().toString();	
				if(mAccount.trim().equals("")){
					mAccountET.requestFocus();
					showCrouton(createCrouton(activity, "登录账号不能为空!", Style.ALERT, R.id.login_account_ll), 1000);
				} else if(mPassword.equals("")) {
					mPasswordET.requestFocus();
					showCrouton(createCrouton(activity, "登录密码不能为空!", Style.ALERT, R.id.login_password_ll), 1000);
				} else {
					doUserAuth();
				}
			}
		});
		
		// Unchecking remember-password also unchecks auto-login; together with the listener below
		// this keeps auto-login from being set without remember-password through clicks.
		mRememberPwdCB = (CheckBox) findViewById(R.id.login_rember_pwd_cb);
		mRememberPwdCB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox)v;
				if(!ck.isChecked()){
					mAutoLoginCB.setChecked(false);
				}
			}
		});
		
		mAutoLoginCB = (CheckBox) findViewById(R.id.login_auto_login_cb);
		// Auto-login starts unchecked and hidden, so manual logins from this form store login_auto
		// only if code checks the box.
		mAutoLoginCB.setChecked(false);
		mAutoLoginCB.setVisibility(View.GONE);
		mAutoLoginCB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox)v;
				// Checking auto-login forces remember-password on, since auto-login needs a stored
				// password.
				if(ck.isChecked()){
					mRememberPwdCB.setChecked(true);
				}
			}
		});
		
		mDelAccountLL = (LinearLayout) findViewById(R.id.login_del_name_ll);
		mDelAccountBtn = (Button) findViewById(R.id.login_del_name_btn);
		// The container forwards its click to the button, so taps anywhere in the larger area act
		// as a delete.
		mDelAccountLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDelAccountBtn.performClick();
			}
		});
		// Clearing the account also clears both password fields and both options, so no password
		// or setting from the previous account stays in the form.
		mDelAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAccountET.setText("");
				mDelAccountBtn.setVisibility(View.GONE);
				mDelAccountLL.setVisibility(View.GONE);
				mPasswordET.setText("");
				mPasswordET2.setText("");
				mRememberPwdCB.setChecked(false);
				mAutoLoginCB.setChecked(false);
			}
		});
		
		mMoreAccountLL = (LinearLayout) findViewById(R.id.login_more_account_ll);
		mMoreAccountBtn = (Button) findViewById(R.id.login_more_name_btn);
		mMoreAccountLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreAccountBtn.performClick();
			}
		});
		// Does nothing when there are no saved accounts; initPop rebuilds the list and window from
		// the database on each click.
		mMoreAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.size() > 0) {
					initPop();
					if (!mPopupWindow.isShowing()) {
						mMoreAccountBtn.setBackgroundResource(R.drawable.login_more_up);
						// Offsets are in pixels: with mLinePadding 30, the popup opens 20 px left
						// of the account row and 7 px higher than its bottom edge.
						mPopupWindow.showAsDropDown(mAccountLL, -2*mLinePadding/3, -7);
					} else {
						mPopupWindow.dismiss();
					}
				}
			}
		});
		
		
		
		
		mDelPwdLL = (LinearLayout) findViewById(R.id.login_del_pwd_ll);
		mDelPwdBtn = (Button) findViewById(R.id.login_del_pwd_btn);
		mDelPwdLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDelPwdBtn.performClick();
			}
		});
		// Only the first password field is cleared; the dynamic password field keeps its text.
		mDelPwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPasswordET.setText("");
				mDelPwdBtn.setVisibility(View.GONE);
				mDelPwdLL.setVisibility(View.GONE);
			}
		});
		
		// Called last because every path in initAccount uses views bound above.
		initAccount();
	}
	
	
	/**
	 *  初始化登录帐号
	 */
	private void initAccount() {
		// Priority: external id first, then token, then saved accounts; an account switch skips
		// straight to saved accounts.
		if (this.userIdWeiPai!=null && (!mIfSwitch)) {
			// An empty id passed at launch cannot be used, so the activity ends.
			if(this.userIdWeiPai.equals("")){
				showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO,
						1);
				finish();
			}else{
				// The login uses the external id, not typed credentials; mPassword stays empty,
				// which onPostExecute accepts without checking the password format.
				mAccountET.setText("");
				doUserAuthWeiPai();
			}
		} else if(this.mNmaToken!=null && (!mIfSwitch)) {
			try {
				if(this.mNmaToken.equals("")){
					showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO,
							1);
					finish();
				}else{
					// 解密传入的令牌，取出其中的用户标识
					byte[] ved = ThreeDES.hex2Byte(this.mNmaToken);
					this.mNmaToken = new String(ThreeDES.decryptMode("PLACEHOLDER_3DES_KEY_24B".getBytes(), ved));
					// The decrypted text is parsed into a Map, and its userId replaces the token
					// for the task argument "4".
					Map map = (Map) LoginActivity.stringToObject(this.mNmaToken, Map.class);
					this.mNmaToken = map.get("userId").toString();
					// The splash stays up while single sign-on runs in the background.
					mStartIV.setVisibility(View.VISIBLE);
					doUserAuthSinglePoint();//单点登录
				}
			} catch(Exception e) {
				showToast(activity,"参数传递错误!",Constants.TOAST_TYPE.INFO, 1);
				changeUI();
				e.printStackTrace();
			}
		} else {//否则的取本地偏好值
			// Saved-account path: the first record from queryAllUserName fills the form.
			Map params = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
			mList = mLoginDBHelper.queryAllUserName();
			mStartIV.setVisibility(View.GONE);
			// With no saved accounts there is nothing to auto-login with, so the form stays for
			// manual entry.
			if (mList.size() < 1) {
				mMoreAccountBtn.setVisibility(View.GONE);
				mIfBackgroundLogin = false;
			} else {
				mMoreAccountBtn.setVisibility(View.VISIBLE);
				Map<String, String> userMap = mList.get(0);
				mAccountET.setText(userMap.get("user_name").trim());
				// Only a save_pwd of "1" fills the password field and copies both fields into
				// mAccount and mPassword, which doUserAuth below then sends.
				if (userMap.get("save_pwd").equals("1")) {			// 记住密码标识
					mRememberPwdCB.setChecked(true);
					mPasswordET.setText(userMap.get("user_pwd").trim());
					mAccount = mAccountET.getText().toString();
					mPassword = mPasswordET.getText().toString();
				}
				if (userMap.get("auto_login").equals("1")) {		// 自动登录标识
					mRememberPwdCB.setChecked(true);
					mAutoLoginCB.setChecked(true);

					// An account switch never auto-logs in, even when the record is flagged for
					// it.
					if (this.mIfSwitch) {		// 如果是登录后进入的切换账号，则不进行自动登录
						mIfBackgroundLogin = false;
					} else if (Cache.COMMON_PROVINCE_CODE.equals("WYFWXT")) {	// 该平台不进行自动登录
						mIfBackgroundLogin = false;
					} else {
						// Without stored settings there is no version to compare, so login starts
						// at once behind the splash.
						if (params != null) {
							// 如果此设备存储的版本号与当前版本号一致，则直接进行登录操作
							if (   params.get(Constants.APP_VERSION_CODE) == null 
								|| params.get(Constants.APP_VERSION_CODE).equals("") 
								|| (params.get(Constants.APP_VERSION_CODE) != null && !params.get(Constants.APP_VERSION_CODE).equals(getVersion()))) 
							{	
								
								// 启动页面引导，此处未进行保存版本号的操作，目的是为了解决当用户直接在引导页面没有点击跳过，而直接退出系统，这种情况下
								// 版本号没有被保存，因此继续此引导
								
								// 显示引导页，点击跳过后保存版本号
								mStartIV.setVisibility(View.GONE);
								// Marks the login as postponed until the guide's skip button is
								// pressed.
								this.mIsLogin = true;
								
								startGuide();
							} else {
								//启动启动页面
								Cache.LOGIN_START_PAGE_ID = (String) params.get("LOGIN_START_PAGE_ID");
								String loginPageUrl = null;
								//判断启动页ID是否为空,不为空的情况下去加载图片
								if(StringHelper.isNotBlank(Cache.LOGIN_START_PAGE_ID)){
									loginPageUrl = Cache.LOGIN_START_PAGE_URL = (String) params.get("LOGIN_START_PAGE_URL");
									Cache.LOGIN_START_PAGE_START_TIME = (String) params.get("LOGIN_START_PAGE_START_TIME");
									Cache.LOGIN_START_PAGE_END_TIME = (String) params.get("LOGIN_START_PAGE_END_TIME");
									Cache.LOGIN_START_PAGE_SCOPE_TYPE = (String) params.get("LOGIN_START_PAGE_SCOPE_TYPE");
									// A blank count becomes "0", which makes readStartPage return
									// null; a non-numeric count leaves the previous Cache value in
									// place.
									String LogoCount = StringHelper.isNotBlank((String) params.get("LOGIN_START_PAGE_USEFUL_COUNT"))?(String) params.get("LOGIN_START_PAGE_USEFUL_COUNT"):"0";
									try{
										Cache.LOGIN_START_PAGE_USEFUL_COUNT = Integer.parseInt(LogoCount.trim());
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
									// Returns an image only when the cached file exists, the time
									// window is open and uses remain.
									Drawable d =readStartPage(loginPageUrl);
									if(d!=null){										 
										 // The image goes onto the hidden festival view; after
										 // 2000 ms the splash is swapped for it, and 3000 ms later
										 // doUserAuth runs.
										 mFestivalIV.setBackgroundDrawable(d);
										 mStartIV.setVisibility(View.VISIBLE);
										 mFestivalIV.setVisibility(View.GONE); 
										 new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												mFestivalIV.setVisibility(View.VISIBLE);										
												mStartIV.setVisibility(View.GONE);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														doUserAuth();	
													}
												}, FESTAVAL_DELAY_MILLIS);															
											}
										}, SPLASH_DELAY_MILLIS);	
									}else{
										// No usable start image, so the splash stays and login
										// starts at once.
										mStartIV.setVisibility(View.VISIBLE);
										doUserAuth();									
									}	
								}else{									
									mStartIV.setVisibility(View.VISIBLE);
									doUserAuth();	
								}							    				
							}
							
						} else {
							mStartIV.setVisibility(View.VISIBLE);
							doUserAuth();
						}
					}
				} else {
					mIfBackgroundLogin = false;
				}
			}
		}
	}

	
	private void initPop() {
		// 初始化PopuWindow列表
		mList = mLoginDBHelper.queryAllUserName();
		mLoginAdapter = new LoginInfoAdapter(this, mList, loginInfoInterface);
		listView.setAdapter(mLoginAdapter);
		mLinePadding = mAccountLL.getLeft()/3;
		// Width is the account row plus mLinePadding; for a left offset of 90 px, mLinePadding is
		// 30 and the popup is 30 px wider than the row.
		mPopupWindow = new PopupWindow(listView, mLinePadding + mAccountLL.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true); 
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setOutsideTouchable(true);  
	    // Focusable, outside-touchable and with a background, so a touch outside the list
	    // dismisses the popup.
	    mPopupWindow.setBackgroundDrawable(new PaintDrawable()); 
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the down arrow on every dismissal, including those from checkLoginInfo
				// and delete.
				mMoreAccountBtn.setBackgroundResource(R.drawable.login_more_down);
			}
		});
		
	}

	/** 弹出框删除、选中接口 */
	private LoginInfoInterface loginInfoInterface = new LoginInfoInterface() {
		@Override
		public void delLoginInfo(final int position) {
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("您确认要删除账号：" + mList.get(position).get("user_name") +"的记录吗?")
				.setLeftBtnText("删除").setRightBtnText("取消")
				.setLeftBtnListener(new OnClickListener() {							
					@Override
					public void onClick(View v) {
						// A return of -1 from delete is treated as failure and leaves the list
						// unchanged.
						if (mLoginDBHelper.delete(mList.get(position).get("user_name")) != -1) {
							mList.remove(position);
							mLoginAdapter.notifyDataSetChanged();
							// After the last record is removed, the popup closes and the
							// more-account button is hidden.
							if(mList.size() < 1) {		// 记录数为空，则关闭列表并隐藏更多账号按钮
								mPopupWindow.dismiss();
								mMoreAccountBtn.setVisibility(View.GONE);
							}
						} else {
							showToast(activity, "删除记录失败!", Constants.TOAST_TYPE.ALERT, 1);
						}
						dialog.dismiss();
					}
				}).setRightBtnListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		}


		@Override
		public void checkLoginInfo(int position) {
			Map<String, String> userMap = mList.get(position);
			mAccountET.setText(userMap.get("user_name").trim());
			mPasswordET.setText(userMap.get("user_pwd").trim());
			mPasswordET2.setText(userMap.get("dy_pwd").trim());
			if (userMap.get("save_pwd").equals("1")) {			// 记住密码标识
				mRememberPwdCB.setChecked(true);
			} else {
				mRememberPwdCB.setChecked(false);
			}
			if (userMap.get("auto_login").equals("1")) {		// 自动登录标识
				mAutoLoginCB.setChecked(true);
			} else {
				mAutoLoginCB.setChecked(false);
			}
			mPopupWindow.dismiss();
		}
		
	};  
	
	/** 菜单点击：1 在线客服，2 拨打客服电话 */
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		@Override
		public void onClick(View view, Object o) {
			// Menu ids: 1 opens the online service screen, 2 asks before dialling the service
			// number.
			int id = ((PopMenu) o).getId();
			if (id == 1) {
				intent = new Intent();
				intent.setClass(LoginActivity.this, CustomServiceOnlineActivity.class);
				startActivity(intent);
			} else if (id == 2) {
				callService();
			}
		}
	};
	
	
	/**
	 * 拨打客服电话
	 * 
	 */
	private void callService() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("提示")
			  .setIcon(R.drawable.common_tips)
			  .setMsg("您确定要拨打客服电话?")
			  .setLeftBtnText("确认")
			  .setRightBtnText("取消")
			  .isCancelable(true)
			  .isCancelableOnTouchOutside(true)
			  .setLeftBtnListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Dashes are stripped from the phone string before the tel: URI is built;
						// ACTION_CALL dials at once and needs the CALL_PHONE permission.
						Uri uri = Uri.parse("tel:" + getResources().getString(R.string.common_tell_service_phone).replace("-", "") );
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
						dialog.dismiss();
					}
			})
			  .setRightBtnListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
			});
	}

	/**
	 * 定制化UI方案（暂不开放可用）
	 */
	private void initCustomUI() {
		Map params = SharedPreferenceHelper.getParams(this, "NMA_SETTING");
		// Returns early when both image URLs are blank or when there is no organisation id.
		if( (params.get(Constants.ORG_BG_URL) == null || params.get(Constants.ORG_BG_URL).equals("")) && (params.get(Constants.ORG_LOGO_URL) == null || params.get(Constants.ORG_LOGO_URL).equals("")) ) {
			return;
		} else if (params.get("ORG_ID") == null || params.get("ORG_ID").equals("")) {
			return;
		}
		mOrgLogoUrl = params.get(Constants.ORG_LOGO_URL).toString();
		mOrgBgUrl = params.get(Constants.ORG_BG_URL).toString();
		// The background goes onto the view two levels above layout_logo, not onto layout_logo
		// itself.
		View View_v = (View) ((ViewGroup)findViewById(R.id.layout_logo)).getParent().getParent() ;
		
		if (mOrgLogoUrl == null || mOrgLogoUrl.equals("")) {
		}  else {
			// A drawable already in the cache is set at once below; otherwise the callback sets it
			// once loading finishes.
			Drawable cachedImage = AsyncImageLoader.getInstance().loadLocalDrawable(mOrgLogoUrl, mLoginLogoIV, new ImageCallback() {
				@Override
        public void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setBackgroundDrawable(imageDrawable);
					}
        }}, true);
			
			if (cachedImage != null) {
				mLoginLogoIV.setBackgroundDrawable(cachedImage);
      }
		}
		
		if (mOrgBgUrl == null || mOrgBgUrl.equals("")) {
		} else {
			Drawable cachedImage = AsyncImageLoader.getInstance().loadLocalDrawable(mOrgBgUrl, View_v, new ImageCallback() {
				@Override
        public void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setBackgroundDrawable(imageDrawable);
					}
        }}, true);
			
			if (cachedImage != null) {
				View_v.setBackgroundDrawable(cachedImage);
      }
		}
	}

	/**
	 * 用户登录验证方法
	 */
	private void doUserAuth() {
		// Offline: a manual login calls setNetConnection, while a background login just clears the
		// flag so the next attempt counts as manual.
		if (!NetworkHelper.isConnected(this)) {
			if (!mIfBackgroundLogin) {
				setNetConnection();
			} else {
				mIfBackgroundLogin = false;
			}
		} else {
			// The empty-string argument selects the account and password login in UserAuthTask.
			new UserAuthTask().execute(new String[] {""});
		}
	}
	
	/**
	 * 用户登录验证方法,使用外部传入的用户标识
	 */
	private void doUserAuthWeiPai() {
		if (!NetworkHelper.isConnected(this)) {
			if (!mIfBackgroundLogin) {
				setNetConnection();
			} else {
				mIfBackgroundLogin = false;
			}
		} else {
			// Argument "3" makes UserAuthTask authenticate with userIdWeiPai.
			new UserAuthTask().execute(new String[] {"3"});
		}
	}
	
	/**
	 * 用户登录验证方法,单点登录并实现自动登录
	 */
	private void doUserAuthSinglePoint() {
		if (!NetworkHelper.isConnected(this)) {
			if (!mIfBackgroundLogin) {
				setNetConnection();
			} else {
				mIfBackgroundLogin = false;
			}
		} else {
			// Argument "4" makes UserAuthTask authenticate with the decrypted mNmaToken.
			new UserAuthTask().execute(new String[] {"4"});
		}
	}

	/**
	 * 缓存初始参数
	 * 
	 * @throws Exception
	 */
	private void cacheInitParams() throws Exception{
		// Copies the login reply into Cache and NMA_SETTING; any exception is rethrown as one
		// generic Exception, which doInBackground catches, so the login fails.
		try{
			this.mUpdVer = resInfo.getString("NEW_VERSION");
			this.mUpdMsg = resInfo.getString("UPDATE_MSG");
			this.mUpdUrl = resInfo.getString("DOWNLOAD_ADDRESS");
			this.mUpdSize = resInfo.getString("CLIENT_SIZE");
			// An IS_ENFORCE byte of 0 marks the update as mandatory.
			this.mIsForceUpd = (resInfo.getByte("IS_ENFORCE") == 0 ? true : false);
			//上传文件的大小限制
			try{
				// "mus" is in megabytes: "5" gives 5 * 1024 * 1024 = 5242880 bytes, kept as a
				// string; a missing or non-numeric value falls back to 2 MB, 2097152 bytes.
				Cache.UPLOAD_FILE_LIMIT_SIZE = String.valueOf((1024*1024*Integer.parseInt(resInfo.getString("mus"))));
			}catch(Exception e){
				e.printStackTrace();
				Cache.UPLOAD_FILE_LIMIT_SIZE = String.valueOf((1024*1024*2));//默认2M
			}
			// The account and password as typed, later written to preferences; the password is
			// written only when remember-password is checked.
			Cache.USER_ACCOUNT = mAccount;
			Cache.USER_PWD = mPassword;
			Cache.SID = resInfo.getString("SID");
			Cache.SESSION_ID = resInfo.getString("SESSION_ID");
			Cache.USER_NAME = resInfo.getString("user_name");
			Cache.USER_PHONE = resInfo.getString("USER_PHONE");
			Cache.ECP_USER_PHONE = resInfo.getString("ECP_USER_PHONE");
			Cache.ECP_ORG_PHONE = resInfo.getString("ORG_PHONE");
			Cache.ECP_ORG_OR_USER = resInfo.getString("ORG_OR_USER");
			// A blank token is stored as an empty string.
			Cache.ECP_TOKEN = (StringHelper.isBlank(resInfo.getString("TOKEN")))?"":resInfo.getString("TOKEN");
			Cache.OA_URL = resInfo.getString("OA_URL");
			Cache.UNREAD_URL = resInfo.getString("UNREAD_ADRESS");
			Cache.ATTACHMENT_DOWNLOAD_ADDRESS = resInfo.getString("ada");
			Cache.ATTACHMENT_UPLOAD_ADDRESS = resInfo.getString("aua");
			Cache.DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS = resInfo.getString("daua");
			Cache.ATTACHMENT_DELETE_ADDRESS = resInfo.getString("att_da");
			Cache.DOCUMENT_DOWNLOAD_ADDRESS = resInfo.getString("dda");
			Cache.DOCUMENT_UPLOAD_ADDRESS = resInfo.getString("dua");
			Cache.PHOTO_DOWNLOAD_ADDRESS = resInfo.getString("pda");
			Cache.PHOTO_UPLOAD_ADDRESS = resInfo.getString("pua");
			Cache.DOC_CONTENT_DOWNLOAD_ADDRESS = resInfo.getString("dcda");
			Cache.ORG_ID = resInfo.getString("ORG_ID");
			Cache.FULL_ORG_NAME = resInfo.getString("FULL_ORG_NAME");
			Cache.ORG_DISPLAY_NAME = resInfo.getString("ORG_FULL_NAME");
			Cache.ORG_DEFAULT_LOGO = resInfo.getString("DEFAULT_ORG_LOGO");
			Cache.ORG_LOGO_URL = resInfo.getString("ORG_LOGO_DOWNLAD");
			Cache.ORG_BG_URL = resInfo.getString("ORG_CUSTOM_IMAGE");
			Cache.IS_HAVE_SMS_RIGHT = resInfo.getString("SMS_RIGHT");
			Cache.EXPERINCE_STATE = resInfo.getString("EXPERINCE_STATE");
			Cache.IS_HAVE_RELATIVEORG = resInfo.getString("IS_HAVE_RELATIVEORG");
			Cache.ADDRESS_PC_URL = resInfo.getString("ADDRESS_PC_NEW_URL");
			Cache.CUST_SERVICE_ONLINE = resInfo.getString("CUSTOMER_SERVICE_URL");//自定义客服URL
			Cache.IS_HAVE_MEETING_APPLY = resInfo.getString("MEET_RIGHT");
			Cache.SIGNATURE = resInfo.getString("SIGNATURE");//签名 
			Cache.OFFICE_PHONE = resInfo.getString("OFFICE_PHONE");
			Cache.DEPTS = resInfo.getString("DEPTS");
			Cache.MENUS_RIGHT = resInfo.getList("MENUS_RIGHT");
			Cache.RIGHTS = resInfo.getString("RIGHTS");
			Cache.HELP_URL = resInfo.getString("HELP_URL");
			// Missing activity fields become empty strings, so the checks below get no null.
			Cache.MINE_ACTIVITY_URL = resInfo.getString("ACT_URL") != null ? resInfo.getString("ACT_URL") : "";
			Cache.MINE_ACTIVITY_START_TIME = resInfo.getString("ACT_STARTTIME") != null ? resInfo.getString("ACT_STARTTIME") : "";
			Cache.MINE_ACTIVITY_END_TIME = resInfo.getString("ACT_ENDTIME") != null ? resInfo.getString("ACT_ENDTIME") : "";
			// Only the listed menu type codes are kept; "2000" and any unlisted code are dropped.
			List<Map> list =  new ArrayList<Map>();
			List<Map> list2 = new ArrayList<Map>();
			list2 = resInfo.getList("MENU_LIST");
			for(int i=0;i<list2.size();i++){	
				if(list2.get(i).get("type").equals("1000")){
					list.add(list2.get(i));					
				}else if(list2.get(i).get("type").equals("1100")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1300")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1900")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1600")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1501")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1502")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1503")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1504")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1700")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1800")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("1200")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("2000")){
					// 2000 类型不加入菜单列表
				}else if(list2.get(i).get("type").equals("2700")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("2300")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("2400")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("2200")){
					list.add(list2.get(i));			
				}else if(list2.get(i).get("type").equals("ecp")){
					list.add(list2.get(i));
				}else if(list2.get(i).get("type").equals("189mail")){
					list.add(list2.get(i));
				}
			}
			
			// MENU_LIST is cleared and rebuilt with only the unit, name and type keys of each kept
			// item.
			Cache.MENU_LIST.clear();
			for (int i = 0; i < list.size(); i++) {
				Map tap = new HashMap();
				tap.put("unit", list.get(i).get("unit"));
				tap.put("name", list.get(i).get("name"));
				tap.put("type", list.get(i).get("type"));
				Cache.MENU_LIST.add(tap);
			}
			// 历次更新版本处理元素
			Map params = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
			
			// The activity badge logic runs only for the "_GD" and "_JT" version codes.
			if (getVerCode().equals("_GD") || getVerCode().equals("_JT")) {
				// 是否需要显示新活动状态值
				String newActiveState = (String) params.get(Constants.MINE_DOING_STATE_VALUE);
				//画红点的标志就是查看用户是否点开过这个活动图标
				if (StringHelper.isNotBlank(Cache.MINE_ACTIVITY_URL)){
					//根据开始时间和结束时间来判断是否要显示我的页面图标
					String currentTime = TimeHelper.getCurrentTime();
					if (StringHelper.isNotBlank(Cache.MINE_ACTIVITY_START_TIME) && StringHelper.isNotBlank(Cache.MINE_ACTIVITY_END_TIME)) {
						// Times are compared as strings, strictly between start and end, which
						// orders correctly only while TimeHelper and the server use the same
						// sortable format.
						if (currentTime.compareTo(Cache.MINE_ACTIVITY_START_TIME) > 0 && currentTime.compareTo(Cache.MINE_ACTIVITY_END_TIME) < 0) {
							// The badge shows when the saved state is blank or differs from
							// "url&start", so a new URL or start time shows it again.
							if (StringHelper.isBlank(newActiveState) || newActiveState != null && StringHelper.isNotBlank(newActiveState) && !newActiveState.equals(Cache.MINE_ACTIVITY_URL + "&" + Cache.MINE_ACTIVITY_START_TIME)) {
								Cache.MINE_ACTIVITY_STATE = true;
							} else {
								Cache.MINE_ACTIVITY_STATE = false;
							}
							params.put(Constants.MINE_ACTIVITY_URL, Cache.MINE_ACTIVITY_URL);
							params.put(Constants.MINE_ACTIVITY_START_TIME, Cache.MINE_ACTIVITY_START_TIME);
							params.put(Constants.MINE_ACTIVITY_END_TIME, Cache.MINE_ACTIVITY_END_TIME);
						} else {
							// Outside the window the activity URL and all stored activity values
							// are cleared.
							Cache.MINE_ACTIVITY_URL = "";
							params.put(Constants.MINE_ACTIVITY_URL, Cache.MINE_ACTIVITY_URL);
							params.put(Constants.MINE_ACTIVITY_START_TIME, "");
							params.put(Constants.MINE_ACTIVITY_END_TIME, "");
							params.put(Constants.MINE_DOING_STATE_VALUE, "");
						}
					}
				}
			}
			
			// 资讯推荐的页头时间
			Cache.NEWS_LAST_REFRESH_TIME = params.get(Constants.NEWS_LAST_REFRESH_TIME) != null ? (String) params.get(Constants.NEWS_LAST_REFRESH_TIME) : "";
			
			// Each non-empty picture entry overwrites Cache, so the last one wins; a URL that
			// differs from the stored one saves its details and starts NmaService with code -10.
			List<Map<String, String>> startImages=resInfo.getList("PICTURE_SET");
			if(startImages != null && startImages.size() > 0) {
				for(int i=0; i < startImages.size(); i++) {
					Map<String,String> iMap=startImages.get(i);
					// Re-read on each pass, so a later entry is compared with what an earlier
					// entry stored.
					String oldPageId = (String)params.get("LOGIN_START_PAGE_ID");
					String oldPageUrl = (String)params.get("LOGIN_START_PAGE_URL");
					if(iMap != null && iMap.size() > 0) {
						Cache.LOGIN_START_PAGE_ID = iMap.get("PICTURE_ID");
						Cache.LOGIN_START_PAGE_URL = iMap.get("PIC_URL");
						// 判断OLD和NEW是否是同一个启动页
						if (StringHelper.isBlank(oldPageUrl) || !oldPageUrl.equals(Cache.LOGIN_START_PAGE_URL)) {
							String startTime=iMap.get("START_TIME");
							String endTime=iMap.get("END_TIME");
							String useTotal=iMap.get("TIMES");
							params.put("LOGIN_START_PAGE_ID", Cache.LOGIN_START_PAGE_ID);
							params.put("LOGIN_START_PAGE_URL", Cache.LOGIN_START_PAGE_URL);
							params.put("LOGIN_START_PAGE_START_TIME", startTime);
							params.put("LOGIN_START_PAGE_END_TIME", endTime);
							params.put("LOGIN_START_PAGE_USEFUL_COUNT", useTotal);
							if (StringHelper.isNotBlank(Cache.LOGIN_START_PAGE_URL)) {
								Intent intent = new Intent(this, NmaService.class);
								intent.putExtra("code", -10);
								startService(intent);
							}
						}
					}
				}
			} else {
				// 删除启动页数据
				if (StringHelper.isNotBlank(Cache.LOGIN_START_PAGE_ID)) {
					params.put("LOGIN_START_PAGE_ID", "");
					params.put("LOGIN_START_PAGE_URL", "");
					params.put("LOGIN_START_PAGE_START_TIME", "");
					params.put("LOGIN_START_PAGE_END_TIME", "");
					params.put("LOGIN_START_PAGE_USEFUL_COUNT", "");
					File startDir = new File(FileHelper.LOGIN_START_PAGE);
					FileHelper.deleteDir(startDir);		// 删除文件
				}
			}
			
			params.put("login_name", Cache.USER_ACCOUNT);
			// The password reaches preferences only with remember-password checked; otherwise an
			// empty string is stored.
			if (mRememberPwdCB.isChecked()) {
				params.put("login_pwd", Cache.USER_PWD);
			} else {
				params.put("login_pwd", "");
			}
			params.put("sid", Cache.SID);
			params.put(Constants.USER_NAME, Cache.USER_NAME);
			params.put(Constants.USER_PHONE, Cache.USER_PHONE);
			params.put(Constants.ECP_USER_PHONE, Cache.ECP_USER_PHONE);
			params.put(Constants.ECP_ORG_PHONE, Cache.ECP_ORG_PHONE);
			params.put(Constants.ECP_ORG_OR_USER, Cache.ECP_ORG_OR_USER);
			params.put(Constants.FULL_ORG_NAME, Cache.FULL_ORG_NAME);
			params.put(Constants.ECP_TOKEN, Cache.ECP_TOKEN);
			params.put(Constants.OA_URL, Cache.OA_URL);
			params.put(Constants.UNREAD_URL, Cache.UNREAD_URL);
			params.put(Constants.ATTACHMENT_DOWNLOAD_ADDRESS, Cache.ATTACHMENT_DOWNLOAD_ADDRESS);
			params.put(Constants.ATTACHMENT_UPLOAD_ADDRESS, Cache.ATTACHMENT_UPLOAD_ADDRESS);
			params.put(Constants.DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS, Cache.DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS);
			params.put(Constants.ATTACHMENT_DELETE_ADDRESS, Cache.ATTACHMENT_DELETE_ADDRESS);
			params.put(Constants.DOCUMENT_DOWNLOAD_ADDRESS, Cache.DOCUMENT_DOWNLOAD_ADDRESS);
			params.put(Constants.DOCUMENT_UPLOAD_ADDRESS, Cache.DOCUMENT_UPLOAD_ADDRESS);
			params.put(Constants.PHOTO_DOWNLOAD_ADDRESS, Cache.PHOTO_DOWNLOAD_ADDRESS);
			params.put(Constants.PHOTO_UPLOAD_ADDRESS, Cache.PHOTO_UPLOAD_ADDRESS);
			params.put(Constants.DOC_CONTENT_DOWNLOAD_ADDRESS, Cache.DOC_CONTENT_DOWNLOAD_ADDRESS);
			params.put(Constants.ORG_ID, Cache.ORG_ID);
			params.put(Constants.ORG_DISPLAY_NAME, Cache.ORG_DISPLAY_NAME);
			params.put(Constants.ORG_DEFAULT_LOGO, Cache.ORG_DEFAULT_LOGO);
			params.put(Constants.ORG_LOGO_URL, Cache.ORG_LOGO_URL);
			params.put(Constants.ORG_BG_URL, Cache.ORG_BG_URL);
			params.put("sessionId", Cache.SESSION_ID);
			params.put(Constants.SMS_RIGHT, Cache.IS_HAVE_SMS_RIGHT);
			params.put(Constants.IS_HAVE_RELATIVEORG, Cache.IS_HAVE_RELATIVEORG);
			params.put(Constants.ADDRESS_PC_URL, Cache.ADDRESS_PC_URL);
			params.put("cust_service_online", Cache.CUST_SERVICE_ONLINE);
			params.put(Constants.HELP_URL, Cache.HELP_URL);
			
			// Lists are stored as JSON strings because preferences hold only simple values.
			params.put(Constants.CALENDAR_LIST, JsonHelper.listToJsonMap(Cache.calendarList));
			params.put(Constants.MENUS_RIGHT, JsonHelper.listToJson(Cache.MENUS_RIGHT));
			params.put(Constants.MENU_LIST, JsonHelper.listToJson(Cache.MENU_LIST));
			params.put("LOGIN_USER_ID_WEI_PAI",Cache.LOGIN_USER_ID_WEI_PAI);
			SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", params);
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("缓存初始化参数出错!");
		}
		
	}
	/**
	 * 初始缓存
	 */
	private void initCustomConfig() {
		// The background URL is used before the logo URL; with neither set, the whole internal
		// files directory is deleted.
		if (StringHelper.isNotBlank(Cache.ORG_BG_URL)) {
			mOrgBgUrl = Cache.ORG_BG_URL;
			AsyncImageLoader.getInstance().loadLocalDrawable(mOrgBgUrl, mLoginBtn, null, true);
		} else if (StringHelper.isNotBlank(Cache.ORG_LOGO_URL)) {
			mOrgLogoUrl = Cache.ORG_LOGO_URL;
			AsyncImageLoader.getInstance().loadLocalDrawable(mOrgLogoUrl, mLoginBtn, null, true);
		} else {
			FileHelper.deleteDir(getFilesDir());
		}
	}

	/**
	 * 登录用户验证任务
	 * 
	 *
	 */
	private class UserAuthTask extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Background logins show no dialog; the login button stays disabled until the finally
			// block in onPostExecute.
			if (!mIfBackgroundLogin) {
				progressDialog = CustomProgressDialog.horizontalShow(
						activity, "", "正在验证账户,请稍候...", true);
				mLoginBtn.setEnabled(false);
			}
		}
		
		@SuppressWarnings("static-access")
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Stays false unless the server returns success 0 and caching completes without an
			// exception.
			boolean result = false;
			try {
				msg = "";
				String string="";
				// The argument selects the mode: "" for typed credentials, "3" for the external
				// id, "4" for the token.
				if(params[0].equals("")){
					// Both values are encrypted with des, whose key changes each hour, before
					// being sent.
					String username = des(mAccount);	// 登陆帐号采用3DES加密
					String password = des(mPassword);	// 登陆密码采用3DES加密
					resInfo = StringHelper.isBlank(dypassword) ? mClient.userAuth(username, password) : mClient.userAuthDyPw(username, password, dypassword);
				}else if(params[0].equals("3")){
					resInfo = mClient.userAuthWeiPai(userIdWeiPai);
				}else if(params[0].equals("4")){
					resInfo = mClient.userAuthWeiPai(mNmaToken);
				}
				// Success code 0 is the only accepted reply; null or any other code leaves result
				// false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// Only typed logins are stored in the database; without remember-password the
					// stored password is an empty string and the save flag is "0".
					if(params[0].equals("")){
						// 插入或更新用户登录信息
						mLoginDBHelper
								.insertOrUpdate(
										mAccount,
										mRememberPwdCB.isChecked() ? mPassword : string,
										mRememberPwdCB.isChecked() ? "1" : "0",
										"0",
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date()));
					}
					
					
					// The database row is already written when this runs, so a caching failure
					// fails the login but keeps the row.
					cacheInitParams();	// 缓存初始化参数
					
					// 在SharePreference中保存登录信息
					Map params_temp = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
					params_temp.put("sid", Cache.SID);
					params_temp.put("sessionId", Cache.SESSION_ID);
					params_temp.put("login_name", Cache.USER_ACCOUNT);
					params_temp.put("ORG_ID", Cache.ORG_ID);
					params_temp.put(Constants.ORG_LOGO_URL, Cache.ORG_LOGO_URL);
					params_temp.put(Constants.ORG_BG_URL, Cache.ORG_BG_URL);
					if(mRememberPwdCB.isChecked()) {
						params_temp.put("login_pwd", Cache.USER_PWD);
					} else {
						SharedPreferenceHelper.removeParams(activity, "NMA_SETTING", "login_pwd");
					}
					
					if (mAutoLoginCB.isChecked()) {
						params_temp.put("login_auto", "1");
					} else {
						SharedPreferenceHelper.removeParams(activity, "NMA_SETTING", "login_auto");
					}
					SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", params_temp);
					
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "登录失败!";
			}
			return result;
		}
		
		@Override

		protected void onPostExecute(Boolean result) {
			try{
				if (result) {
					initCustomConfig();		// 初始化缓存
					XinGeHelper.registerPushBindAccount(getApplicationContext(), Cache.SID);
					// An empty password (external id or token) or one that passes isValidPassword
					// goes on to the update check; any other password sends the user to
					// UpdateInitPwdActivity first.
					if (mPassword.equals("") || RegexlUtils.isValidPassword(mPassword)) {	// 单点登录没有密码
						if(isUpdate(mUpdVer) ) {
							intent = new Intent(LoginActivity.this, AppUpdateActivity.class);
							intent.putExtra("updVer", mUpdVer);
							intent.putExtra("updMsg", mUpdMsg);
							intent.putExtra("updUrl", mUpdUrl);
							intent.putExtra("updSize", mUpdSize);
							// Request code 1; onActivityResult acts on the result code the update
							// screen returns.
							startActivityForResult(intent, 1);
						} else {
							toMain();
						}
					} else {
						// 如果用户使用的是初始密码，则先提示用户要先进行密码设置
						intent = new Intent(LoginActivity.this, UpdateInitPwdActivity.class);
						intent.putExtra("account", mAccount);
						startActivityForResult(intent, UPDATE_PWD);
					}
				} else {
					mIfBackgroundLogin = false;
					changeUI();
					// The message shown prefers the server text, then any message set in
					// doInBackground, then a default.
					if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
						msg = resInfo.getMsg();
					} else if (StringHelper.isBlank(msg)) {
						msg = "登录失败!";
					}
					showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
				}
			}catch(Exception e){
				e.printStackTrace();
				mIfBackgroundLogin = false;
				changeUI();
				showToast(activity, "登录失败!", Constants.TOAST_TYPE.ALERT, 1);
			}finally{
				// Runs on both success and failure, so the dialog is closed and the login button
				// re-enabled in every case.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mLoginBtn.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String detailMsg = "";
		// Only the result code is used, so the update and password screens share one handler.
		switch (resultCode) {
			case UPDATE_CANNEL:		// 取消升级
				// A mandatory update that was cancelled ends the app instead of entering the main
				// screen.
				if (mIsForceUpd) {
					quit();
				} else {
					if (!mIfBackgroundLogin) {
						progressDialog = CustomProgressDialog.horizontalShow(LoginActivity.this,
                            "", "正在登录,请稍候...",true);
					}
					toMain();
				}
				break;
			case UPDATE_SUCCESS:	// 升级成功
				finish();
				break;
			case UPDATE_ERROR:    // 升级失败
				try {
					// A missing data intent or extras throws, which is caught; the toast is then
					// skipped but the activity still finishes.
					detailMsg = data.getExtras().getString("message");
					if(StringHelper.isBlank(detailMsg)) {
						detailMsg = "当前网速慢，请稍后再试！";
					}
					showToast(activity, detailMsg, Constants.TOAST_TYPE.ALERT, 1);
				} catch(Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			case UPDATE_PWD:		// 修改初始密码
				if (mIsForceUpd) {
					quit();
				} else {
					if (!mIfBackgroundLogin) {
						progressDialog = CustomProgressDialog.horizontalShow(
								LoginActivity.this, "", "正在登录,请稍候...", true);
					}
					toMain();
				}
				break;
			// RESULT_OK (-1) arrives after the initial password was changed; the password field is
			// cleared so the new password must be typed.
			case RESULT_OK:
				final AlertDialog dialog = new AlertDialog(this.activity);
				dialog.setTitle("提示")
					.setIcon(R.drawable.common_tips)
					.setLeftBtnText("重新登录")
					.setMsg("您已经成功修改了初始密码，请重新登录!")
					.isCancelable(false)
					.isCancelableOnTouchOutside(false)
					.setLeftBtnListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mPasswordET.setText("");
							dialog.dismiss();
						}
					});
				
				break;
			// RESULT_CANCELED (0), for example when a started screen is left with back, quits the
			// app.
			case RESULT_CANCELED:
				quit();
				break;
		}
	}
	
	
	/**
	 * 跳转至首页
	 */
	private void toMain() {
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps the login screen out of the back stack.
		finish();
	}
	/**保存参数到指定的SharedPreferences**/
	private void savemenu(Map params,String name){
		// Adds a "sid_<SID>" key, then writes every entry as a string into the named preferences
		// file; commit writes synchronously.
		params.put("sid_"+Cache.SID, Cache.SID);
	    if(params!=null&&!params.isEmpty()){
	        SharedPreferences sp = this.getSharedPreferences(name, Context.MODE_PRIVATE);
	        Editor editor = sp.edit();
	        Iterator it = params.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry entry = (Map.Entry) it.next();
	            Object key = entry.getKey();
	            Object val = entry.getValue();
	            editor.putString(key.toString(), val.toString());
	        }
	        editor.commit();
	    }
	}
	
	Timer tExit = new Timer();
	/**
	 * Static, so the double-press state is shared by every instance of this screen.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	
	TimerTask task = new TimerTask() {
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	// 功能：按两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows the toast and schedules a reset after 2000 ms; a second press
		// before then calls quit(false). Presses at 0 s and 1.5 s exit, while 0 s and 2.5 s show
		// the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!isExit) {
				isExit = true;
				showToast(activity, "再按一次退出!", Constants.TOAST_TYPE.INFO, 0);

				// The reset task is scheduled only while hasTask is false.
				if (!hasTask) {
					tExit.schedule(new TimerTask() {
						public void run() {
							isExit = false;
						}
					}, 2000);
				}
			} else {
				quit(false);
			}
		}
		return false;
	}
	
	// 引导页控制按钮
	private ImageButton skipImageButton;
	private void startGuide() {
		// This activity is the listener, so onFling receives the swipes detected from
		// onTouchEvent.
		mGestureDetector = new GestureDetector(this);
		final FrameLayout sysGuideLL = (FrameLayout) findViewById(R.id.sys_guide);
		mStartIV.setVisibility(View.GONE);
		sysGuideLL.setVisibility(View.VISIBLE);
		mGuideIV = (ImageView) findViewById(R.id.guide);
		skipImageButton = (ImageButton) findViewById(R.id.guide_slip);
		// Skip hides the guide, saves the current version so the guide does not return, stops
		// gestures, shows the form, and runs the postponed login with visible progress.
		skipImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sysGuideLL.setVisibility(View.GONE);
				// 点击之后将版本号保存
				Map params_temp = new HashMap();
				params_temp.put(Constants.APP_VERSION_CODE, getVersion());
				SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", params_temp);
				mGestureDetector = null;
				mFormLL.setVisibility(View.VISIBLE);
				if (mIsLogin) {
					mIfBackgroundLogin = false;
	 				doUserAuth();	
					mIsLogin = false;
				}
			}
		});
		setGuide();
	}
	private void setGuide() {
		// Decodes the image for the current index and shows it.
		mGuideBitmap = readBitMap(GUIDE_RES[mGuidePicCurrent]);
		mGuideIV.setImageBitmap(mGuideBitmap);
	}
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving memory for these opaque
		// guide images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is =  getResources().openRawResource(resId);
		// The stream is closed in finally even when decoding throws.
		try {
			return BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取本地缓存的启动页图片，在有效时间和可用次数内返回图片
	 */
	private Drawable readStartPage(String startPageUrl) {
		Drawable cachedImage=null;
		Bitmap sBitmap=null;
		// Needs a URL and a count above 0 or exactly -1; -1 is never decremented below, so it
		// allows unlimited showings.
		if(StringHelper.isNotBlank(startPageUrl) && (Cache.LOGIN_START_PAGE_USEFUL_COUNT>0||Cache.LOGIN_START_PAGE_USEFUL_COUNT == -1)){
			// The cached file name is the MD5 of the URL plus ".jpg", inside the start-page
			// directory.
			String name = new MD5Utils().getMD5ofStr(startPageUrl)+".jpg";
			File pageFilePath = new File(FileHelper.LOGIN_START_PAGE);
			// A missing directory is created, and null is returned because no image can be in it
			// yet.
			if(!pageFilePath.exists()){
				pageFilePath.mkdirs();
				return null;
			}
			File file = new File(FileHelper.LOGIN_START_PAGE+name);
			if (file.exists()) {	
				String currentTime=TimeHelper.getCurrentTime();
				//校验启动页的时间全局变量做前提
				if(StringHelper.isNotBlank(Cache.LOGIN_START_PAGE_START_TIME)	&& StringHelper.isNotBlank(Cache.LOGIN_START_PAGE_END_TIME)){							
					// Shown only strictly inside the start and end times, compared as strings.
					if(currentTime.compareTo(Cache.LOGIN_START_PAGE_START_TIME)>0 &&  currentTime.compareTo(Cache.LOGIN_START_PAGE_END_TIME)<0){//在有效展示时间段内
						InputStream is = null;
						try{
							is = FileHelper.loadFileNew(FileHelper.LOGIN_START_PAGE+name);
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							// Decoding is downsampled using AsyncImageLoader's sample-size
							// calculation before the bitmap is read.
							opt.inSampleSize = AsyncImageLoader.computeSampleSize(opt, -1, 1024 * 16);				
							opt.inJustDecodeBounds = false;	
							sBitmap = BitmapFactory.decodeStream(is,null,opt);
						}catch(Exception e){
							e.printStackTrace();
							sBitmap = null;
						}finally{
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}							
						if(sBitmap != null){//判断是否能顺利加载到本地
							// Stretched to the full screen width and height without keeping the
							// aspect ratio.
							sBitmap = Bitmap.createScaledBitmap(sBitmap,AndroidHelper.getEqumentWidth(activity),AndroidHelper.getEqumentHeight(activity), false);
							//缓存图片需要计算次数
							if(Cache.LOGIN_START_PAGE_USEFUL_COUNT>0){
								Cache.LOGIN_START_PAGE_USEFUL_COUNT = Cache.LOGIN_START_PAGE_USEFUL_COUNT - 1;
								Map params = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
								params.put("LOGIN_START_PAGE_USEFUL_COUNT", Cache.LOGIN_START_PAGE_USEFUL_COUNT);
								SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", params);
							}
						}
						
					}else{//不在有效展示时间
						//启动超过结束时间需要删除启动页文件
						if(currentTime.compareTo(Cache.LOGIN_START_PAGE_END_TIME)>0 ){
							file.delete();
						}
					}
				}
			}
		}
		//图片读取流程结束
		if(sBitmap!=null){
			cachedImage = new BitmapDrawable(sBitmap);
		}		
		return cachedImage;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Swipes count only while the guide is active and move more than 60 px horizontally.
		if (mGestureDetector != null) {
			if(e1.getX() - e2.getX() > 60){		// 左滑
				// No movement past the last page; reaching the last page shows the skip button, so
				// with three images it appears on the move from index 1 to 2.
				if (mGuidePicCurrent == GUIDE_RES.length - 1) {
					return false;
				}
				mGuidePicCurrent ++;
				if(mGuidePicCurrent < GUIDE_RES.length - 1) {
					setGuide();
				} else {
					setGuide();
					skipImageButton.setVisibility(View.VISIBLE);
				}
			} else if(e2.getX() - e1.getX() > 60) {// 右滑
				// No movement before the first page; going back hides the skip button again.
				if (mGuidePicCurrent == 0) {
					return false;
				}
				mGuidePicCurrent --;
				skipImageButton.setVisibility(View.GONE);
				setGuide();
			}
		}
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {	
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			// Touches are forwarded only while the guide is active; otherwise nothing is consumed.
			if (mGestureDetector != null) {
				return mGestureDetector.onTouchEvent(event);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
		
	}	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; what 0 means the code was sent, 1 means failure.
	 */
	Handler codeHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:			
			// The countdown starts only after the server confirms the code was sent.
			time.start();
		    showToast(LoginActivity.this.activity, "短信验证已发送至您的手机，请及时查收！", Constants.TOAST_TYPE.INFO, 0);
			break;
		case 1:
			// 请求失败
			requestFailTips(dynamicResInfo, "短信验证码发送失败，请稍后重试！");
			break;
		}
	}
	};
	// 获取验证码
	private void getCode(){
		// Network call on a plain thread; it sends the raw field values, while UserAuthTask sends
		// values passed through des.
		new Thread(){
			@Override
			public void run() {
				Message msg = codeHandler.obtainMessage();
				SysClient client = new SysClient();
				try {
					dynamicResInfo = client.getDynCode(mAccount, mPassword);
					
					if(dynamicResInfo !=null && dynamicResInfo.getSuccess()==0){
						msg.what = 0;	
					}else{
						msg.what = 1;						
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				codeHandler.sendMessage(msg);
			}
		}.start();
		
	}
	  /**
	   * 3DES in ECB mode keyed by getSystemTime; a null input is encrypted as an empty string.
	   */
	  public static String des(String data) throws Exception {
		    return ThreeDES.encryptThreeDESECB(data == null ? "" : data, getSystemTime(),false);
	  }
	  @SuppressLint("SimpleDateFormat")
	  public static String getSystemTime() {
		    // The key is the MD5 of the local date and hour, so every call within the same hour
		    // uses the same key and it changes on the hour.
		    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		    return new MD5Utils().getMD5ofStr(dataFormat.format(new Date()));
	  }
	  
	class TimeCount extends CountDownTimer{
		/**
		 * With 180000 and 1000 from init, it ticks each second for three minutes.
		 */
		public TimeCount(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);//参数依次为总时长,和计时的时间间隔   
		}   
		@Override
		public void onFinish() {//计时完毕时触发
			// Restores label, colour and clickability once the countdown ends.
			mDynamicPwd.setText("动态密码");
			mDynamicPwd.setBackgroundResource(R.color.dynamic_green);
			mDynamicPwd.setClickable(true);
	        }
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Disabled on every tick, so the button cannot be pressed again until onFinish; 179000
			// ms remaining shows "倒计时(179)".
			mDynamicPwd.setClickable(false);
			mDynamicPwd.setBackgroundResource(R.color.dynamic_grey);
			mDynamicPwd.setText("倒计时("+millisUntilFinished /1000+")");  
		}
}     
	
}
