/*
 * Tests for push messages, the remote wipe, caller id on incoming calls, network broadcasts and
 * the home widget. A push is simulated by sending the push SDK's ACTION_PUSH_MESSAGE broadcast
 * with the custom fields as JSON. Results are then read from the NotificationManager shadow, from
 * started activities and services, and from Store.pushFeedback receipts. Robolectric only records
 * service starts, so the tests fetch the intent with nextService and run the service themselves.
 * The static singletons are cleared before each test.
 */
package com.bribetor.androidnma.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.bribetor.androidnma.activity.LoginActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DocDealActivity;
import com.bribetor.androidnma.activity.mine.SettingActivity;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.service.AppWidgetService;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.androidnma.service.NmaService;
import com.bribetor.components.CallingTipView;
import com.bribetor.components.widget.NeedThingsWidgetProvider;
import com.bribetor.util.Cache;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.stub.server.Store;
import com.tencent.android.tpush.XGPushBaseReceiver;

public class PushTest extends AppTestBase {

	/**
	 * The static fields are found by name through reflection, so renaming either field makes every
	 * test here fail with NoSuchFieldException.
	 */
	@Before
	public void forgetSingletons() throws Exception {
		// both keep the context of the first (an earlier test's) application
		for (Class<?> c : new Class<?>[] { Notifier.class, TelListener.class }) {
			Field f = c.getDeclaredField(c == Notifier.class ? "mNotifier" : "telListener");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A pushed item of each module with items shows a notification; its tap opens the item's screen. */
	@Test
	public void pushedItemsOpenTheirScreens() throws Exception {
		login();
		Map<String, Map<String, String>> byCode = new LinkedHashMap<String, Map<String, String>>();
		// Rows are keyed by TYPE and later rows replace earlier ones, so one to-do per module is
		// pushed.
		for (Map<String, String> row : Store.todos("1001")) {
			byCode.put(row.get("TYPE"), row);
		}
		byCode.remove("1504");	// exchanged documents have no push screen; other documents arrive as 1500
		for (Map<String, String> row : byCode.values()) {
			Map<String, String> msg = new LinkedHashMap<String, String>(row);
			msg.put("MSG_ID", "m" + row.get("ID"));
			// The pattern matches exactly "1501" or "1502". Those two go out as module 1500, and
			// every other type keeps its own code.
			msg.put("APP_CODE", row.get("TYPE").matches("150[12]") ? "1500" : row.get("TYPE"));
			msg.put("O", "1");
			msg.put("OPEN", "true");
			msg.put("DOC_TITLE", row.get("TITLE"));
			msg.put("EDIT_NAME", row.get("SENDER"));
			msg.put("ASSIGN_TIME", row.get("TIME"));
			// The count is taken before the push so the assertion proves that each push adds
			// exactly one notification.
			int shown = notifications().size();
			push("新待办", row.get("TITLE"), msg);
			assertEquals(row.get("TYPE"), shown + 1, notifications().size());
			// Sending the notification's PendingIntent starts the item's screen. It needs NEW_TASK
			// because the start does not come from an activity.
			notification(row.get("TITLE")).contentIntent.send();
			Intent open = shadowOf(app()).getNextStartedActivity();
			assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			// The screen class is loaded by the name in the intent, so one loop can cover every
			// module's screen.
			Activity screen = start((Class<Activity>) Class.forName(open.getComponent().getClassName()), open);
			waitForText(screen, row.get("TITLE"));
			waitForReceipt("m" + row.get("ID"), "1001");
		}
	}

	/** The remote wipe message clears the saved session, closes the screens and wipes local data. */
	@Test
	public void wipeMessageClearsSession() throws Exception {
		MainActivity home = login();
		// The wipe command comes as MSG_CONTENT with a record id, which is later reported back as
		// the receipt's message id.
		push("", "", map("MSG_CONTENT", "nma_clear_data", "recordId", "r9"));
		Map<String, ?> setting = app().getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE).getAll();
		assertEquals("", setting.get("sid"));
		assertEquals("", setting.get("login_name"));
		assertTrue(home.isFinishing());
		Intent wipe = nextService(NmaService.class);
		// The wipe is handed to NmaService as a start with code -9. The test runs that service
		// start itself.
		assertEquals(-9, wipe.getIntExtra("code", 0));
		Robolectric.buildService(NmaService.class, wipe).create().startCommand(0, 1);
		// The receipt carries an empty user id because the session was already cleared.
		waitForReceipt("r9", "");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.login_account_et)).getText().toString());
	}

	/** An incoming call from a synced colleague shows his name and department until the call is answered. */
	@Test
	public void incomingCallShowsColleague() {
		syncContacts();
		ring("13900000002");
		View tip = callTip();
		assertTrue(textOf(tip).contains("李娜") && textOf(tip).contains("综合部"));
		// Going off-hook removes the caller-id window.
		phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertEquals(null, callTip());
	}

	/** Network changes are broadcast to the running app; a lost network is also told. */
	@Test
	public void networkChangesAreBroadcast() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(broadcast("com.bribetor.nma.action.NETWORK_CONNECTED"));
		// Removing the active network info makes the next connectivity broadcast report a lost
		// network.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(broadcast("com.bribetor.nma.action.NETWORK_UNAVAILABLE"));
		assertEquals("网络连接已断开", lastToast().trim());
	}

	/** The widget lists today's to-do items (oldest first, 4 shown) and opens one in its view screen. */
	@Test
	public void widgetListsTodosAndOpensOne() {
		login("wangfang", "Wang#2024");
		Map<String, String> oldest = null;
		// The last 1501 to-do of user 1003 is dated early so that it sorts first in the widget.
		// The test expects at least one such row.
		for (Map<String, String> todo : Store.todos("1003")) {
			if (todo.get("TYPE").equals("1501")) {
				oldest = todo;
			}
		}
		oldest.put("TIME", "2026-01-05 09:00:00");
		final int count = Store.todos("1003").size();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int id = widgets.createWidget(NeedThingsWidgetProvider.class, R.layout.widget_need_things);
		Intent fetch = nextService(AppWidgetService.class);
		Robolectric.buildService(AppWidgetService.class, fetch).create().startCommand(0, 1);
		final View widget = widgets.getViewFor(id);
		waitFor("widget rows", new Cond() {
			public boolean ok() {
				return textOf(widget).contains("待办事项(" + count + ")");
			}
		});
		// The widget text has one header line plus at most four rows. For example, 6 to-dos give 5
		// lines and 2 to-dos give 3.
		assertEquals(Math.min(count, 4) + 1, textOf(widget).split("\n").length);
		TextView row = (TextView) widget.findViewById(R.id.widget_need_things_row1);
		assertTrue(row.getText().toString().startsWith(oldest.get("TITLE")));
		row.performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		// Items opened from the widget carry the extra from = "widget".
		assertEquals("widget", open.getStringExtra("from"));
		DocDealActivity doc = start(DocDealActivity.class, open);
		waitForText(doc, "文号");
	}

	/** Logs in and runs the contact sync the home starts. */
	void syncContacts() {
		login();
		Robolectric.buildService(ContactService.class, nextService(ContactService.class)).create().startCommand(0, 1);
		waitFor("contacts synced", new Cond() {
			public boolean ok() {
				// Polls until the contact database's ifNeedSync for the cached org id returns the
				// string "true".
				return "true".equals(new ContactDbHelper(app()).ifNeedSync(Cache.ORG_ID));
			}
		});
	}

	ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** The phone rings: the system's call state and its PHONE_STATE broadcast. */
	void ring(String number) {
		phone().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
	}

	/** The caller-id window, or null. */
	View callTip() {
		// The window manager's shadow lists the views added as windows. The caller-id window is
		// the CallingTipView among them.
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : windows.getViews()) {
			if (v instanceof CallingTipView) {
				return v;
			}
		}
		return null;
	}

	/** The latest start of the service class. */
	Intent nextService(Class<?> cls) {
		Intent i;
		// Each call takes the next start off the shadow's queue, so starts of other services that
		// come before the match are dropped. An AssertionError is thrown when none is left.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	boolean broadcast(String action) {
		// Scans every broadcast sent so far in this test, not only the latest one.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Arguments are read as key, value pairs in insertion order. For example, map("MSG_ID",
		// "p1", "O", "1") gives two entries, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- rules ----

	/** A message without module or with a module without item screen shows but opens nothing; no MSG_ID, nothing; push switch off, receipt only. */
	@Test
	public void pushRules() throws Exception {
		login();
		// With no module code, the notification is shown but its intent opens no activity.
		push("通知", "系统维护", map("MSG_ID", "p1", "O", "1"));
		assertFalse(shadowOf(notification("系统维护").contentIntent).isActivityIntent());
		// Module 2200 has no item screen, so this notification opens nothing either.
		push("考勤", "请签到", map("MSG_ID", "p2", "APP_CODE", "2200", "ID", "9", "O", "1"));
		assertFalse(shadowOf(notification("请签到").contentIntent).isActivityIntent());
		// Without MSG_ID nothing is shown and no receipt is sent, which is why both counts below
		// are 2.
		push("公告", "无编号", map("APP_CODE", "1100", "ID", "1101", "O", "1"));
		waitForReceipt("p1", "1001");
		waitForReceipt("p2", "1001");
		assertEquals(2, notifications().size());
		assertEquals(2, Store.pushFeedback().size());

		SettingActivity setting = start(SettingActivity.class, null);
		// The click turns the push switch off. The next push still sends its receipt but adds no
		// notification.
		click(setting, R.id.mine_setting_push_set_cb);
		push("公告", "关于元旦放假安排的通知", map("MSG_ID", "p3", "APP_CODE", "1100", "ID", "1101", "O", "1"));
		waitForReceipt("p3", "1001");
		assertEquals(2, notifications().size());
	}

	/** The call popup switch off: no caller id; on again: shown. */
	@Test
	public void callPopupSwitch() {
		syncContacts();
		SettingActivity setting = start(SettingActivity.class, null);
		// The click turns the call popup off. The call state is set back to idle before it is
		// turned on again, so the second ring is a fresh call.
		click(setting, R.id.mine_setting_incoming_shells_cb);
		ring("13900000002");
		assertEquals(null, callTip());
		phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		click(setting, R.id.mine_setting_incoming_shells_cb);
		ring("13900000002");
		assertTrue(textOf(callTip()).contains("李娜"));
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notification showing the text. */
	Notification notification(String text) {
		for (Notification n : notifications()) {
			// The match is on the notification's text extra, which must equal the content given to
			// push.
			if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
				return n;
			}
		}
		throw new AssertionError("no notification " + text);
	}

	void waitForReceipt(final String messageId, final String userId) {
		waitFor("receipt " + messageId, new Cond() {
			public boolean ok() {
				for (Map<String, String> r : Store.pushFeedback()) {
					if (r.get("messageId").equals(messageId) && r.get("userId").equals(userId)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The push service's delivery: a broadcast the SDK turns into onTextMessage. */
	void push(String title, String content, Map<String, String> custom) {
		// setPackage limits delivery to this app's receivers. idle then lets the receiver handle
		// the message before the test checks.
		Intent i = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName());
		i.putExtra("title", title).putExtra("content", content).putExtra("custom_content", new JSONObject(custom).toString());
		app().sendBroadcast(i);
		idle();
	}
}
