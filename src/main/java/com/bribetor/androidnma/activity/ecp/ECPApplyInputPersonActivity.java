package com.bribetor.androidnma.activity.ecp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ECPApplyInputPersonAdapter;
import com.bribetor.util.Constants;
import com.bribetor.util.RegexlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动输入号码：逐个输入号码，完成时以 result（String[]）返回。
 * 参数：size 已选数量；str 已选号码（逗号分隔）；ifMessage 为真时只收手机号码（短信），否则为电话会议（最多25人）
 */
public class ECPApplyInputPersonActivity extends BaseActivity {
	private EditText mNumberET;
	private ECPApplyInputPersonAdapter mAdapter;
	private List<String> mList = new ArrayList<String>();
	private int mSize;
	private String mSelected;
	private boolean mIfMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_ecp_apply_input_person);
		activity = this;
		mSize = getIntent().getIntExtra("size", 0);
		mSelected = "," + (getIntent().getStringExtra("str") == null ? "" : getIntent().getStringExtra("str"));
		mIfMessage = getIntent().getBooleanExtra("ifMessage", false);
		initCommonTopBar("手动输入");
		commonTopOptBtn.setText("完成");
		commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.size() == 0) {
					showToast(activity, "请输入号码!", Constants.TOAST_TYPE.INFO, 0);
					return;
				}
				intent = getIntent();
				intent.putExtra("result", mList.toArray(new String[mList.size()]));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mNumberET = (EditText) findViewById(R.id.ecp_input_person_edt);
		mAdapter = new ECPApplyInputPersonAdapter(this, mList, new OnClickDeleteInterface() {
			@Override
			public void delete(int position) {
				mList.remove(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		((ListView) findViewById(R.id.ecp_input_person_lv)).setAdapter(mAdapter);
	}

	public void forClick(View view) {
		String number = mNumberET.getText().toString().replaceAll(" ", "");
		if (number.length() == 0) {
			showToast(activity, "请输入号码!", Constants.TOAST_TYPE.INFO, 0);
		} else if (mIfMessage ? !number.matches("((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")
				: !RegexlUtils.isPhone(number)) {
			showToast(activity, mIfMessage ? "请输入正确的手机号码!" : "请输入正确的电话号码!", Constants.TOAST_TYPE.INFO, 0);
		} else if (mList.contains(number) || mSelected.contains("," + number + ",")
				|| mSelected.contains("(" + number + ")")) {
			showToast(activity, number + "已经存在！", Constants.TOAST_TYPE.INFO, 0);
		} else if (!mIfMessage && mSize + mList.size() >= 25) {
			showToast(activity, "电话会议参会人员不能超过25人!", Constants.TOAST_TYPE.INFO, 0);
		} else {
			mList.add(number);
			mAdapter.notifyDataSetChanged();
			mNumberET.setText("");
		}
	}
}
