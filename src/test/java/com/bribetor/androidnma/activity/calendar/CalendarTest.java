package com.bribetor.androidnma.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.components.calendar.CalendarLayout;
import com.bribetor.components.calendar.CalendarView;
import com.bribetor.stub.server.CalendarPart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;

public class CalendarTest extends AppTestBase {

	private final SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Before
	public void clearCalendarState() {
		Cache.calendarList.clear();
		CalendarHelper.clear();
		CalendarHelper.DATA_CHANGED = false;
	}

	// ---- jobs ----

	/** The month grid marks the days with schedules; tapping a day lists that day's schedules. */
	@Test
	public void monthViewMarksDaysAndListsTheTappedDay() {
		login("wangfang", "Wang#2024");
		Calendar c = Calendar.getInstance();
		int other = c.get(Calendar.DAY_OF_MONTH) == 12 ? 13 : 12;
		addSchedule("1003", "需求评审", dayOfMonth(other) + " 10:00:00", dayOfMonth(other) + " 11:00:00", "0");
		CalendarActivity a = openCalendar(2);
		tapDay(a, other);
		waitForText(a, "需求评审");
		String key = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
		assertTrue(CalendarHelper.schedules.get(key).contains(other));
		assertTrue(CalendarHelper.schedules.get(key).contains(5));
		assertEquals(String.valueOf(c.get(Calendar.MONTH) + 1), text(a, R.id.tv_month));
	}

	/** 同步 from the menu fetches the server's schedules into today's list. */
	@Test
	public void syncFetchesNewSchedules() {
		login();
		CalendarActivity a = openCalendar();
		waitForText(a, "部门晨会");
		addSchedule("1001", "临时碰头会", day(0) + " 16:00:00", day(0) + " 16:30:00", "0");
		click(a, R.id.common_top_panel_right_btn);
		menu(a, R.id.btn_sync).performClick();
		waitForText(a, "临时碰头会");
	}

	/** A row of the day's list opens the schedule; delete removes it on the server and the list resyncs. */
	@Test
	public void viewAndDeleteSchedule() {
		login();
		final CalendarActivity a = openCalendar();
		waitForText(a, "部门晨会");
		((ListView) a.findViewById(R.id.calendar_list_view)).performItemClick(null, 0, 0);
		Intent open = nextStarted(a, CalendarViewActivity.class);
		CalendarViewActivity v = start(CalendarViewActivity.class, open);
		waitForText(v, "提前5分钟");
		assertTrue(screenText(v).contains("每天"));
		assertTrue(screenText(v).contains(Store.date("2024-01-01 08:30:00")));
		click(v, R.id.common_top_panel_right_btn);
		dialogButton(R.id.alert_dialog_left_btn);
		waitFor("view closed", finished(v));
		assertNull(find("2701"));
		returnResult(a, open, v);
		waitFor("list resynced", new Cond() {
			public boolean ok() {
				return Cache.calendarList.size() == 1 && !screenText(a).contains("部门晨会");
			}
		});
	}

	/** After a schedule of the day list is deleted, the arrows still move to the next day. */
	@Test
	public void dayListMovesOnAfterDelete() {
		login();
		waitForText(openCalendar(), "部门晨会");
		CalendarListActivity l = start(CalendarListActivity.class, new Intent().putExtra("date", day(0)));
		((ListView) l.findViewById(R.id.calendar_list_view)).performItemClick(null, 0, 0);
		Intent open = nextStarted(l, CalendarViewActivity.class);
		CalendarViewActivity v = start(CalendarViewActivity.class, open);
		waitForText(v, "部门晨会");
		click(v, R.id.common_top_panel_right_btn);
		dialogButton(R.id.alert_dialog_left_btn);
		waitFor("view closed", finished(v));
		returnResult(l, open, v);
		click(l, R.id.iv_next_month);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(next.getTime()), text(l, R.id.tv_month));
	}

	/** A new schedule for the picked day, saved and shown after the calendar resyncs. */
	@Test
	public void createScheduleOnPickedDay() throws Exception {
		login("wangfang", "Wang#2024");
		CalendarActivity a = openCalendar(1);
		pickDate(a, 2030, 5, 18);
		click(a, R.id.common_top_panel_right_btn);
		Intent open = nextStarted(a, CalendarEditActivity.class);
		CalendarEditActivity e = start(CalendarEditActivity.class, open);
		String startTime = text(e, R.id.btn_start_date);
		assertTrue(startTime.startsWith("2030-06-18 "));
		assertEquals(View.GONE, e.findViewById(R.id.category_rl).getVisibility());
		type(e, R.id.et_title, "项目评审会");
		type(e, R.id.btn_end_date, plusHour(startTime));
		click(e, R.id.btn_save);
		waitForToast("日程保存成功");
		Map<String, String> saved = CalendarPart.schedules().get(CalendarPart.schedules().size() - 1);
		assertEquals("项目评审会", saved.get("CONTENT"));
		assertEquals("1003", saved.get("USER_ID"));
		assertEquals(startTime, saved.get("STARTTIME"));
		returnResult(a, open, e);
		waitFor("resync", synced(2));
		pickDate(a, 2030, 5, 18);
		waitForText(a, "项目评审会");
	}

	/** 编辑 on the view screen changes the schedule; the view shows the new values. */
	@Test
	public void editSchedule() {
		login();
		Intent open = new Intent().putExtra("calendarId", "2702").putExtra("pos", 1);
		CalendarViewActivity v = start(CalendarViewActivity.class, open);
		waitForText(v, "季度工作总结");
		assertTrue(screenText(v).contains("重要"));
		click(v, R.id.btn_edit);
		Intent edit = nextStarted(v, CalendarEditActivity.class);
		CalendarEditActivity e = start(CalendarEditActivity.class, edit);
		assertEquals("季度工作总结", text(e, R.id.et_title));
		type(e, R.id.et_title, "季度工作总结（延期）");
		type(e, R.id.btn_end_date, "2025-03-28 17:30:00");
		click(e, R.id.btn_save);
		waitForToast("日程保存成功");
		assertEquals("季度工作总结（延期）", find("2702").get("CONTENT"));
		assertEquals("2025-03-28 17:30:00", find("2702").get("ENDTIME"));
		returnResult(v, edit, e);
		waitForText(v, "季度工作总结（延期）");
	}

	/** 代理 → tick a delegating user → the entry is saved for her and waits on her to-do list. */
	@Test
	public void createScheduleForDelegatingUser() {
		login();
		CalendarActivity a = openCalendar();
		waitForText(a, "部门晨会");
		click(a, R.id.common_top_panel_right_btn);
		View agent = menu(a, R.id.btn_agent);
		assertEquals(View.VISIBLE, agent.getVisibility());
		agent.performClick();
		CalendarAgentActivity g = startNext(a, CalendarAgentActivity.class);
		waitForText(g, "王芳");
		click(g, R.id.common_top_panel_right_btn);
		waitForToast("请选择要委托日程的用户!");
		ViewGroup row = row((ListView) g.findViewById(R.id.calendar_list_view), "李娜");
		((CheckBox) row.findViewById(R.id.cb_state)).performClick();
		click(g, R.id.common_top_panel_right_btn);
		CalendarEditActivity e = startNext(g, CalendarEditActivity.class);
		type(e, R.id.et_title, "代录：培训报名");
		type(e, R.id.btn_end_date, plusHour(text(e, R.id.btn_start_date)));
		click(e, R.id.btn_save);
		waitForToast("日程保存成功");
		Map<String, String> saved = CalendarPart.schedules().get(CalendarPart.schedules().size() - 1);
		assertEquals("1002", saved.get("USER_ID"));
		assertEquals("1001", saved.get("CREATOR"));
		assertEquals(saved.get("CALENDAR_ID"), Store.todos("1002").get(0).get("ID"));
	}

	/** From the to-do list: the owner opens an entry an agent made for her; the to-do item is done. */
	@Test
	public void todoItemOpensScheduleAndIsDone() {
		login("wangfang", "Wang#2024");
		Map<String, String> s = addSchedule("1003", "代录：部门聚餐", "2030-01-10 18:00:00", "2030-01-10 20:00:00", "0");
		Store.addTodo("1003", "2700", s.get("CALENDAR_ID"), "代录：部门聚餐", "张伟", null);
		CalendarViewActivity v = start(CalendarViewActivity.class, new Intent()
				.putExtra("calendarId", s.get("CALENDAR_ID")).putExtra("bIfFromHome", true).putExtra("postion", 0));
		waitForText(v, "代录：部门聚餐");
		for (Map<String, String> item : Store.todos("1003")) {
			assertFalse(item.get("ID").equals(s.get("CALENDAR_ID")));
		}
	}

	// ---- rules and error paths ----

	/** Marks count weekly entries starting on the 1st; a monthly series shows only within its dates. */
	@Test
	public void repeatRulesKeepToTheirDates() {
		login("wangfang", "Wang#2024");
		Calendar c = Calendar.getInstance();
		addSchedule("1003", "每周例会", dayOfMonth(1) + " 09:00:00", day(70) + " 10:00:00", "2");
		addSchedule("1003", "今日待办", day(0) + " 09:00:00", day(0) + " 10:00:00", "0");
		c.add(Calendar.MONTH, 1);
		addSchedule("1003", "下月起月度盘点", mDay.format(c.getTime()) + " 15:00:00", "2035-01-01 16:00:00", "3");
		openCalendar(4).finish();
		CalendarActivity again = start(CalendarActivity.class, null);
		assertTrue(screenText(again).contains("今日待办"));
		assertFalse(screenText(again).contains("下月起月度盘点"));
		Calendar now = Calendar.getInstance();
		tapDay(again, now.get(Calendar.DAY_OF_MONTH));
		assertTrue(CalendarHelper.schedules.get(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1)).contains(1));
	}

	/** The end must lie after the start and the content is required; nothing reaches the server then. */
	@Test
	public void editChecksStopBadInput() {
		login();
		int before = CalendarPart.schedules().size();
		CalendarEditActivity e = start(CalendarEditActivity.class, new Intent().putExtra("date", day(1)));
		type(e, R.id.et_title, "无效日程");
		click(e, R.id.btn_save);
		waitForText(e, "结束时间不能早于或等于开始时间！");
		type(e, R.id.et_title, "");
		type(e, R.id.btn_end_date, plusHour(text(e, R.id.btn_start_date)));
		click(e, R.id.btn_save);
		waitForText(e, "日程内容不能为空！");
		assertEquals(before, CalendarPart.schedules().size());
	}

	/** The server refuses an entry for a user who did not delegate to the agent; the screen stays. */
	@Test
	public void agentEntryForNonDelegatingUserRefused() {
		login();
		CalendarEditActivity e = start(CalendarEditActivity.class,
				new Intent().putExtra("MANDATORY_ID", "1004,").putExtra("MANDATORY_NAME", "刘洋"));
		type(e, R.id.et_title, "越权日程");
		type(e, R.id.btn_end_date, plusHour(text(e, R.id.btn_start_date)));
		click(e, R.id.btn_save);
		waitForToast("无权为该用户代录日程!");
		assertFalse(e.isFinishing());
	}

	/** A picked year outside 2000-2035 is refused; the view screen without an id closes. */
	@Test
	public void badDateAndMissingIdRefused() {
		login();
		CalendarActivity a = openCalendar();
		pickDate(a, 1999, 0, 1);
		assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("错误日期"));
		CalendarViewActivity v = start(CalendarViewActivity.class, null);
		assertEquals("参数传递错误!", lastToast().trim());
		assertTrue(v.isFinishing());
	}

	/** The synced list kept by the calendar comes back when the app restarts from its saved settings. */
	@Test
	public void syncedListSurvivesRestart() {
		login();
		waitForText(openCalendar(), "部门晨会");
		start(CalendarActivity.class, null).finish();
		Cache.SID = null;
		Cache.calendarList.clear();
		waitForText(start(CalendarActivity.class, null), "部门晨会");
	}

	// ---- helpers ----

	/** The home grid's entry: CalendarActivity with BifFresh, which syncs on open. */
	private CalendarActivity openCalendar() {
		return start(CalendarActivity.class, new Intent().putExtra("BifFresh", true));
	}

	/** Opens the calendar and waits until its sync brought the user's count of schedules. */
	private CalendarActivity openCalendar(int count) {
		CalendarActivity a = openCalendar();
		waitFor("sync", synced(count));
		return a;
	}

	private Cond synced(final int count) {
		return new Cond() {
			public boolean ok() {
				return Cache.calendarList.size() == count;
			}
		};
	}

	private Map<String, String> addSchedule(String owner, String content, String start, String end, String repeat) {
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("CALENDAR_ID", Store.newId());
		s.put("CONTENT", content);
		s.put("STARTTIME", start);
		s.put("ENDTIME", end);
		s.put("IMPORT", "0");
		s.put("REMIND_STATUS", repeat);
		s.put("REMIND_TIME", "0");
		s.put("USER_ID", owner);
		s.put("CREATOR", owner);
		CalendarPart.schedules().add(s);
		return s;
	}

	private static Map<String, String> find(String id) {
		for (Map<String, String> s : CalendarPart.schedules()) {
			if (s.get("CALENDAR_ID").equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** Today plus days. */
	private String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return mDay.format(c.getTime());
	}

	/** The day (1-31) of this month. */
	private String dayOfMonth(int d) {
		return new SimpleDateFormat("yyyy-MM-").format(new java.util.Date()) + (d < 10 ? "0" : "") + d;
	}

	private String plusHour(String time) {
		try {
			return mTime.format(new java.util.Date(mTime.parse(time).getTime() + 3600 * 1000L));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a day cell of the shown month (7 columns from Sunday under a half-height week row). */
	private void tapDay(CalendarActivity a, int day) {
		CalendarLayout layout = (CalendarLayout) a.findViewById(R.id.calendar_view);
		CalendarView v = layout.getMainView();
		int cw = v.getWidth() / 7;
		int ch = (int) (cw * 0.85f);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(v.getYear(), v.getMonth() - 1, 1);
		int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		float x = (index % 7) * cw + cw / 2f;
		float y = ch / 2 + (index / 7) * ch + ch / 2f;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Opens the date picker from the year/month title and sets the date (month 0-11). */
	private void pickDate(CalendarActivity a, int year, int month, int day) {
		click(a, R.id.app_calendar_choose_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A view of the calendar's popup menu. */
	private View menu(CalendarActivity a, int id) {
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private ViewGroup row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textOf(list.getChildAt(i)).contains(text)) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private Cond finished(final Activity a) {
		return new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		};
	}

}
