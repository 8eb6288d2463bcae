/*
 * Shows the user's name and unit from Cache and sends three taps to settings, the download centre
 * and user switching. The text is set once in onCreate, so a later change in Cache appears only
 * when the page is created again, as MainActivity does after a SID change.
 */
package com.bribetor.androidnma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.androidnma.activity.mine.AttachManageActivity;
import com.bribetor.androidnma.activity.mine.SettingActivity;
import com.bribetor.androidnma.activity.mine.SwitchUserActivity;
import com.bribetor.util.Cache;

/**
 * 我的：用户姓名与单位；设置、下载中心、切换用户
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		activity = this;
		initMainTopBar("我的");
		((TextView) findViewById(R.id.mine_name_tv)).setText(Cache.USER_NAME);
		((TextView) findViewById(R.id.mine_org_tv)).setText(Cache.ORG_DISPLAY_NAME);
		findViewById(R.id.mine_setting_tv).setOnClickListener(this);
		findViewById(R.id.mine_download_tv).setOnClickListener(this);
		findViewById(R.id.mine_switch_user_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three views and dispatches on the view id. Any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.mine_setting_tv:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.mine_download_tv:
			startActivity(new Intent(this, AttachManageActivity.class));
			break;
		case R.id.mine_switch_user_tv:
			startActivity(new Intent(this, SwitchUserActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the inherited tabExit instead of finishing this page.
		tabExit();
	}
}
