/*
 * Extends the approval list for the all-approvals view: no template name is passed to the parent,
 * so the row's TEM_TYPE_NAME is used when opening. It also stores a first-load flag and the last
 * scroll state set by the caller.
 */
package com.bribetor.androidnma.adapter;

import com.bribetor.androidnma.activity.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 全部审批列表：行与打开方式同 ColListAdapter，模板类型取自每行（DOCUMENT_TEM_TYPE、TEM_TYPE_NAME）
 */
public class ColAllListAdapter extends ColListAdapter {

	private boolean mFirstLoad = true;
	private int mScrollState;

	public ColAllListAdapter(BaseActivity context, List<Map<String, String>> list,
			String docKind, String docType) {
		super(context, list, docKind, docType, null);
	}

	// 滚动停止后刷新可见行 first..last-1
	public void onLazyLoad(int first, int last) {
		notifyDataSetChanged();
	}

	public void setFirstLoad(boolean firstLoad) {
		this.mFirstLoad = firstLoad;
	}

	public boolean isFirstLoad() {
		return mFirstLoad;
	}

	public void setScrollState(int scrollState) {
		this.mScrollState = scrollState;
	}
}
