package com.bribetor.androidnma.activity.survey;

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
import com.bribetor.androidnma.client.SurveyClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 调查列表：我参与或发起的调查(SurveyClient.getListSurvey)，点击打开调查详情，提交后刷新
 */
public class SurveyListActivity extends BaseActivity {
	private static final int REQUEST_VIEW = 1;
	private SurveyClient mClient = new SurveyClient();
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		activity = this;
		initCommonTopBar("调查");
		commonTopOptBtn.setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		mAdapter = new SimpleAdapter(this, mList, android.R.layout.simple_list_item_2, new String[] { "SURVEY_SUBJECT",
				"EXPIRATION_TIME" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new ListTask().execute(refreshView.getCurrentMode() == Mode.PULL_FROM_START ? "1" : pageNextNum);
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id < 0) {//列表头部
					return;
				}
				intent = new Intent(activity, SurveyViewActivity.class);
				intent.putExtra("surveyId", mList.get((int) id).get("SURVEY_ID"));
				intent.putExtra("surveyType", mList.get((int) id).get("SURVEY_TYPE"));
				startActivityForResult(intent, REQUEST_VIEW);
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

	/** 读取一页，第1页时替换列表 */
	private class ListTask extends AsyncTask<String, Integer, Boolean> {
		private String mPage;

		@Override
		protected Boolean doInBackground(String... params) {
			mPage = params[0];
			try {
				resInfo = mClient.getListSurvey("0", "", mPage);
				return resInfo != null && resInfo.getSuccess() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mPullToRefreshListView.onRefreshComplete();
			if (result) {
				if (mPage.equals("1")) {
					mList.clear();
				}
				mList.addAll((List<Map<String, String>>) resInfo.getList("SURVEY_LIST"));
				pageNextNum = resInfo.getString("NEXT_PAGE");
				mPullToRefreshListView.setMode(pageNextNum.equals("") ? Mode.PULL_FROM_START : Mode.BOTH);
				mAdapter.notifyDataSetChanged();
			} else {
				requestFailTips(resInfo, "获取调查列表失败!");
			}
			mListViewNoDataLL.setVisibility(mList.size() < 1 ? View.VISIBLE : View.GONE);
		}
	}
}
