/*
 * Shows the user's chosen modules as a grid of icon, name and unread badge, and opens a module's
 * entry screen when a cell is tapped. showModules reads the saved menu settings and, on first use
 * for the current SID, seeds them from Cache.MENU_LIST. It then rebuilds mModules in the saved
 * order, keeping only types still in the menu, and refreshes the adapter. The adjust button opens
 * AppAdjustActivity for a result, and an OK result runs showModules again. entryIntent is a static
 * lookup keyed by module type, and OfficeActivity also uses it for its 2200 quick entry.
 */
package com.bribetor.androidnma.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.calendar.CalendarActivity;
import com.bribetor.androidnma.activity.collaborate.CollborateMainActivity;
import com.bribetor.androidnma.activity.doc.DocListActivity;
import com.bribetor.androidnma.activity.docRead.DocReadListActivity;
import com.bribetor.androidnma.activity.docexin.DocExInListActivity;
import com.bribetor.androidnma.activity.ecp.ECPActivatePlanActivity;
import com.bribetor.androidnma.activity.info.DocumentManagerActivity;
import com.bribetor.androidnma.activity.ecp.ECPApplyMeetingStep2Activity;
import com.bribetor.androidnma.activity.mail.MailListActivity;
import com.bribetor.androidnma.activity.meeting.MeetingListActivity;
import com.bribetor.androidnma.activity.mission.MissionListActivity;
import com.bribetor.androidnma.activity.notice.NoticeListActivity;
import com.bribetor.androidnma.activity.report.ReportListActivity;
import com.bribetor.androidnma.activity.shake.ShakeToSignListActivity;
import com.bribetor.androidnma.activity.survey.SurveyListActivity;
import com.bribetor.androidnma.activity.vote.VoteListActivity;
import com.bribetor.androidnma.activity.workplan.WorkplanListActivity;
import com.bribetor.androidnma.domain.Module;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.JsonHelper;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用：我的应用（MENU_SETTING my_menu_&lt;SID&gt;，首次使用时为菜单中的全部应用）的图标、名称和未读数，
 * 点击打开模块的入口界面；调整按钮打开应用设置，保存后重新显示
 */
public class AppActivity extends BaseActivity {
	/**
	 * Request code for the adjust screen. onActivityResult reloads only when this code comes back
	 * with RESULT_OK, whether the result arrives directly or is forwarded by the hosting
	 * MainActivity.
	 */
	private static final int ADJUST = 1;
	/**
	 * Modules on show, in the user's saved order. The adapter reads this list directly, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<Module> mModules = new ArrayList<Module>();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app);
		// Stored in the inherited field so the anonymous listeners and the adapter below can use
		// this activity as their Context.
		activity = this;
		initMainTopBar("应用");
		findViewById(R.id.app_adjust_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 嵌在主界面时由主界面接收结果并交回本页
				Activity host = getParent() != null ? getParent() : activity;
				// Standalone, getParent() is null and this page starts the request and receives
				// the result itself.
				host.startActivityForResult(new Intent(activity, AppAdjustActivity.class), ADJUST);
			}
		});
		GridView gridView = (GridView) findViewById(R.id.app_gv);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mModules.size();
			}

			@Override
			public Object getItem(int position) {
				return mModules.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The grid may hand back a recycled cell. Every field below is set again each
				// time, so a reused cell never keeps the previous module's icon, name or badge.
				if (convertView == null) {
					convertView = View.inflate(activity, R.layout.app_grid_item, null);
				}
				Module module = mModules.get(position);
				ImageView iconIV = (ImageView) convertView.findViewById(R.id.app_item_icon_iv);
				// A default background is set before addIcon is given the view and the module id,
				// so a recycled cell always starts from the same state.
				iconIV.setBackgroundResource(R.drawable.app_adjust_experience);
				AppAdjustActivity.addIcon(iconIV, module.id);
				((TextView) convertView.findViewById(R.id.app_item_name_tv)).setText(module.name);
				TextView countTV = (TextView) convertView.findViewById(R.id.app_item_count_tv);
				// The badge is hidden at 0. For example, 2300 has no branch in count, so it always
				// returns 0 and its cell shows no badge.
				int count = count(module.id);
				countTV.setText(String.valueOf(count));
				countTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// entryIntent returns null for types it has no branch for. Such a cell shows the
				// unavailable toast instead of starting anything.
				Intent intent = entryIntent(activity, mModules.get(position).id);
				if (intent == null) {
					showToast(activity, "该模块暂不可用!", Constants.TOAST_TYPE.INFO, 0);
				} else {
					startActivity(intent);
				}
			}
		});
		// Runs after mAdapter is created, because showModules ends by calling
		// mAdapter.notifyDataSetChanged().
		showModules();
	}

	/**
	 * 模块编码 → 入口界面，每个模块一行；尚未接入的模块返回 null，点击时提示暂不可用
	 */
	static Intent entryIntent(Context context, String type) {
		// type is compared with equals, so it must not be null. A type that matches no branch
		// leaves intent null.
		Intent intent = null;
		if (type.equals("1000")) {
			intent = new Intent(context, MailListActivity.class);
		} else if (type.equals("1100")) {
			intent = new Intent(context, NoticeListActivity.class);
		} else if (type.equals("1200")) {
			intent = new Intent(context, DocumentManagerActivity.class);
		} else if (type.equals("1300")) {
			intent = new Intent(context, MeetingListActivity.class);
		} else if (type.equals("1501") || type.equals("1502")) {
			// 1501 and 1502 share DocListActivity and differ only in DOC_KIND: DOC_KIND_IN for
			// 1501 and DOC_KIND_OUT for 1502.
			intent = new Intent(context, DocListActivity.class).putExtra("DOC_KIND",
					type.equals("1501") ? Constants.DOC_KIND_IN : Constants.DOC_KIND_OUT);
		} else if (type.equals("1503")) {
			intent = new Intent(context, DocReadListActivity.class);
		} else if (type.equals("1504")) {
			intent = new Intent(context, DocExInListActivity.class);
		} else if (type.equals("1600")) {
			intent = new Intent(context, CollborateMainActivity.class);
		} else if (type.equals("1700")) {
			intent = new Intent(context, MissionListActivity.class);
		} else if (type.equals("1800")) {
			intent = new Intent(context, WorkplanListActivity.class);
		} else if (type.equals("1900")) {
			intent = new Intent(context, ReportListActivity.class);
		} else if (type.equals("2200")) {
			intent = new Intent(context, ShakeToSignListActivity.class);
		} else if (type.equals("2300")) {
			intent = new Intent(context, VoteListActivity.class);
		} else if (type.equals("2400")) {
			intent = new Intent(context, SurveyListActivity.class);
		} else if (type.equals("2700")) {
			intent = new Intent(context, CalendarActivity.class).putExtra("BifFresh", true);
		} else if (type.equals("ecp")) {
			// Cache.ECP_TOKEN is checked at tap time. A blank token opens ECPActivatePlanActivity,
			// and any other value opens ECPApplyMeetingStep2Activity.
			intent = new Intent(context, StringHelper.isBlank(Cache.ECP_TOKEN) ? ECPActivatePlanActivity.class
					: ECPApplyMeetingStep2Activity.class);
		}
		return intent;
	}

	/** 模块的未读数 */
	static int count(String type) {
		// Returns the unread counters kept in Cache. Types with no counter here, such as 1200,
		// 1503, 1504, 2200, 2300, 2400 and ecp, return 0.
		if (type.equals("1000")) {
			return Cache.MAIL_COUNT;
		} else if (type.equals("1100")) {
			return Cache.INFO_COUNT;
		} else if (type.equals("1300")) {
			return Cache.MEETING_COUNT;
		} else if (type.equals("1501")) {
			return Cache.DOC_IN_COUNT;
		} else if (type.equals("1502")) {
			return Cache.DOC_OUT_COUNT;
		} else if (type.equals("1600")) {
			return Cache.COL_COUNT;
		} else if (type.equals("1700")) {
			return Cache.MISSION_COUNT;
		} else if (type.equals("1800")) {
			return Cache.WORKPLAN_COUNT;
		} else if (type.equals("1900")) {
			return Cache.REPORT_COUNT;
		} else if (type.equals("2700")) {
			return Cache.CALENDAR_COUNT;
		}
		return 0;
	}

	/** 显示我的应用（按我的应用的顺序，只含菜单中有的）；首次使用时写入全部应用与我的应用 */
	void showModules() {
		// The settings map is keyed per session: sid_, all_menu_ and my_menu_, each followed by
		// Cache.SID.
		Map menu = getMenuParams();
		// With no my_menu entry for this SID, both the full list and the user's list are seeded
		// from the whole of Cache.MENU_LIST as JSON and saved, so the first view shows every menu
		// module.
		if (menu.get("my_menu_" + Cache.SID) == null) {
			String all = JsonHelper.listToJson(Cache.MENU_LIST);
			menu.put("sid_" + Cache.SID, Cache.SID);
			menu.put("all_menu_" + Cache.SID, all);
			menu.put("my_menu_" + Cache.SID, all);
			saveMenuParams(menu);
		}
		// The outer loop keeps the saved order and the inner one looks each type up in the current
		// menu. A saved type missing from MENU_LIST is dropped, and names come from the menu
		// rather than the saved JSON. For example, saved [1700, 1000] with menu [1000, 1100, 1700]
		// gives 1700, then 1000.
		mModules.clear();
		for (Map<String, String> my : jsonToList((String) menu.get("my_menu_" + Cache.SID))) {
			for (Map<String, String> item : Cache.MENU_LIST) {
				if (item.get("type").equals(my.get("type"))) {
					mModules.add(new Module(item.get("type"), item.get("name"), null, null));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or a cancelled adjust, leave the grid as it is.
		if (requestCode == ADJUST && resultCode == RESULT_OK) {
			showModules();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the inherited tabExit instead of finishing this page.
		tabExit();
	}
}
