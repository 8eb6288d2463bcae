/*
 * Runs a paged meeting search for the keyword passed in and lists the hits with pull-to-refresh.
 * SearchAsync fetches one page into the inherited resInfo, then on the UI thread either replaces
 * or appends rows and advances pageNum. It enables pull-up only while the server reports a next
 * page. Opening a hit hands the week, date and day positioning values to the detail screen. A
 * RESULT_OK from that screen marks the search as changed, re-runs page 1 and makes back() return
 * those positioning values to the caller.
 */
package com.bribetor.androidnma.activity.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MeetingListAdapter;
import com.bribetor.androidnma.client.MeetingClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议搜索结果
 */
public class MeetingSearchActivity extends BaseActivity {

	private final int REQ_MEET_VIEW = 324985; // 查看详细返回
	private MeetingClient mClient = new MeetingClient();
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private MeetingListAdapter mAdapter;
	private String search;
	private String typeSearch; // 00B:我参与的会议 /00A:待审批会议
	// 返回会议列表时定位的周、日期、日
	private int isWeek;
	private String isDate;
	private int isTaday;
	private boolean bIfChanged = false; // 会议有修改或删除时返回列表刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		activity = this;
		search = getIntent().getStringExtra("SEARCH");
		// A missing "typeSearch" extra counts as true, so the search defaults to "00B", and only
		// an explicit false selects "00A".
		typeSearch = getIntent().getBooleanExtra("typeSearch", true) ? "00B" : "00A";
		isWeek = getIntent().getIntExtra("isWeek", 0);
		isDate = getIntent().getStringExtra("isDate");
		// -1 is the fallback when the caller sends no day value, and it is passed on unchanged to
		// the detail screen and back.
		isTaday = getIntent().getIntExtra("isTaday", -1);

		initCommonTopBar("会议搜索");
		commonTopOptBtn.setVisibility(View.GONE);
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		mAdapter = new MeetingListAdapter(activity, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, while pull-up keeps the pageNum advanced by the
				// previous success and so loads the next page.
				if (mPullToRefreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
					pageNum = "1";
				}
				new SearchAsync().execute("");
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Map<String, String> map = (Map<String, String>) adapterView.getItemAtPosition(position);
				intent = new Intent(activity, MeetingViewActivity.class);
				intent.putExtra("meetingId", map.get("MEETING_ID"));
				intent.putExtra("ifSearch", true);
				intent.putExtra("search", search);
				intent.putExtra("isWeek", isWeek);
				intent.putExtra("isDate", isDate);
				intent.putExtra("isTaday", isTaday);
				startActivityForResult(intent, REQ_MEET_VIEW);
			}
		});

		// The dialog is shown only for this first search, and onPostExecute dismisses it whenever
		// the field is non-null.
		progressDialog = CustomProgressDialog.show(activity, "", "正在搜索会议,请稍候...", true);
		new SearchAsync().execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 会议被修改或删除后重新搜索
		if (requestCode == REQ_MEET_VIEW && resultCode == RESULT_OK) {
			bIfChanged = true;
			// The detail screen may send updated positioning values, and without the "isWeek"
			// extra the old ones are kept.
			if (data != null && data.hasExtra("isWeek")) {
				isWeek = data.getIntExtra("isWeek", 0);
				isDate = data.getStringExtra("isDate");
				isTaday = data.getIntExtra("isTaday", -1);
			}
			// Resetting to page 1 makes the re-search replace the list instead of appending to it.
			pageNum = "1";
			new SearchAsync().execute("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// Only after a meeting changed does the caller get RESULT_OK with the positioning values;
		// otherwise the activity finishes without setting a result.
		if (bIfChanged) {
			intent = new Intent();
			intent.putExtra("isWeek", isWeek);
			intent.putExtra("isDate", isDate);
			intent.putExtra("isTaday", isTaday);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 搜索会议
	 */
	private class SearchAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// This runs off the UI thread and stores the response in the shared resInfo for
				// onPostExecute; success means a non-null response whose success code is 0.
				resInfo = mClient.getSearchList(pageNum, search, typeSearch);
				return resInfo != null && resInfo.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> data = resInfo.getList("MEET_LIST");
					// A null NEXT_PAGE is stored as "" so that the mode check in finally can call
					// equals on it.
					pageNextNum = resInfo.getString("NEXT_PAGE") == null ? "" : resInfo.getString("NEXT_PAGE");
					// The page number is checked before it is advanced: a page-1 load replaces the
					// list and later pages append.
					if (pageNum.equals("1")) {
						mList.clear();
					}
					// For example, pageNum "1" becomes "2" after a successful load, so the next
					// pull-up requests page 2; a failure leaves it unchanged.
					pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
					mList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					// A non-blank server message is shown when there is one, and the generic text
					// is used otherwise, including for a null response.
					showToast(activity, resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()) ? resInfo.getMsg()
							: "搜索会议失败!", Constants.TOAST_TYPE.ALERT, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "搜索会议失败!", Constants.TOAST_TYPE.ALERT, 1);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				// Pull-up loading stays available only while the last stored NEXT_PAGE is
				// non-empty.
				mPullToRefreshListView.setMode(pageNextNum.equals("") ? Mode.PULL_FROM_START : Mode.BOTH);
				// The no-data layout shows whenever the list is empty after the attempt, including
				// after a failed first search.
				mListViewNoDataLL.setVisibility(mList.size() < 1 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
