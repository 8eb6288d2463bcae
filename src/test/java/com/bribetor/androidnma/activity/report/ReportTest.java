/*
 * Robolectric tests drive the work report screens: a list with period tabs and bottom menus, the
 * view, the add/edit form and the comment screens. Data is seeded into and read back from the stub
 * through ReportPart, NoticePart and Store. Most tests start from openList, which logs in, opens
 * the home grid's list and waits until its first load has either rows or a visible no-data view.
 * openRow taps a row by its rendered text and returns the next view screen. empty reads
 * BaseActivity's private no-data view by reflection, and reportTodos filters the to-do store to
 * type 1900.
 */
package com.bribetor.androidnma.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.stub.server.NoticePart;
import com.bribetor.stub.server.ReportPart;
import com.bribetor.stub.server.Store;

/** Work reports (module 1900), from the home grid's entry ReportListActivity {bIfFromHome=true}. */
public class ReportTest extends AppTestBase {

	/** Own sent reports by period, drafts, search. */
	@Test
	public void browsesOwnReportsByPeriodAndDraftsWithSearch() {
		// openList returns only after the first load has finished, so the default day tab's rows
		// can be checked straight away.
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		waitForText(list, "办公室工作日报");
		assertTrue(screenText(list).contains("1/1"));
		// The week tab has no sent report for this account.
		click(list, R.id.report_list_txt_week);
		waitFor("week tab", empty(list));
		// Item 1 of the bottom-left menu switches to drafts; on the week tab there are none.
		menu(list, R.id.report_list_bottom_left_ll, 1);
		waitFor("no weekly drafts", empty(list));
		click(list, R.id.report_list_txt_day);
		// Back on the day tab, the seeded draft is listed.
		waitForText(list, "年终总结草稿");
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.common_search_et));
		// A keyword of a single space is refused with a toast before any search runs.
		type(list, R.id.common_search_et, " ");
		click(list, R.id.common_search_tv);
		waitForToast("请输入查询关键字!");
		// A real keyword that matches no draft leaves the list empty.
		type(list, R.id.common_search_et, "周报");
		click(list, R.id.common_search_tv);
		waitFor("no match", empty(list));
	}

	/** Reports sent to me for review, on the 全部 tab. */
	@Test
	public void listsReportsToReview() {
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		// Item 0 of the bottom-right menu lists reports waiting for this user's review; on the day
		// tab there are none.
		menu(list, R.id.report_list_bottom_right_ll, 0);
		waitFor("none daily", empty(list));
		click(list, R.id.report_list_txt_all);
		waitForText(list, "技术部第二周工作汇报");
		assertTrue(screenText(list).contains("王芳"));
		// Item 1 lists reports this user has already reviewed, and there are none yet.
		menu(list, R.id.report_list_bottom_right_ll, 1);
		waitFor("none reviewed", empty(list));
	}

	/** Required reports not yet submitted, and who is missing. */
	@Test
	public void showsNotSubmittedRequiredReports() {
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		// Item 2 lists required reports not yet submitted.
		menu(list, R.id.report_list_bottom_right_ll, 2);
		waitFor("none daily", empty(list));
		click(list, R.id.report_list_txt_week);
		waitForText(list, "部门周报");
		assertTrue(screenText(list).contains("1/2"));
		// The view of a not-submitted report shows who is missing and the deadline, formatted
		// through Store.date.
		ReportViewActivity view = openRow(list, "部门周报");
		waitForText(view, "李娜");
		assertTrue(screenText(view).contains(Store.date("2026-12-31")));
		assertTrue(screenText(view).contains("王芳"));
	}

	/** Write, pick a reviewer, attach a file and send; store another as draft. */
	@Test
	public void writesAndSendsReportOrStoresDraft() throws Exception {
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		waitForText(list, "办公室工作日报");
		touchTop(list);
		// The Intent is kept and used to start the form, so the result can later be handed back to
		// the list against it.
		Intent request = nextStarted(list, ReportAddActivity.class);
		ReportAddActivity add = start(ReportAddActivity.class, request);
		// Saving with no title or content sends nothing, and the stub keeps its 3 reports.
		click(add, R.id.report_add_save);
		assertEquals(3, ReportPart.reports().size());
		type(add, R.id.report_title, "周一工作汇报");
		type(add, R.id.report_content, "完成报表。");
		pickPerson(add, R.id.py_user, "1003", "王芳");
		// the attachment menu's 选择本地文件, and FileUploadActivity's result for a stored upload
		add.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 2));
		Intent uploadRequest = nextStarted(add, FileUploadActivity.class);
		// A stored file under objectId 7001 plays the part of a finished upload. The FileInfo and
		// objectId in the result are what FileUploadActivity would return.
		Store.StoredFile file = Store.addFile("日程.txt", "x".getBytes(), fields("objectId", "7001"));
		FileInfo info = new FileInfo();
		info.setFileId(file.id);
		info.setFileName(file.name);
		info.setFileSize("1.00B");
		shadowOf(add).receiveResult(uploadRequest, Activity.RESULT_OK,
				new Intent().putExtra("objectId", "7001").putExtra("fileInfo", info));
		click(add, R.id.report_add_save);
		waitForToast("发送汇报成功!");
		Map<String, Object> sent = find("周一工作汇报");
		// STATE 0 marks a sent report; the draft below gets 1.
		assertEquals("0", sent.get("STATE"));
		assertEquals("1003", sent.get("PY_IDS"));
		assertEquals("7001", sent.get("OBJECT_ID"));
		// Reviewer 1003 receives a 1900 to-do item whose ID is the new report's id.
		assertEquals(sent.get("REPORT_ID"), reportTodos("1003").get(0).get("ID"));
		// returnResult hands the form's result to the list, which then reloads and shows the new
		// report.
		returnResult(list, request, add);
		waitForText(list, "周一工作汇报");
		ReportViewActivity view = openRow(list, "周一工作汇报");
		waitForText(view, "日程.txt");

		touchTop(list);
		ReportAddActivity draft = startNext(list, ReportAddActivity.class);
		type(draft, R.id.report_title, "草稿一");
		type(draft, R.id.report_content, "待续");
		pickPerson(draft, R.id.py_user, "1003", "王芳");
		// The form's top button stores the report as a draft instead of sending it.
		touchTop(draft);
		waitForToast("暂存汇报成功!");
		assertEquals("1", find("草稿一").get("STATE"));
	}

	/** A report sent to me, with its reviewers, copy recipients and detail rows. */
	@Test
	public void viewsReport() {
		ReportViewActivity view = openReview("zhangwei", "Abc@12345");
		waitForText(view, "接口联调");
		String text = screenText(view);
		assertTrue(text.contains("技术部第二周工作汇报"));
		assertTrue(text.contains("下周提测"));
		assertTrue(text.contains("李娜"));
		assertTrue(text.contains("2026年12月第2周"));
	}

	/** A report whose text links a meeting and a task shows the text around the links. */
	@Test
	public void viewShowsTextAroundMeetingAndTaskLinks() {
		// fields gives a mutable map, so the remaining columns are added to it one by one.
		Map<String, String> f = fields("REPORT_TITLE", "周会汇报");
		f.put("REPORT_TYPE", "0");
		f.put("STATE", "0");
		f.put("PY_IDS", "1003");
		f.put("REPORT_CONTENT", "见<a href='../meeting/view?id=1'>周会</a>，结论：<a href='../task/view?id=2'>任务</a>按期完成。");
		ReportPart.addReport("1001", f);
		ReportViewActivity view = openRow(openList("zhangwei", "Abc@12345"), "周会汇报");
		waitForText(view, "周会汇报");
		String shown = shadowOf((WebView) view.findViewById(R.id.report_content)).getLastLoadDataWithBaseURL().data;
		// The anchors and their link text are dropped and the text around them stays: the content
		// becomes 见，结论：按期完成。, and the full data is shown if the assertion fails.
		assertTrue(shown, shown.contains("见，结论：按期完成。"));
	}

	/** A draft edited and sent goes to the sent list; another (其他) is edited and kept, then deleted; both keep their period. */
	@Test
	public void editsAndSendsDraftOrDeletesIt() throws Exception {
		// REPORT_TYPE 5 puts this draft on the other tab, with its own start and end dates.
		Map<String, String> f = new HashMap<String, String>();
		f.put("REPORT_TITLE", "待删草稿");
		f.put("REPORT_TYPE", "5");
		f.put("START_TIME", Store.date("2026-12-01"));
		f.put("END_TIME", Store.date("2026-12-05"));
		f.put("REPORT_CONTENT", "外出调研");
		f.put("PY_IDS", "1003");
		f.put("PY_NAMES", "王芳");
		// addReport returns the stored record, whose generated REPORT_ID is kept for the checks at
		// the end.
		String otherId = (String) ReportPart.addReport("1001", f).get("REPORT_ID");
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		menu(list, R.id.report_list_bottom_left_ll, 1);
		// The seeded draft opened here has id 1903, as the lookup below shows.
		ReportViewActivity view = openRow(list, "年终总结草稿");
		waitForText(view, Store.date("2026-12-15"));
		viewMenu(view, R.id.notice_view_edit);
		Intent request = nextStarted(view, ReportAddActivity.class);
		final ReportAddActivity edit = start(ReportAddActivity.class, request);
		waitFor("loaded", new Cond() {
			public boolean ok() {
				return screenText(edit).contains("年终总结草稿");
			}
		});
		type(edit, R.id.report_content, "全年完成二十项工作。");
		click(edit, R.id.report_add_save);
		waitForToast("发送汇报成功!");
		Map<String, Object> sent = ReportPart.report("1903");
		assertEquals("0", sent.get("STATE"));
		assertEquals("全年完成二十项工作。", sent.get("REPORT_CONTENT"));
		// Sending the edited draft keeps its period date in DISPLAY_TIME.
		assertEquals(Store.date("2026-12-15"), sent.get("DISPLAY_TIME"));
		returnResult(view, request, edit);
		// The view passes the sub type back in its result for the list to use.
		assertEquals("00A", shadowOf(view).getResultIntent().getStringExtra("subType"));

		click(list, R.id.report_list_txt_other);
		ReportViewActivity other = openRow(list, "待删草稿");
		waitForText(other, "王芳");
		viewMenu(other, R.id.notice_view_edit);
		request = nextStarted(other, ReportAddActivity.class);
		ReportAddActivity otherEdit = start(ReportAddActivity.class, request);
		waitForText(otherEdit, "待删草稿");
		touchTop(otherEdit);
		waitForToast("暂存汇报成功!");
		// Storing the draft again leaves both period dates exactly as seeded.
		assertEquals(f.get("START_TIME") + " " + f.get("END_TIME"), ReportPart.report(otherId).get("START_TIME") + " "
				+ ReportPart.report(otherId).get("END_TIME"));
		returnResult(other, request, otherEdit);
		other = openRow(list, "待删草稿");
		waitForText(other, "王芳");
		viewMenu(other, R.id.notice_view_del);
		waitForToast("汇报删除成功!");
		// After deletion the stub no longer finds the report by its id.
		assertNull(ReportPart.report(otherId));
	}

	/** The reviewer, from his to-do item, does not pass a report; the copy recipient marks it read. */
	@Test
	public void reviewerRejectsAndCopyRecipientMarksRead() throws Exception {
		login();
		// The default login, user 1001, holds a review to-do item, and its fields give the view's
		// extras.
		Map<String, String> todo = reportTodos("1001").get(0);
		ReportViewActivity view = start(ReportViewActivity.class, new Intent().putExtra("reportId", todo.get("ID"))
				.putExtra("subType", todo.get("REPORT_SUB_TYPE")).putExtra("reportType", todo.get("REPORT_TYPE"))
				.putExtra("inType", "00B").putExtra("bIfFromHome", true).putExtra("postion", 0));
		waitForText(view, "接口联调");
		viewMenu(view, R.id.notice_view_audit);
		// The dialog's middle button records the non-pass verdict.
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_person_infor_modify_middle).performClick();
		waitForToast("汇报审阅成功!");
		// CHECKS maps user ids to verdicts; the non-pass verdict is stored as 2 for 1001, and the
		// to-do item is gone.
		assertEquals("2", checks().get("1001"));
		assertTrue(reportTodos("1001").isEmpty());
		assertEquals("00C", shadowOf(view).getResultIntent().getStringExtra("subType"));

		Map<String, String> f = fields("REPORT_TITLE", "抄送汇报");
		f.put("REPORT_TYPE", "0");
		f.put("STATE", "0");
		f.put("PY_IDS", "1002");
		f.put("COPY_IDS", "1003");
		// User 1002 reviews this report and 1003 only gets a copy.
		Map<String, Object> copied = ReportPart.addReport("1001", f);
		ReportListActivity list = openList("wangfang", "Wang#2024");
		menu(list, R.id.report_list_bottom_right_ll, 0);
		view = openRow(list, "抄送汇报");
		waitForText(view, "抄送汇报");
		viewMenu(view, R.id.notice_view_audit);
		// The test holds the stored report's own CHECKS map, so it can poll that map until the
		// copy recipient's entry turns to 1.
		final Map<?, ?> checked = (Map<?, ?>) copied.get("CHECKS");
		waitFor("marked read", new Cond() {
			public boolean ok() {
				return "1".equals(checked.get("1003"));
			}
		});
	}

	/** Comments of a report under review: none yet, one added. */
	@Test
	public void readsAndAddsComments() {
		ReportViewActivity view = openReview("zhangwei", "Abc@12345");
		waitForText(view, "接口联调");
		viewMenu(view, R.id.notice_view_comment);
		ReportCommentListActivity comments = startNext(view, ReportCommentListActivity.class);
		// A report with no comments shows the no-data toast.
		waitForToast("评论暂无数据!");
		touchTop(comments);
		Intent request = nextStarted(comments, ReportCommentAddActivity.class);
		ReportCommentAddActivity add = start(ReportCommentAddActivity.class, request);
		// Markup is refused with the special-characters toast before anything is posted.
		type(add, R.id.report_comment_add_msg, "<b>");
		click(add, R.id.report_comment_add_btn);
		waitForToast("请不要输入特殊字符!");
		type(add, R.id.report_comment_add_msg, "同意，按计划提测。");
		click(add, R.id.report_comment_add_btn);
		waitForToast("提交评论成功!");
		// Report comments go to the same comment store as notice comments, with the report id 1901
		// as BIZ_ID.
		Map<String, String> comment = NoticePart.comments().get(0);
		assertEquals("1901", comment.get("BIZ_ID"));
		assertEquals("1001", comment.get("USER_ID"));
		returnResult(comments, request, add);
		waitForText(comments, "同意，按计划提测。");
	}

	/** Slip mended: week (month, quarter, year) reports were sent with today as start and end. */
	@Test
	public void periodReportCarriesPeriodDates() {
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		click(list, R.id.report_list_txt_week);
		waitFor("week tab", empty(list));
		touchTop(list);
		ReportAddActivity add = startNext(list, ReportAddActivity.class);
		type(add, R.id.report_title, "本周汇报");
		type(add, R.id.report_content, "内容");
		pickPerson(add, R.id.py_user, "1003", "王芳");
		click(add, R.id.report_add_save);
		waitForToast("发送汇报成功!");
		// The first entry of the client's week list holds this week's start and end as one
		// space-separated string. The sent report must carry those same two dates.
		String dates = new ReportClient().getWeek().get(0).values().iterator().next();
		Map<String, Object> sent = find("本周汇报");
		// REPORT_TYPE 1 is the week tab's type.
		assertEquals("1", sent.get("REPORT_TYPE"));
		assertEquals(dates, sent.get("START_TIME") + " " + sent.get("END_TIME"));
	}

	/** Slips mended: pulling up for the next page replaced the rows (reports) or skipped a page (comments). */
	@Test
	public void loadMoreAppendsNextPage() throws Exception {
		// Eleven sent day reports plus the seeded one make 12. With a page size of 10, page 1
		// shows 10 rows and pulling up adds 2.
		for (int i = 1; i <= 11; i++) {
			Map<String, String> f = fields("REPORT_TITLE", "日报" + i);
			f.put("REPORT_TYPE", "0");
			f.put("STATE", "0");
			f.put("PY_IDS", "1003");
			ReportPart.addReport("1001", f);
		}
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		waitFor("page 1", rows(list, 10));
		pullUp(list);
		waitFor("page 2", rows(list, 12));
		// Both the newest and the seeded oldest report are present, so the second page was added
		// below the first and did not replace it.
		assertTrue(rowTexts(list).contains("日报11") && rowTexts(list).contains("办公室工作日报"));

		for (int i = 1; i <= 11; i++) {
			// Comments are posted straight through ReportClient as the logged-in user. Together
			// with the one already on report 1902 they fill two pages, 10 and then 12 rows in all.
			new ReportClient().addComment("1902", "评论" + i);
		}
		ReportViewActivity view = openRow(list, "办公室工作日报");
		waitForText(view, "王芳");
		touchTop(view);
		ReportCommentListActivity comments = startNext(view, ReportCommentListActivity.class);
		waitFor("comments page 1", rows(comments, 10));
		pullUp(comments);
		waitFor("comments page 2", rows(comments, 12));
	}

	/** Slip mended: a tab's load whose result came while the next tab's load ran read that load's result (failure toast). */
	@Test
	public void quickTabSwitchKeepsEachLoadsResult() throws Exception {
		ReportListActivity list = openList("zhangwei", "Abc@12345");
		// The first load settles before two tab loads are made to overlap.
		waitForTasks();
		overlap(list, R.id.report_list_txt_week, R.id.report_list_txt_day);
		waitRow(list, "办公室工作日报");
		// The day tab's own result must reach the screen without the load-failure toast.
		assertFalse(lastToast().contains("获取数据失败"));
	}

	// ---- helpers ----

	/** The home grid's entry, once its first list has loaded. */
	private ReportListActivity openList(String user, String password) {
		login(user, password);
		final ReportListActivity list = start(ReportListActivity.class, new Intent().putExtra("bIfFromHome", true));
		waitFor("first list", new Cond() {
			public boolean ok() throws Exception {
				// Ready when an adapter exists or the no-data view is shown, which covers both
				// outcomes of the first load.
				return listRows(listView(list)) != null || empty(list).ok();
			}
		});
		return list;
	}

	/** The reviewer's 未审阅 list, all types, and the seeded weekly report sent to zhangwei (copy: lina). */
	private ReportViewActivity openReview(String user, String password) {
		ReportListActivity list = openList(user, password);
		// The review list opens on the day tab, which is empty before the all tab is chosen.
		menu(list, R.id.report_list_bottom_right_ll, 0);
		waitFor("day tab", empty(list));
		click(list, R.id.report_list_txt_all);
		waitForText(list, "技术部第二周工作汇报");
		return openRow(list, "技术部第二周工作汇报");
	}

	/** Taps the list row showing the text; returns the view screen it opens. */
	private ReportViewActivity openRow(final Activity list, final String text) {
		waitFor("row " + text, new Cond() {
			public boolean ok() {
				return rowTexts(list).contains(text);
			}
		});
		ListView lv = listView(list);
		ListAdapter rows = listRows(lv);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is rendered through getView and matched by its text, since rows are found
			// by what they show.
			if (textOf(rows.getView(i, null, lv)).contains(text)) {
				// The click position adds the header count because the ListView counts its
				// headers; the id passed is the row index.
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
			}
		}
		return startNext(list, ReportViewActivity.class);
	}

	/** Loaded with no rows: the load's end shows the no-data view. */
	private Cond empty(final Activity a) {
		return new Cond() {
			public boolean ok() throws Exception {
				// The no-data view is a private field of BaseActivity, so it is read by
				// reflection.
				Field f = BaseActivity.class.getDeclaredField("mListViewNoDataLL");
				f.setAccessible(true);
				// Both parts are needed: no rows alone may still mean a load in progress, while
				// the visible no-data view shows the load has ended.
				return (listRows(listView(a)) == null || listRows(listView(a)).getCount() == 0)
						&& ((View) f.get(a)).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static ListView listView(Activity a) {
		return ptr(a).getRefreshableView();
	}

	private static Map<String, Object> find(String title) {
		for (Map<String, Object> r : ReportPart.reports()) {
			// Returns the first report with this exact title, or null when none matches.
			if (r.get("REPORT_TITLE").equals(title)) {
				return r;
			}
		}
		return null;
	}

	/** The user's to-do items of module 1900. */
	private static List<Map<String, String>> reportTodos(String userId) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : Store.todos(userId)) {
			// Type 1900 marks report to-do items, as opposed to 1100 for notices.
			if (item.get("TYPE").equals("1900")) {
				items.add(item);
			}
		}
		return items;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> checks() {
		// The verdicts on seeded report 1901, keyed by user id.
		return (Map<String, String>) ReportPart.report("1901").get("CHECKS");
	}

	private static Map<String, String> fields(String key, String value) {
		// The map is mutable so callers can add the other columns.
		Map<String, String> m = new HashMap<String, String>();
		m.put(key, value);
		return m;
	}
}
