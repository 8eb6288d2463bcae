/*
 * Shows every sub-task of the parent task named by the "id" extra and opens each one in
 * MissionViewActivity. GainSubMissionAsync fetches the whole list in one request and rebuilds
 * mList from the rows on each load, so only pull-down refresh is used. When the caller allows
 * progress submission, the top button starts MissionAddActivity for a new sub-task under this
 * parent, and a RESULT_OK from it reloads the list. The id, type and state extras must all be
 * non-blank, or the screen closes with an error toast.
 */
package com.bribetor.androidnma.activity.mission;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MissionListAdapter;
import com.bribetor.androidnma.client.MissionClient;
import com.bribetor.androidnma.domain.MissionListInfo;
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
 * 子任务列表
 */
public class MissionSubMissionListActivity extends BaseActivity {

	/**
	 * Request code that ties the add screen's result to the reload in onActivityResult.
	 */
	private static final int REQUEST_SUB_ADD = 0x101;
	private String id;//父任务id
	private String type;
	private String missionState;
	private MissionClient mClient = new MissionClient();
	private ArrayList<MissionListInfo> mList = new ArrayList<MissionListInfo>();
	private MissionListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		activity = this;
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		missionState = getIntent().getStringExtra("missionState");
		initCommonTopBar("子任务列表");
		//可提交进度的执行人(负责人)可以分解出子任务
		if (getIntent().getBooleanExtra("bCanSubmitProgress", false)) {
			commonTopOptBtn.setText("新建");
			commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(activity, MissionAddActivity.class);
					intent.putExtra("parentId", id);
					intent.putExtra("type", type);
					intent.putExtra("missionState", missionState);
					intent.putExtra("BifSub", true);
					startActivityForResult(intent, REQUEST_SUB_ADD);
				}
			});
		} else {
			// Without the permission flag, or when it is missing, the create button is hidden.
			commonTopOptBtn.setVisibility(View.GONE);
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// The list has no paging, so pull-up is never enabled.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mAdapter = new MissionListAdapter(activity, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Every refresh reloads the complete list.
				new GainSubMissionAsync().execute("");
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				if (itemId < 0) {//列表头部
					return;
				}
				// The row is looked up by itemId, which relies on the adapter reporting each row's
				// position as its id.
				MissionListInfo info = mAdapter.getItem((int) itemId);
				intent = new Intent(activity, MissionViewActivity.class);
				intent.putExtra("id", info.getId());
				intent.putExtra("parentId", id);
				intent.putExtra("subFrom", true);
				intent.putExtra("type", type);
				// The child's own state is sent rather than the parent's missionState, while the
				// type comes from the parent.
				intent.putExtra("missionState", info.getState());
				startActivity(intent);
			}
		});

		// If any of id, type or missionState is missing or blank, no request is sent and the
		// screen closes.
		if (StringHelper.isBlank(id) || StringHelper.isBlank(type) || StringHelper.isBlank(missionState)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO, 1);
			finish();
		} else {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
			new GainSubMissionAsync().execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SUB_ADD && resultCode == RESULT_OK) {
			// Only a confirmed add triggers a reload, and this reload runs without showing a
			// progress dialog.
			new GainSubMissionAsync().execute("");
		}
	}

	/**
	 * 获取子任务列表
	 */
	private class GainSubMissionAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only the parent id is sent, and the whole sub-task list comes back in one
				// response.
				resInfo = mClient.getMissionSubList(id);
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
					List<Map<String, String>> data = resInfo.getList("MISSION_LIST");
					// The list is cleared on every success because each response holds the
					// complete set.
					mList.clear();
					for (Map<String, String> map : data) {
						MissionListInfo info = new MissionListInfo();
						info.setId(map.get("TASK_ID"));
						info.setTitle(map.get("TASK_TITLE"));
						// A blank percentage is stored as "0".
						info.setProcess(StringHelper.isBlank(map.get("PERCENTAGE")) ? "0" : map.get("PERCENTAGE"));
						info.setPriority(map.get("PRIORITY"));
						info.setState(map.get("MISSION_STATE"));
						info.setStartTime(map.get("START_TIME"));
						info.setEndTime(map.get("END_TIME"));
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
				// The mode is not changed here, so the list stays pull-down only, and the empty
				// layout reflects the rebuilt list.
				mListViewNoDataLL.setVisibility(mList.size() < 1 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
