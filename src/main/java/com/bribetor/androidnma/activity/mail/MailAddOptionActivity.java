/*
 * Edits three mail options and hands them back to the caller. onCreate sets the two checkboxes and
 * the urgency radio group from the incoming extras. The top-bar confirm button reads them back
 * into a new result Intent under the same keys. Every value travels as a string: "1"/"0" for the
 * checkboxes and "1", "2" or "3" for urgency.
 */
package com.bribetor.androidnma.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;

/**
 * 邮件选项：保存到已发送（isSave）、已读回执（isReceipt）、紧急程度（mailStep 1紧急 2重要 3普通），
 * 确定时带回三项并返回 RESULT_OK
 */
public class MailAddOptionActivity extends BaseActivity {
	private CheckBox mSaveCB;
	private CheckBox mReceiptCB;
	private RadioGroup mStepRG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_add_option);
		activity = this;
		initCommonTopBar("邮件选项");
		commonTopOptBtn.setVisibility(View.VISIBLE);
		commonTopOptBtn.setText("确定");
		commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("isSave", mSaveCB.isChecked() ? "1" : "0");
				data.putExtra("isReceipt", mReceiptCB.isChecked() ? "1" : "0");
				// Urgency defaults to "3" (normal), and only the first two radio buttons change
				// it, so having no button checked also yields "3".
				String step = "3";
				if (mStepRG.getCheckedRadioButtonId() == R.id.mail_add_option_step1_rb) {
					step = "1";
				} else if (mStepRG.getCheckedRadioButtonId() == R.id.mail_add_option_step2_rb) {
					step = "2";
				}
				data.putExtra("mailStep", step);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		mSaveCB = (CheckBox) findViewById(R.id.mail_add_option_save_cb);
		mReceiptCB = (CheckBox) findViewById(R.id.mail_add_option_receipt_cb);
		mStepRG = (RadioGroup) findViewById(R.id.mail_add_option_step_rg);
		// Only the exact string "1" checks a box, so a missing extra or any other value leaves it
		// unchecked.
		mSaveCB.setChecked("1".equals(getIntent().getStringExtra("isSave")));
		mReceiptCB.setChecked("1".equals(getIntent().getStringExtra("isReceipt")));
		// Any step other than "1" or "2", including a missing extra, selects the normal button;
		// for example "5" shows as normal.
		String step = getIntent().getStringExtra("mailStep");
		if ("1".equals(step)) {
			mStepRG.check(R.id.mail_add_option_step1_rb);
		} else if ("2".equals(step)) {
			mStepRG.check(R.id.mail_add_option_step2_rb);
		} else {
			mStepRG.check(R.id.mail_add_option_step3_rb);
		}
	}
}
