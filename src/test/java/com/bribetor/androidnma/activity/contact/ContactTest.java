/*
 * Exercises the company directory under Robolectric: the sync that fills the local database,
 * browsing by department and by name, the person card, the picker that returns people to its
 * caller, export to the phone's address book, and group SMS. Most tests first call sync, which
 * logs in, finds the ContactService intent the home started, runs it by hand and waits until the
 * database reports the sync as done. Screens are then driven by binding list rows through their
 * adapters and clicking inside them, and results travel back to callers through receiveResult. The
 * directory database handle and the selection caches are static, so they are cleared before and
 * after each test, and PhoneContacts acts as the phone's address book for the export and SMS
 * tests.
 */
package com.bribetor.androidnma.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.ecp.ECPApplyInputPersonActivity;
import com.bribetor.androidnma.activity.message.MesSendActivity;
import com.bribetor.androidnma.activity.notice.NoticeAddActivity;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.stub.server.ContactPart;
import com.bribetor.stub.server.NoticePart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

public class ContactTest extends AppTestBase {

	/**
	 * Runs both before and after each test, so no test sees another's database handle or picked
	 * people.
	 */
	@Before
	@After
	public void forgetDirectory() {
		// the app keeps the directory database and the selection for the whole process (other screens read them)
		ContactDbHelper.mDatabase = null;
		Cache.conPersonSel.clear();
		Cache.conUnitSel.clear();
	}

	// ---- jobs ----

	/** The sync the home starts after login (org_id) fills the three tables. */
	@Test
	public void syncFillsDirectory() {
		sync();
		ContactDbHelper db = new ContactDbHelper(app());
		// The unit's org type, the root dept code and a person's dept path each come from a
		// different table, so together they show all three tables were filled.
		assertEquals(2, db.getOrgType(Cache.ORG_ID));
		assertEquals("003001", rows(db.queryRootDeptInfo("131"), "code"));
		assertEquals("技术部|开发组", rows(db.queryPersonByUserId("1003"), "dept_name"));
		assertEquals("lead", rows(db.queryPersonByUserId("1003"), "user_phone").split("\\|")[0]);
		ConNameActivity byName = start(ConNameActivity.class, null);
		// Five rows in the name list matches the five people of the unit.
		assertEquals(5, ((ListView) byName.findViewById(R.id.con_name_lv)).getAdapter().getCount());
	}

	/** By department (unit -> dept -> sub-dept, back) and by name (letters, search). */
	@Test
	public void browseByDeptAndName() {
		sync();
		ConDeptActivity dept = start(ConDeptActivity.class, null);
		ListView lv = (ListView) dept.findViewById(R.id.con_dept_lv);
		// The counts in parentheses come from the database: five people in the whole unit, three
		// in the technical department.
		assertTrue(rows(lv).contains("示范科技所有人员 (5)") && rows(lv).contains("技术部 (3)"));
		tap(row(lv, "技术部"), "技术部");
		assertEquals("技术部", ((TextView) dept.findViewById(R.id.common_top_panel_middle_tv)).getText().toString());
		assertTrue(rows(lv).contains("王芳") && rows(lv).contains(Constants.SIGN_AND_SO_ON) && rows(lv).contains("开发组 (2)"));
		tap(row(lv, "开发组"), "开发组");
		assertTrue(rows(lv).contains("刘洋") && rows(lv).contains("18900000004,13900000014"));
		// Two back presses climb from the sub-department to the department and then to the unit
		// root, where the all-people row lists everyone.
		dept.onBackPressed();
		dept.onBackPressed();
		tap(row(lv, "所有人员"), "所有人员");
		assertEquals(5, lv.getAdapter().getCount());

		ConNameActivity name = start(ConNameActivity.class, null);
		ListView names = (ListView) name.findViewById(R.id.con_name_lv);
		// The name list groups people under their initial letters in alphabetical order, and
		// typing a pinyin syllable filters the list down to a single row.
		assertTrue(rows(names).matches("(?s)C\\n陈静.*L\\n李娜.*刘洋.*W\\n王芳.*Z\\n张伟.*"));
		type(name, R.id.con_name_search_et, "liu");
		assertEquals("刘洋", ((TextView) row(names, "刘洋").findViewById(R.id.con_name_person_name)).getText().toString());
		assertEquals(1, names.getAdapter().getCount());
	}

	/** A person row opens the card; office number dials; the mail row hands the person to mail compose. */
	@Test
	public void personCard() {
		sync();
		ConDeptActivity dept = start(ConDeptActivity.class, null);
		ListView lv = (ListView) dept.findViewById(R.id.con_dept_lv);
		tap(row(lv, "技术部"), "技术部");
		tap(row(lv, "开发组"), "开发组");
		tap(row(lv, "刘洋"), "刘洋");
		ConPersonViewActivity card = startNext(dept, ConPersonViewActivity.class);
		String shown = screenText(card);
		assertTrue(shown, shown.contains("刘洋\n开发组\n18900000004,13900000014\n02588880004") && shown.contains("6004")
				&& shown.contains("liuyang@example.com") && shown.contains("liuyang_wb"));
		// The office number is dialled with ACTION_CALL on a tel: URI.
		click(card, R.id.con_view_office);
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:02588880004", call.getAction() + " " + call.getData());
		click(card, R.id.con_view_tomail);
		assertEquals("com.bribetor.androidnma.activity.mail.MailAddActivity",
				shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertEquals("刘洋", Cache.conPersonSel.get(Cache.ORG_ID).get("1004").getDeptName());
	}

	/** A caller (notice, custom range) opens the picker; a dept and a person come back as its recipients. */
	@Test
	public void pickFromCaller() {
		sync();
		final NoticeAddActivity add = start(NoticeAddActivity.class, null);
		waitFor("types", new Cond() {
			public boolean ok() {
				return ((Spinner) add.findViewById(R.id.notice_publish_type)).getAdapter() != null;
			}
		});
		((Spinner) add.findViewById(R.id.notice_publish_type)).setSelection(1);
		type(add, R.id.meeting_apply_proposer, "技术交流会");
		type(add, R.id.meeting_apply_contains, "周三下午交流。");
		((Spinner) add.findViewById(R.id.notice_range_spinner)).setSelection(2);
		// Choosing the custom range (position 2) opens the department picker; idle lets the
		// spinner's selection listener run.
		idle();
		Intent open = nextStarted(add, ConDeptSelActivity.class);
		ConDeptSelActivity picker = start(ConDeptSelActivity.class, open);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		// One whole department is checked and one person inside another; the notice screen then
		// shows all of them by name and publishes with scope state 3 and their user ids.
		check(row(lv, "综合部"));
		tap(row(lv, "技术部"), "技术部");
		check(row(lv, "王芳"));
		click(picker, R.id.con_dept_sel_finish_btn);
		assertTrue(picker.isFinishing());
		// The picker's result intent is handed to the notice screen by hand, as the request it
		// made.
		shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		idle();
		assertEquals("王芳,李娜,陈静", ((TextView) add.findViewById(R.id.notice_range_defin_text)).getText().toString());
		click(add, R.id.notice_submit);
		waitForToast("发布公告成功!");
		assertEquals("3|1003,1002,1005", NoticePart.bulletins().get(0).get("SCOPE_STATE") + "|"
				+ NoticePart.bulletins().get(0).get("USER_IDS"));
	}

	/** The home's Contact page, export tile: the people and departments picked go to the phone's address book; a name already there gets the new number. */
	@Test
	public void exportToPhone() {
		// Registers PhoneContacts under the contacts authority, so the app's address-book queries
		// and inserts reach it; one name is already present with an older number.
		final PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		phone.add("李娜", "13800000000");
		MainActivity main = sync();
		tab(main, R.id.main_tab_contact_rb);
		ViewGroup tiles = (ViewGroup) ((ViewGroup) page(main, R.id.menu_main_ll)).getChildAt(0);
		// Sends an ACTION_UP touch to the button of the third tile, which is how that tile is
		// triggered here.
		tiles.getChildAt(2).findViewById(R.id.btn_mes).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent request = nextStarted(main, ConDeptSelActivity.class);
		ConDeptSelActivity picker = start(ConDeptSelActivity.class, request);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		check(row(lv, "综合部"));
		tap(row(lv, "技术部"), "技术部");
		tap(row(lv, "开发组"), "开发组");
		check(row(lv, "刘洋"));
		click(picker, R.id.con_dept_sel_finish_btn);
		returnResult(main, request, picker);
		waitFor("export", new Cond() {
			public boolean ok() {
				// The name already present keeps its entry and gets the new number, the two others
				// are appended, so names and numbers line up by index.
				return (phone.names + "|" + phone.numbers).equals("[李娜, 刘洋, 陈静]|[13900000002, 18900000004, 13300000005]");
			}
		});
		// Once the export is done the shared person selection is empty again.
		assertTrue(Cache.conPersonSel.isEmpty());
	}

	/** From the home's 发送短信: a dept and a person from the directory, a typed number, a phone contact; C numbers go to the server, others to the phone. */
	@Test
	public void groupSms() {
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// The phone contact's number holds spaces; the picked list must show it without them.
		phone.add("赵敏", "138 0000 0002");
		MesSendActivity sms = openSms(sync());
		ConDeptSelActivity picker = pickFromDirectory(sms);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		check(row(lv, "综合部"));
		tap(row(lv, "技术部"), "技术部");
		tap(row(lv, "开发组"), "开发组");
		check(row(lv, "刘洋"));
		click(picker, R.id.con_dept_sel_finish_btn);
		back(sms, picker);
		// Three numbers: the people of the checked department plus the single person checked in
		// the sub-department.
		waitForText(sms, "已选择的号码(3)");
		menu(sms, 0);
		ECPApplyInputPersonActivity input = start(ECPApplyInputPersonActivity.class, nextStarted(sms, ECPApplyInputPersonActivity.class));
		type(input, R.id.ecp_input_person_edt, "13800000001");
		click(input, R.id.ecp_input_person_add);
		click(input, R.id.common_top_panel_right_btn);
		back(sms, input);
		// Menu item 2 picks a phone contact; the returned URI ends in 0, the index of the contact
		// added above, which PhoneContacts.query reads from the last path segment.
		menu(sms, 2);
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "0")));
		waitForText(sms, "已选择的号码(5)");
		String shown = rows((ListView) sms.findViewById(R.id.message_send_select_listview));
		assertTrue(shown, shown.contains("刘洋(18900000004)") && shown.contains("李娜(13900000002)") && shown.contains("13800000001")
				&& shown.contains("赵敏(13800000002)"));
		type(sms, R.id.message_content, "明天九点开会");
		click(sms, R.id.message_submit);
		dialogButton(R.id.alert_dialog_left_btn);
		// Of the five numbers, two go through the server and three through the local SMS service,
		// so the toast counts 2; the lists below show the split, and one directory person is among
		// the local three.
		waitForToast("短信已提交发送，共2条!");
		assertTrue(sms.isFinishing());
		// Skips the other started services until the SMS service intent; its phones are sorted
		// because their order is not fixed, the message ends with the sender's name in brackets,
		// and the intent is bound to the app's own package.
		Intent local = shadowOf(app()).getNextStartedService();
		while (!"com.bribetor.androidnma.SEND_SMS_SERVICE".equals(local.getAction())) {
			local = shadowOf(app()).getNextStartedService();
		}
		List<String> phones = new ArrayList<String>(Arrays.asList(local.getStringExtra("phones").split(",")));
		Collections.sort(phones);
		assertEquals("[13800000001, 13800000002, 13900000002]|明天九点开会[张伟]|" + app().getPackageName(),
				phones + "|" + local.getStringExtra("msg") + "|" + local.getPackage());
		List<String> sent = new ArrayList<String>();
		for (Map<String, String> m : ContactPart.sent()) {
			sent.add(m.get("NAME") + m.get("MOBILE") + m.get("CONTENT"));
		}
		assertTrue(sent.toString(), sent.contains("刘洋18900000004明天九点开会[张伟]") && sent.contains("陈静13300000005明天九点开会[张伟]"));
	}

	// ---- rules and error paths ----

	/** SMS checks: no number, no text, a typed number that is no mobile, a picked person whose number is hidden. */
	@Test
	public void smsChecks() {
		sync();
		MesSendActivity sms = start(MesSendActivity.class, null);
		// With text but no number, the number check fires first.
		type(sms, R.id.message_content, "通知");
		click(sms, R.id.message_submit);
		waitForToast("请选择要发送短信的号码!");
		menu(sms, 0);
		Intent open = nextStarted(sms, ECPApplyInputPersonActivity.class);
		ECPApplyInputPersonActivity input = start(ECPApplyInputPersonActivity.class, open);
		// A landline number fails the mobile check; a mobile number is then added and the input
		// screen closes, returning its list.
		type(input, R.id.ecp_input_person_edt, "02588880001");
		click(input, R.id.ecp_input_person_add);
		waitForToast("请输入正确的手机号码!");
		type(input, R.id.ecp_input_person_edt, "18900000004");
		click(input, R.id.ecp_input_person_add);
		click(input, R.id.common_top_panel_right_btn);
		shadowOf(sms).receiveResult(open, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		waitForText(sms, "已选择的号码(1)");
		// Content of one space counts as empty, and nothing reaches the server.
		type(sms, R.id.message_content, " ");
		click(sms, R.id.message_submit);
		waitForToast("请输入短信发送内容!");
		assertTrue(ContactPart.sent().isEmpty());

		ConDeptSelActivity picker = pickFromDirectory(sms);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		tap(row(lv, "技术部"), "技术部");
		check(row(lv, "王芳"));
		click(picker, R.id.con_dept_sel_finish_btn);
		back(sms, picker);
		// The person picked here has a mobile shown as asterisks, so a dialog reports that the
		// number is skipped as not a mobile.
		waitFor("skip report", new Cond() {
			public boolean ok() {
				return textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("王芳(***********)不是手机号码！");
			}
		});
	}

	/** A department whose name holds an apostrophe opens like any other. */
	@Test
	public void deptNameWithApostrophe() {
		// The apostrophe is stored before the sync, so it reaches the database and every query
		// built with the name; the last toast is the failure message if the rows are missing.
		Store.dept("120").put("DEPT_NAME", "Director's Office");
		sync();
		ConDeptActivity dept = start(ConDeptActivity.class, null);
		ListView lv = (ListView) dept.findViewById(R.id.con_dept_lv);
		tap(row(lv, "Director's Office"), "Director's Office");
		assertTrue(lastToast(), rows(lv).contains("李娜") && rows(lv).contains("陈静"));
	}

	/** The root's "所有人员" picks the whole unit: every dept shows checked and the selection holds everyone. */
	@Test
	public void wholeUnitPicked() {
		sync();
		ConDeptSelActivity picker = start(ConDeptSelActivity.class, null);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		// Checking the root's all-people row checks every department row and puts all five people
		// in the selection, as the view screen's title shows.
		check(row(lv, "所有人员"));
		assertTrue(((CheckBox) row(lv, "综合部").findViewById(R.id.con_dept_dept_sel_checkbox)).isChecked());
		click(picker, R.id.con_dept_sel_view_btn);
		waitForText(startNext(picker, ConViewSelectedActivity.class), "查看已选人员(5)");
	}

	/** The selection screen reads the database even when nothing opened it before; "×" drops one person. */
	@Test
	public void selectionView() {
		sync();
		ConDeptSelActivity picker = start(ConDeptSelActivity.class, null);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		tap(row(lv, "综合部"), "综合部");
		check(row(lv, "李娜"));
		check(row(lv, "陈静"));
		// Dropping the static database handle forces the view screen to open the database on its
		// own.
		ContactDbHelper.mDatabase = null;
		click(picker, R.id.con_dept_sel_view_btn);
		ConViewSelectedActivity view = startNext(picker, ConViewSelectedActivity.class);
		waitForText(view, "查看已选人员(2)");
		// The image of a grid cell removes that person once the dialog's left button confirms, and
		// both the title count and the cache drop to one.
		row((AbsListView) view.findViewById(R.id.con_view_selected_gridview), "陈静").findViewById(R.id.con_view_selected_item_image).performClick();
		dialogButton(R.id.alert_dialog_left_btn);
		assertEquals("查看已选人员(1)", ((TextView) view.findViewById(R.id.common_top_panel_middle_tv)).getText().toString());
		assertEquals("[1002]", Cache.conPersonSel.get(Cache.ORG_ID).keySet().toString());
		// Finishing the view screen and passing its result back makes the picker finish with
		// RESULT_OK as well.
		click(view, R.id.con_view_selected_finish);
		back(picker, view);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}

	/** The card without an id, and the selection screen with nothing selected. */
	@Test
	public void emptyArguments() {
		sync();
		// An intent with no extras carries no person id.
		ConPersonViewActivity card = start(ConPersonViewActivity.class, new Intent());
		waitForToast("参数传递错误");
		assertTrue(card.isFinishing());
		ConViewSelectedActivity view = start(ConViewSelectedActivity.class, null);
		waitForToast("还没有已选择人员!");
		assertTrue(view.isFinishing());
	}

	// ---- helpers ----

	/** Logs in and runs the directory sync the home starts after login; returns the home. */
	private MainActivity sync() {
		// The home can start several services, so this skips them until the ContactService intent;
		// Robolectric only records started services, so the service is then built and given one
		// start command by hand.
		MainActivity main = login();
		Intent started = shadowOf(app()).getNextStartedService();
		while (!ContactService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		Robolectric.buildService(ContactService.class, started).create().startCommand(0, 1);
		waitFor("contacts synced", new Cond() {
			public boolean ok() {
				return "true".equals(new ContactDbHelper(app()).ifNeedSync(Cache.ORG_ID));
			}
		});
		return main;
	}

	/** The home's 新建, then the panel's 发送短信: the SMS screen it opens. */
	private MesSendActivity openSms(MainActivity main) {
		page(main, R.id.office_add_btn).performClick();
		ViewGroup rows = (ViewGroup) page(main, R.id.menu_main_ll);
		// The panel is a grid of rows with three cells each: i / 3 picks the row and i % 3 the
		// cell, so i = 4 is row 1, cell 1.
		for (int i = 0; i < rows.getChildCount() * 3; i++) {
			View cell = ((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3);
			if (textOf(cell).contains("发送短信")) {
				cell.findViewById(R.id.btn_mes).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}
		return startNext(main, MesSendActivity.class);
	}

	/** The add menu's "单位通讯录": the picker it opens. */
	private ConDeptSelActivity pickFromDirectory(MesSendActivity sms) {
		menu(sms, 1);
		return start(ConDeptSelActivity.class, nextStarted(sms, ConDeptSelActivity.class));
	}

	/** Taps the add button, then the menu item at the position. */
	private void menu(MesSendActivity sms, int position) {
		click(sms, R.id.message_send_select_btn);
		// The pop-up menu is a separate window added through the window manager, not part of the
		// activity's views, so every added view is searched for the list with id list.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(sms.getWindowManager())).getViews()) {
			ListView menu = (ListView) v.findViewById(R.id.list);
			if (menu != null) {
				// The bound row is clicked with its position as both position and id.
				menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
			}
		}
		idle();
	}

	/** The picker's result reaching the screen that opened it. */
	private void back(Activity caller, Activity picker) {
		// The picker's own starting intent is passed as the request, so the caller matches the
		// result to the request it made.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private void dialogButton(int id) {
		// Clicks a button in the most recent dialog, then lets the main looper run whatever the
		// click posted.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** The texts of all rows, as the list binds them. */
	private static String rows(AbsListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is bound fresh with no convert view, so rows that would be off screen are
			// included too.
			sb.append(textOf(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** The first row showing the text, bound as the list binds it. */
	private static View row(AbsListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (textOf(v).contains(text)) {
				return v;
			}
		}
		// A missing row fails with the text of every row, to show what the list held.
		throw new AssertionError("no row " + text + " in " + rows(lv));
	}

	/** Clicks the view showing the text (or the nearest parent that listens). */
	private void tap(View row, String text) {
		// Breadth-first search through the row for the first text view containing the text, then a
		// climb to the nearest ancestor with a click listener, because rows may handle clicks on a
		// container.
		List<View> stack = new ArrayList<View>();
		stack.add(row);
		while (!stack.isEmpty()) {
			View v = stack.remove(0);
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
				while (!v.hasOnClickListeners()) {
					v = (View) v.getParent();
				}
				v.performClick();
				idle();
				return;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				stack.add(((ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError("no " + text);
	}

	private void check(View row) {
		List<View> stack = new ArrayList<View>();
		stack.add(row);
		// Breadth-first search for the first CheckBox in the row, so the row must hold one.
		while (!(stack.get(0) instanceof CheckBox)) {
			View v = stack.remove(0);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				stack.add(((ViewGroup) v).getChildAt(i));
			}
		}
		stack.get(0).performClick();
		idle();
	}

	/** The column of all rows, joined with "|". */
	private static String rows(Cursor c, String column) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// A separator goes before every value but the first; the cursor is closed after
			// reading, so a cursor can be passed here only once.
			sb.append(sb.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return sb.toString();
	}

	/** The phone's address book as the export and the SMS screen use it: contacts by name, one mobile number each (test stand-in). */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Parallel lists: index i holds contact i's name and number, and that index is also the
		 * contact's id in every URI and selection.
		 */
		final List<String> names = new ArrayList<String>();
		final List<String> numbers = new ArrayList<String>();

		void add(String name, String number) {
			names.add(name);
			numbers.add(number);
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (args == null) {	// the SMS screen: the picked contact (contacts/i), then its numbers ("contact_id = i")
				// The id comes from the URI's last segment when there is no selection, otherwise
				// from the digits of the selection, so "contact_id = 0" gives 0.
				int i = Integer.parseInt(selection == null ? uri.getLastPathSegment() : selection.replaceAll("\\D", ""));
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "data1" });
				c.addRow(new Object[] { i, names.get(i), "1", numbers.get(i) });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			// With arguments, a lookup on the contacts URI finds a contact by name and yields its
			// index, or an empty cursor when the name is unknown; on any other URI the argument is
			// the id itself.
			int i = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? names.indexOf(args[0]) : Integer.parseInt(args[0]);
			if (i >= 0) {
				c.addRow(new Object[] { i });
			}
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// A new raw contact appends an empty entry, and the name and phone rows that follow
			// fill it through raw_contact_id; the returned URI ends in the last index, the new
			// contact's id.
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
				add(null, null);
			} else if (values.getAsString("mimetype").endsWith("/name")) {
				names.set(values.getAsInteger("raw_contact_id"), values.getAsString("data2"));
			} else {
				numbers.set(values.getAsInteger("raw_contact_id"), values.getAsString("data1"));
			}
			return Uri.withAppendedPath(uri, String.valueOf(names.size() - 1));
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Every update rewrites the number at the index given by the first argument, which is
			// how a name already present gets the new number on export.
			numbers.set(Integer.parseInt(args[0]), values.getAsString("data1"));
			return 1;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}
}
