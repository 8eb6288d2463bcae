/*
 * Reuses the name list and search of ConNameActivity with a selection adapter, and adds buttons to
 * review the picks or finish.
 */
package com.bribetor.androidnma.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ConNameSelAdapter;
import com.bribetor.androidnma.domain.ContactBean;

import java.util.List;

/**
 * 选择联系人（按姓名）：勾选的人员记入 Cache.conPersonSel 的本单位下，完成时返回 RESULT_OK
 */
public class ConNameSelActivity extends ConNameActivity {
	private static final int REQUEST_VIEW_SELECTED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.con_name_sel_bottom_ll).setVisibility(View.VISIBLE);
	}

	@Override
	protected String getTopTitle() {
		return "按姓名选择";
	}

	@Override
	protected BaseAdapter createAdapter(List<ContactBean> list) {
		// Unlike the base version, no scroll listener is set here, so photos are not loaded lazily
		// on this screen.
		return new ConNameSelAdapter(this, list, mAlphaBar, mListView);
	}

	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.con_name_sel_view_btn:
			startActivityForResult(new Intent(this, ConViewSelectedActivity.class), REQUEST_VIEW_SELECTED);
			break;
		case R.id.con_name_sel_finish_btn:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the review screen is passed up and closes this screen too; any other
		// result redraws the list, because the review may have removed picks.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
}
