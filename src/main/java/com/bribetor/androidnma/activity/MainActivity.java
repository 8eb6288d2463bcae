package com.bribetor.androidnma.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.util.Cache;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
	private TextView mUserTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		activity = this;
		mUserTV = (TextView) findViewById(R.id.main_user_tv);
		mUserTV.setText(Cache.USER_NAME);
	}
}
