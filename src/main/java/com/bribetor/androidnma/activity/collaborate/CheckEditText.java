/*
 * Caps the length of an EditText's text: as a TextWatcher it trims anything past mMaxLen after
 * each edit, moves the cursor to the end and shows a toast through the BaseActivity it was given.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.util.Constants;

/**
 * 输入字数限制：超过 maxLen 的部分被删去并提示
 */
public class CheckEditText implements TextWatcher {

	private int mMaxLen;
	private EditText mEditText;
	private Activity mActivity;

	public CheckEditText(int maxLen, EditText editText, Activity activity) {
		this.mMaxLen = maxLen;
		this.mEditText = editText;
		this.mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > mMaxLen) {
			// Deleting here fires afterTextChanged again, but the text is then exactly mMaxLen
			// long, so the second pass does nothing; e.g. with a cap of 20, a 23-character paste
			// keeps the first 20.
			s.delete(mMaxLen, s.length());
			mEditText.setSelection(s.length());
			((BaseActivity) mActivity).showToast(mActivity, "标题最多输入" + mMaxLen + "个字!",
					Constants.TOAST_TYPE.INFO, 0);
		}
	}
}
