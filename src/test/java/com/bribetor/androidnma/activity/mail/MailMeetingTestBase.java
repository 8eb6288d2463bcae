package com.bribetor.androidnma.activity.mail;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.client.MailClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Helpers shared by the mail and meeting tests: list rows, the person picker's outcome, dialogs, popups. */
@Config(shadows = MailMeetingTestBase.ResultShadow.class)
public abstract class MailMeetingTestBase extends AppTestBase {

	/** setResult(code) drops the data of an earlier setResult(code, data), as Android does (the stock shadow keeps it). */
	@Implements(Activity.class)
	public static class ResultShadow extends ShadowActivity {
		@Implementation
		protected void setResult(int resultCode) {
			super.setResult(resultCode, null);
		}
	}

	@Before
	public void clearSelections() {
		// the picker's selection and the mail screens' caches live for the whole process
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
		click(a, id);
		pick(a, nextStarted(a, ConDeptSelActivity.class), people);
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

	/** Hands the started screen's result back to its caller. */
	protected void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** What releasing a pull at the list's end does. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void pullUp(Activity a) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview);
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(v, PullToRefreshBase.Mode.PULL_FROM_END);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(v)).onRefresh(v);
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
