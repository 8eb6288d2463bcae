/*
 * Drives the home MainActivity after a login through AppTestBase: its tab pages, the module grid
 * built from the login's MENU_LIST, the quick-create panel, module adjustment, unread badges, the
 * to-do list and OfficeActivity paging, exit and user switching. Tests seed the Store before
 * logging in where they need data, and reach widgets inside the hosted page activities with
 * page(). They wait for started intents with nextStarted, and for screens that return a result
 * they copy the request, start the callee and deliver its result by hand. The private helpers at
 * the end read grid names, badge texts and the store's to-do counts.
 */
package com.bribetor.androidnma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.calendar.CalendarActivity;
import com.bribetor.androidnma.activity.calendar.CalendarEditActivity;
import com.bribetor.androidnma.activity.contact.ConDeptActivity;
import com.bribetor.androidnma.activity.mail.MailListActivity;
import com.bribetor.androidnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.androidnma.activity.meeting.MeetingViewActivity;
import com.bribetor.androidnma.activity.message.MesSendActivity;
import com.bribetor.androidnma.activity.mine.AttachManageActivity;
import com.bribetor.androidnma.activity.mine.SettingActivity;
import com.bribetor.androidnma.activity.mine.SwitchUserActivity;
import com.bribetor.androidnma.activity.mission.MissionAddActivity;
import com.bribetor.androidnma.activity.report.ReportAddActivity;
import com.bribetor.androidnma.activity.shake.ShakeToSignListActivity;
import com.bribetor.androidnma.activity.workplan.WorkplanAddActivity;
import com.bribetor.androidnma.domain.Module;
import com.bribetor.androidnma.service.NmaService;
import com.bribetor.stub.server.ReportPart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The home shell: pages, module grid, adjusting it, counters, to-do list, exit and switching user. */
public class MainActivityTest extends AppTestBase {

	/** The home shows its four pages and the user's modules from the login's MENU_LIST; a tile opens its module. */
	@Test
	public void homeShowsPagesAndModules() {
		MainActivity main = login();
		waitForText(main, "待办事项");
		GridView grid = showApps(main);
		// These are the full-menu user's modules in MENU_LIST order; the positions used below
		// follow it (12 is 日程, 5 is 收文, 2 is 会议).
		assertEquals("邮件,公告,会议,汇报,审批,收文,发文,阅文,外来文,任务,工作计划,文档中心,日程,投票,调查,考勤,电话会议",
				names(grid.getAdapter()));
		// Position 12 is 日程, so CalendarActivity is expected.
		grid.performItemClick(null, 12, 0);
		assertEquals(CalendarActivity.class.getName(), nextStarted(main, CalendarActivity.class).getComponent().getClassName());
		grid.performItemClick(null, 0, 0);
		nextStarted(main, MailListActivity.class);
		tab(main, R.id.main_tab_contact_rb);
		waitForText(main, "同步通讯录");
		// The first row of the contact page's tiles; tiles react to ACTION_UP, so a touch event is
		// sent instead of a click.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) page(main, R.id.menu_main_ll)).getChildAt(0);
		tiles.getChildAt(0).findViewById(R.id.btn_mes)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		nextStarted(main, ConDeptActivity.class);
		tab(main, R.id.main_tab_mine_rb);
		waitForText(main, "张伟");
		waitForText(main, "示范科技有限公司");
		page(main, R.id.mine_download_tv).performClick();
		// startNext also launches the screen, so the next tap on the mine page starts from a fresh
		// started-activity queue.
		startNext(main, AttachManageActivity.class);
		page(main, R.id.mine_setting_tv).performClick();
		waitForText(startNext(main, SettingActivity.class), "消息推送");
	}

	/** Quick-create: 新建 shows the cells the user's rights allow; each opens its form for a new item; a report saved from it reaches the server. */
	@SuppressWarnings("unchecked")
	@Test
	public void quickCreatePanel() {
		((Map<String, Object>) Store.seed("menus").get("full")).put("RIGHTS", "1300,1900,1600,1700,1800,2700,2200,2000");
		// With this RIGHTS list in place of the seeded one, the panel shows the seven cells
		// asserted below.
		MainActivity main = login();
		View panel = page(main, R.id.office_opt_ll);
		// The quick-create panel stays hidden until 新建 is tapped.
		assertEquals(View.GONE, panel.getVisibility());
		page(main, R.id.office_add_btn).performClick();
		// Runs of whitespace collapse to commas, so the line checks both the labels and their
		// order.
		assertEquals("创建日程,创建任务,申请会议,写计划,写汇报,发送短信,我要签到", textOf(panel).trim().replaceAll("\\s+", ","));
		Class<?>[] forms = { CalendarEditActivity.class, MissionAddActivity.class, MeetingApplyActivity.class,
				WorkplanAddActivity.class, ReportAddActivity.class, MesSendActivity.class, ShakeToSignListActivity.class };
		Activity[] opened = new Activity[forms.length];
		for (int i = 0; i < forms.length; i++) {
			// Cells sit three to a row, so cell i is row i / 3, column i % 3; e.g. 写汇报 at i = 4 is
			// row 1, column 1.
			ViewGroup row = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.menu_main_ll)).getChildAt(i / 3);
			row.getChildAt(i % 3).findViewById(R.id.btn_mes).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// Tapping a cell hides the panel, which is why it is reopened at the end of each pass.
			assertEquals(View.GONE, panel.getVisibility());
			// The forms array holds Class<?> values, so an unchecked cast is needed to give start
			// its Class<T>.
			opened[i] = start((Class<Activity>) forms[i], nextStarted(main, forms[i]));
			assertFalse(forms[i].getSimpleName(), opened[i].isFinishing());
			page(main, R.id.office_add_btn).performClick();
		}
		// Index 4 matches ReportAddActivity's place in the forms array.
		ReportAddActivity add = (ReportAddActivity) opened[4];
		type(add, R.id.report_title, "周一工作汇报");
		type(add, R.id.report_content, "完成报表。");
		// pickPerson fills the person field with user 1003 through the picker's RESULT_OK path.
		pickPerson(add, R.id.py_user, "1003", "王芳");
		click(add, R.id.report_add_save);
		waitForToast("发送汇报成功!");
		// The first report the server stored has the typed title and the picked user's id in
		// PY_IDS.
		assertEquals("周一工作汇报|1003", ReportPart.reports().get(0).get("REPORT_TITLE") + "|" + ReportPart.reports().get(0).get("PY_IDS"));
	}

	/** Choosing the shown modules in AppAdjustActivity; the grid follows after RESULT_OK. */
	@Test
	public void adjustShownModules() {
		MainActivity main = login();
		GridView grid = showApps(main);
		page(main, R.id.app_adjust_btn).performClick();
		Intent request = nextStarted(main, AppAdjustActivity.class);
		AppAdjustActivity adjust = start(AppAdjustActivity.class, new Intent(request));
		LinearLayout rows = (LinearLayout) adjust.findViewById(R.id.app_adjust_linerLayout);
		// There is one row per module, 17 for the full-menu user.
		assertEquals(17, rows.getChildCount());
		((CheckBox) rows.getChildAt(0).findViewById(R.id.app_adjust_cb)).performClick();	// 邮件 off
		((CheckBox) rows.getChildAt(1).findViewById(R.id.app_adjust_cb)).performClick();	// 公告 off
		((CheckBox) rows.getChildAt(1).findViewById(R.id.app_adjust_cb)).performClick();	// 公告 on: goes last
		// Going back ends the adjustment with RESULT_OK, which is then handed to the home by hand.
		adjust.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		// 17 modules minus 邮件 leave 16, with 公告 moved to the end because it was ticked again last.
		assertEquals("会议,汇报,审批,收文,发文,阅文,外来文,任务,工作计划,文档中心,日程,投票,调查,考勤,电话会议,公告",
				names(grid.getAdapter()));
	}

	/** Badges show the server's unread counts and follow refreshUnread. */
	@Test
	public void badgesFollowUnreadCounts() {
		// Three to-dos for user 1001: two of type 1501 and one of type 1300.
		Store.addTodo("1001", "1501", "501", "关于年度预算的请示", "王芳", "t1");
		Store.addTodo("1001", "1501", "502", "关于办公用品采购的请示", "李娜", "t2");
		Store.addTodo("1001", "1300", "503", "季度例会", "王芳", null);
		// The expected count comes from the Store, so any to-dos in the seed are counted as well.
		final int docs = todos("1501");
		final MainActivity main = login();
		final GridView grid = showApps(main);
		waitFor("unread counts", new Cond() {
			public boolean ok() {
				// Badges fill only after the counts load in the background; positions 5 and 2 are
				// the 收文 and 会议 tiles.
				return badge(grid, 5).equals(String.valueOf(docs)) && badge(grid, 2).equals(String.valueOf(todos("1300")));
			}
		});
		// refreshUnread adds the delta to the shown count, e.g. 2 becomes "1".
		main.refreshUnread("1501", -1);
		assertEquals(String.valueOf(docs - 1), badge(grid, 5));
		// Taking away more than the count leaves the badge hidden, which badge reports as "".
		main.refreshUnread("1300", -9);
		assertEquals("", badge(grid, 2));
	}

	/** The to-do list shows the server's items for the user, opens one with the home's extras, and drops it when read. */
	@Test
	public void todoListOpensItem() {
		Store.addTodo("1001", "1300", "503", "季度例会", "王芳", null);
		// A to-do that belongs to user 1003 must not appear for the logged-in 1001.
		Store.addTodo("1003", "1300", "504", "别人的会议", "张伟", null);
		MainActivity main = login();
		waitForText(main, "季度例会");
		assertFalse(screenText(main).contains("别人的会议"));
		ListView list = (ListView) page(main, android.R.id.list);
		// Position 1 is the first row because the pull-to-refresh header takes position 0, which
		// is why postion is 0.
		list.performItemClick(null, 1, 0);
		Intent open = nextStarted(main, MeetingViewActivity.class);
		assertEquals("503", open.getStringExtra("meetingId"));
		assertTrue(open.getBooleanExtra("bIfFromHome", false));
		assertEquals(0, open.getIntExtra("postion", -1));
		// The screen an item opens sends this broadcast, which removes row postion from the list
		// without asking the server.
		app().sendBroadcast(new Intent("com.bribetor.REFRESH_OFFICE_LIST").putExtra("postion", 0));
		idle();
		assertFalse(screenText(main).contains("季度例会"));
		// back from the item's screen: the list is read again from the server
		main.onNewIntent(new Intent(app(), MainActivity.class));
		waitForText(main, "季度例会");
	}

	/** Back asks to exit and ends the session on the server. */
	@Test
	public void exitEndsSession() {
		MainActivity main = login();
		final String sid = Cache.SID;
		tab(main, R.id.main_tab_mine_rb);
		((Activity) page(main, R.id.mine_name_tv).getContext()).onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(textOf(dialog.getWindow().getDecorView()).contains("您确定要退出吗?"));
		dialog.findViewById(R.id.alert_dialog_left_btn).performClick();
		Intent logoff;
		// Skips other started services until the NmaService intent comes up.
		while (!(logoff = shadowOf(app()).getNextStartedService()).getComponent().getClassName().equals(NmaService.class.getName())) {
		}
		assertEquals(-1, logoff.getIntExtra("code", 0));
		// The service is run by hand, with flags 0 and start id 1, because Robolectric does not
		// start it.
		Robolectric.buildService(NmaService.class, logoff).create().startCommand(0, 1);
		waitFor("logoff", new Cond() {
			public boolean ok() {
				// The logoff is complete once the server no longer knows the old session id.
				return Store.userBySid(sid) == null;
			}
		});
	}

	/** Switching user goes back to login (ifSwitch) and the home follows the new user. */
	@Test
	public void switchUser() {
		MainActivity main = login();
		tab(main, R.id.main_tab_mine_rb);
		page(main, R.id.mine_switch_user_tv).performClick();
		SwitchUserActivity confirm = startNext(main, SwitchUserActivity.class);
		// The positive button of the switch dialog confirms and starts the login with ifSwitch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent relogin = nextStarted(confirm, LoginActivity.class);
		assertTrue(relogin.getBooleanExtra("ifSwitch", false));
		LoginActivity login = start(LoginActivity.class, relogin);
		// The relogin form is prefilled with the account being left.
		assertEquals(USER, ((TextView) login.findViewById(R.id.login_account_et)).getText().toString());
		type(login, R.id.login_account_et, "wangfang");
		type(login, R.id.login_password_et, "Wang#2024");
		click(login, R.id.login_login_btn);
		// The new home intent goes to the existing home, as its launch mode would route it.
		main.onNewIntent(nextStarted(login, MainActivity.class));
		tab(main, R.id.main_tab_mine_rb);
		waitForText(main, "王芳");
		assertFalse(screenText(main).contains("张伟"));
	}

	/** Rules of the to-do list: started alone it pages by PAGE_SIZE, a module without a view screen is refused, back closes it. */
	@Test
	public void officeAloneAndPaging() {
		// The loop works on a copy because removeTodo changes the store's list during the loop.
		for (Map<String, String> item : new ArrayList<Map<String, String>>(Store.todos("1001"))) {
			Store.removeTodo("1001", item.get("TYPE"), item.get("ID"));
		}
		// Eleven meetings and one attendance item make 12 to-dos, more than the single page of 10
		// rows loaded first.
		for (int i = 0; i < 11; i++) {
			Store.addTodo("1001", "1300", "60" + i, "会议" + i, "王芳", null);
		}
		Store.addTodo("1001", "2200", "700", "考勤提醒", "王芳", null);
		login();
		final OfficeActivity office = start(OfficeActivity.class, null);
		final ListView list = (ListView) office.findViewById(android.R.id.list);
		waitForText(office, "考勤提醒");
		// Header and footer rows are left out, so only to-do rows are counted.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// While more pages remain the list pulls both ways; after the last page it only refreshes
		// from the start.
		assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) office.findViewById(R.id.office_lv)).getMode());
		// Asks for page 2 directly; the rows it returns are added to the first page's rows.
		office.loadData(2);
		waitFor("page 2", new Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == Store
						.todos("1001").size();
			}
		});
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) office.findViewById(R.id.office_lv)).getMode());
		// Position 1 is the first to-do row; its module has no screen to open, so a toast refuses
		// it.
		list.performItemClick(null, 1, 0);
		waitForToast("该模块暂不可用!");
		office.onBackPressed();
		assertTrue(office.isFinishing());
	}

	/**
	 * Switches to the app tab and returns that page's module grid.
	 */
	private GridView showApps(MainActivity main) {
		tab(main, R.id.main_tab_app_rb);
		return (GridView) page(main, R.id.app_gv);
	}

	private static String names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Module) adapter.getItem(i)).name);
		}
		return join(names);
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(s);
		}
		return sb.toString();
	}

	/** The badge a grid tile shows ("" when hidden). */
	private static String badge(GridView grid, int position) {
		// getView builds a fresh tile from the adapter, so it shows the current counts even when
		// the grid has not laid it out.
		TextView count = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.app_item_count_tv);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	/**
	 * Counts user 1001's to-dos of one type in the Store.
	 */
	private static int todos(String type) {
		int n = 0;
		for (Map<String, String> item : Store.todos("1001")) {
			if (type.equals(item.get("TYPE"))) {
				n++;
			}
		}
		return n;
	}
}
