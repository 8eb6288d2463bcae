/*
 * Lists the progress submissions of the task named by the "id" extra, page by page with
 * pull-to-refresh. GainEvidenceAsync loads a page into the inherited resInfo and turns each row
 * map into a MissionInEvidence with name, time, percentage, location, description and files. It
 * then replaces or appends rows depending on the page. The activity also serves as the adapter's
 * AttachAddInterface and draws attachment rows through the inherited setFileRowView.
 */
package com.bribetor.androidnma.activity.mission;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MissionInEvidenceAdapter;
import com.bribetor.androidnma.client.MissionClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.MissionInEvidence;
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
 * 任务进度提交列表
 */
public class MissionInEvidenceActivity extends BaseActivity implements AttachAddInterface {

	private String id;//任务id
	private MissionClient mClient = new MissionClient();
	private ArrayList<MissionInEvidence> mList = new ArrayList<MissionInEvidence>();
	private MissionInEvidenceAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		activity = this;
		id = getIntent().getStringExtra("id");
		initCommonTopBar("进度提交列表");
		commonTopOptBtn.setVisibility(View.GONE);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// Passing this lets the adapter call attachAdd when it needs attachment rows shown.
		mAdapter = new MissionInEvidenceAdapter(activity, mList, this);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉从第一页重新加载，上拉加载下一页
				if (mPullToRefreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
					pageNum = "1";
				}
				new GainEvidenceAsync().execute("");
			}
		});

		// A blank or missing task id shows a toast and closes the screen without sending any
		// request.
		if (StringHelper.isBlank(id)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO, 1);
			finish();
		} else {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
			new GainEvidenceAsync().execute("");
		}
	}

	/**
	 * 在附件对话框中显示附件行
	 */
	@Override
	public void attachAdd(List<FileInfo> files, LinearLayout container) {
		setFileRowView(container, activity, files, 1);
	}

	/**
	 * A missing key and a null value both become "", and any other value is turned to text with
	 * toString().
	 */
	private String getValue(Map<String, Object> map, String key) {
		return map.get(key) == null ? "" : map.get(key).toString();
	}

	/**
	 * 获取进度提交列表
	 */
	private class GainEvidenceAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = mClient.getInEvidenceView(id, pageNum);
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
					// Rows are read as object maps because each one carries a nested file list as
					// well as plain text fields.
					List<Map<String, Object>> data = resInfo.getList3("PERCENT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE") == null ? "" : resInfo.getString("NEXT_PAGE");
					if (pageNum.equals("1")) {
						mList.clear();
					}
					// For example, a successful page-1 load moves pageNum to "2"; pull-down resets
					// it to "1" so the next load replaces the rows.
					pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
					for (Map<String, Object> map : data) {
						MissionInEvidence info = new MissionInEvidence();
						info.setName(getValue(map, "USER_NAME"));
						info.setTime(getValue(map, "CREATE_TIME"));
						String percent = getValue(map, "PERCENTAGE");
						// A blank percentage reads as zero, so "" shows as "0%" and "45" shows as
						// "45%".
						info.setPercent((StringHelper.isBlank(percent) ? "0" : percent) + "%");
						info.setLocate(getValue(map, "LOCATION_NAME"));
						info.setDescribe(getValue(map, "DESCRIBE"));
						// The nested file list is stored as given, so a row without
						// MISSION_FILE_LIST gets null.
						info.setList((List<Map<String, String>>) map.get("MISSION_FILE_LIST"));
						mList.add(info);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(activity, resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()) ? resInfo.getMsg()
							: "获取列表失败!", Constants.TOAST_TYPE.ALERT, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取列表失败!", Constants.TOAST_TYPE.ALERT, 1);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				// Pull-up loading is enabled only while NEXT_PAGE is non-empty, and a null
				// NEXT_PAGE was already turned into "" above.
				mPullToRefreshListView.setMode(pageNextNum.equals("") ? Mode.PULL_FROM_START : Mode.BOTH);
				mListViewNoDataLL.setVisibility(mList.size() < 1 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
