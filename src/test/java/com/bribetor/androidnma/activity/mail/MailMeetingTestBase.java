package com.bribetor.androidnma.activity.mail;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.client.MailClient;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Helpers shared by the mail and meeting tests: list rows, the person picker's outcome, dialogs, popups. */
public abstract class MailMeetingTestBase extends AppTestBase {

	@Before
	@After
	public void clearSelections() {
		// the directory database, the picker's selection and the mail screens' caches live for the whole process
		ContactDbHelper.mDatabase = null;
		Cache.conUnitSel.clear();
		Cache.conPersonSel.clear();
		MailClient.fileList = null;
	}

	/** Lets a frame's time pass too, so layout (and a spinner's first selection) runs as soon as on a device. */
	@Override
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	protected static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/** The position of the list row showing the text, or -1. */
	protected static int row(Activity a, String text) {
		ListView lv = listOf(a);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) != null && textOf(ad.getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	protected void waitForRow(final Activity a, final String text) {
		waitFor("row " + text, new Cond() {
			public boolean ok() {
				return row(a, text) >= 0;
			}
		});
	}

	protected void clickRow(Activity a, String text) {
		waitForRow(a, text);
		int i = row(a, text);
		listOf(a).performItemClick(null, i, i);
		idle();
	}

	/** What the person picker leaves when the user ticks these people ("id:name") and confirms: RESULT_OK. */
	protected void pick(Activity a, Intent picker, String... people) {
		Cache.conUnitSel.clear();
		Cache.conPersonSel.clear();
		LinkedHashMap<String, Contact> sel = new LinkedHashMap<String, Contact>();
		for (String p : people) {
			String[] idName = p.split(":");
			sel.put(idName[0], new Contact(1, Cache.ORG_ID, idName[0], "", idName[1], ""));
		}
		Cache.conPersonSel.put(Cache.ORG_ID, sel);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
		// the screen takes the selection over (and empties it) before the user can pick again
		waitFor("selection taken", new Cond() {
			public boolean ok() {
				return Cache.conPersonSel.isEmpty();
			}
		});
	}

	/** Opens the picker from the view and answers it with the people. */
	protected void pickFrom(Activity a, int id, String... people) {
		// the screen's own loads (which take the picker's selection too) end before the user picks
		waitForTasks();
		click(a, id);
		pick(a, nextStarted(a, ConDeptSelActivity.class), people);
	}

	/** Picks in the real picker (after syncContacts): opens the department, ticks the person, confirms. */
	protected void pickInPicker(Activity a, int id, String dept, String person) {
		click(a, id);
		Intent open = nextStarted(a, ConDeptSelActivity.class);
		ConDeptSelActivity picker = start(ConDeptSelActivity.class, open);
		ListView lv = (ListView) picker.findViewById(R.id.con_dept_lv);
		clickIn(lv, dept, false);
		clickIn(lv, person, true);
		click(picker, R.id.con_dept_sel_finish_btn);
		returnResult(a, open, picker);
	}

	/** In the row showing the text: its check box, or the view showing the text (or its listening parent). */
	private void clickIn(final ListView lv, String text, boolean box) {
		waitFor("picker rows", new Cond() {
			public boolean ok() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (textOf(row).contains(text)) {
				View v = find(row, text, box);
				while (!box && !v.hasOnClickListeners()) {
					v = (View) v.getParent();
				}
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + lv.getAdapter().getCount());
	}

	private static View find(View v, String text, boolean box) {
		if (box ? v instanceof CheckBox : v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text, box);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps a button of the latest dialog. */
	protected void dialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	/** Taps an item of the screen's top-right popup (its PopupWindow field mPopupWindow). */
	protected void popup(Activity a, int id) throws Exception {
		a.findViewById(R.id.common_top_panel_right_btn).performClick();
		Field f = a.getClass().getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		((android.widget.PopupWindow) f.get(a)).getContentView().findViewById(id).performClick();
		idle();
	}

	/** Logs in and runs the directory sync the home starts after login (fills the local contact list). */
	protected void syncContacts() {
		login();
		Intent started;
		while (!ContactService.class.getName().equals((started = shadowOf(app()).getNextStartedService()).getComponent().getClassName())) {
		}
		Robolectric.buildService(ContactService.class, started).create().startCommand(0, 1);
		waitFor("contacts synced", new Cond() {
			public boolean ok() {
				return "true".equals(new ContactDbHelper(app()).ifNeedSync(Cache.ORG_ID));
			}
		});
	}

	protected static boolean hasTodo(String userId, String type, String id) {
		for (Map<String, String> t : Store.todos(userId)) {
			if (t.get("TYPE").equals(type) && t.get("ID").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** The user taps into the field (Robolectric keeps the activity's focus apart from the views'). */
	protected void focus(Activity a, int id) {
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	protected static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
