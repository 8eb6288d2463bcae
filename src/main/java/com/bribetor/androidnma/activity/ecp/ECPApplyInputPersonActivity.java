/*
 * Collects phone numbers typed one at a time into mList, shown in a list whose rows can be deleted
 * through the del callback. Each add is checked for format and for duplicates against both mList
 * and the numbers the caller has already chosen. For calls the head count is also checked. The
 * done button returns mList as an array.
 */
package com.bribetor.androidnma.activity.ecp;

import android.content.Intent;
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
 * 手动输入号码：逐个添加号码，完成后以"result"(String[])返回
 */
public class ECPApplyInputPersonActivity extends BaseActivity {

	private EditText mPhoneET;
	private List<String> mList = new ArrayList<String>();
	private ECPApplyInputPersonAdapter mAdapter;
	private int size;//已选择的人数
	private String str;//已选择的号码,以","分隔
	private boolean ifMessage;//短信(只能输入手机号码)

	/**
	 * Handed to the adapter; the position is the row's index in mList.
	 */
	private OnClickDeleteInterface del = new OnClickDeleteInterface() {
		@Override
		public void delete(int position) {
			mList.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_ecp_apply_input_person);
		activity = this;
		size = getIntent().getIntExtra("size", 0);
		str = getIntent().getStringExtra("str") == null ? "" : getIntent().getStringExtra("str");
		ifMessage = getIntent().getBooleanExtra("ifMessage", false);

		initCommonTopBar("手动输入");
		commonTopOptBtn.setText("完成");
		commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("result", mList.toArray(new String[mList.size()]));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mPhoneET = (EditText) findViewById(R.id.ecp_input_person_edt);
		mAdapter = new ECPApplyInputPersonAdapter(activity, mList, del);
		((ListView) findViewById(R.id.ecp_input_person_listview)).setAdapter(mAdapter);
	}

	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.ecp_input_person_add:
			String phone = mPhoneET.getText().toString().trim();
			if (phone.equals("")) {
				showToast(activity, "请输入号码!", Constants.TOAST_TYPE.INFO, 0);
			} else if (!RegexlUtils.isPhone(phone) || (ifMessage && !phone.startsWith("1"))) {
				// In message mode a number that passes isPhone must also start with 1.
				showToast(activity, ifMessage ? "请输入正确的手机号码!" : "请输入正确的电话号码!", Constants.TOAST_TYPE.INFO, 0);
			} else if (mList.contains(phone) || isSelected(phone)) {
				showToast(activity, "该号码已存在!", Constants.TOAST_TYPE.INFO, 0);
			} else if (!ifMessage && size + mList.size() >= 25) {
				// The limit counts the caller's picks plus this list; e.g. with size 20 and 4
				// numbers added one more is allowed, and then 20 + 5 = 25 blocks the next. Message
				// mode has no limit.
				showToast(activity, "电话会议参会人员不能超过25人!", Constants.TOAST_TYPE.INFO, 0);
			} else {
				mList.add(phone);
				mAdapter.notifyDataSetChanged();
				mPhoneET.setText("");
			}
			break;
		}
	}

	/**
	 * 是否已在调用页面中选择(号码本身或"姓名(号码)")
	 */
	private boolean isSelected(String phone) {
		for (String sel : str.split(",")) {
			// Caller entries are either bare numbers or names followed by the number in
			// parentheses; e.g. str "A(123),456" matches 123 through the suffix and 456 exactly.
			if (sel.equals(phone) || sel.endsWith("(" + phone + ")")) {
				return true;
			}
		}
		return false;
	}
}
