/*
 * Lists the user's to-do items in pages, opens an item's view screen, and offers a quick-create
 * panel. LoadTask fetches a page from OfficeClient and tags each row with its menu name. It
 * replaces the list on page 1, appends on later pages, and allows pull-up only while fewer rows
 * than TOTAL_COUNT are loaded. open passes the row's position to the view screen, and a
 * REFRESH_OFFICE_LIST broadcast carrying that position removes the row. The add button toggles the
 * panel; toActivity opens the editor for a picked type and disApear hides the panel.
 */
package com.bribetor.androidnma.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bribetor.androidnma.activity.calendar.CalendarEditActivity;
import com.bribetor.androidnma.activity.calendar.CalendarViewActivity;
import com.bribetor.androidnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.androidnma.activity.doc.DocDealActivity;
import com.bribetor.androidnma.activity.docRead.DocReadViewActivity;
import com.bribetor.androidnma.activity.docexin.DocExInViewActivity;
import com.bribetor.androidnma.activity.mail.MailAddActivity;
import com.bribetor.androidnma.activity.mail.MailViewActivity;
import com.bribetor.androidnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.androidnma.activity.meeting.MeetingViewActivity;
import com.bribetor.androidnma.activity.message.MesSendActivity;
import com.bribetor.androidnma.activity.mission.MissionAddActivity;
import com.bribetor.androidnma.activity.mission.MissionViewActivity;
import com.bribetor.androidnma.activity.notice.NoticeAddActivity;
import com.bribetor.androidnma.activity.notice.NoticeViewActivity;
import com.bribetor.androidnma.activity.report.ReportAddActivity;
import com.bribetor.androidnma.activity.report.ReportViewActivity;
import com.bribetor.androidnma.activity.survey.SurveyViewActivity;
import com.bribetor.androidnma.activity.vote.VoteViewActivity;
import com.bribetor.androidnma.activity.workplan.WorkplanAddActivity;
import com.bribetor.androidnma.activity.workplan.WorkplanViewActivity;
import com.bribetor.androidnma.client.OfficeClient;
import com.bribetor.components.animation.IOptAnimation;
import com.bribetor.components.animation.OptAnimation;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办公：待办事项（下拉刷新，上拉下一页），点击打开该事项的查看界面；查看界面读取后广播
 * REFRESH_OFFICE_LIST{postion}，移除该行。也可单独打开（协同从桌面小部件返回时）。
 * 顶部按钮显示快捷新建（用户权限 Cache.RIGHTS 内的各项），点一项打开该模块的新建界面
 */
public class OfficeActivity extends BaseActivity implements IOptAnimation {
	/**
	 * Quick-create entries as {type, label}. Each type listed here has a branch in toActivity.
	 */
	private static final String[][] QUICK = { { "1000", "写邮件" }, { "1100", "发布公告" }, { "2700", "创建日程" },
			{ "1700", "创建任务" }, { "1300", "申请会议" }, { "1800", "写计划" }, { "1900", "写汇报" }, { "2000", "发送短信" },
			{ "2200", "我要签到" } };

	/**
	 * One client is shared by every LoadTask run.
	 */
	private OfficeClient mClient = new OfficeClient();
	/**
	 * Rows from the server, which mAdapter holds by reference. Positions in this list are the ones
	 * sent to view screens and later removed by mRemoveReceiver.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * The quick-create panel. Its visibility is what the add button toggles.
	 */
	private View mOptView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office);
		activity = this;
		initMainTopBar("待办事项");
		mOptView = findViewById(R.id.office_opt_ll);
		findViewById(R.id.office_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap hides the visible panel instead of building it again.
				if (mOptView.getVisibility() == View.VISIBLE) {
					mOptView.setVisibility(View.GONE);
					return;
				}
				// The entries are rebuilt from QUICK each time the panel opens. This activity is
				// passed as the IOptAnimation, so it receives the toActivity and disApear calls.
				List<Map<String, String>> quick = new ArrayList<Map<String, String>>();
				for (String[] item : QUICK) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", item[0]);
					map.put("name", item[1]);
					quick.add(map);
				}
				new OptAnimation(mOptView, activity, Cache.SCREENWIDTH, quick, OfficeActivity.this).init();
			}
		});
		// Binds the four row keys to the four text views in the same order. MODULE_NAME is filled
		// in by LoadTask.
		mAdapter = new SimpleAdapter(this, mList, R.layout.office_list_item,
				new String[] { "TITLE", "MODULE_NAME", "SENDER", "TIME" },
				new int[] { R.id.office_item_title_tv, R.id.office_item_module_tv, R.id.office_item_sender_tv,
						R.id.office_item_time_tv });
		// The inherited mPullToRefreshListView and pageNum fields hold the list and the last page
		// that loaded successfully.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.office_lv);
		mPullToRefreshListView.setEmptyView(findViewById(R.id.office_nodata_tv));
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the start reloads page 1. Pulling from the end asks for pageNum +
				// 1, so after page 2 has loaded, pageNum is "2" and page 3 is requested.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					loadData(1);
				} else {
					loadData(Integer.parseInt(pageNum) + 1);
				}
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions include the inner ListView's header views, so these are
				// subtracted to index mList. With one header, the first row arrives as 1 and opens
				// mList[0].
				open(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
			}
		});
		// Registered before the first load and unregistered in onDestroy.
		registerReceiver(mRemoveReceiver, new IntentFilter("com.bribetor.REFRESH_OFFICE_LIST"));
		loadData(1);
	}

	/** 读取第 page 页，第1页时替换列表 */
	void loadData(int page) {
		// The page travels with the task, so onPostExecute knows whether to clear the list.
		new LoadTask().execute(page);
	}

	private void open(int postion) {
		Intent intent = todoIntent(this, mList.get(postion));
		if (intent == null) {
			showToast(activity, "该模块暂不可用!", Constants.TOAST_TYPE.INFO, 0);
			return;
		}
		// The key "postion" must match the one mRemoveReceiver reads back from
		// REFRESH_OFFICE_LIST.
		intent.putExtra("bIfFromHome", true);
		intent.putExtra("postion", postion);
		startActivity(intent);
	}

	/**
	 * 待办事项 → 查看界面，每个模块一行。行的键：ID、TYPE、TITLE、SENDER、TIME、TASK_ID，另有模块自己的键
	 * （与推送消息同名）；没有查看界面的模块返回 null
	 */
	public static Intent todoIntent(Context context, Map<String, String> row) {
		// TYPE must be present, because it is compared with equals. Other keys may be missing, and
		// then their extras are null.
		String type = row.get("TYPE");
		Intent intent = null;
		if (type.equals("1000")) {
			intent = new Intent(context, MailViewActivity.class).putExtra("mailId", row.get("ID")).putExtra("mailbox", "AN");
		} else if (type.equals("1100")) {
			intent = new Intent(context, NoticeViewActivity.class).putExtra("noticeId", row.get("ID"))
					.putExtra("titleName", row.get("INFO_TYPE_NAME"));
		} else if (type.equals("1300")) {
			intent = new Intent(context, MeetingViewActivity.class).putExtra("meetingId", row.get("ID"));
		} else if (type.equals("1501") || type.equals("1502")) {
			// 1501 and 1502 both open DocDealActivity with DOC_TYPE_PADDING, with docKind
			// DOC_KIND_IN for 1501 and DOC_KIND_OUT for 1502. 1503 and 1504, by contrast, take
			// docKind and docType from the row.
			intent = new Intent(context, DocDealActivity.class).putExtra("docId", row.get("ID"))
					.putExtra("taskId", row.get("TASK_ID")).putExtra("docTitle", row.get("TITLE"))
					.putExtra("docKind", type.equals("1501") ? Constants.DOC_KIND_IN : Constants.DOC_KIND_OUT)
					.putExtra("docType", Constants.DOC_TYPE_PADDING).putExtra("username", row.get("SENDER"))
					.putExtra("time", row.get("TIME"));
		} else if (type.equals("1503")) {
			intent = new Intent(context, DocReadViewActivity.class).putExtra("docId", row.get("ID"))
					.putExtra("docTitle", row.get("TITLE")).putExtra("docKind", row.get("DOC_KIND"))
					.putExtra("docType", row.get("DOC_TYPE")).putExtra("username", row.get("SENDER"))
					.putExtra("time", row.get("TIME"));
		} else if (type.equals("1504")) {
			intent = new Intent(context, DocExInViewActivity.class).putExtra("docId", row.get("ID"))
					.putExtra("sendId", row.get("SEND_ID")).putExtra("docTitle", row.get("TITLE"))
					.putExtra("docKind", row.get("DOC_KIND")).putExtra("docType", row.get("DOC_TYPE"))
					.putExtra("singState", row.get("STATE")).putExtra("username", row.get("SENDER"))
					.putExtra("time", row.get("TIME"));
		} else if (type.equals("1600")) {
			// The row's DOC_TYPE_NAME is passed under the extra name TEM_TYPE_NAME.
			intent = new Intent(context, CollborateDealActivity.class).putExtra("docId", row.get("ID"))
					.putExtra("taskId", row.get("TASK_ID")).putExtra("docTitle", row.get("TITLE"))
					.putExtra("docKind", row.get("DOC_KIND")).putExtra("docType", Constants.DOC_TYPE_PADDING)
					.putExtra("TEM_TYPE_NAME", row.get("DOC_TYPE_NAME"));
		} else if (type.equals("1700")) {
			intent = new Intent(context, MissionViewActivity.class).putExtra("id", row.get("ID"))
					.putExtra("parentId", row.get("PARENT_ID")).putExtra("type", row.get("MISSION_TYPE"))
					.putExtra("missionState", row.get("MISSION_STATE"));
		} else if (type.equals("1800")) {
			intent = new Intent(context, WorkplanViewActivity.class).putExtra("workplanId", row.get("ID"))
					.putExtra("subType", row.get("PLAN_SUB_TYPE")).putExtra("planType", row.get("PLAN_TYPE"));
		} else if (type.equals("1900")) {
			intent = new Intent(context, ReportViewActivity.class).putExtra("reportId", row.get("ID"))
					.putExtra("subType", row.get("REPORT_SUB_TYPE")).putExtra("reportType", row.get("REPORT_TYPE"));
		} else if (type.equals("2300")) {
			intent = new Intent(context, VoteViewActivity.class).putExtra("voteID", row.get("ID"));
		} else if (type.equals("2400")) {
			intent = new Intent(context, SurveyViewActivity.class).putExtra("surveyId", row.get("ID"))
					.putExtra("surveyType", row.get("SURVEY_TYPE"));
		} else if (type.equals("2700")) {
			intent = new Intent(context, CalendarViewActivity.class).putExtra("calendarId", row.get("ID"));
		}
		// Types with no branch, such as 1200, 2000 or 2200, return null, and open then shows the
		// unavailable toast.
		return intent;
	}

	@Override
	public void disApear(String type) {
		// Any event reported through disApear just hides the panel; nothing is opened here.
		mOptView.setVisibility(View.GONE);
	}

	/** 快捷新建 → 新建界面 */
	@Override
	public void toActivity(String type) {
		Intent intent = null;
		if (type.equals("1000")) {
			intent = new Intent(this, MailAddActivity.class);
		} else if (type.equals("1100")) {
			intent = new Intent(this, NoticeAddActivity.class);
		} else if (type.equals("2700")) {
			intent = new Intent(this, CalendarEditActivity.class).putExtra("bIfFromHome", true);
		} else if (type.equals("1700")) {
			intent = new Intent(this, MissionAddActivity.class).putExtra("type", "00A").putExtra("missionState", "1");
		} else if (type.equals("1300")) {
			intent = new Intent(this, MeetingApplyActivity.class);
		} else if (type.equals("1800")) {
			intent = new Intent(this, WorkplanAddActivity.class);
		} else if (type.equals("1900")) {
			intent = new Intent(this, ReportAddActivity.class);
		} else if (type.equals("2000")) {
			intent = new Intent(this, MesSendActivity.class);
		} else if (type.equals("2200")) {
			// 2200 reuses the same entry screen as the app grid.
			intent = AppActivity.entryIntent(this, type);
		}
		startActivity(intent);
	}

	/** 模块名称（菜单中的名称） */
	private static String moduleName(String type) {
		// Scans Cache.MENU_LIST in order, and the first matching type wins. A type not in the menu
		// gives an empty name, not null.
		for (Map<String, String> menu : Cache.MENU_LIST) {
			if (menu.get("type").equals(type)) {
				return menu.get("name");
			}
		}
		return "";
	}

	@Override
	public void onBackPressed() {
		// Embedded in MainActivity, back goes to tabExit. Opened on its own, back only finishes
		// this screen.
		if (getParent() != null) {
			tabExit();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRemoveReceiver);
		super.onDestroy();
	}

	/** 查看界面已读取的事项移出列表 */
	private BroadcastReceiver mRemoveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The value is -1 when the extra is missing. The range check also ignores stale
			// positions: postion 5 after the list has shrunk to 3 rows removes nothing.
			int postion = intent.getIntExtra("postion", -1);
			if (postion >= 0 && postion < mList.size()) {
				// Every later row moves up one index after the removal.
				mList.remove(postion);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private class LoadTask extends AsyncTask<Integer, Void, ResponseObject> {
		/**
		 * The page this task requested, read back in onPostExecute.
		 */
		private int mPage;

		@Override
		protected ResponseObject doInBackground(Integer... params) {
			mPage = params[0];
			try {
				// Any exception from the client becomes a null result, which is handled below like
				// a failed reply.
				return mClient.getOfficeList("android", String.valueOf(mPage));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseObject result) {
			// The refresh indicator is stopped first, so it ends on success and on failure alike.
			mPullToRefreshListView.onRefreshComplete();
			if (result == null || result.getSuccess() != 0) {
				// The result passed here may be null. The list and pageNum stay as they were.
				requestFailTips(result, "获取待办事项失败!");
				return;
			}
			// Page 1 replaces the list; later pages are appended.
			if (mPage == 1) {
				mList.clear();
			}
			List<Map<String, String>> rows = result.getList("TODO_LIST");
			for (Map<String, String> row : rows) {
				// The label comes from the local menu, so a type not in MENU_LIST shows an empty
				// module name.
				row.put("MODULE_NAME", moduleName(row.get("TYPE")));
				mList.add(row);
			}
			// pageNum advances only after a successful load, so a failed pull-up asks for the same
			// page again next time.
			pageNum = String.valueOf(mPage);
			// Pull-up stays on while fewer rows are loaded than TOTAL_COUNT. With 20 of 45 loaded
			// the mode is BOTH; with 45 of 45 it is pull-down only. TOTAL_COUNT must be numeric.
			mPullToRefreshListView.setMode(mList.size() < Integer.parseInt(result.getString("TOTAL_COUNT"))
					? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			mAdapter.notifyDataSetChanged();
		}
	}
}
