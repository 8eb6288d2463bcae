/*
 * Lists the notices visible to the user with pull-down refresh and pull-up paging. A tapped notice
 * opens NoticeViewActivity, and the publish button opens NoticeAddActivity. mIfRefresh carries the
 * direction of the current load into NoticeListAsync: a refresh requests page 1 and replaces the
 * rows, and a load-more requests pageNextNum and appends. Any screen returning RESULT_OK triggers
 * a new page-1 load, which picks up read-state changes and newly published notices.
 */
package com.bribetor.androidnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.NoticeAdapter;
import com.bribetor.androidnma.client.NoticeClient;
import com.bribetor.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告列表：本人可见的全部公告，下拉刷新、上拉加载；点击查看公告，右上角发布公告
 */
public class NoticeListActivity extends BaseActivity {
	private static final int REQUEST_VIEW = 1;
	private static final int REQUEST_ADD = 2;

	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private NoticeAdapter mAdapter;
	private NoticeClient mClient = new NoticeClient();
	private boolean mIfRefresh = true;// 下拉刷新(true)或上拉加载(false)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_list);
		activity = this;
		initCommonTopBar("公告");
		commonTopOptBtn.setText("发布");
		commonTopOptBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(activity, NoticeAddActivity.class), REQUEST_ADD);
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// The list view shows this layout by itself whenever the adapter is empty, so the load
		// task does not toggle it.
		mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		mAdapter = new NoticeAdapter(activity, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mIfRefresh = mPullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
				new NoticeListAsync().execute("");
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions include header views, and subtracting their count gives the
				// index in mList; for example, position 1 with one header is row 0.
				int pos = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
				Map<String, String> info = mList.get(pos);
				intent = new Intent(activity, NoticeViewActivity.class);
				intent.putExtra("noticeId", info.get("BULLETIN_ID"));
				intent.putExtra("titleName", info.get("TALK_TYPE_NAME"));
				intent.putExtra("typeId", info.get("TALK_TYPE_ID"));
				intent.putExtra("state", info.get("BULLETIN_STATE"));
				// This is true only when the state text is exactly the unread label, and the raw
				// state is passed as well.
				intent.putExtra("unReadFlag", "未读".equals(info.get("BULLETIN_STATE")));
				intent.putExtra("currentPos", pos);
				startActivityForResult(intent, REQUEST_VIEW);
			}
		});
		new NoticeListAsync().execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so both viewing and publishing reload from page 1 on
		// RESULT_OK.
		if (resultCode == RESULT_OK) {// 查看后已读状态、发布后新公告
			mIfRefresh = true;
			new NoticeListAsync().execute("");
		}
	}

	private class NoticeListAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The page argument is "1" for a refresh and the stored pageNextNum for a
				// load-more, while the other three arguments are fixed.
				resInfo = mClient.getAllNotice("1", "", "", mIfRefresh ? "1" : pageNextNum);
				return resInfo != null && resInfo.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing resInfo makes onPostExecute show the default failure text rather than
				// an earlier response's message.
				resInfo = null;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Only a refresh drops the old rows, and a load-more appends to them.
				if (mIfRefresh) {
					mList.clear();
				}
				List<Map<String, String>> rows = resInfo.getList("BULLETIN_LIST");
				mList.addAll(rows);
				mAdapter.notifyDataSetChanged();
				// NEXT_PAGE both feeds the next load-more request and decides whether pull-up
				// stays on; when it is empty, only pull-down remains.
				pageNextNum = resInfo.getString("NEXT_PAGE");
				mPullToRefreshListView.setMode(pageNextNum.equals("") ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.BOTH);
			} else {
				showToast(activity, resInfo != null ? resInfo.getMsg() : "获取公告列表失败!", Constants.TOAST_TYPE.ALERT, 0);
			}
			// This runs on success and failure alike, so the pull indicator always stops.
			mPullToRefreshListView.onRefreshComplete();
		}
	}
}
