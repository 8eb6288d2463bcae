/*
 * Robolectric tests drive the notice screens (list, view, comment list and add, publish form)
 * against an in-process stub server, and read its records back through NoticePart and Store. Most
 * tests log in, start an activity with an Intent, wait on a condition, screen text or toast, then
 * check both the screen and the stub's bulletins, comments and to-do items. Results between
 * screens are handed over with shadowOf(...).receiveResult. The helpers at the end find list rows
 * by BULLETIN_ID, tap them, send touch-downs and look up to-do items of type 1100.
 */
package com.bribetor.androidnma.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.stub.server.NoticePart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

public class NoticeTest extends AppTestBase {

	/**
	 * Runs before every test. The Cache fields are static and live as long as the test process, so
	 * a value left by one test would leak into the next.
	 */
	@Before
	public void forgetTypes() {
		// the app keeps the publishable types for the whole process
		Cache.publishableType = null;
		// publishRefusedWithoutRight expects this flag to go from this reset value to -1, so a
		// value left by an earlier test would blur that check.
		Cache.hasPublicRight = 0;
	}

	// ---- jobs ----

	/** The grid's 1100 list shows the notice; tapping it opens the view; back marks the row read. */
	@Test
	public void readNoticeFromList() {
		login();
		// A null Intent starts the list with no extras, the way the home grid entry is reached in
		// this test.
		NoticeListActivity list = start(NoticeListActivity.class, null);
		waitForText(list, "关于元旦放假安排的通知");
		// The row's state is read from the adapter's own item map, before anything opens the
		// notice.
		assertEquals("未读", row(list, "1101").get("BULLETIN_STATE"));
		// clickRow returns the Intent the list fired, so its extras can be checked before that
		// same Intent starts the view.
		Intent open = clickRow(list, "1101");
		assertEquals("通知公告", open.getStringExtra("titleName"));
		assertTrue(open.getBooleanExtra("unReadFlag", false));

		final NoticeViewActivity view = start(NoticeViewActivity.class, open);
		waitForText(view, "关于元旦放假安排的通知");
		String shown = screenText(view);
		assertTrue(shown.contains("王芳") && shown.contains("本单位") && shown.contains("6") && shown.contains("值班表.txt"));
		WebView web = (WebView) view.findViewById(R.id.notice_view_content);
		// The body goes to a WebView through loadDataWithBaseURL, and the shadow keeps the last
		// data it was given.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("元旦放假一天"));
		// Opening the notice is enough for the stub to record user 1001 as a reader and drop that
		// user's 1100 to-do item for it.
		assertTrue(NoticePart.bulletin("1101").get("READERS").contains("1001"));
		assertFalse(hasTodo("1001", "1101"));

		view.onBackPressed();
		// Robolectric does not carry results between activities by itself, so the view's result is
		// handed to the list together with the original request Intent.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		// The list updates the row only after it handles the result, so the state is polled
		// instead of read once.
		waitFor("row read", new Cond() {
			public boolean ok() {
				return "已读".equals(row(list, "1101").get("BULLETIN_STATE"));
			}
		});
	}

	/** Comment from the view's bottom bar. */
	@Test
	public void commentFromView() {
		login();
		NoticeViewActivity view = start(NoticeViewActivity.class, new Intent().putExtra("noticeId", "1101"));
		// The bottom bar turns visible only once the notice has loaded, which makes it a usable
		// readiness signal.
		waitFor("comment bar", visible(view, R.id.nitice_view_bottom_ll));
		type(view, R.id.nitice_view_bottom_edt, "请各部门按时报送值班表");
		click(view, R.id.nitice_view_bottom_btn);
		waitForToast("发表评论成功!");
		// Index 0 is taken as the comment just posted; commentPagingAppends seeds the list the
		// same way, by inserting at the front.
		Map<String, String> c = NoticePart.comments().get(0);
		// Joining the four fields checks them all in one assertion: the notice id, module type
		// 1100, the logged-in user 1001 and the typed text.
		assertEquals("1101|1100|1001|请各部门按时报送值班表",
				c.get("BIZ_ID") + "|" + c.get("BIZ_TYPE") + "|" + c.get("USER_ID") + "|" + c.get("COMMON_CONTENT"));
	}

	/** View -> comment list -> add -> the list comes back with the comment. */
	@Test
	public void browseAndAddComments() {
		login();
		NoticeViewActivity view = start(NoticeViewActivity.class, new Intent().putExtra("noticeId", "1101"));
		waitFor("comment bar", visible(view, R.id.nitice_view_bottom_ll));
		// The top panel's right button is driven by a touch-down, so touch() is used here instead
		// of click().
		touch(view, R.id.common_top_panel_right_btn);
		NoticeCommentListActivity list = startNext(view, NoticeCommentListActivity.class);
		waitForText(list, "已安排值班");
		assertTrue(screenText(list).contains("陈静"));

		touch(list, R.id.common_top_panel_right_btn);
		NoticeCommentAddActivity add = startNext(list, NoticeCommentAddActivity.class);
		type(add, R.id.notice_comment_add_msg, "值班人员已确认");
		click(add, R.id.notice_comment_add_btn);
		NoticeCommentListActivity again = startNext(add, NoticeCommentListActivity.class);
		// Posting a comment starts a fresh list and finishes both the old list and the add screen,
		// rather than returning to the old list.
		assertTrue(list.isFinishing() && add.isFinishing());
		waitForText(again, "值班人员已确认");

		// the finished list is destroyed; a second comment from the new list is posted and shown as well
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(list);
		// A second round starts from the new list, after the old one's onDestroy has run, and must
		// still post and show its comment.
		touch(again, R.id.common_top_panel_right_btn);
		NoticeCommentAddActivity second = startNext(again, NoticeCommentAddActivity.class);
		type(second, R.id.notice_comment_add_msg, "值班表已报送");
		click(second, R.id.notice_comment_add_btn);
		NoticeCommentListActivity shown = startNext(second, NoticeCommentListActivity.class);
		assertTrue(second.isFinishing());
		waitForText(shown, "值班表已报送");
	}

	/** The auditor opens the waiting notice from his to-do list and passes it. */
	@Test
	public void auditNotice() {
		// This account is the auditor, user 1003, who holds the to-do item for notice 1102.
		login("wangfang", "Wang#2024");
		assertTrue(hasTodo("1003", "1102"));
		// These extras copy an opening from the home to-do list, with its title, the home flag and
		// the row position.
		NoticeViewActivity view = start(NoticeViewActivity.class, new Intent().putExtra("noticeId", "1102")
				.putExtra("titleName", "重要公告").putExtra("bIfFromHome", true).putExtra("postion", 0));
		waitForText(view, "年度预算调整说明");
		touch(view, R.id.common_top_panel_right_btn);
		// The audit button opens an AlertDialog; Robolectric keeps the latest one so its opinion
		// field and submit button can be reached.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.mine_person_infor_modify_sign_et)).setText("同意发布");
		dialog.findViewById(R.id.mine_person_infor_modify_submit).performClick();
		waitForToast("审核成功！");
		assertEquals("同意发布", ((TextView) view.findViewById(R.id.notice_view_audit_content)).getText().toString());
		// Once the audit is done, the audit button is hidden and the opinion is shown on the view.
		assertEquals(View.GONE, view.findViewById(R.id.common_top_panel_right_btn).getVisibility());
		// After a pass the stub holds STATE 1 together with the typed opinion.
		assertEquals("1|同意发布", NoticePart.bulletin("1102").get("STATE") + "|" + NoticePart.bulletin("1102").get("AUDIT_OPINION"));
		assertFalse(hasTodo("1003", "1102"));
		// The to-do item moves from the auditor, 1003, to user 1002.
		assertTrue(hasTodo("1002", "1102"));
	}

	/** Publish from the list's button; the list then shows the new notice. */
	@Test
	public void publishNotice() {
		login();
		final NoticeListActivity list = start(NoticeListActivity.class, null);
		waitForText(list, "关于元旦放假安排的通知");
		click(list, R.id.common_top_panel_right_btn);
		// Spinner position 1 selects a type without an auditor, so the notice is published at
		// once.
		NoticeAddActivity add = fillForm(startNext(list, NoticeAddActivity.class), 1, "消防演练通知", "周五下午消防演练。");
		click(add, R.id.notice_submit);
		waitForToast("发布公告成功!");
		assertTrue(add.isFinishing());
		Map<String, String> b = NoticePart.bulletins().get(0);
		// One joined string checks the title, type 11, scope 2, state 1 and the SMS and push keys
		// of the newest bulletin.
		assertEquals("消防演练通知|11|2|1|00A|1", b.get("BULLETIN_TITLE") + "|" + b.get("TYPE_ID") + "|"
				+ b.get("SCOPE_STATE") + "|" + b.get("STATE") + "|" + b.get("SMS_KEY") + "|" + b.get("PUSHMESSAGE_KEY"));
		assertTrue(hasTodo("1002", b.get("BULLETIN_ID")));

		// A fresh Intent for the same component stands in as the request; receiveResult uses it to
		// find the request code the list used.
		shadowOf(list).receiveResult(new Intent(list, NoticeAddActivity.class), Activity.RESULT_OK,
				shadowOf(add).getResultIntent());
		waitForText(list, "消防演练通知");
	}

	// ---- rules and error paths ----

	/** Pull-up asks the next page and appends it (it used to ask page 1 again and replace the rows). */
	@Test
	public void commentPagingAppends() throws Exception {
		// Twelve comments by user 1004 are put in front for notice 1101. With the two already
		// seeded that makes 14, so at a page size of 10, page 1 shows 10 rows and page 2 adds 4.
		for (int i = 0; i < 12; i++) {
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("COMMENT_ID", "c" + i);
			c.put("BIZ_ID", "1101");
			c.put("BIZ_TYPE", "1100");
			c.put("USER_ID", "1004");
			c.put("COMMON_TIME", Store.now());
			c.put("COMMON_CONTENT", "意见" + i);
			NoticePart.comments().add(0, c);
		}
		login();
		final NoticeCommentListActivity list = start(NoticeCommentListActivity.class,
				new Intent().putExtra("noticeId", "1101"));
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		waitFor("page 1", new Cond() {
			public boolean ok() {
				// The adapter count includes the pull-to-refresh header and footer views, so they
				// are subtracted to get the data rows.
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10;
			}
		});
		pullUp(list);
		waitFor("page 2 appended", new Cond() {
			public boolean ok() {
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 14;
			}
		});
		// Fourteen distinct contents show that page 2 added new rows rather than repeating page 1.
		Set<String> contents = new HashSet<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + 14; i++) {
			contents.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("COMMON_CONTENT").toString());
		}
		assertEquals(14, contents.size());
	}

	/** The form's checks: nothing reaches the server until title, type and content are there. */
	@Test
	public void publishFormChecks() {
		login();
		// The bulletin count is taken first so the test can prove at the end that no failed submit
		// created a record.
		int before = NoticePart.bulletins().size();
		// Position 0 with an empty title and body is the form at its least filled.
		NoticeAddActivity add = fillForm(start(NoticeAddActivity.class, null), 0, "", "");
		click(add, R.id.notice_submit);
		// Each check shows its message on screen, in this order: title, then type, then content.
		waitForText(add, "公告标题不能为空!");
		type(add, R.id.meeting_apply_proposer, "标题");
		click(add, R.id.notice_submit);
		waitForText(add, "请选择发布类型");
		// The type is selected now, leaving only the empty content to be refused.
		fillForm(add, 1, "标题", "");
		click(add, R.id.notice_submit);
		waitForText(add, "公告内容不能为空");
		assertEquals(before, NoticePart.bulletins().size());
	}

	/** No types at all: the form stays open; the range opens and submit asks for a type (both used to crash). */
	@Test
	public void noTypesAsksForType() {
		// Emptying the stub's types means the form's type list comes back with no entries.
		NoticePart.types().clear();
		login();
		NoticeAddActivity add = start(NoticeAddActivity.class, null);
		// Lets the type fetch finish before the form is touched.
		waitForTasks();
		type(add, R.id.meeting_apply_proposer, "标题");
		// Opening the range picker with no types must leave the form open.
		click(add, R.id.notice_range_view);
		click(add, R.id.notice_submit);
		waitForText(add, "请选择发布类型");
		assertFalse(add.isFinishing());
	}

	/** People ticked in a picker the user backed out of are restored on the next open, sent like picked ones. */
	@Test
	public void restoredPeopleSentAsPicked() {
		login();
		LinkedHashMap<String, Contact> people = new LinkedHashMap<String, Contact>();
		// Cache.conPersonSel, keyed by org id, holds people ticked earlier; two contacts are put
		// there before the form opens.
		people.put("1002", new Contact(1, Cache.ORG_ID, "1002", "", "李娜", ""));
		people.put("1004", new Contact(1, Cache.ORG_ID, "1004", "", "刘洋", ""));
		Cache.conPersonSel.put(Cache.ORG_ID, people);
		NoticeAddActivity add = fillForm(start(NoticeAddActivity.class, null), 1, "周会通知", "周一上午开会。");
		click(add, R.id.notice_submit);
		waitForToast("发布公告成功!");
		Map<String, String> b = NoticePart.bulletins().get(0);
		// Scope 3 is expected, with ids and names joined by commas in the LinkedHashMap's
		// insertion order: 1002,1004.
		assertEquals("3|1002,1004|李娜,刘洋", b.get("SCOPE_STATE") + "|" + b.get("USER_IDS") + "|" + b.get("USER_NAMES"));
	}

	/** A type with an auditor: the notice waits for him and no one else sees it yet. */
	@Test
	public void auditedTypeWaitsForAuditor() {
		login();
		// Type position 3 carries an auditor, so the new bulletin stays at STATE 0.
		NoticeAddActivity add = fillForm(start(NoticeAddActivity.class, null), 3, "机构调整", "调整如下。");
		click(add, R.id.notice_submit);
		waitForToast("发布公告成功!");
		Map<String, String> b = NoticePart.bulletins().get(0);
		assertEquals("机构调整|0", b.get("BULLETIN_TITLE") + "|" + b.get("STATE"));
		// Only the auditor, 1003, gets the to-do item; user 1002 gets none until the notice
		// passes.
		assertTrue(hasTodo("1003", b.get("BULLETIN_ID")));
		assertFalse(hasTodo("1002", b.get("BULLETIN_ID")));
	}

	/** A user with no publishable type is sent back. */
	@Test
	public void publishRefusedWithoutRight() {
		// lina's weak password sends her to the password change; her session is open by then
		nextStarted(launchLogin("lina", "123456"), UpdateInitPwdActivity.class);
		// The form opens on a session whose account may publish no type.
		NoticeAddActivity refused = start(NoticeAddActivity.class, null);
		waitForToast("您没有公告发布权限!");
		assertTrue(refused.isFinishing());
		// The refusal stores -1 in the shared flag that forgetTypes resets.
		assertEquals(-1, Cache.hasPublicRight);
	}

	/** A right withdrawn after the form got its types: the rejection makes the form fetch the types again. */
	@Test
	public void withdrawnRightRefetchesTypes() {
		login();
		NoticeAddActivity add = fillForm(start(NoticeAddActivity.class, null), 1, "标题", "内容");
		// The first type is limited to sender 1003 after the form has fetched it, so the submit by
		// user 1001 is rejected by the stub.
		NoticePart.types().get(0).put("SENDERS", "1003");
		click(add, R.id.notice_submit);
		waitForToast("不具备该类型公告的发布权限!将重新获取公告发布权限!");
		waitFor("types fetched again", new Cond() {
			public boolean ok() {
				// The rejection clears and fetches the types again, and three come back.
				return Cache.publishableType != null && Cache.publishableType.length == 3;
			}
		});
		assertEquals("部门动态", Cache.publishableType[1].getTypeName());
	}

	/** The view without an id, and a notice the user may not see. */
	@Test
	public void viewErrors() {
		login();
		// An Intent without noticeId is refused at once and the view finishes.
		NoticeViewActivity none = start(NoticeViewActivity.class, new Intent());
		waitForToast("参数传递错误!");
		assertTrue(none.isFinishing());
		// Id 9999 is not in the stub, which answers with the not-found-or-no-right message.
		start(NoticeViewActivity.class, new Intent().putExtra("noticeId", "9999"));
		waitForToast("该公告不存在或您无权查看!");
	}

	// ---- helpers ----

	private NoticeAddActivity fillForm(final NoticeAddActivity add, int typePos, String title, String content) {
		// The spinner gets its adapter only after the types arrive; a selection made before that
		// would have nothing to select.
		waitFor("types", new Cond() {
			public boolean ok() {
				return ((Spinner) add.findViewById(R.id.notice_publish_type)).getAdapter() != null;
			}
		});
		((Spinner) add.findViewById(R.id.notice_publish_type)).setSelection(typePos);
		type(add, R.id.meeting_apply_proposer, title);
		type(add, R.id.meeting_apply_contains, content);
		// Runs pending main-looper work so the spinner and text listeners have acted before the
		// caller submits.
		idle();
		return add;
	}

	/**
	 * Returns the adapter's own item map, not a copy, which lets clickRow compare by identity.
	 * Gives an empty map when no row matches, so callers get null from get() instead of a
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> row(NoticeListActivity list, String id) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// The instanceof test skips adapter items that are not row maps.
			if (item instanceof Map && id.equals(((Map<String, String>) item).get("BULLETIN_ID"))) {
				return (Map<String, String>) item;
			}
		}
		return new LinkedHashMap<String, String>();
	}

	private Intent clickRow(NoticeListActivity list, String id) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// If no row matches, row() returns a new empty map that is never identical to an item,
			// so nothing is clicked.
			if (lv.getAdapter().getItem(i) == row(list, id)) {
				lv.performItemClick(null, i, i);
			}
		}
		// nextStarted hands back the Intent the list started, for the caller to start the view
		// with.
		return nextStarted(list, NoticeViewActivity.class);
	}

	private void touch(Activity a, int id) {
		// Sends only an ACTION_DOWN at (0, 0) with zero times and no up event; the buttons tested
		// this way react to the down event.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	private Cond visible(final Activity a, final int id) {
		return new Cond() {
			public boolean ok() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static boolean hasTodo(String userId, String id) {
		for (Map<String, String> t : Store.todos(userId)) {
			// Type 1100 marks notice to-do items; the report tests filter the same store by 1900.
			if (t.get("TYPE").equals("1100") && t.get("ID").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
