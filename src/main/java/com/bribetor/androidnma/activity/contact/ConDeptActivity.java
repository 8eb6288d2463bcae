/*
 * Shows the contact directory as nested levels of one cursor-backed list. Opening a department,
 * person list or unit pushes the current cursor, title and org id onto three parallel stacks, and
 * back() pops them. The adapter opens levels by calling refreshData, queryAllPersons and
 * queryUnitData through ConRefreshDataInterface. A search swaps a separate result cursor over the
 * current level and leaves the stacks alone. Subclasses change the start list and the adapter
 * through getTopTitle, queryRoot and createAdapter, which onCreate calls.
 */
package com.bribetor.androidnma.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ConDeptAdapter;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.LinkedList;

/**
 * 通讯录：按部门浏览，逐级打开部门、所有人员、下属单位，返回键回到上一级
 */
public class ConDeptActivity extends BaseActivity implements ConRefreshDataInterface {
	protected ContactDbHelper mDbHelper;
	protected ListView mListView;
	protected CursorAdapter mAdapter;
	private EditText mSearchET;
	/** 当前一级的数据、标题与单位 */
	private Cursor mCurCursor;
	private String mCurTitle;
	private String mCurOrgId;
	/** 上级的数据、标题与单位，返回时依次恢复 */
	private LinkedList<Cursor> mCursorStack = new LinkedList<Cursor>();
	/**
	 * The three stacks are pushed and popped together, so the same depth in each describes one
	 * level.
	 */
	private LinkedList<String> mTitleStack = new LinkedList<String>();
	private LinkedList<String> mOrgStack = new LinkedList<String>();
	/**
	 * Non-null only while the search box holds text; it is closed when it is replaced or when the
	 * activity is destroyed.
	 */
	private Cursor mSearchCursor;
	private int mFirstCount = 0;
	private int mVisibleCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_dept);
		activity = this;
		mDbHelper = new ContactDbHelper(this);
		mDbHelper.open();

		mCurTitle = getTopTitle();
		initCommonTopBar(mCurTitle);
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		commonTopOptBtn.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.con_dept_lv);
		mCurOrgId = Cache.ORG_ID;
		mCurCursor = queryRoot();
		mAdapter = createAdapter(mCurCursor);
		mListView.setAdapter(mAdapter);

		mSearchET = (EditText) findViewById(R.id.con_dept_search_et);
		mSearchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	protected String getTopTitle() {
		return "通讯录";
	}

	/** 本单位：部门、所有人员、直属人员（集团单位先列出下属单位） */
	protected Cursor queryRoot() {
		return queryOrg(Cache.ORG_ID, getOrgNameByDeptId(Cache.ORG_ID));
	}

	private Cursor queryOrg(String orgId, String orgName) {
		return mDbHelper.queryDataByOrgId(orgId, "", orgId, orgName, mDbHelper.getOrgType(orgId));
	}

	protected CursorAdapter createAdapter(Cursor cursor) {
		final ConDeptAdapter adapter = new ConDeptAdapter(this, cursor, this, Cache.ORG_ID, mListView,
				AndroidHelper.getEqumentWidth(this), 0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时加载滚动中排队的头像
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Only the last seen window is loaded; e.g. first visible row 10 with 8 rows
					// visible loads rows 10 to 18.
					adapter.onLazyLoad(mFirstCount, mFirstCount + mVisibleCount);
				}
				if (adapter.isFirstLoad() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					adapter.setFirstLoad(false);
				}
				adapter.setScrollState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstCount = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}
		});
		return adapter;
	}

	/** 打开下一级 */
	private void showLevel(Cursor cursor, String title, String orgId) {
		// A null cursor means the query failed; nothing is pushed, so the current level stays as
		// it was.
		if (cursor == null) {
			showToast(activity, "读取通讯录失败!", Constants.TOAST_TYPE.ALERT, 0);
			return;
		}
		// The outgoing cursor stays open on the stack rather than being closed, because back()
		// swaps it in again.
		mCursorStack.push(mCurCursor);
		mTitleStack.push(mCurTitle);
		mOrgStack.push(mCurOrgId);
		mCurCursor = cursor;
		mCurTitle = title;
		mCurOrgId = orgId;
		// swapCursor hands back the old cursor without closing it, so ownership stays with the
		// stacks.
		mAdapter.swapCursor(cursor);
		mListView.setSelection(0);
		commonTopTitleTV.setText(title);
	}

	/** 按姓名、拼音或电话查询当前单位人员，清空时回到当前一级 */
	private void search(String key) {
		Cursor old = mSearchCursor;
		// An empty key ends the search; the old result cursor is closed only after the adapter has
		// its replacement, so the list never points at a closed cursor.
		mSearchCursor = key.length() == 0 ? null : mDbHelper.queryPersonByKey(mCurOrgId, key);
		mAdapter.swapCursor(mSearchCursor != null ? mSearchCursor : mCurCursor);
		if (old != null) {
			old.close();
		}
	}

	private void back() {
		// Back first clears an active search: setText fires the watcher, which calls search("")
		// and shows the current level again; only the next back leaves the level or the screen.
		if (mSearchET.getText().length() > 0) {
			mSearchET.setText("");
		} else if (mCursorStack.isEmpty()) {
			finish();
		} else {
			// The level being left is on no stack, so it is closed here once the adapter has moved
			// to the restored cursor.
			Cursor cursor = mCurCursor;
			mCurCursor = mCursorStack.pop();
			mCurTitle = mTitleStack.pop();
			mCurOrgId = mOrgStack.pop();
			mAdapter.swapCursor(mCurCursor);
			cursor.close();
			commonTopTitleTV.setText(mCurTitle);
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter and pushing the current and search cursors onto the stack lets one
		// loop close every cursor still held, skipping nulls such as a search cursor that was
		// never opened.
		mAdapter.swapCursor(null);
		mCursorStack.push(mCurCursor);
		mCursorStack.push(mSearchCursor);
		for (Cursor cursor : mCursorStack) {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 打开部门 */
	@Override
	public void refreshData(String orgId, String deptId, String deptCode, String deptName) {
		showLevel(mDbHelper.queryDataByOrgId(orgId, deptCode, deptId, deptName, 0), deptName, orgId);
	}

	/** 部门（或单位）下所有人员，deptCode 为空时为整个单位 */
	@Override
	public void queryAllPersons(String orgId, String deptCode, String title) {
		showLevel(mDbHelper.queryDeptPerson(orgId, deptCode), title, orgId);
	}

	/** 打开单位，本地没有该单位通讯录时先同步 */
	@Override
	public void queryUnitData(String orgId, String unitName, int showType) {
		// If the unit's departments and people are not stored locally, a ContactService sync is
		// started for it and no level opens; the user must tap the unit again after the sync.
		if (!mDbHelper.bIfHasDeptAndPersonByOrgId(orgId)) {
			Intent intent = new Intent(this, ContactService.class);
			intent.putExtra("org_id", orgId);
			startService(intent);
			showToast(activity, "正在同步该单位通讯录，请稍后再试!", Constants.TOAST_TYPE.INFO, 0);
			return;
		}
		showLevel(queryOrg(orgId, unitName), unitName, orgId);
	}
}
