/*
 * Lists the home unit's people in one flat list and rebuilds it from the database on every change
 * of the search text. loadData copies each cursor row into a ContactBean, closes the cursor and
 * hands the list to createAdapter, which subclasses override. The base adapter also gets the
 * alphabet bar and loads photos lazily while scrolling.
 */
package com.bribetor.androidnma.activity.contact;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ConNameAdapter;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.ContactBean;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：本单位人员按姓名拼音排序，右侧字母条快速定位
 */
public class ConNameActivity extends BaseActivity {
	protected ContactDbHelper mDbHelper;
	protected ListView mListView;
	protected QuickAlphabeticBar mAlphaBar;
	protected BaseAdapter mAdapter;
	private int mFirstCount = 0;
	private int mVisibleCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_name);
		activity = this;
		mDbHelper = new ContactDbHelper(this);
		mDbHelper.open();

		initCommonTopBar(getTopTitle());
		commonTopOptBtn.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.con_name_lv);
		mAlphaBar = (QuickAlphabeticBar) findViewById(R.id.con_name_alpha_bar);
		EditText searchET = (EditText) findViewById(R.id.con_name_search_et);
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				loadData(s.toString().trim());
			}
		});
		loadData("");
	}

	protected String getTopTitle() {
		return "通讯录";
	}

	/** 查询本单位人员（key 为空时全部），按排序字段排好 */
	private void loadData(String key) {
		List<ContactBean> list = new ArrayList<ContactBean>();
		// A null cursor leaves the list empty, and an empty adapter is still set, so the previous
		// results disappear.
		Cursor cursor = mDbHelper.queryUserDataByOrgId(Cache.ORG_ID, key);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactBean bean = new ContactBean();
				bean.setUserId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setDisplayName(cursor.getString(cursor.getColumnIndex("name")));
				// Columns are read by name and do not match the bean fields one to one: code fills
				// the photo URL and size fills the phone number.
				bean.setPhotoUrl(cursor.getString(cursor.getColumnIndex("code")));
				bean.setPhoneNum(cursor.getString(cursor.getColumnIndex("size")));
				bean.setSortKey(cursor.getString(cursor.getColumnIndex("sortkey")));
				bean.setOtherNum(cursor.getString(cursor.getColumnIndex("other_num")));
				bean.setDeptName(cursor.getString(cursor.getColumnIndex("dept_name")));
				list.add(bean);
			}
			cursor.close();
		}
		// Every keystroke builds a new adapter, and createAdapter registers the scroll listener
		// again, so the listener always refers to the adapter in use.
		mAdapter = createAdapter(list);
		mListView.setAdapter(mAdapter);
	}

	protected BaseAdapter createAdapter(List<ContactBean> list) {
		final ConNameAdapter adapter = new ConNameAdapter(this, list, mAlphaBar, mListView,
				AndroidHelper.getEqumentWidth(this), 0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时加载滚动中排队的头像
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Only rows in the last seen window get photos; e.g. first visible row 5 with
					// 9 rows visible loads rows 5 to 14.
					adapter.onLazyLoad(mFirstCount, mFirstCount + mVisibleCount);
				}
				// The first-load flag is cleared on the first finger-driven scroll and is never
				// set again here.
				if (adapter.isFirstLoad() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					adapter.setFirstLoad(false);
				}
				adapter.setScrollState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Recorded on every scroll event and read when scrolling stops.
				mFirstCount = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}
		});
		return adapter;
	}
}
