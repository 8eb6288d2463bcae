/*
 * Drives the document screens under Robolectric against a stub server, checking both what each
 * screen shows and which user's to-do list holds a document afterwards. Helpers open the list, or
 * open the deal screen as the to-do list would. Child screens are followed by catching the Intent
 * the parent started with nextStarted, starting that activity with it, and sending its result back
 * with returnResult. Server state is read straight from Store and DocPart, or through DocClient.
 * Some tests change static state first (BaseClient.pageSize, Cache.SID,
 * DocListActivity.COL_LIST_ACTIVITY, DocSignActivity.mSignList), and the page size is put back in
 * a finally block.
 */
package com.bribetor.androidnma.activity.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateSelectUserActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.client.BaseClient;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.http.HttpClient;
import com.bribetor.stub.server.DocPart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Scanner;

/** Incoming (1501) and outgoing (1502) documents: from the home grid's list and from the to-do list. */
public class DocTest extends AppTestBase {

	/** The list the home grid opens for the kind, loaded. */
	private DocListActivity list(String kind, String waitText) {
		// Logs in before starting, because the list's first load needs a session; the error tests
		// show this by replacing Cache.SID and getting a login-expired toast.
		login();
		DocListActivity a = start(DocListActivity.class, new Intent().putExtra("DOC_KIND", kind));
		// Waiting for a known title means callers get a list whose rows are already filled.
		waitForText(a, waitText);
		return a;
	}

	/** The user's to-do item of the document. */
	public static Map<String, String> todoItem(String userId, String docId) {
		// Scans the user's to-do items in order, and the first whose ID matches is returned.
		for (Map<String, String> t : Store.todos(userId)) {
			if (t.get("ID").equals(docId)) {
				return t;
			}
		}
		// Throwing instead of returning null makes a missing item fail the test here, not at a
		// later null access.
		throw new AssertionError("no to-do item " + docId);
	}

	/** DocDealActivity as the to-do list opens it for the user's item of this document. */
	private DocDealActivity fromTodo(String userId, String docId, String waitText) {
		Map<String, String> t = todoItem(userId, docId);
		// Copies the to-do item's fields into the extras the deal screen reads, with bIfFromHome
		// set to true; rollBackFromNotification builds the same Intent without that flag and with
		// docType 00D.
		DocDealActivity d = start(DocDealActivity.class, new Intent().putExtra("taskId", t.get("TASK_ID"))
				.putExtra("docId", docId).putExtra("docKind", t.get("DOC_KIND")).putExtra("docType", t.get("DOC_TYPE"))
				.putExtra("docTitle", t.get("TITLE")).putExtra("username", t.get("SENDER"))
				.putExtra("time", t.get("TIME")).putExtra("bIfFromHome", true));
		waitForText(d, waitText);
		return d;
	}

	/**
	 * Shortcut for user 1001 that logs in first; submitBackToWhoRolledBack calls the
	 * three-argument form after logging in as a different user.
	 */
	private DocDealActivity fromTodo(String docId, String waitText) {
		login();
		return fromTodo("1001", docId, waitText);
	}

	/** In DocSignActivity (opened by deal): types the opinion, saves, and returns to deal. */
	void signAndReturn(DocDealActivity deal, String text) {
		// The same captured Intent both starts the sign screen and later routes its result back to
		// deal, so deal sees the reply to the request it made.
		Intent signIntent = nextStarted(deal, DocSignActivity.class);
		DocSignActivity sign = start(DocSignActivity.class, signIntent);
		type(sign, R.id.et_sign, text);
		click(sign, R.id.btn_save);
		returnResult(deal, signIntent, sign);
	}

	/** Taps the list row whose data holds the text. */
	public static void clickRow(Activity a, String text) {
		// Rows come from the inner ListView of the PullToRefreshListView. A row matches when its
		// data's toString contains the text, so text in any field counts, and the first match
		// wins.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item != null && item.toString().contains(text)) {
				// There is no row view, so null is passed; position and id are both the index.
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void clickInDialog(int id) {
		// Acts only on the most recently shown dialog, so it must follow straight after the click
		// that opened that dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** In the handler picker: ticks the person and saves. */
	void pick(Activity picker, String name) {
		// Every row whose "name" equals the argument gets ticked. If nothing matches, nothing is
		// ticked, but save is still clicked.
		ListView lv = (ListView) picker.findViewById(R.id.doc_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"))) {
				((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_state)).setChecked(true);
			}
		}
		click(picker, R.id.btn_save);
	}

	/** Draws one stroke on the open handwriting pad and confirms it. */
	void drawAndConfirm() {
		// The pad is the latest dialog, and its drawing view is the first child of tablet_view.
		Dialog pad = ShadowDialog.getLatestDialog();
		View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		// Pointer down at (10,10), move to (80,60) at 10 ms and up at 20 ms gives one stroke of
		// non-zero length. Confirming is followed by idle so the work queued by the dialog runs
		// before any assertion.
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 60, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
		idle();
	}

	/** Whether the user has the document among his to-do items of the module. */
	public static boolean todo(String userId, String code, String docId) {
		// Returns true only when both the module code in TYPE and the document ID match, so a
		// document listed under the other module gives false.
		for (Map<String, String> t : Store.todos(userId)) {
			if (t.get("TYPE").equals(code) && t.get("ID").equals(docId)) {
				return true;
			}
		}
		return false;
	}

	String opinions(String docId) throws Exception {
		// Reads the sign list directly from the client, using kind DOC_KIND_IN and "3", and turns
		// it into one string so tests can check it by substring.
		return new DocClient().getOpinionList(docId, Constants.DOC_KIND_IN, "3").getData().get("SIGNS").toString();
	}

	@Test
	public void listTabsAndSearch() {
		// The pending tab is the default, so one handled-tab title is checked to be absent before
		// the tabs are switched.
		final DocListActivity a = list(Constants.DOC_KIND_IN, "关于做好年度安全检查的通知");
		assertTrue(screenText(a).contains("关于召开季度工作会议的通知"));
		assertFalse(screenText(a).contains("节能宣传周"));
		click(a, R.id.btn_sended);
		waitForText(a, "关于开展节能宣传周活动的通知");
		click(a, R.id.btn_end);
		waitForText(a, "关于印发档案管理办法的通知");
		click(a, R.id.btn_padding);
		waitForText(a, "关于做好年度安全检查的通知");
		// the user taps the box before typing
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.common_search_et));
		type(a, R.id.common_search_et, "季度");
		click(a, R.id.common_search_tv);
		// Polls until filtering has removed the row that does not match and kept the one that
		// does.
		waitFor("search", new Cond() {
			public boolean ok() {
				return !screenText(a).contains("安全检查") && screenText(a).contains("关于召开季度工作会议的通知");
			}
		});
	}

	@Test
	public void viewHandledDocument() {
		DocListActivity a = list(Constants.DOC_KIND_IN, "安全检查");
		click(a, R.id.btn_sended);
		waitForText(a, "节能宣传周");
		clickRow(a, "节能宣传周");
		DocViewActivity v = startNext(a, DocViewActivity.class);
		waitForText(v, "能〔2024〕5号");
		assertTrue(screenText(v).contains("关于开展节能宣传周活动的通知"));
		// A handled document opens read-only: both the submit and roll-back buttons are hidden.
		assertEquals(View.GONE, v.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.btn_rollback).getVisibility());
	}

	@Test
	public void handlePendingToNextStep() {
		DocListActivity a = list(Constants.DOC_KIND_IN, "安全检查");
		clickRow(a, "安全检查");
		DocDealActivity deal = startNext(a, DocDealActivity.class);
		waitForText(deal, "应急〔2024〕12号");
		assertFalse(screenText(deal).contains("签收人"));
		click(deal, R.id.btn_ok);
		// The left button confirms the submit; afterwards the to-do item has moved from user 1001
		// to user 1003.
		clickInDialog(R.id.alert_dialog_left_btn);
		waitForToast("公文办理成功");
		assertTrue(todo("1003", "1501", "801"));
		assertFalse(todo("1001", "1501", "801"));
		// the list comes back on the handled tab, where the document now is
		DocListActivity again = startNext(deal, DocListActivity.class);
		waitForText(again, "关于做好年度安全检查的通知");
		assertFalse(screenText(again).contains("季度工作会议"));
	}

	@Test
	public void handleOutgoingChoosingStepAndHandler() {
		DocDealActivity deal = fromTodo("805", "示科〔2024〕8号");
		click(deal, R.id.btn_ok);
		// For this outgoing document, submit first opens the step chooser, whose reply triggers
		// the submit once it is returned to deal.
		Intent selIntent = nextStarted(deal, DocDealSelectActivity.class);
		DocDealSelectActivity sel = start(DocDealSelectActivity.class, selIntent);
		waitForText(sel, "办理环节 ：分发");
		ViewGroup rows = (ViewGroup) sel.findViewById(R.id.layout_doc);
		// The second row's select button opens the user picker for that step.
		rows.getChildAt(1).findViewById(R.id.btn_sel).performClick();
		Intent userIntent = nextStarted(sel, CollborateSelectUserActivity.class);
		CollborateSelectUserActivity picker = start(CollborateSelectUserActivity.class, userIntent);
		pick(picker, "刘洋");
		returnResult(sel, userIntent, picker);
		// Picked names are shown each followed by a comma.
		assertTrue(screenText(sel).contains("刘洋,"));
		click(sel, R.id.btn_ok);
		returnResult(deal, selIntent, sel);
		waitForToast("公文办理成功");
		assertTrue(todo("1004", "1502", "805"));
		assertFalse(todo("1003", "1502", "805"));
	}

	@Test
	public void signWithTextAndHandwritingThenSubmit() throws Exception {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_ok);
		// Submitting with no opinion shows a toast and opens the sign screen, caught next.
		waitForToast("请您先填写签批意见!");
		Intent signIntent = nextStarted(deal, DocSignActivity.class);
		DocSignActivity sign = start(DocSignActivity.class, signIntent);
		type(sign, R.id.et_sign, "已安排落实");
		click(sign, R.id.handwring);
		drawAndConfirm();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.has_handwrite).getVisibility());
		click(sign, R.id.btn_save);
		returnResult(deal, signIntent, sign);
		clickInDialog(R.id.alert_dialog_left_btn);
		waitForToast("公文办理成功");
		assertFalse(todo("1001", "1501", "802"));
		// After the submit, exactly one file with objectId 802 exists on the stub server, and both
		// the typed and handwritten opinions are listed.
		assertEquals(1, Store.files("objectId", "802").size());
		assertTrue(opinions("802").contains("已安排落实"));
		assertTrue(opinions("802").contains("手写签批"));
	}

	@Test
	public void commonOpinionsAddDeleteAndPick() {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_sign);
		DocSignActivity sign = startNext(deal, DocSignActivity.class);
		type(sign, R.id.et_sign, "请尽快落实");
		click(sign, R.id.btn_idea);
		final Dialog box = ShadowAlertDialog.getLatestAlertDialog();
		final ListView options = (ListView) box.findViewById(R.id.option_list);
		waitForText(options, "已阅");
		box.findViewById(R.id.btn_add).performClick();
		waitForText(options, "请尽快落实");
		// The typed text is added as the third common opinion (index 2), after the two already
		// stored for user 1001.
		assertEquals("请尽快落实", DocPart.ideals("1001").get(2).get("DOC_IDEAL_NAME"));
		// Deleting that row must reach the server, so the wait checks both the stored list and the
		// adapter count dropping back to 2.
		options.getAdapter().getView(2, null, options).findViewById(R.id.item_delete).performClick();
		waitFor("delete on the server", new Cond() {
			public boolean ok() {
				return DocPart.ideals("1001").size() == 2 && options.getAdapter().getCount() == 2;
			}
		});
		// Tapping the first option's text copies it into the opinion box and closes the dialog.
		options.getAdapter().getView(0, null, options).findViewById(R.id.item_text).performClick();
		idle();
		assertEquals("同意", ((EditText) sign.findViewById(R.id.et_sign)).getText().toString());
		assertFalse(box.isShowing());
	}

	/**
	 * The view must be a ListView, or the cast fails. Each row view is built through getView, so
	 * rows that are off screen are checked too.
	 */
	private void waitForText(final View v, final String text) {
		waitFor(text, new Cond() {
			public boolean ok() {
				ListView lv = (ListView) v;
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					if (textOf(lv.getAdapter().getView(i, null, lv)).contains(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void viewStoredHandwriting() {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_sign);
		DocSignActivity sign = startNext(deal, DocSignActivity.class);
		click(sign, R.id.viewlook);
		// The look button passes the stored handwriting's file URL to the dialog activity in the
		// handWriteWeb extra.
		assertEquals(Store.fileUrl("905"), nextStarted(sign, DocIdeaDialogActivity.class).getStringExtra("handWriteWeb"));
	}

	@Test
	public void readOpinions() {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_option);
		DocOptionActivity o = startNext(deal, DocOptionActivity.class);
		waitForText(o, "同意，请办公室抓紧落实。");
		assertTrue(screenText(o).contains("王芳"));
		click(o, R.id.ivhand_sign);
		assertEquals(Store.fileUrl("905"), nextStarted(o, DocIdeaDialogActivity.class).getStringExtra("handWriteWeb"));
	}

	@Test
	public void readFlow() {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_flows);
		DocFlowsActivity f = startNext(deal, DocFlowsActivity.class);
		waitForText(f, "办理中");
		String text = screenText(f);
		assertTrue(text.contains("登记") && text.contains("办理完") && text.contains("待办理") && text.contains("王芳"));
	}

	@Test
	public void rollBackFromNotification() {
		login();
		String taskId = todoItem("1001", "802").get("TASK_ID");
		// Nulling the static list reference makes deal act as if no list instance exists, and at
		// the end it starts a new DocListActivity itself.
		DocListActivity.COL_LIST_ACTIVITY = null;
		// as the push notification opens it (no list open): docType 00D, no bIfFromHome
		DocDealActivity deal = start(DocDealActivity.class, new Intent().putExtra("docId", "802")
				.putExtra("taskId", taskId).putExtra("docKind", "00I").putExtra("docType", "00D")
				.putExtra("docTitle", "关于召开季度工作会议的通知"));
		waitForText(deal, "办〔2024〕3号");
		click(deal, R.id.btn_rollback);
		Intent backIntent = nextStarted(deal, DocRollbackActivity.class);
		DocRollbackActivity back = start(DocRollbackActivity.class, backIntent);
		waitForText(back, "办理环节 ：批示");
		ViewGroup rows = (ViewGroup) back.findViewById(R.id.layout_doc);
		// The third row's users field opens the picker for that step's handlers.
		rows.getChildAt(2).findViewById(R.id.et_users).performClick();
		Intent userIntent = nextStarted(back, CollborateSelectUserActivity.class);
		CollborateSelectUserActivity picker = start(CollborateSelectUserActivity.class, userIntent);
		pick(picker, "王芳");
		returnResult(back, userIntent, picker);
		type(back, R.id.et_sign, "请补充领导意见");
		click(back, R.id.btn_rollback);
		waitForToast("公文回退成功！");
		assertTrue(todo("1003", "1501", "802"));
		assertFalse(todo("1001", "1501", "802"));
		// Returning the roll-back result makes deal finish and start the list.
		returnResult(deal, backIntent, back);
		assertTrue(deal.isFinishing());
		nextStarted(deal, DocListActivity.class);
	}

	@Test
	public void openBodyAndAttachment() throws Exception {
		DocDealActivity deal = fromTodo("801", "应急〔2024〕12号");
		click(deal, R.id.btn_content);
		FileDownloadActivity down = startNext(deal, FileDownloadActivity.class);
		// The body is saved under FileHelper's path as 901.doc. The wait needs a non-empty file,
		// and then the download screen has finished.
		final File body = new File(FileHelper.getFilePath("901.doc"));
		waitFor("body saved", new Cond() {
			public boolean ok() {
				return body.exists() && body.length() > 0;
			}
		});
		assertTrue(down.isFinishing());
		((ViewGroup) deal.findViewById(R.id.layout_file_list)).getChildAt(0).performClick();
		clickInDialog(R.id.alert_dialog_left_btn);
		String url = nextStarted(deal, FileDownloadActivity.class).getStringExtra("url");
		assertEquals("检查项目,责任部门", new Scanner(HttpClient.loadResource(url), "UTF-8").nextLine());
	}

	// ---- rules and error paths ----

	@Test
	public void signKeepsEachAreasHandwriting() {
		login();
		// opened as DocDealActivity opens it for a step with two sign areas (it clears the shared list first)
		DocSignActivity.mSignList = null;
		DocSignActivity sign = start(DocSignActivity.class, new Intent()
				.putExtra("signList", "[{\"MODIF_NAME\":\"甲\"},{\"MODIF_NAME\":\"乙\"}]").putExtra("taskId", "t1")
				.putExtra("docId", "802").putExtra("docKind", "00I").putExtra("docType", "1"));
		ViewGroup rows = (ViewGroup) sign.findViewById(R.id.layout_doc);
		// The second area is drawn before the first, so keeping both shows each drawing goes to
		// its own area whatever the order.
		rows.getChildAt(1).findViewById(R.id.handwring).performClick();
		drawAndConfirm();
		rows.getChildAt(0).findViewById(R.id.handwring).performClick();
		drawAndConfirm();
		click(sign, R.id.btn_save);
		// The result Intent carries the images in signImageMap, keyed by each area's MODIF_NAME.
		Map<?, ?> images = (Map<?, ?>) shadowOf(sign).getResultIntent().getSerializableExtra("signImageMap");
		assertTrue(images.containsKey("甲") && images.containsKey("乙"));
	}

	@Test
	public void rollbackAfterSwitchingStepAsksForHandlers() {
		DocDealActivity deal = fromTodo("802", "办〔2024〕3号");
		click(deal, R.id.btn_rollback);
		DocRollbackActivity back = startNext(deal, DocRollbackActivity.class);
		waitForText(back, "办理环节 ：批示");
		ViewGroup rows = (ViewGroup) back.findViewById(R.id.layout_doc);
		rows.getChildAt(1).findViewById(R.id.et_users).performClick();
		Intent userIntent = nextStarted(back, CollborateSelectUserActivity.class);
		CollborateSelectUserActivity picker = start(CollborateSelectUserActivity.class, userIntent);
		pick(picker, "张伟");
		returnResult(back, userIntent, picker);
		click(back, R.id.btn_rollback);
		// Rolling back with an empty opinion stops at a field error on et_sign.
		assertEquals("请填写回退意见！", ((EditText) back.findViewById(R.id.et_sign)).getError().toString());
		type(back, R.id.et_sign, "退回批示");
		// Ticking the third row switches to a step with no handler picked, so the roll-back is
		// refused and the to-do item stays with user 1001.
		rows.getChildAt(2).findViewById(R.id.cb_activity).performClick();
		click(back, R.id.btn_rollback);
		waitForToast("请选择回退环节的办理人!");
		assertTrue(todo("1001", "1501", "802"));
	}

	@Test
	public void submitBackToWhoRolledBack() throws Exception {
		login();
		// The roll-back is made directly through the client, with 0 as the success code, so that
		// another user receives the item.
		assertEquals(0, new DocClient().rollBack("802", "00I", "W802", todoItem("1001", "802").get("TASK_ID"), "S3",
				"1003,", "请补充领导意见", "").getSuccess());
		login("wangfang", "Wang#2024");
		DocDealActivity deal = fromTodo("1003", "802", "办〔2024〕3号");
		click(deal, R.id.btn_ok);
		// the submit-mode menu: 提交回退人
		deal.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		waitForToast("请您先填写签批意见!");
		signAndReturn(deal, "已补充");
		deal.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		clickInDialog(R.id.alert_dialog_left_btn);
		waitForToast("公文办理成功");
		assertTrue(todo("1001", "1501", "802"));
		assertFalse(todo("1003", "1501", "802"));
	}

	@Test
	public void handledDocumentFromStaleTodo() {
		login();
		// A task ID not taken from the user's to-do list makes deal show a toast and finish at
		// once.
		DocDealActivity deal = start(DocDealActivity.class, new Intent().putExtra("docId", "801")
				.putExtra("taskId", "1").putExtra("docKind", "00I").putExtra("docType", "1")
				.putExtra("bIfFromHome", true));
		waitForToast("该公文已办理或撤销");
		assertTrue(deal.isFinishing());
	}

	/** A refresh that fails keeps the rows shown; pulling up then brings the next page, not the first again. */
	@Test
	public void failedRefreshThenNextPage() throws Exception {
		// With one row per page, each load adds exactly one row. The size is static, so the
		// finally block puts it back.
		BaseClient.pageSize = "1";
		try {
			login();
			DocListActivity a = start(DocListActivity.class, new Intent().putExtra("DOC_KIND", Constants.DOC_KIND_IN));
			waitFor("page 1", rows(a, 1));
			String sid = Cache.SID;
			// Replacing the session makes the refresh below fail.
			Cache.SID = "expired";
			// releasing a pull at the list's start
			Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			mode.setAccessible(true);
			mode.set(ptr(a), PullToRefreshBase.Mode.PULL_FROM_START);
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr(a))).onRefresh(ptr(a));
			waitForToast("登录已失效");
			// The session is restored before pulling up. Reaching two rows with both titles means
			// page 2 was appended to the kept row, not the first page loaded again.
			Cache.SID = sid;
			pullUp(a);
			waitFor("page 2", rows(a, 2));
			assertTrue(rowTexts(a).contains("安全检查") && rowTexts(a).contains("季度工作会议"));
		} finally {
			BaseClient.pageSize = "10";
		}
	}

	@Test
	public void searchAfterFailedLoad() {
		login();
		// The session is broken before start, so the first load fails. A search must then leave
		// the activity open.
		Cache.SID = "expired";
		DocListActivity a = start(DocListActivity.class, new Intent().putExtra("DOC_KIND", "00U"));
		waitForToast("登录已失效");
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.common_search_et));
		type(a, R.id.common_search_et, "请示");
		click(a, R.id.common_search_tv);
		idle();
		assertFalse(a.isFinishing());
	}
}
