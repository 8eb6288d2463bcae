/*
 * Drives the meeting screens against the stub server: the week list with its day tabs, search, the
 * meeting view (attend, decline, delete, edit) and the apply form. Tests chain screens through the
 * base class helpers. They check the screens as well as MeetingPart's records and the to-do store.
 * MeetingViewActivity.B_IF_DELETE is static and outlives a test, so it is reset before each one.
 * fill sets the form's date and time fields directly instead of through their pickers. The Cond
 * factories at the end supply the waits shared by several tests.
 */
package com.bribetor.androidnma.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mail.MailMeetingTestBase;
import com.bribetor.androidnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.stub.server.MeetingPart;
import com.bribetor.util.Cache;

import androidx.test.platform.app.InstrumentationRegistry;

public class MeetingTest extends MailMeetingTestBase {

	/**
	 * The day tabs run Monday to Sunday, indexed 0 to 6 by the Monday-based day that browseWeek
	 * computes.
	 */
	private static final int[] DAYS = { R.id.meeting_list_monday_layout, R.id.meeting_list_tuesday_layout,
			R.id.meeting_list_wednesday_layout, R.id.meeting_list_thursday_layout, R.id.meeting_list_friday_layout,
			R.id.meeting_list_saturday_layout, R.id.meeting_list_sunday_layout };

	@Before
	public void forgetDelete() {
		// The flag is static and survives from one test to the next; failedDeleteIsReported relies
		// on it starting false.
		MeetingViewActivity.B_IF_DELETE = false;
	}

	// ---- jobs ----

	/** The grid's 1300 entry shows today's meetings of this week; other days, weeks and the all-meetings tab. */
	@Test
	public void browseWeek() {
		login();
		final MeetingListActivity list = start(MeetingListActivity.class, null);
		waitForRow(list, "项目启动会");
		assertTrue(row(list, "季度总结会") >= 0);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 mod 7 maps Monday (2) to 0
		// and Sunday (1) to 6. Wednesday (4), for example, gives 9 % 7 = 2.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertTrue(screenText(list).contains(new SimpleDateFormat("MM-dd").format(new Date())));
		// The next day's tab, wrapping from Sunday to Monday, shows no meetings; choosing today's
		// tab brings them back.
		click(list, DAYS[(today + 1) % 7]);
		waitFor("other day", noRows(list));
		click(list, DAYS[today]);
		waitForRow(list, "项目启动会");
		click(list, R.id.meeting_list_next_week);
		waitFor("next week", noRows(list));
		// The all-meetings tab lists a meeting that the current week does not show.
		click(list, R.id.common_top_two_panel_right_btn);
		waitForRow(list, "技术评审会");
		click(list, R.id.meeting_list_this_week);
		waitForRow(list, "季度总结会");
	}

	/** An empty query is refused; the search lists matches, which open the meeting. */
	@Test
	public void searchMeetings() {
		login();
		MeetingListActivity list = start(MeetingListActivity.class, null);
		waitForRow(list, "项目启动会");
		click(list, R.id.common_search_tv);
		// An empty query is refused before any search screen starts.
		waitForToast("请输入查询条件!");
		type(list, R.id.common_search_et, "总结");
		click(list, R.id.common_search_tv);
		// Search opens its own screen, carrying the query and a true typeSearch flag.
		Intent open = nextStarted(list, MeetingSearchActivity.class);
		assertEquals("总结|true", open.getStringExtra("SEARCH") + "|" + open.getBooleanExtra("typeSearch", false));
		MeetingSearchActivity search = start(MeetingSearchActivity.class, open);
		waitForRow(search, "季度总结会");
		assertEquals(-1, row(search, "项目启动会"));
		clickRow(search, "季度总结会");
		MeetingViewActivity view = startNext(search, MeetingViewActivity.class);
		waitForText(view, "第二会议室");
	}

	/** A participant attends from the list; another declines from her to-do list, a reason required. */
	@Test
	public void attendAndDecline() {
		login();
		MeetingListActivity list = start(MeetingListActivity.class, null);
		clickRow(list, "项目启动会");
		MeetingViewActivity view = startNext(list, MeetingViewActivity.class);
		waitForText(view, "第一会议室");
		// The view lists the host, recorder, invited and already attending people as separate
		// fields.
		assertEquals("王芳|刘洋|张伟,李娜,刘洋|刘洋", text(view, R.id.meeting_view_host) + "|" + text(view, R.id.meeting_view_record)
				+ "|" + text(view, R.id.meeting_view_joiner) + "|" + text(view, R.id.meeting_view_joined));
		// The participant holds an open to-do for the meeting until she answers.
		assertTrue(hasTodo("1001", "1300", "1301"));
		click(view, R.id.meeting_view_joined_tv);
		// Attending is recorded as IS_CONFIRM 1 and adds the user to the attending names.
		waitFor("attended", answered("1001", "1"));
		assertEquals("刘洋,张伟", text(view, R.id.meeting_view_joined));
		assertFalse(hasTodo("1001", "1300", "1301"));

		// Logging in as another user lands on the initial-password screen; the test takes that
		// start from the queue and leaves it.
		nextStarted(launchLogin("lina", "123456"), UpdateInitPwdActivity.class);
		// Opening from the home to-do list passes bIfFromHome and a position instead of the list's
		// day extras.
		view = start(MeetingViewActivity.class, new Intent().putExtra("meetingId", "1301").putExtra("bIfFromHome", true)
				.putExtra("postion", 0));
		waitForText(view, "第一会议室");
		// The first decline tap only asks for a reason; the second tap, after typing, submits it.
		click(view, R.id.meeting_view_unjoin_tv);
		waitForText(view, "请输入不参加的理由");
		type(view, R.id.meeting_view_unjoin_et, "出差");
		click(view, R.id.meeting_view_unjoin_tv);
		// Declining is recorded as IS_CONFIRM 2, with the reason kept as the message and shown
		// beside the name.
		waitFor("declined", answered("1002", "2"));
		assertEquals("出差", MeetingPart.answer("1301", "1002").get("MESSAGE"));
		assertEquals("李娜(出差)", text(view, R.id.meeting_view_unjoin));
	}

	/** The applicant deletes the meeting; the list drops it. */
	@Test
	public void deleteMeeting() {
		login();
		final MeetingListActivity list = start(MeetingListActivity.class, null);
		clickRow(list, "季度总结会");
		MeetingViewActivity view = startNext(list, MeetingViewActivity.class);
		// The delete button shows only once the meeting has loaded for its applicant.
		waitFor("delete button", shown(view, R.id.common_top_panel_right_btn));
		click(view, R.id.common_top_panel_right_btn);
		dialog(R.id.alert_dialog_left_btn);
		waitForToast("删除会议成功！");
		assertTrue(view.isFinishing());
		assertNull(MeetingPart.meeting("1302"));
		assertFalse(hasTodo("1002", "1300", "1302"));
		// The view's result is not handed back, so resuming the list is what makes it reload
		// without the meeting.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		waitFor("row gone", new Cond() {
			public boolean ok() {
				return row(list, "季度总结会") < 0 && row(list, "项目启动会") >= 0;
			}
		});
	}

	/** Apply for a meeting from the list (blank theme and no participants refused); the list goes to its day. */
	@Test
	public void applyForMeeting() {
		login();
		MeetingListActivity list = start(MeetingListActivity.class, null);
		waitForRow(list, "项目启动会");
		click(list, R.id.meeting_list_apply);
		// Each check stops the submit at the first missing field, so the form is filled step by
		// step.
		Intent request = nextStarted(list, MeetingApplyActivity.class);
		final MeetingApplyActivity apply = start(MeetingApplyActivity.class, request);
		click(apply, R.id.meeting_submit);
		waitForText(apply, "会议主题不能为空!");
		// Room index 2 of the spinner is the room recorded under the code asserted below.
		fill(apply, "需求讨论会", 2, tomorrow(), "10:00", "11:00");
		click(apply, R.id.meeting_submit);
		waitForText(apply, "会议参加人不能为空！");
		// Participants, host and recorder each come from their own picker button; waiting on the
		// recorder name ensures all three picks have landed.
		pickFrom(apply, R.id.meeting_jion_btn, "1002:李娜", "1005:陈静");
		pickFrom(apply, R.id.meeting_host_btn, "1001:张伟");
		pickFrom(apply, R.id.meeting_record_btn, "1005:陈静");
		waitFor("recorder", new Cond() {
			public boolean ok() {
				return text(apply, R.id.meeting_record).equals("陈静");
			}
		});
		assertEquals("李娜,陈静|张伟", text(apply, R.id.meeting_jion_names) + "|" + text(apply, R.id.meeting_host));
		click(apply, R.id.meeting_submit);
		waitForToast("申请会议成功!");
		Map<String, String> m = MeetingPart.meetings().get(MeetingPart.meetings().size() - 1);
		// The record stores the names together with the user ids, with the applicant as APPLY_ID.
		// The reminder values differ from those in applyRules, where the message reminder is
		// unticked.
		assertEquals("需求讨论会|1353|" + tomorrow() + "|10:00|11:00|1002,1005|张伟|1001|陈静|1005|1001|11|10",
				m.get("MEET_TITLE") + "|" + m.get("M_ROOM_CODE") + "|" + m.get("MEET_DATE") + "|" + m.get("MEET_START_TIME")
						+ "|" + m.get("MEET_END_TIME") + "|" + m.get("MEET_USERIDS") + "|" + m.get("MEET_PERSON") + "|"
						+ m.get("HOSTER_ID") + "|" + m.get("MEET_RECORDER") + "|" + m.get("RECORDER_ID") + "|"
						+ m.get("APPLY_ID") + "|" + m.get("REMIND_STATE") + "|" + m.get("REMIND_TIME"));
		// Every participant gets a to-do for the new meeting.
		assertTrue(hasTodo("1002", "1300", m.get("MEETING_ID")) && hasTodo("1005", "1300", m.get("MEETING_ID")));
		// Handing the result back makes the list switch to the new meeting's day, where its row
		// appears.
		returnResult(list, request, apply);
		waitForRow(list, "需求讨论会");
	}

	/** The applicant edits a meeting from its view (moved to tomorrow); host and recorder are kept. */
	@Test
	public void editMeeting() {
		login();
		MeetingListActivity list = start(MeetingListActivity.class, null);
		clickRow(list, "季度总结会");
		Intent viewIntent = nextStarted(list, MeetingViewActivity.class);
		MeetingViewActivity view = start(MeetingViewActivity.class, viewIntent);
		// The edit button appears only after the meeting has loaded for its applicant.
		waitFor("edit button", shown(view, R.id.meeting_view_edit_btn));
		click(view, R.id.meeting_view_edit_btn);
		Intent editIntent = nextStarted(view, MeetingApplyActivity.class);
		final MeetingApplyActivity edit = start(MeetingApplyActivity.class, editIntent);
		// The existing attachment's name shows that the form was filled from the stored meeting.
		waitForText(edit, "议程.txt");
		assertEquals("李娜,陈静|第二会议室", text(edit, R.id.meeting_jion_names) + "|" + text(edit, R.id.meeting_choose_text));
		type(edit, R.id.meeting_title, "季度总结会（延期）");
		type(edit, R.id.meeting_date_start_text, tomorrow());
		click(edit, R.id.meeting_submit);
		waitForToast("申请会议成功!");
		Map<String, String> m = MeetingPart.meeting("1302");
		// Same record id 1302: the title and date change while host, recorder, participants and
		// OBJECT_ID stay as they were.
		assertEquals("季度总结会（延期）|" + tomorrow() + "|16:00|1001|1002|1002,1005|1309", m.get("MEET_TITLE") + "|"
				+ m.get("MEET_DATE") + "|" + m.get("MEET_START_TIME") + "|" + m.get("HOSTER_ID") + "|" + m.get("RECORDER_ID")
				+ "|" + m.get("MEET_USERIDS") + "|" + m.get("OBJECT_ID"));
		// The edit's result closes the view; the view's result then makes the list reload.
		returnResult(view, editIntent, edit);
		assertTrue(view.isFinishing());
		returnResult(list, viewIntent, view);
		waitForRow(list, "季度总结会（延期）");
	}

	// ---- rules and error paths ----

	/** A delete the server refuses is reported as such and the meeting stays open. */
	@Test
	public void failedDeleteIsReported() {
		login();
		// Without the home flag the view needs the list's week, date and today extras;
		// refusedOpenings shows an opening without them being rejected.
		MeetingViewActivity view = start(MeetingViewActivity.class, new Intent().putExtra("meetingId", "1302")
				.putExtra("isWeek", 0).putExtra("isDate", "").putExtra("isTaday", 0));
		waitFor("delete button", shown(view, R.id.common_top_panel_right_btn));
		// The record is removed only after the view has loaded, so the screen still offers delete
		// but the server refuses it.
		MeetingPart.meetings().remove(MeetingPart.meeting("1302"));
		click(view, R.id.common_top_panel_right_btn);
		dialog(R.id.alert_dialog_left_btn);
		waitForToast("该会议不存在或已被删除!");
		// A refused delete leaves the view open and does not set the static delete flag.
		assertFalse(view.isFinishing());
		assertFalse(MeetingViewActivity.B_IF_DELETE);
	}

	/** The form's date and time rules, and a room already taken at that time. */
	@Test
	public void applyRules() {
		login();
		// An empty intent opens the form for a new meeting.
		MeetingApplyActivity apply = start(MeetingApplyActivity.class, new Intent());
		pickFrom(apply, R.id.meeting_jion_btn, "1002:李娜");
		pickFrom(apply, R.id.meeting_host_btn, "1001:张伟");
		waitForText(apply, "张伟");
		// A past start date is refused.
		fill(apply, "评审", 2, "2020-01-01", "10:00", "11:00");
		click(apply, R.id.meeting_submit);
		waitForText(apply, "会议开始日期不能早于今天!");
		// An end time before the start time is refused.
		fill(apply, "评审", 2, tomorrow(), "11:00", "10:00");
		click(apply, R.id.meeting_submit);
		waitForText(apply, "结束时间不能早于开始时间！");
		// Meeting 1303's day, from 15:00 to 16:00 in room index 2, clashes with that booking, so
		// nothing is added.
		String day = MeetingPart.meeting("1303").get("MEET_DATE");
		fill(apply, "评审", 2, day, "15:00", "16:00");
		int before = MeetingPart.meetings().size();
		click(apply, R.id.meeting_submit);
		waitForToast("该会议室在此时间段已被占用!");
		assertEquals(before, MeetingPart.meetings().size());
		// the user turns the message reminder off and takes a free time: only the SMS reminder is asked
		click(apply, R.id.meeting_send_message);
		fill(apply, "评审", 2, tomorrow(), "10:00", "11:00");
		click(apply, R.id.meeting_submit);
		waitForToast("申请会议成功!");
		// With the message reminder unticked the stored state is 10, compared with 11 in
		// applyForMeeting.
		assertEquals("10", MeetingPart.meetings().get(MeetingPart.meetings().size() - 1).get("REMIND_STATE"));
	}

	/** Without the meeting right the form refuses; the view needs the list's day from the list. */
	@Test
	public void refusedOpenings() {
		login();
		// The rights are replaced with a list that lacks the one the apply form checks, so it
		// refuses and closes.
		Cache.RIGHTS = "1000,1100";
		MeetingApplyActivity apply = start(MeetingApplyActivity.class, new Intent());
		waitForToast("您没有申请会议的权限!");
		assertTrue(apply.isFinishing());
		// Only the meeting id is given, without the home flag or the list's day extras, so the
		// view rejects it and cancels.
		MeetingViewActivity view = start(MeetingViewActivity.class, new Intent().putExtra("meetingId", "1301"));
		waitForToast("参数传递错误!");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
	}

	// ---- helpers ----

	/** Types the theme, picks the room, and sets date and times as the pickers would. */
	private void fill(final MeetingApplyActivity apply, String theme, int room, String date, String start, String end) {
		// The room list loads asynchronously; a selection made before the adapter exists would be
		// lost.
		waitFor("rooms", new Cond() {
			public boolean ok() {
				return ((Spinner) apply.findViewById(R.id.meeting_choose_room)).getAdapter() != null;
			}
		});
		type(apply, R.id.meeting_title, theme);
		((Spinner) apply.findViewById(R.id.meeting_choose_room)).setSelection(room);
		type(apply, R.id.meeting_date_start_text, date);
		((TextView) apply.findViewById(R.id.meeting_start_time)).setText(start);
		((TextView) apply.findViewById(R.id.meeting_end_time)).setText(end);
		// Idling lets the spinner's selection and the field changes take effect before the caller
		// submits.
		idle();
	}

	private static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Same yyyy-MM-dd form as the stored MEET_DATE and the form's date field.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Cond noRows(final Activity a) {
		return new Cond() {
			public boolean ok() {
				// The empty-view must show and no row may contain the character common to every
				// meeting title used here.
				return visible(a, R.id.listview_nodata) && row(a, "会") < 0;
			}
		};
	}

	private Cond shown(final Activity a, final int id) {
		return new Cond() {
			public boolean ok() {
				return visible(a, id);
			}
		};
	}

	private Cond answered(final String userId, final String answer) {
		return new Cond() {
			public boolean ok() {
				// Polls the given user's stored answer to meeting 1301 until its IS_CONFIRM equals
				// the expected code.
				return answer.equals(MeetingPart.answer("1301", userId).get("IS_CONFIRM"));
			}
		};
	}
}
