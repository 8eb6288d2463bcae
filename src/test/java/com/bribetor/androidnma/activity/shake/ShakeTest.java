/*
 * UI tests for the shake-to-sign attendance screen, checked against the stub server's Store data.
 * Each test logs in, starts ShakeToSignListActivity, waits for its background loads, then presses
 * the two-panel top button. It then searches a month through the dialog that search opens. The
 * waits between steps are needed because the list fills asynchronously, so a read right after a
 * click could see old rows.
 */
package com.bribetor.androidnma.activity.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.stub.server.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ShakeTest extends AppTestBase {

	/** The month's attendance (judged against the work times), then one day's sign records. */
	@Test
	public void viewAttendanceAndSigns() {
		login();
		final ShakeToSignListActivity shake = start(ShakeToSignListActivity.class, null);
		waitForTasks();
		// Both tests press this button before searching. search then opens its dialog from a
		// different top-panel button.
		click(shake, R.id.common_top_two_panel_right_btn);
		// Only the first seven characters of the Store date are typed, so a "yyyy-MM-dd" value
		// such as the 2026-12-02 one becomes the month "2026-12".
		search(shake, Store.date("2026-12-02").substring(0, 7));
		waitForText(shake, Store.date("2026-12-02") + "  星期三");
		String shown = screenText(shake);
		assertTrue(shown.contains("上午签到：迟到(09:12)") && shown.contains("下午签退：早退(17:40)"));
		assertTrue(shown.contains(Store.date("2026-12-01") + "  星期二") && shown.contains("上午签到：正常(08:51)")
				&& shown.contains("上午签退：正常(12:03)") && shown.contains("下午签退：正常(18:05)"));

		ListView rows = ((PullToRefreshListView) shake.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Position 1 with id 0 follows the same index + 1 rule as openRow in the vote tests: the
		// first data row sits after one header row.
		rows.performItemClick(null, 1, 0);
		waitForText(shake, "客户现场");
		assertTrue(screenText(shake).contains(" 17:40") && screenText(shake).contains(" 09:12"));
		// Once a day's sign records are open, the middle part of the screen is hidden.
		assertEquals(View.GONE, shake.findViewById(R.id.shake_list_middle).getVisibility());
	}

	/** A day without records (today) shows the empty view; a month after the present one is refused. */
	@Test
	public void emptyDayAndFutureMonth() {
		login();
		ShakeToSignListActivity shake = start(ShakeToSignListActivity.class, null);
		// Today has no records, so the test polls until the no-data view turns visible instead of
		// waiting for rows.
		waitFor("empty day", visible(shake, R.id.shake_nodata));
		click(shake, R.id.common_top_two_panel_right_btn);
		// A month far past the present month must be refused with a toast rather than loaded.
		search(shake, "2999-01");
		waitForToast("开始日期不能大于当前月份!");
	}

	/** Opens the search dialog, types the date and searches. */
	private void search(ShakeToSignListActivity shake, String date) {
		waitForTasks();
		click(shake, R.id.common_top_panel_right_btn);
		// The latest alert dialog is the one the button click just opened, so its date field and
		// search button can be reached directly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.shake_to_sign_search_date)).setText(date);
		dialog.findViewById(R.id.shake_to_sign_search).performClick();
		waitForTasks();
	}

	/**
	 * The returned condition reads the view's visibility again on every poll by waitFor, so it
	 * sees changes made after it was built.
	 */
	private Cond visible(final ShakeToSignListActivity a, final int id) {
		return new Cond() {
			public boolean ok() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}
}
