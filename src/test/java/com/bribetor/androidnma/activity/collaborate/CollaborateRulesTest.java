/*
 * Drives the approval screens under Robolectric against the in-process server classes, checking
 * their rules end to end: unread counts, list and open errors, draft checks, sign screens, sending
 * a returned item back, paging and list reloads. Each test starts activities through the
 * base-class helpers, waits for toasts or text, and then reads the server state through
 * CollaboratePart and Store to confirm what the screens sent. A sign screen is opened from the
 * intent its caller started for a result, and its result is handed back with returnResult, so the
 * caller sees it as if the sign screen had finished. Some tests clear static fields first, since
 * those fields outlive any single screen.
 */
package com.bribetor.androidnma.activity.collaborate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.androidnma.client.SysClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.stub.server.CollaboratePart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CollaborateRulesTest extends ColTestBase {

	/** The home's unread reply: the user's waiting approvals in all (1600) and per template (COL_MAP). */
	@Test
	public void unreadCountsPerTemplate() {
		// Reads the counts straight through the client with no screen; the seeded data gives three
		// waiting approvals in all and one for each of C01, C02 and C04.
		ResponseObject r = new SysClient().getUserUnread();
		assertEquals("3", r.getString("1600"));
		String col = r.getList("COL_MAP").toString();
		// The check is made on the list's toString, so each entry must print as a map with kind
		// before count.
		assertTrue(col, col.contains("kind=C01, count=1") && col.contains("kind=C02, count=1") && col.contains("kind=C04, count=1"));
	}

	/** An unknown template closes the list; a PC-only item does not open; an item no longer the user's is refused. */
	@Test
	public void listAndOpenErrors() {
		// C99 is a template the server does not know, so the list raises an error toast and
		// finishes itself.
		CollborateListActivity bad = start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C99"));
		waitForToast("审批类型不存在!");
		assertTrue(bad.isFinishing());
		CollborateListActivity list = start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C04", "TEM_TYPE_NAME", "合同审批"));
		waitForText(list, "采购合同审批");
		assertEquals(View.GONE, list.findViewById(R.id.common_top_panel_right_btn).getVisibility());
		clickText(list, "采购合同审批");
		waitForToast("该审批不是表单格式,请从PC端办理");
		Intent started;
		// Drains every activity the list started and checks that none was the deal screen, because
		// a non-form item must only raise the toast.
		while ((started = shadowOf(list).getNextStartedActivity()) != null) {
			assertFalse(started.toString().contains("CollborateDealActivity"));
		}
		// Item 5003 on task 5103 is not held by the logged-in user; opened with bIfFromHome set,
		// the deal screen refuses it and returns to the home screen.
		CollborateDealActivity stale = start(CollborateDealActivity.class,
				extras("docId", "5003", "taskId", "5103", "docKind", "C01").putExtra("bIfFromHome", true));
		waitForToast("您不是当前办理人");
		nextStarted(stale, MainActivity.class);
	}

	/** A draft needs a title; a template asking for a sign opinion opens the sign screen, then submits by itself. */
	@Test
	public void draftRules() {
		CollborateAddActivity untitled = start(CollborateAddActivity.class, extras("DOCUMENT_TEM_TYPE", "C01"));
		waitForText(untitled, "请假事由");
		// A single space stands for an empty title; the toast only comes after the confirm dialog
		// is accepted, and the add screen then finishes.
		type(untitled, R.id.coll_toptitle, " ");
		click(untitled, R.id.btn_ok);
		clickInDialog("确定");
		waitForToast("请填写审批标题!");
		assertTrue(untitled.isFinishing());
		// The C03 list is started first, so a list screen is open behind the add screen when the
		// item is submitted.
		start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C03"));
		CollborateAddActivity add = start(CollborateAddActivity.class, extras("DOCUMENT_TEM_TYPE", "C03"));
		waitForText(add, "金额");
		// Submitting C03 without a sign opinion starts the sign screen for a result; once that
		// result returns, the add screen submits on its own after the confirm dialog.
		click(add, R.id.btn_ok);
		waitForToast("请您先填写签批意见!");
		ShadowActivity.IntentForResult asked = startedForResult(add, CollborateSignActivity.class);
		CollborateSignActivity sign = start(CollborateSignActivity.class, asked.intent);
		type(sign, R.id.et_sign, "出差北京");
		click(sign, R.id.btn_save);
		returnResult(add, asked, sign);
		clickInDialog("确定");
		waitForToast("提交成功!");
		Map<String, Object> item = CollaboratePart.item(Store.todos("1002").get(0).get("ID"));
		assertEquals("报销申请", item.get("TITLE"));
		assertTrue(item.get("SIGNS").toString().contains("出差北京"));
	}

	/** Handwriting on two sign areas: both drawings are returned, whatever the order they were drawn in. */
	@Test
	public void bothHandwrittenAreasKept() {
		// Clearing the static sign list makes the screen build its two areas from the signList
		// extra instead of a list left by an earlier test.
		CollborateSignActivity.mSignList = null;
		CollborateSignActivity sign = start(CollborateSignActivity.class,
				extras("signList", "[{\"MODIF_NAME\":\"意见一\"},{\"MODIF_NAME\":\"意见二\"}]", "docId", "5001", "taskId", "5101"));
		// The second pad is drawn before the first, so the result must be keyed by area name, not
		// by drawing order.
		drawOnPad(sign, 1);
		drawOnPad(sign, 0);
		click(sign, R.id.btn_save);
		Bundle result = shadowOf(sign).getResultIntent().getExtras();
		// The keys of signImageMap are sorted through a TreeSet, so the check does not depend on
		// the map's iteration order.
		assertEquals("[意见一, 意见二]", new java.util.TreeSet<Object>(((Map<?, ?>) result.getSerializable("signImageMap")).keySet()).toString());
	}

	/** A returned item: its handler can send it straight back to whoever returned it. */
	@Test
	public void returnedItemGoesBackToReturner() throws Exception {
		// The item is first returned through the client, from step s2 to user 1003 with a reason,
		// and the call must report getSuccess 0.
		assertEquals(0, new CollborateClient().rollBack("5001", "W5001", "5101", "s2", "1003,", "请核实天数", "").getSuccess());
		login("wangfang", "Wang#2024");
		// Returning the item gives it a new task, so the task id is read from the store instead of
		// reusing the earlier one.
		String task = (String) CollaboratePart.item("5001").get("TASK_ID");
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5001", "taskId", task,
				"docKind", "C01", "docType", Constants.DOC_TYPE_PADDING, "docTitle", "李娜病假申请"));
		waitForText(deal, "发烧就医");
		click(deal, R.id.btn_sign);
		ShadowActivity.IntentForResult asked = startedForResult(deal, CollborateSignActivity.class);
		CollborateSignActivity sign = start(CollborateSignActivity.class, asked.intent);
		type(sign, R.id.et_sign, "已核实");
		click(sign, R.id.btn_save);
		returnResult(deal, asked, sign);
		// Context item 2 is the action that sends the item back to whoever returned it; afterwards
		// it must sit at step 2 with 1001 as its only handler.
		deal.onContextItemSelected(new RoboMenuItem(2));
		clickInDialog("确定");
		waitForToast("办理成功!");
		Map<String, Object> item = CollaboratePart.item("5001");
		assertEquals("2", item.get("STEP"));
		assertEquals("[1001]", item.get("HANDLERS").toString());
	}

	/** Handled with no list open (as from a push message): the list of all templates opens on the handled tab. */
	@Test
	public void handledWithNoListOpen() {
		// With both static list references cleared, the deal screen has no open list to go back
		// to, so after handling it starts the all-templates list itself.
		CollborateListActivity.COL_LIST_ACTIVITY = null;
		CollborateAllListActivity.COL_ALL_LIST_ACTIVITY = null;
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5005", "taskId", "5105",
				"docKind", "C04", "docType", "00D", "docTitle", "采购合同审批", "TEM_TYPE_NAME", "合同审批"));
		waitForText(deal, "50000");
		click(deal, R.id.btn_ok);
		clickInDialog("确定");
		waitForToast("办理成功!");
		// The all-templates list opens on its handled tab, which must show one seeded item and not
		// the other.
		CollborateAllListActivity all = startNext(deal, CollborateAllListActivity.class);
		waitForText(all, "张伟年假申请");
		assertFalse(screenText(all).contains("李娜病假申请"));
		assertEquals("end", CollaboratePart.item("5005").get("STATE"));
	}

	/** Ten rows a page: pull-up is offered while the server names a next page. */
	@Test
	public void pagingStopsOnLastPage() throws Exception {
		CollborateClient client = new CollborateClient();
		// Ten new C01 items on top of the seeded sent items fill more than one page of ten, so the
		// first page must offer pull-up (Mode.BOTH).
		for (int i = 0; i < 10; i++) {
			Map<?, ?> d = client.newAdd("C01").getMap("DOC_DETAIL");
			client.submitDirect((String) d.get("DOC_ID"), (String) d.get("WORKFLOW_ID"), (String) d.get("TASK_ID"), "false",
					"false", "", "[]", null, null, "C01", "C01", "事假" + i, "", null, "1", (String) d.get("STEP_ID"));
		}
		CollborateListActivity list = start(CollborateListActivity.class,
				extras("DOCUMENT_TEM_TYPE", "C01", "DOC_TYPE", Constants.DOC_TYPE_SENDED));
		final PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
		waitFor("first page", new Cond() {
			public boolean ok() {
				return rows(ptr) == 10 && ptr.getMode() == Mode.BOTH;
			}
		});
		// Page 2 is the last one: its NEXT_PAGE is empty, and it holds the seeded item the ten new
		// ones pushed off the first page.
		ResponseObject last = client.getList("C01", Constants.DOC_TYPE_SENDED, "", "2");
		assertEquals("", last.getString("NEXT_PAGE"));
		assertEquals("张伟年假申请", ((Map<?, ?>) last.getList("DOC_LIST").get(0)).get("DOC_TITLE"));
	}

	/** Back from an item it opened and that was sent back there, the list of all templates shows its first page again. */
	@Test
	public void allListReloadsFirstPage() throws Exception {
		CollborateClient client = new CollborateClient();
		// Eight new C04 items plus the seeded ones fill the first page of ten in the all-templates
		// list.
		for (int i = 0; i < 8; i++) {
			Map<?, ?> d = client.newAdd("C04").getMap("DOC_DETAIL");
			client.submitDirect((String) d.get("DOC_ID"), (String) d.get("WORKFLOW_ID"), (String) d.get("TASK_ID"), "false",
					"false", "", "[]", null, null, "C04", "C04", "合同" + i, "", null, "1", (String) d.get("STEP_ID"));
		}
		CollborateAllListActivity all = start(CollborateAllListActivity.class, null);
		waitFor("first page", rows(all, 10));
		// the ninth row, below the screen's fold: the seeded 李娜病假申请
		ListView lv = ptr(all).getRefreshableView();
		listRows(lv).getView(8, null, lv).performClick();
		ShadowActivity.IntentForResult deal = startedForResult(all, CollborateDealActivity.class);
		assertEquals("5001", deal.intent.getStringExtra("docId"));
		// The item is returned on the server while its deal screen is open, so on RESULT_OK the
		// list must reload and no longer show it.
		assertEquals(0, client.rollBack("5001", "W5001", "5101", "s2", "1003,", "请核实天数", "").getSuccess());
		shadowOf(all).receiveResult(deal.intent, Activity.RESULT_OK, null);
		waitForTasks();
		// Ten rows again means page one was fetched afresh, not the old page with one row taken
		// out.
		assertEquals(10, listRows(ptr(all).getRefreshableView()).getCount());
		assertTrue(rowTexts(all).contains("合同盖章") && !rowTexts(all).contains("李娜病假申请"));
	}

	/**
	 * Counts data rows only: the adapter's count includes header and footer views, so both are
	 * subtracted, and a list with no adapter yet counts as zero.
	 */
	private static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
