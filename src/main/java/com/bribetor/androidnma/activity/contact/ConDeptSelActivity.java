/*
 * Turns the department browser into a picker. It keeps the parent's level navigation but uses
 * selection adapters, and it can start from a list of units when several units may be chosen. It
 * also adds buttons to pick by name, review the picks or finish.
 */
package com.bribetor.androidnma.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ConAccountDeptSelAdapter;
import com.bribetor.androidnma.adapter.ConDeptSelAdapter;
import com.bribetor.util.StringHelper;

/**
 * 选择联系人（按部门）：勾选结果直接记入 Cache.conUnitSel / Cache.conPersonSel，完成时返回 RESULT_OK。
 * 参数：title 标题；bIfChooseMutiUnit 可选其他单位；bIflocalunit 可选其他单位时从本单位开始
 */
public class ConDeptSelActivity extends ConDeptActivity {
	private static final int REQUEST_NAME_SEL = 1;
	private static final int REQUEST_VIEW_SELECTED = 2;
	private boolean mIfChooseMutiUnit;
	private boolean mIfLocalUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, because the parent's onCreate calls queryRoot
		// and createAdapter, and both depend on these flags.
		mIfChooseMutiUnit = getIntent().getBooleanExtra("bIfChooseMutiUnit", false);
		mIfLocalUnit = getIntent().getBooleanExtra("bIflocalunit", false);
		super.onCreate(savedInstanceState);
		findViewById(R.id.con_dept_sel_bottom_ll).setVisibility(View.VISIBLE);
	}

	@Override
	protected String getTopTitle() {
		String title = getIntent().getStringExtra("title");
		return StringHelper.isBlank(title) ? "选择人员" : title;
	}

	/** 可选其他单位时列出账号单位和公司 */
	@Override
	protected Cursor queryRoot() {
		if (!mIfChooseMutiUnit) {
			return super.queryRoot();
		}
		Cursor units = new MergeCursor(new Cursor[] { mDbHelper.getOtherUnitData("2"), mDbHelper.getOtherUnitData("3") });
		// With bIflocalunit the home unit's own level comes first, and the unit lists follow it in
		// the same list.
		return mIfLocalUnit ? new MergeCursor(new Cursor[] { super.queryRoot(), units }) : units;
	}

	@Override
	protected CursorAdapter createAdapter(Cursor cursor) {
		if (mIfChooseMutiUnit) {
			return new ConAccountDeptSelAdapter(this, cursor, this, mDbHelper, mListView);
		}
		return new ConDeptSelAdapter(this, cursor, this, mDbHelper, mListView);
	}

	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.con_dept_sel_name_btn:
			startActivityForResult(new Intent(this, ConNameSelActivity.class), REQUEST_NAME_SEL);
			break;
		case R.id.con_dept_sel_view_btn:
			startActivityForResult(new Intent(this, ConViewSelectedActivity.class), REQUEST_VIEW_SELECTED);
			break;
		case R.id.con_dept_sel_finish_btn:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from either child screen means the user finished there, so this picker passes
		// RESULT_OK up and closes as well, with no second tap on finish.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			// 已选人员可能在其他界面改变
			mAdapter.notifyDataSetChanged();
		}
	}
}
