/*
 * Shows the comments of one work plan, identified by the id extra, loading them page by page
 * through getCmtListAsync into one list that backs the adapter. TOTAL_PAGE counts the loads done
 * since the last reset. The first load shows a progress dialog and creates the adapter, and later
 * loads only append. The top option button opens WorkplanCommentAddActivity for a result, and a
 * RESULT_OK reply resets the paging state and reloads from page 1.
 */
package com.bribetor.androidnma.activity.workplan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.WorkplanCommentListAdapter;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看评论列表
 */
public class WorkplanCommentListActivity extends BaseActivity {
	/**
	 * Request code used when starting WorkplanCommentAddActivity and matched again in
	 * onActivityResult.
	 */
	public final static int WORKPLAN_COMMENT_LIST = 1;

	private String id;
	private ListView listView;
	private WorkplanCommentListAdapter adapter;
	private int TOTAL_PAGE = 0;
	private WorkplanClient client = new WorkplanClient();
	/**
	 * The adapter is built over this same list object, so clearing or appending to it changes what
	 * the list view shows once notifyDataSetChanged runs.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.workplan_comment_list);
		this.activity = this;

		// 初始化参数
		id = this.getIntent().getStringExtra("id");
		if (StringHelper.isBlank(id)) {
			this.showToast(activity, "参数传递错误!", TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
			this.finish();
		} else {
			init();
			new getCmtListAsync().execute("");
		}
	}

	public void init() {
		initCommonTopBar("评论列表");
		listView = (ListView) this.findViewById(R.id.workplan_comment_list);
		commonTopBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		commonTopOptBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, WorkplanCommentAddActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, WORKPLAN_COMMENT_LIST);
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == WORKPLAN_COMMENT_LIST) {
				// Resetting TOTAL_PAGE to 0 makes the next load show the progress dialog and build
				// a fresh adapter, and setting pageNum back to "1" restarts paging.
				TOTAL_PAGE = 0;
				pageNextNum = "";
				pageNum = "1";
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				new getCmtListAsync().execute("");
			}
		}
	}

	/**
	 * 评论列表异步类
	 */
	public class getCmtListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			if (TOTAL_PAGE == 0) {
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据，请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The counter is incremented on the background thread before the request, so
			// onPostExecute sees 1 for the first load even when that load fails.
			TOTAL_PAGE++;
			try {
				resInfo = client.getCommentList(id, pageNum);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					List<Map<String, String>> ilist = resInfo.getList("COMMENT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if (TOTAL_PAGE == 1 && listView == null) {
						listView = (ListView) findViewById(R.id.workplan_comment_list);
					}
					// A missing list, or an empty first page, ends with a notice. An empty later
					// page takes the else branch, which still advances pageNum and adds nothing.
					if (ilist == null || (ilist.size() == 0 && pageNum.equals("1"))) {
						WorkplanCommentListActivity.this.showToast(activity, "评论暂无数据!", TOAST_TYPE.INFO,
								Toast.LENGTH_SHORT);
					} else {
						// pageNum is kept as a string and advanced only after a page arrives, so
						// "1" becomes "2" and the next load asks for the following page.
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> map : ilist) {
							list.add(map);
						}
						// Only the first load after a reset creates the adapter over list and
						// binds it to the view.
						if (TOTAL_PAGE == 1) {
							adapter = new WorkplanCommentListAdapter(activity, list);
							listView.setAdapter(adapter);
						}
					}

				} else if (StringHelper.isNotBlank(msg)) {
					WorkplanCommentListActivity.this.showToast(activity, msg, TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
				} else {
					WorkplanCommentListActivity.this.showToast(activity, "获取评论列表失败!", TOAST_TYPE.INFO,
							Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				WorkplanCommentListActivity.this.showToast(activity, "获取评论列表失败!", TOAST_TYPE.INFO,
						Toast.LENGTH_SHORT);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
