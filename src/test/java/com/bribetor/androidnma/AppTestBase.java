package com.bribetor.androidnma;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.LoginActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.stub.server.StubServer;
import com.bribetor.util.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Shared base of the app's tests: the replacement server (reset to its seed), the permissions and storage the
 * launcher asks for, a login through the real LoginActivity, and small helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String USER = "zhangwei";
	public static final String PASSWORD = "Abc@12345";

	/** A condition to wait for. */
	public interface Cond {
		boolean ok() throws Exception;
	}

	/** One SD card path for the whole run (FileHelper and the file provider keep the first they see), emptied per test. */
	private static java.nio.file.Path sCard;

	private static void empty(java.io.File dir) {
		for (java.io.File f : dir.listFiles()) {
			if (f.isDirectory()) {
				empty(f);
			}
			f.delete();
		}
	}

	@Before
	public void setUpApp() throws Exception {
		StubServer.start();
		StubServer.reset();
		sCard = sCard == null ? java.nio.file.Files.createTempDirectory("sdcard") : sCard;
		empty(sCard.toFile());
		ShadowEnvironment.setExternalStorageDirectory(sCard);
		Cache.conPersonSel.clear();
		Cache.conUnitSel.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	/** Lets the test's background tasks end within it: none runs on into the next test or its server reset. */
	@After
	public void endTasks() {
		waitForTasks();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in with the seeded full-menu user; returns the home screen the login opened. */
	protected MainActivity login() {
		return login(USER, PASSWORD);
	}

	protected MainActivity login(String account, String password) {
		LoginActivity login = launchLogin(account, password);
		return startNext(login, MainActivity.class);
	}

	/** Starts the launcher, types account and password and taps login. */
	protected LoginActivity launchLogin(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_et, account);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_login_btn);
		return login;
	}

	/** Starts an activity as the app would, with the given intent (its component set to cls). */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent = intent == null ? new Intent() : intent;
		intent.setClass(app(), cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Waits until `from` starts an activity of class cls, then starts it with that intent. */
	protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
		return start(cls, nextStarted(from, cls));
	}

	/** Waits until `from` starts an activity of class cls; returns the intent. */
	protected Intent nextStarted(final Activity from, final Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), new Cond() {
			public boolean ok() {
				Intent i;
				while ((i = shadowOf(from).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Runs the main looper until the condition holds (background threads go on meanwhile), 15 s at most. */
	protected void waitFor(String what, Cond cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			try {
				if (cond.ok()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (last toast: " + lastToast() + ")");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits until the screen shows the text. */
	protected void waitForText(final Activity a, final String text) {
		waitFor("text " + text, new Cond() {
			public boolean ok() {
				return screenText(a).contains(text);
			}
		});
	}

	/** Waits until the latest toast says the text. */
	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Cond() {
			public boolean ok() {
				return lastToast().contains(text);
			}
		});
	}

	/**
	 * Waits until every AsyncTask started so far has ended and its onPostExecute has run. AsyncTask.execute runs
	 * them one after another, so a marker queued behind them runs once they are done (the pool's counts are no
	 * sign: a task handed to a waking thread shows in neither). Twice, as a result may start another task.
	 */
	protected void waitForTasks() {
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			waitFor("background tasks", new Cond() {
				public boolean ok() {
					return done.getCount() == 0;
				}
			});
			idle();
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two quick taps whose loads overlap: the first tap's load ends its background work with its result still
	 * queued, then the second tap's load is started and the main looper runs (handling the first result) while
	 * the second's request waits at the server.
	 */
	protected void overlap(Activity a, int firstId, int secondId) throws Exception {
		a.findViewById(firstId).performClick();
		final CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				ended.countDown();
			}
		});
		ended.await();
		Field lock = StubServer.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			a.findViewById(secondId).performClick();
			long end = System.currentTimeMillis() + 15000;
			while (!serverHeld()) {
				if (System.currentTimeMillis() > end) {
					fail("second request never reached the server");
				}
				Thread.sleep(5);
			}
			idle();
		}
	}

	/** True while some request waits for the server's lock. */
	private static boolean serverHeld() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement s : t.getValue()) {
				if (t.getKey().getState() == Thread.State.BLOCKED && s.getClassName().equals(StubServer.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	/** All texts shown in the activity's window, one per line. */
	protected String screenText(Activity a) {
		return textOf(a.getWindow().getDecorView());
	}

	/** The text of the latest toast (the app's toasts are custom views). */
	protected String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		if (t.getView() != null) {
			return textOf(t.getView());
		}
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected static String textOf(View root) {
		StringBuilder sb = new StringBuilder();
		List<View> stack = new ArrayList<View>();
		stack.add(root);
		while (!stack.isEmpty()) {
			View v = stack.remove(stack.size() - 1);
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (v instanceof TextView) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = g.getChildCount() - 1; i >= 0; i--) {
					stack.add(g.getChildAt(i));
				}
			}
		}
		return sb.toString();
	}

	/** A view of the home's page shown (the page's window is a namespace of its own; Robolectric's getParent() is told its host). */
	protected static View page(MainActivity main, int id) {
		View content = ((ViewGroup) main.findViewById(R.id.main_content_fl)).getChildAt(0).findViewById(android.R.id.content);
		Activity page = (Activity) ((ViewGroup) content).getChildAt(0).getContext();
		shadowOf(page).setParent(main);
		return page.findViewById(id);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	protected void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** Shows the home's page of the tab. */
	protected void tab(MainActivity main, int id) {
		((RadioGroup) main.findViewById(R.id.main_tab_rg)).check(id);
		idle();
	}

	/** The person picker's outcome, once the screen's own loads have ended: the person selected in Cache, RESULT_OK. */
	protected void pickPerson(Activity a, int fieldId, String userId, String name) {
		waitForTasks();
		click(a, fieldId);
		Intent picker = nextStarted(a, ConDeptSelActivity.class);
		Cache.conUnitSel.clear();
		Cache.conPersonSel.clear();
		LinkedHashMap<String, Contact> people = new LinkedHashMap<String, Contact>();
		people.put(userId, new Contact(1, Cache.ORG_ID, userId, "", name, ""));
		Cache.conPersonSel.put(Cache.ORG_ID, people);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
		waitForText(a, name);
	}

	/** Taps the bottom button and picks the popup's item. */
	protected void menu(Activity a, int buttonId, int item) {
		click(a, buttonId);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		items.performItemClick(null, item, item);
		waitForTasks();
	}

	/** Opens the top-right popup of the screen, once its loads have ended, and taps its item. */
	protected void viewMenu(Activity a, int itemId) {
		waitForTasks();
		click(a, R.id.common_top_panel_right_btn);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
		idle();
	}

	/** The top-right button acts on ACTION_DOWN. */
	protected void touchTop(Activity a) {
		a.findViewById(R.id.common_top_panel_right_btn).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	/** The screen's pull-to-refresh list: BaseActivity's (a paged screen switches it), else the layout's. */
	protected static PullToRefreshListView ptr(Activity a) {
		try {
			Field f = BaseActivity.class.getDeclaredField("mPullToRefreshListView");
			f.setAccessible(true);
			Object v = f.get(a);
			return v != null ? (PullToRefreshListView) v : (PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What releasing a pull at the list's end does. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void pullUp(Activity a) throws Exception {
		PullToRefreshListView v = ptr(a);
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(v, PullToRefreshBase.Mode.PULL_FROM_END);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(v)).onRefresh(v);
	}

	/** The rows of a pull-to-refresh list (its adapter without the header), or null before its load. */
	protected static ListAdapter listRows(ListView lv) {
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The texts of all rows of the shown list (also those scrolled out of sight). */
	protected static String rowTexts(Activity a) {
		ListView lv = ptr(a).getRefreshableView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; listRows(lv) != null && i < listRows(lv).getCount(); i++) {
			sb.append(textOf(listRows(lv).getView(i, null, lv)));
		}
		return sb.toString();
	}

	protected Cond rows(final Activity a, final int count) {
		return new Cond() {
			public boolean ok() {
				ListAdapter rows = listRows(ptr(a).getRefreshableView());
				return (rows == null ? 0 : rows.getCount()) == count;
			}
		};
	}

	protected void waitRow(final Activity list, final String text) {
		waitFor("row " + text, new Cond() {
			public boolean ok() {
				return rowTexts(list).contains(text);
			}
		});
	}
}
