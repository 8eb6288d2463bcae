/*
 * Shows a paged list of the user's votes through a SimpleAdapter over row maps, loads pages with
 * ListTask and opens rows in a detail screen. The overridable title(), key(), load() and
 * viewIntent() set the header, the response keys, the request and the detail Intent. This lets a
 * subclass such as the survey list change the data without touching the paging logic. A RESULT_OK
 * from the detail screen reloads page 1.
 */
package com.bribetor.androidnma.activity.vote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.VoteClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 投票列表：我参与的投票(VoteClient.getJoinVote)，点击打开投票详情，投票后刷新。
 * 调查列表(SurveyListActivity)是同一列表，换用 title/key/load/viewIntent。
 */
public class VoteListActivity extends BaseActivity {
	private static final int REQUEST_VIEW = 1;
	private VoteClient mClient = new VoteClient();
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		activity = this;
		initCommonTopBar(title());
		commonTopOptBtn.setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// Each row map feeds two text lines: key()+"_SUBJECT" (for example VOTE_SUBJECT) and
		// EXPIRATION_TIME. A missing key leaves its line empty.
		mAdapter = new SimpleAdapter(this, mList, android.R.layout.simple_list_item_2, new String[] { key() + "_SUBJECT",
				"EXPIRATION_TIME" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for page "1", and pull-up asks for the page number the last
				// successful load stored in pageNextNum.
				new ListTask().execute(refreshView.getCurrentMode() == Mode.PULL_FROM_START ? "1" : pageNextNum);
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id < 0) {//列表头部
					return;
				}
				// For data rows the id equals the index in mList, because SimpleAdapter uses the
				// position as the id; headers report a negative id and are skipped above.
				startActivityForResult(viewIntent(mList.get((int) id)), REQUEST_VIEW);
			}
		});
		new ListTask().execute("1");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VIEW && resultCode == RESULT_OK) {
			new ListTask().execute("1");
		}
	}

	/** 标题 */
	protected String title() {
		return "投票";
	}

	/** 回复中列表及主题字段的前缀 */
	protected String key() {
		return "VOTE";
	}

	/** 读取第page页 */
	protected ResponseObject load(String page) throws Exception {
		return mClient.getJoinVote("0", page);
	}

	/** 打开一行的详情 */
	protected Intent viewIntent(Map<String, String> row) {
		return new Intent(activity, VoteViewActivity.class).putExtra("voteID", row.get("VOTE_ID"));
	}

	/** 读取一页，第1页时替换列表 */
	private class ListTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task keeps its own page and response, so the page checked in onPostExecute is the
		 * one this task requested.
		 */
		private String mPage;
		private ResponseObject mRes;

		@Override
		protected Boolean doInBackground(String... params) {
			mPage = params[0];
			try {
				mRes = load(mPage);
				return mRes != null && mRes.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The indicator is stopped first so that it ends on both success and failure.
			mPullToRefreshListView.onRefreshComplete();
			// The response is copied into the inherited resInfo here on the UI thread and passed
			// to requestFailTips on failure.
			resInfo = mRes;
			if (result) {
				// Page "1" replaces the rows, and any other page appends; for example, page "2"
				// adds its rows below page 1.
				if (mPage.equals("1")) {
					mList.clear();
				}
				// The list key follows key(), so votes read VOTE_LIST and surveys read
				// SURVEY_LIST.
				mList.addAll((List<Map<String, String>>) resInfo.getList(key() + "_LIST"));
				pageNextNum = resInfo.getString("NEXT_PAGE");
				// An empty NEXT_PAGE turns pull-up off, and otherwise both directions stay
				// enabled.
				mPullToRefreshListView.setMode(pageNextNum.equals("") ? Mode.PULL_FROM_START : Mode.BOTH);
				mAdapter.notifyDataSetChanged();
			} else {
				// The fallback text names the list through title(), so the survey subclass shows
				// its own title.
				requestFailTips(resInfo, "获取" + title() + "列表失败!");
			}
			mListViewNoDataLL.setVisibility(mList.size() < 1 ? View.VISIBLE : View.GONE);
		}
	}
}
