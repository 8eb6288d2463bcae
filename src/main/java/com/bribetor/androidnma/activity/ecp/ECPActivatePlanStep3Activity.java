/*
 * Shows the final activation screen with a title and a back button that closes it. Its single
 * action button opens ECPApplyMeetingStep2Activity. It forwards the extras received from step 2,
 * which carry those from step 1, and then finishes so Back does not return here.
 */
package com.bribetor.androidnma.activity.ecp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;

/**
 * 电信会议-声音版-激活声音版
 */
public class ECPActivatePlanStep3Activity extends BaseActivity {

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_ecp_activate_plan_step3);
		activity = this;
		// May be null when no extras were passed; forClick copies it only when present.
		bundle = this.getIntent().getExtras();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(getResources().getString(R.string.ecp_activate_plan_title));
		((Button) findViewById(R.id.common_top_panel_left_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
	}

	/**
	 * 响应前台用户操作
	 */
	public void forClick(View v) {
		if (v.getId() == R.id.ecp_activate_plan_step3_btn) {
			// A local intent is used here, unlike the other steps, which assign the inherited
			// intent field.
			Intent intent = new Intent(activity, ECPApplyMeetingStep2Activity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen; it does not go back into step 2, which has already
		// finished.
		this.finish();
	}
}
