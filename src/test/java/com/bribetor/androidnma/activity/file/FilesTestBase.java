package com.bribetor.androidnma.activity.file;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.AttachManagerInfo;
import com.bribetor.androidnma.domain.DownloadInfo;
import com.bribetor.androidnma.service.NmaDownloadService;
import com.bribetor.util.FileHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shared steps of the files, settings and document centre tests. */
public abstract class FilesTestBase extends AppTestBase {

	private Thread.UncaughtExceptionHandler mHandler;

	@Before
	public void keepHandler() {
		// FileUploadActivity installs a process-wide handler; each test starts without it
		mHandler = Thread.getDefaultUncaughtExceptionHandler();
		new File(FileHelper.ATTACH_PATH).mkdirs();
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(mHandler);
	}

	/** Taps the row of a pull-to-refresh list whose item (AttachManagerInfo) has this name. */
	protected void clickRow(Activity a, String name) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof AttachManagerInfo && ((AttachManagerInfo) ad.getItem(i)).getName().equals(name)) {
				lv.performItemClick(null, i, ad.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The names of the rows (AttachManagerInfo items) of a pull-to-refresh list, each followed by "|". */
	protected static String rows(Activity a) {
		ListAdapter ad = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView()
				.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof AttachManagerInfo) {
				sb.append(((AttachManagerInfo) ad.getItem(i)).getName()).append('|');
			}
		}
		return sb.toString();
	}

	/** Waits until the list's loads have ended and it shows exactly these rows ("a|b|"). */
	protected void waitRows(final Activity a, final String expected) {
		waitForTasks();
		waitFor("rows " + expected, new Cond() {
			public boolean ok() {
				return rows(a).equals(expected);
			}
		});
	}

	/** Taps a button of the app's own alert dialog (components.AlertDialog) last shown. */
	protected void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	protected static String dialogText() {
		return textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	protected void confirm() {
		dialogButton(R.id.alert_dialog_left_btn);
	}

	/** Runs the download service as FileDownloadActivity started it; returns its task. */
	protected DownloadInfo runDownloadService() {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(NmaDownloadService.class.getName()));
		Robolectric.buildService(NmaDownloadService.class, i).create().startCommand(0, 1);
		return (DownloadInfo) i.getSerializableExtra("task");
	}

	protected static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	protected static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	protected void waitFinished(final Activity a) {
		waitFor(a.getClass().getSimpleName() + " finished", new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
	}
}
