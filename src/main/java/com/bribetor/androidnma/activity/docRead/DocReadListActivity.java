/*
 * A paged list screen that subclasses reuse: title, getList, listKey and open choose the label,
 * the request, the response key of the rows and the screen a row opens. LoadDataTask fetches one
 * page off the main thread. Page 1 replaces the rows and any other page is appended, and the
 * NEXT_PAGE value stored in pageNextNum decides whether pulling up loads more. Returning from a
 * row's screen reloads page 1.
 */
package com.bribetor.androidnma.activity.docRead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.DocReadCilent;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阅文列表：待阅的传阅公文（DOC_TYPE 1），下拉刷新、上拉翻页，点击打开阅读页面，返回后刷新
 */
public class DocReadListActivity extends BaseActivity {
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_simple_list);
		activity = this;
		((TextView) findViewById(R.id.common_top_panel_middle_tv)).setText(title());
		findViewById(R.id.common_top_panel_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mAdapter = new SimpleAdapter(this, mList, R.layout.app_list_item_simple_icon,
				new String[] { "DOC_TITLE", "DOC_SENDER", "DOC_DATE" },
				new int[] { R.id.tvTitle, R.id.tvUserName, R.id.tvTime });
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute("1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the page number that the last load reported; it is offered only
				// while that number is non-empty.
				new LoadDataTask().execute(pageNextNum);
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占第 0 行
				Map<String, String> row = mList.get(position - 1);
				// open supplies the target screen and any extras of its own; the shared keys below
				// are added to whatever intent it returns.
				intent = open(row);
				intent.putExtra("docId", row.get("DOC_ID"));
				intent.putExtra("docKind", row.get("DOC_KIND"));
				intent.putExtra("docType", "1");
				intent.putExtra("docTitle", row.get("DOC_TITLE"));
				intent.putExtra("username", row.get("DOC_SENDER"));
				intent.putExtra("time", row.get("DOC_DATE"));
				startActivityForResult(intent, 1);
			}
		});
		new LoadDataTask().execute("1");
	}

	protected String title() {
		return "阅文";
	}

	protected ResponseObject getList(String pageNo) throws Exception {
		return new DocReadCilent().getList("1", "", pageNo);
	}

	protected String listKey() {
		return "DOCREAD_LIST";
	}

	protected Intent open(Map<String, String> row) {
		return new Intent(this, DocReadViewActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return reloads page 1, whatever the result code, and replaces the rows shown.
		new LoadDataTask().execute("1");
	}

	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		private String pageNo;
		private List<Map<String, String>> rows;

		@Override
		protected Boolean doInBackground(String... params) {
			pageNo = params[0];
			try {
				ResponseObject res = getList(pageNo);
				if (res != null && res.getSuccess() == 0) {
					rows = res.getList(listKey());
					// pageNextNum is written on the background thread and read by the pull-up
					// handler and by onPostExecute.
					pageNextNum = res.getString("NEXT_PAGE");
					return true;
				}
				msg = res != null ? res.getMsg() : "数据加载失败！";
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Page 1 clears the list first, so a pull-down refresh replaces the rows while
				// later pages add to them; a failed load keeps the old rows.
				if (pageNo.equals("1")) {
					mList.clear();
				}
				mList.addAll(rows);
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
			}
			mPullToRefreshListView.onRefreshComplete();
			// The empty view shows whenever no rows remain, including after a failed first load.
			mListViewNoDataLL.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
			// Pull-up stays enabled only while another page exists; e.g. NEXT_PAGE "3" gives BOTH,
			// while an empty or missing value gives pull-down only.
			mPullToRefreshListView.setMode(pageNextNum == null || pageNextNum.equals("")
					? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		}
	}
}
