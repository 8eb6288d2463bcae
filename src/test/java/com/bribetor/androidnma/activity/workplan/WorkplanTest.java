/*
 * UI tests for the work plan screens against the stub PlanPart and Store. Most tests start at the
 * list through openList, change period tabs and bottom menus, and open rows into
 * WorkplanViewActivity. From there they may go on to the add, detail and comment screens. Started
 * activities are only recorded, so the tests start each one from its captured intent and hand
 * results back with returnResult. The steps must therefore follow the app's own navigation order.
 * The checks cover both screen text and the stub's stored plans, to-dos, reports and comments.
 */
package com.bribetor.androidnma.activity.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.stub.server.PlanPart;
import com.bribetor.stub.server.Store;

/** Work plans (module 1800), from the home grid's entry WorkplanListActivity (no extras). */
public class WorkplanTest extends AppTestBase {

	/** Own sent plans by period, drafts, search. */
	@Test
	public void browsesOwnPlansByPeriodAndDraftsWithSearch() {
		WorkplanListActivity list = openList();
		waitRow(list, "办公室日计划");
		assertTrue(rowTexts(list).contains("0/1"));
		click(list, R.id.workplan_list_txt_month);
		waitRow(list, "办公室十二月计划");
		assertTrue(rowTexts(list).contains("1/1"));
		// Item 1 of the bottom-left menu switches the list from sent plans to drafts. The month
		// tab is still selected, and it has no drafts.
		menu(list, R.id.workplan_list_bottom_left_btn, 1);
		// rows(list, 0) holds once the list shows no rows at all.
		waitFor("no month drafts", rows(list, 0));
		click(list, R.id.workplan_list_txt_day);
		waitRow(list, "明日工作草稿");
		// The search box is given focus before typing, as a user tap would.
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.common_search_et));
		// A keyword of only a space counts as empty and is refused with a toast.
		type(list, R.id.common_search_et, " ");
		click(list, R.id.common_search_tv);
		waitForToast("请输入查询关键字!");
		type(list, R.id.common_search_et, "待删");
		click(list, R.id.common_search_tv);
		// Only one draft matches the keyword.
		waitFor("search hit", rows(list, 1));
		assertTrue(rowTexts(list).contains("待删计划草稿"));
	}

	/** Plans sent to me for review (all types), then the reviewed ones. */
	@Test
	public void listsPlansToReview() {
		WorkplanListActivity list = openList();
		// In the bottom-right menu, item 0 lists plans to review, item 1 reviewed plans, and item
		// 2 required plans not yet submitted.
		menu(list, R.id.workplan_list_bottom_right_btn, 0);
		click(list, R.id.workplan_list_txt_all);
		waitRow(list, "技术部第三周计划");
		assertTrue(rowTexts(list).contains("王芳"));
		menu(list, R.id.workplan_list_bottom_right_btn, 1);
		waitFor("none reviewed", rows(list, 0));
	}

	/** Required plans not yet submitted, and who is missing. */
	@Test
	public void showsNotSubmittedRequiredPlans() {
		WorkplanListActivity list = openList();
		menu(list, R.id.workplan_list_bottom_right_btn, 2);
		click(list, R.id.workplan_list_txt_week);
		waitRow(list, "部门周计划");
		assertTrue(rowTexts(list).contains("1/2"));
		WorkplanViewActivity view = openRow(list, "部门周计划");
		waitForText(view, "李娜");
		assertTrue(screenText(view).contains(Store.date("2026-12-31")));
		assertTrue(screenText(view).contains("王芳"));
	}

	/** Write a plan with a detail row and send it; store another as draft. */
	@Test
	public void writesAndSendsPlanOrStoresDraft() {
		WorkplanListActivity list = openList();
		waitRow(list, "办公室日计划");
		// The list's top button starts the add screen. nextStarted keeps its intent so the result
		// can be returned to the list later.
		touchTop(list);
		Intent request = nextStarted(list, WorkplanAddActivity.class);
		WorkplanAddActivity add = start(WorkplanAddActivity.class, request);
		// The title is checked before the reviewer. A missing title shows in the form, while a
		// missing reviewer comes as a toast.
		click(add, R.id.report_add_save);
		waitForText(add, "请输入计划标题!");
		type(add, R.id.workplan_title, "客户走访计划");
		click(add, R.id.report_add_save);
		waitForToast("计划批阅人不能为空！");
		type(add, R.id.workplan_content, "走访重点客户。");
		pickPerson(add, R.id.py_user, "1003", "王芳");
		click(add, R.id.workplan_add_sub_add);
		// The detail row is typed in its own screen, and that screen's result is handed back to
		// the add screen.
		Intent detailRequest = nextStarted(add, WorkplanAddPlanDetailActivity.class);
		WorkplanAddPlanDetailActivity detail = start(WorkplanAddPlanDetailActivity.class, detailRequest);
		type(detail, R.id.workplan_add_detail, "走访两家客户");
		type(detail, R.id.workplan_target, "签订意向");
		click(detail, R.id.workplan_add_detail_btn_ok);
		returnResult(add, detailRequest, detail);
		// The detail row alone stores nothing: the stub still holds its five plans until the plan
		// is saved.
		assertEquals(5, PlanPart.plans().size());
		click(add, R.id.report_add_save);
		waitForToast("发送计划成功!");
		Map<String, Object> sent = find("客户走访计划");
		// A sent plan is stored with STATE "00A". A stored draft gets "00B", and so does a
		// withdrawn plan.
		assertEquals("00A", sent.get("STATE"));
		assertEquals("1003", sent.get("PY_IDS"));
		assertEquals("签订意向", ((List<Map<String, String>>) sent.get("DETAILS")).get(0).get("PLAN_TARGET"));
		// Sending gives the reviewer a to-do item for the new plan.
		assertEquals(sent.get("PLAN_ID"), Store.todos("1003").get(0).get("ID"));
		// Returning the add screen's result makes the list reload and show the new plan.
		returnResult(list, request, add);
		waitRow(list, "客户走访计划");

		touchTop(list);
		WorkplanAddActivity draft = startNext(list, WorkplanAddActivity.class);
		type(draft, R.id.workplan_title, "后天计划");
		type(draft, R.id.workplan_content, "待定");
		pickPerson(draft, R.id.py_user, "1003", "王芳");
		// On the add screen the top button stores a draft, while report_add_save sends the plan.
		touchTop(draft);
		waitForToast("暂存计划成功!");
		assertEquals("00B", find("后天计划").get("STATE"));
	}

	/** A plan sent to me, with its reviewers, copy recipients and detail rows. */
	@Test
	public void viewsPlan() {
		WorkplanListActivity list = openList();
		menu(list, R.id.workplan_list_bottom_right_btn, 0);
		click(list, R.id.workplan_list_txt_week);
		WorkplanViewActivity view = openRow(list, "技术部第三周计划");
		waitForText(view, "周五提测");
		String text = screenText(view);
		assertTrue(text.contains("接口联调"));
		assertTrue(text.contains(Store.date("王芳  于2026-12-13 09:00:00提交")));
		assertTrue(text.contains("李娜"));
		assertTrue(text.contains("2026年12月第3周"));
	}

	/** A draft edited and sent goes to the sent list; another draft is deleted after confirming. */
	@Test
	public void editsAndSendsDraftOrDeletesIt() {
		WorkplanListActivity list = openList();
		menu(list, R.id.workplan_list_bottom_left_btn, 1);
		WorkplanViewActivity view = openRow(list, "明日工作草稿");
		waitForText(view, "王芳");
		// The edit item opens a draft for editing. On a sent plan the same item makes a report
		// (generatesReportFromSentPlan).
		viewMenu(view, R.id.notice_view_edit);
		Intent request = nextStarted(view, WorkplanAddActivity.class);
		WorkplanAddActivity edit = start(WorkplanAddActivity.class, request);
		waitForText(edit, "明日工作草稿");
		type(edit, R.id.workplan_content, "准备检查材料，通知各部门。");
		click(edit, R.id.report_add_save);
		waitForToast("发送计划成功!");
		assertEquals("00A", PlanPart.plan("1802").get("STATE"));
		assertEquals("准备检查材料，通知各部门。", PlanPart.plan("1802").get("PLAN_CONTENT"));
		returnResult(view, request, edit);
		// After the edited draft is sent, the view passes subType "00A" back in its result.
		assertEquals("00A", shadowOf(view).getResultIntent().getStringExtra("subType"));

		final WorkplanViewActivity other = openRow(list, "待删计划草稿");
		waitForText(other, "王芳");
		viewMenu(other, R.id.notice_view_del);
		// The left button of the confirm dialog confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		waitFor("deleted", new Cond() {
			public boolean ok() {
				return other.isFinishing();
			}
		});
		assertNull(PlanPart.plan("1805"));
	}

	/** An other-type (其他) plan, written with its own dates and stored, keeps them when edited and stored again. */
	@Test
	public void otherPlanKeepsItsDates() {
		WorkplanListActivity list = openList();
		touchTop(list);
		WorkplanAddActivity add = startNext(list, WorkplanAddActivity.class);
		((Spinner) add.findViewById(R.id.workplan_type_spinner)).setSelection(5);
		idle();
		type(add, R.id.workplan_title, "外出调研计划");
		type(add, R.id.workplan_content, "走访客户。");
		type(add, R.id.workplan_start_time, Store.date("2026-12-01"));
		type(add, R.id.workplan_end_time, Store.date("2026-12-05"));
		pickPerson(add, R.id.py_user, "1003", "王芳");
		touchTop(add);
		waitForToast("暂存计划成功!");
		// Store.date is applied to the whole two-date string, so both dates are handled in one
		// call.
		String dates = Store.date("2026-12-01 2026-12-05");
		assertEquals(dates, find("外出调研计划").get("START_TIME") + " " + find("外出调研计划").get("END_TIME"));

		menu(list, R.id.workplan_list_bottom_left_btn, 1);
		click(list, R.id.workplan_list_txt_other);
		WorkplanViewActivity view = openRow(list, "外出调研计划");
		waitForText(view, "王芳");
		viewMenu(view, R.id.notice_view_edit);
		WorkplanAddActivity edit = startNext(view, WorkplanAddActivity.class);
		waitForText(edit, "外出调研计划");
		touchTop(edit);
		waitForToast("暂存计划成功!");
		assertEquals(dates, find("外出调研计划").get("START_TIME") + " " + find("外出调研计划").get("END_TIME"));
	}

	/** The reviewer audits a plan opened from his to-do list. */
	@Test
	public void reviewerAuditsPlanFromToDo() {
		login();
		// The to-do row supplies the plan id, sub type and type, which are passed the way a home
		// to-do open passes them.
		Map<String, String> todo = todo("1001", "1803");
		Intent open = new Intent().putExtra("workplanId", todo.get("ID")).putExtra("subType", todo.get("PLAN_SUB_TYPE"))
				.putExtra("planType", todo.get("PLAN_TYPE")).putExtra("bIfFromHome", true).putExtra("postion", 0);
		WorkplanViewActivity view = start(WorkplanViewActivity.class, open);
		waitForText(view, "接口联调");
		// A plan opened from a to-do is audited with the view's top button.
		touchTop(view);
		waitForToast("计划审核成功!");
		assertTrue(PlanPart.plan("1803").get("AUDITS").toString().contains("1001"));
		// Auditing removes the reviewer's to-do item for the plan.
		assertNull(todo("1001", "1803"));
		assertTrue(view.isFinishing());
	}

	/** A report made from a sent plan, through the popup (withdrawable plan) or the direct button (audited). */
	@Test
	public void generatesReportFromSentPlan() {
		WorkplanListActivity list = openList();
		WorkplanViewActivity view = openRow(list, "办公室日计划");
		waitForText(view, "整理周会纪要");
		// On a sent plan the edit item makes a report: the title is copied, STATE is "1", the
		// plan's reviewer ids are kept, the details are included, and the view stays open.
		viewMenu(view, R.id.notice_view_edit);
		waitForToast("汇报创建成功,请在汇报草稿箱中查看!");
		Map<String, String> report = PlanPart.reportsMade().get(0);
		assertEquals("办公室日计划", report.get("REPORT_TITLE"));
		assertEquals("1", report.get("STATE"));
		assertEquals("1003", report.get("PY_IDS"));
		assertTrue(report.get("REPORT_DETAIL_LIST").contains("上午发出"));
		assertFalse(view.isFinishing());

		click(list, R.id.workplan_list_txt_month);
		WorkplanViewActivity audited = openRow(list, "办公室十二月计划");
		waitForText(audited, "年终总结");
		// For an audited plan the top button makes the report directly. The test waits because the
		// report is stored asynchronously.
		touchTop(audited);
		waitFor("second report", new Cond() {
			public boolean ok() {
				return PlanPart.reportsMade().size() == 2;
			}
		});
		assertEquals("1804", PlanPart.reportsMade().get(1).get("PLAN_ID"));
	}

	/** A sent plan no one audited yet is withdrawn to the drafts; the reviewers' to-do items go. */
	@Test
	public void withdrawsSentPlan() {
		WorkplanListActivity list = openList();
		WorkplanViewActivity view = openRow(list, "办公室日计划");
		waitForText(view, "整理周会纪要");
		// The delete item withdraws a sent plan that no one has audited. It returns to the drafts,
		// and the to-dos of both reviewers are removed.
		viewMenu(view, R.id.notice_view_del);
		waitForToast("计划撤销成功！");
		assertEquals("00B", PlanPart.plan("1801").get("STATE"));
		assertNull(todo("1003", "1801"));
		assertNull(todo("1002", "1801"));
		assertTrue(view.isFinishing());
	}

	/** A plan I reviewed: its comments, opened from the view's top button; one added. */
	@Test
	public void readsAndAddsPlanComments() throws Exception {
		WorkplanListActivity list = openList();
		// This client call for plan 1803 is made while logged in and before the reviewed menu is
		// chosen. The test then expects that plan's row there.
		new WorkplanClient().getExaminePlanView("1803");
		menu(list, R.id.workplan_list_bottom_right_btn, 1);
		click(list, R.id.workplan_list_txt_all);
		WorkplanViewActivity view = openRow(list, "技术部第三周计划");
		waitForText(view, "接口联调");
		// The view's top button opens the plan's comment list.
		touchTop(view);
		WorkplanCommentListActivity comments = startNext(view, WorkplanCommentListActivity.class);
		waitForToast("评论暂无数据!");
		click(comments, R.id.common_top_panel_right_btn);
		Intent request = nextStarted(comments, WorkplanCommentAddActivity.class);
		WorkplanCommentAddActivity add = start(WorkplanCommentAddActivity.class, request);
		type(add, R.id.workplan_comment_add_msg, "同意，按计划提测。");
		click(add, R.id.workplan_comment_add_btn);
		waitForToast("提交评论成功!");
		assertEquals("同意，按计划提测。", PlanPart.comments("1803").get(0).get("COM_CONTENT"));
		// Returning the comment screen's result makes the list reload and show the new comment.
		returnResult(comments, request, add);
		waitForText(comments, "同意，按计划提测。");
	}

	/** Slip mended: pulling up for the next page replaced the rows (and asked a page too far). */
	@Test
	public void loadMoreAppendsNextPage() throws Exception {
		login();
		// Eleven extra sent day plans plus the existing day plan make 12 rows. The first page
		// shows 10, and pulling up should give all 12.
		for (int i = 1; i <= 11; i++) {
			new WorkplanClient().addPlan("", "日计划" + i, "0", "00A", Store.date("2026-12-14"), Store.date("2026-12-14"), Store.date("2026-12-14"), "1003",
					"王芳", "", "", "内容", null, null, "", "0", "1");
		}
		WorkplanListActivity list = start(WorkplanListActivity.class, new Intent());
		waitFor("page 1", rows(list, 10));
		pullUp(list);
		waitFor("page 2", rows(list, 12));
		assertTrue(rowTexts(list).contains("日计划11") && rowTexts(list).contains("办公室日计划"));
		// Quick tab switches after the pull-up: each load reads its own result, and the rows are not joined.
		overlap(list, R.id.workplan_list_txt_month, R.id.workplan_list_txt_day);
		waitForTasks();
		assertFalse(lastToast().contains("获取数据失败"));
		assertFalse(rowTexts(list).contains("办公室十二月计划"));
		// The day tab ends on its first page alone: 10 rows, with no month plan mixed in.
		assertEquals(10, listRows(ptr(list).getRefreshableView()).getCount());
	}

	/** Slip mended: Back on a new plan with entries did nothing; now it asks, and an untouched one closes. */
	@Test
	public void backOnNewPlanAsksOnceSomethingWasEntered() {
		WorkplanListActivity list = openList();
		touchTop(list);
		WorkplanAddActivity add = startNext(list, WorkplanAddActivity.class);
		// A new plan with nothing entered closes on Back at once.
		add.onBackPressed();
		assertTrue(add.isFinishing());
		touchTop(list);
		WorkplanAddActivity filled = startNext(list, WorkplanAddActivity.class);
		type(filled, R.id.workplan_title, "本周计划");
		type(filled, R.id.workplan_content, "内容");
		pickPerson(filled, R.id.py_user, "1003", "王芳");
		pickPerson(filled, R.id.py_copy_user, "1002", "李娜");
		// With entries, Back keeps the screen open and shows a confirm dialog. Its left button
		// then closes the screen.
		filled.onBackPressed();
		assertFalse(filled.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		assertTrue(filled.isFinishing());
	}

	// ---- helpers ----

	private WorkplanListActivity openList() {
		login();
		WorkplanListActivity list = start(WorkplanListActivity.class, new Intent());
		waitForTasks();
		return list;
	}

	/** Taps the list row showing the text; returns the view screen it opens. */
	private WorkplanViewActivity openRow(Activity list, String text) {
		// Waiting for the row first ensures the adapter holds the loaded rows before they are
		// scanned.
		waitRow(list, text);
		ListView lv = ptr(list).getRefreshableView();
		ListAdapter rows = listRows(lv);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row's view is built from the adapter to read its text. The click position adds
			// the header count, while the id stays the plain index.
			if (textOf(rows.getView(i, null, lv)).contains(text)) {
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
			}
		}
		// The intent of the screen the click started is taken and that screen is started.
		return startNext(list, WorkplanViewActivity.class);
	}

	/**
	 * Returns the first stored plan whose title matches exactly, or null.
	 */
	private static Map<String, Object> find(String title) {
		for (Map<String, Object> p : PlanPart.plans()) {
			if (title.equals(p.get("PLAN_TITLE"))) {
				return p;
			}
		}
		return null;
	}

	/** The user's to-do item of the plan, or null. */
	private static Map<String, String> todo(String userId, String planId) {
		for (Map<String, String> t : Store.todos(userId)) {
			// 1800 is the work plan module's to-do TYPE.
			if (t.get("TYPE").equals("1800") && t.get("ID").equals(planId)) {
				return t;
			}
		}
		return null;
	}
}
