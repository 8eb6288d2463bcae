/*
 * Hosts the four tab pages inside one FrameLayout through a LocalActivityManager, swapping in a
 * page's decor view when its tab is checked. startSession records the SID, starts a contact sync,
 * shows the first tab and fetches unread counts. onNewIntent reruns startSession when Cache.SID
 * has changed; otherwise it reloads page 1 of the office list and the counts. Lifecycle calls are
 * forwarded to the manager, and results started from the host are passed on to the current page. A
 * receiver ties the refresh broadcasts to unread reloads and to AppActivity.showModules.
 */
package com.bribetor.androidnma.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.bribetor.androidnma.client.SysClient;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 主界面：底部四个页签（办公、应用、通讯录、我的），各页为自己的Activity，嵌在本界面中（getParent()为本界面）；
 * 进入时同步通讯录、读取未读数；返回键询问退出。从各模块界面返回时重新进入本界面（singleTask）
 */
public class MainActivity extends BaseActivity {
	/**
	 * TAB_IDS and PAGES must stay in the same order. Index i is the checked tab, the page class
	 * and the manager id, so index 1 means the app tab, AppActivity and id "1".
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_office_rb, R.id.main_tab_app_rb,
			R.id.main_tab_contact_rb, R.id.main_tab_mine_rb };
	private static final Class<?>[] PAGES = { OfficeActivity.class, AppActivity.class, ContactActivity.class,
			MineActivity.class };

	private LocalActivityManager mPageManager;
	private FrameLayout mContentFL;
	private RadioGroup mTabRG;
	private String mSid;	// 页面所属的登录会话，切换用户后重建页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		activity = this;
		// Single mode keeps only one embedded page resumed at a time. dispatchCreate must run
		// before pages can be started.
		mPageManager = new LocalActivityManager(this, true);
		mPageManager.dispatchCreate(null);
		mContentFL = (FrameLayout) findViewById(R.id.main_content_fl);
		mTabRG = (RadioGroup) findViewById(R.id.main_tab_rg);
		mTabRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id to its page index. An id not in TAB_IDS shows nothing.
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showPage(i);
					}
				}
			}
		});
		IntentFilter filter = new IntentFilter("com.bribetor.nma.action.NOTIFY_REFRESH");
		filter.addAction("com.bribetor.REFRESH_APP_VIEW");
		// Unregistered in onDestroy. It hears NOTIFY_REFRESH, which UnreadTask itself sends, and
		// REFRESH_APP_VIEW.
		registerReceiver(mRefreshReceiver, filter);
		startSession();
	}

	/** 当前用户的页面、通讯录同步与未读数 */
	private void startSession() {
		mSid = Cache.SID;
		Intent intent = new Intent(this, ContactService.class);
		intent.putExtra("org_id", Cache.ORG_ID);
		startService(intent);
		// RadioGroup.check fires the listener only when the checked id changes. So when tab 0 is
		// already checked, showPage(0) has to be called directly.
		if (mTabRG.getCheckedRadioButtonId() == TAB_IDS[0]) {
			showPage(0);
		} else {
			mTabRG.check(TAB_IDS[0]);
		}
		new UnreadTask().execute();
	}

	private void showPage(int index) {
		// Each tab's index serves as its manager id, so each tab has one entry in the manager.
		// Only the displayed view is replaced here.
		Intent intent = new Intent(this, PAGES[index]);
		mContentFL.removeAllViews();
		mContentFL.addView(mPageManager.startActivity(String.valueOf(index), intent).getDecorView(),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** 从模块界面返回：切换了用户则重建页面，否则刷新待办与未读数 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!Cache.SID.equals(mSid)) {
			// Drops the old pages before startSession builds tab 0 again for the new SID.
			mPageManager.removeAllActivities();
			startSession();
		} else {
			// Id "0" is the office tab. The null check covers the case where the manager holds no
			// such page.
			Activity office = mPageManager.getActivity("0");
			if (office != null) {
				((OfficeActivity) office).loadData(1);
			}
			new UnreadTask().execute();
		}
	}

	/** 页面为结果打开的界面（应用设置、导出通讯录）把结果交回该页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only AppActivity and ContactActivity receive forwarded results; a result for any other
		// current page is dropped.
		Activity page = mPageManager.getCurrentActivity();
		if (page instanceof AppActivity) {
			((AppActivity) page).onActivityResult(requestCode, resultCode, data);
		} else if (page instanceof ContactActivity) {
			((ContactActivity) page).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding keeps the embedded pages' lifecycle in step with the host. Pause and destroy
		// also pass isFinishing so the pages know the host is finishing.
		mPageManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPageManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPageManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the pages are destroyed, matching the registration in onCreate.
		unregisterReceiver(mRefreshReceiver);
		mPageManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	/** 未读数变化时刷新应用页的角标；模块列表加载后重新读取未读数 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// REFRESH_APP_VIEW reloads the counts. NOTIFY_REFRESH, sent after each reload,
			// rebuilds the app page if it exists, so its badges are redrawn from Cache.
			if (intent.getAction().equals("com.bribetor.REFRESH_APP_VIEW")) {
				new UnreadTask().execute();
			} else if (mPageManager.getActivity("1") != null) {
				((AppActivity) mPageManager.getActivity("1")).showModules();
			}
		}
	};

	/**
	 * 读取未读数：回复中每个模块编码一个数（如 "1000":"2"），协同各模板的数在 COL_MAP 行 {kind, count}
	 */
	private class UnreadTask extends AsyncTask<Void, Void, ResponseObject> {
		@Override
		protected ResponseObject doInBackground(Void... params) {
			return new SysClient().getUserUnread();
		}

		@Override
		protected void onPostExecute(ResponseObject result) {
			// With no reply, or a success value other than 0, the previous counts are left
			// untouched.
			if (result == null || result.getSuccess() != 0) {
				return;
			}
			// Runs only after a successful reply. A failed request returns above without calling
			// clearUnread.
			clearUnread();
			List<Map<String, String>> cols = result.getList("COL_MAP");
			if (cols != null) {
				for (Map<String, String> col : cols) {
					// In Cache.COL_MAP, each row's kind is the key and its count is the value.
					Cache.COL_MAP.put(col.get("kind"), col.get("count"));
				}
			}
			for (Map<String, String> menu : Cache.MENU_LIST) {
				// Only menu types are read. A missing, blank or "0" value is skipped; for example,
				// "1000":"2" calls refreshUnread("1000", 2).
				String count = result.getString(menu.get("type"));
				if (StringHelper.isNotBlank(count) && !count.equals("0")) {
					refreshUnread(menu.get("type"), Integer.parseInt(count));
				}
			}
			// mRefreshReceiver receives this and rebuilds the app page so the new counts appear.
			sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
		}
	}
}
