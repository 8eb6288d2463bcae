/*
 * End-to-end tests of the approval screens, run as the user that ColTestBase logs in before each
 * test. Each test starts screens, waits for text from the stub server and taps views by their
 * text, then checks the stored items, to-dos and files through CollaboratePart and Store. A screen
 * opened for a result is found with startedForResult, started by hand and, once done, handed back
 * to its parent with returnResult. Child screens must therefore be started, used and returned in
 * that order. Cache.COL_MAP and the static CollborateSignActivity.mSignList are shared state, so
 * the tests that rely on them set them first.
 */
package com.bribetor.androidnma.activity.collaborate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.androidnma.activity.file.FileBrowserActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.stub.server.CollaboratePart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

public class CollaborateJobsTest extends ColTestBase {

	@Test
	public void browseTemplatesAndOpenOne() {
		// Started with no intent; the template groups come from the stub server, so the test waits
		// for one group name and then checks for a second.
		CollborateMainActivity main = start(CollborateMainActivity.class, null);
		waitForText(main, "财务审批");
		assertTrue(screenText(main).contains("行政审批"));
		// clickText climbs from the text to the nearest clickable parent, so the row's own
		// listener fires and must put the template code and name into the list screen's intent.
		clickText(main, "用章申请");
		Intent i = nextStarted(main, CollborateListActivity.class);
		assertEquals("C02", i.getStringExtra("DOCUMENT_TEM_TYPE"));
		assertEquals("用章申请", i.getStringExtra("TEM_TYPE_NAME"));
	}

	@Test
	public void listByTabAndSearch() {
		// extras takes key/value pairs in turn, so this intent carries the template code C01 and
		// its display name.
		final CollborateListActivity list = start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C01", "TEM_TYPE_NAME", "请假申请"));
		waitForText(list, "李娜病假申请");
		// the user taps the search box (Robolectric keeps the focused view in the activity's shadow)
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.common_search_et));
		type(list, R.id.common_search_et, "年假");
		click(list, R.id.common_search_tv);
		// The wait needs both the empty marker and the old row gone, because the list may still
		// show the earlier row while the search is under way.
		waitFor("no match", new Cond() {
			public boolean ok() {
				return screenText(list).contains("暂无数据") && !screenText(list).contains("李娜病假申请");
			}
		});
		// The tabs swap the list contents: 已办 shows the finished item and hides the pending one,
		// and 待办 brings the pending one back.
		clickText(list, "已办");
		waitForText(list, "张伟年假申请");
		assertFalse(screenText(list).contains("李娜病假申请"));
		clickText(list, "待办");
		waitForText(list, "李娜病假申请");
		clickText(list, "李娜病假申请");
		// A pending row opens the deal screen for a result, with item 5001 and the pending doc
		// type.
		Intent deal = startedForResult(list, CollborateDealActivity.class).intent;
		assertEquals("5001", deal.getStringExtra("docId"));
		assertEquals(Constants.DOC_TYPE_PADDING, deal.getStringExtra("docType"));
	}

	@Test
	public void draftAndSubmit() {
		CollborateListActivity list = start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C01", "TEM_TYPE_NAME", "请假申请"));
		waitForText(list, "李娜病假申请");
		click(list, R.id.common_top_panel_right_btn);
		// The add screen loads the template's form, so the test waits for one of its field labels
		// before filling it.
		final CollborateAddActivity add = startNext(list, CollborateAddActivity.class);
		waitForText(add, "请假事由");
		type(add, R.id.coll_toptitle, "王五事假申请");
		((EditText) add.findViewById(R.id.layout_doc).findViewWithTag("f2")).setText("1");
		((EditText) add.findViewById(R.id.layout_doc).findViewWithTag("f4")).setText("家中有事");
		click(add, R.id.btn_ok);
		clickInDialog("确定");
		waitForToast("提交成功!");
		assertTrue(add.isFinishing());
		// After a successful submit the add screen closes itself and opens the list on the sent
		// tab.
		Intent sent = nextStarted(add, CollborateListActivity.class);
		assertEquals(Constants.DOC_TYPE_SENDED, sent.getStringExtra("DOC_TYPE"));
		// The new item becomes user 1003's first to-do; its stored step, f4 value and level show
		// what the form sent.
		Map<String, String> todo = Store.todos("1003").get(0);
		assertEquals("王五事假申请", todo.get("TITLE"));
		Map<String, Object> item = CollaboratePart.item(todo.get("ID"));
		assertEquals("1", item.get("STEP"));
		assertEquals("家中有事", ((Map<?, ?>) item.get("VALUES")).get("f4"));
		assertEquals("1", item.get("LEVEL"));
	}

	/** Opened from the to-do list of the home; the step wants a sign opinion first. */
	@Test
	public void handlePendingFromToDo() {
		// Extras shaped like a home to-do entry; bIfFromHome makes the screen return to
		// MainActivity when it is done.
		Intent todo = extras("docId", "5001", "taskId", "5101", "docKind", "C01", "TEM_TYPE_NAME", "请假申请",
				"docType", "00D", "docTitle", "李娜病假申请");
		CollborateDealActivity deal = start(CollborateDealActivity.class, todo.putExtra("bIfFromHome", true));
		waitForText(deal, "发烧就医");
		// Submitting with no opinion shows a toast and then opens the sign screen for a result.
		click(deal, R.id.btn_ok);
		waitForToast("请您先填写签批意见!");
		ShadowActivity.IntentForResult signAsked = startedForResult(deal, CollborateSignActivity.class);
		CollborateSignActivity sign = start(CollborateSignActivity.class, signAsked.intent);
		waitForText(sign, "领导意见");
		type(sign, R.id.et_sign, "同意");
		click(sign, R.id.btn_save);
		// The sign result must be back on the deal screen before its confirm dialog can be
		// answered.
		returnResult(deal, signAsked, sign);
		clickInDialog("确定");
		waitForToast("办理成功!");
		nextStarted(deal, MainActivity.class);
		Map<String, Object> item = CollaboratePart.item("5001");
		// The item reaches state end with the opinion stored, and it leaves user 1001's to-do
		// list; the full list is the failure message.
		assertEquals("end", item.get("STATE"));
		assertTrue(item.get("SIGNS").toString().contains("SIGN_OPIONION=同意}"));
		assertTrue(Store.todos("1001").toString(), !Store.todos("1001").toString().contains("ID=5001,"));
	}

	/** A sent item, and an ended one (the seed's, past its template's last step), open read-only. */
	@Test
	public void viewSentItem() {
		CollborateListActivity list = start(CollborateListActivity.class,
				extras("DOCUMENT_TEM_TYPE", "C01", "TEM_TYPE_NAME", "请假申请", "DOC_TYPE", Constants.DOC_TYPE_SENDED));
		waitForText(list, "张伟年假申请");
		clickText(list, "张伟年假申请");
		CollborateViewActivity view = startNext(list, CollborateViewActivity.class);
		waitForText(view, "探亲");
		// Read-only view: the submit button is hidden and field f4 is disabled.
		assertEquals(View.GONE, view.findViewById(R.id.btn_ok).getVisibility());
		assertFalse(view.findViewById(R.id.layout_doc).findViewWithTag("f4").isEnabled());

		// The seeded C03 item is past its template's last step, so it appears under the 办结 tab and
		// opens in the view screen too.
		CollborateListActivity ended = start(CollborateListActivity.class, extras("DOCUMENT_TEM_TYPE", "C03", "TEM_TYPE_NAME", "报销申请"));
		clickText(ended, "办结");
		waitForText(ended, "差旅报销");
		clickText(ended, "差旅报销");
		CollborateViewActivity done = startNext(ended, CollborateViewActivity.class);
		waitForText(done, "1280");
		assertEquals(View.GONE, done.findViewById(R.id.btn_ok).getVisibility());
		assertFalse(done.findViewById(R.id.layout_doc).findViewWithTag("f1").isEnabled());
	}

	@Test
	public void viewFlow() {
		CollborateViewActivity view = start(CollborateViewActivity.class, extras("docId", "5003", "taskId", "5103",
				"docKind", "C01", "docType", Constants.DOC_TYPE_SENDED, "docTitle", "张伟年假申请"));
		waitForText(view, "探亲");
		click(view, R.id.btn_flows);
		CollborateFlowsActivity flows = startNext(view, CollborateFlowsActivity.class);
		waitForText(flows, "部门审批");
		String text = screenText(flows);
		// The flow screen must show all three step states, plus the handler still waiting on the
		// open step.
		assertTrue(text, text.contains("办理完") && text.contains("办理中") && text.contains("未办理"));
		assertTrue(text, text.contains("王芳") && text.contains("待办理"));
	}

	@Test
	public void viewOpinionsAndHandwriting() {
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5001", "taskId", "5101",
				"docKind", "C01", "docType", Constants.DOC_TYPE_PADDING, "docTitle", "李娜病假申请"));
		waitForText(deal, "发烧就医");
		click(deal, R.id.btn_option);
		CollborateOptionActivity options = startNext(deal, CollborateOptionActivity.class);
		waitForText(options, "同意，注意休息");
		assertTrue(screenText(options).contains("请补充病历"));
		click(options, R.id.ivhand_sign);
		// The handwriting icon opens the web viewer on the URL of the file stored under the area
		// name 领导意见.
		Intent web = nextStarted(options, DocIdeaDialogActivity.class);
		String fileId = (String) ((Map<?, ?>) CollaboratePart.item("5001").get("HANDS")).get("领导意见");
		assertEquals(Store.fileUrl(fileId), web.getStringExtra("handWriteWeb"));
	}

	/** Sends the item back to the department step, picking its handler in the user picker; the template's badge drops. */
	@Test
	public void rollBackToEarlierStep() {
		// The badge count is preset to 1 so the drop to 0 after the rollback can be checked.
		Cache.COL_MAP.put("C01", 1);
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5001", "taskId", "5101",
				"docKind", "C01", "docType", Constants.DOC_TYPE_PADDING, "docTitle", "李娜病假申请", "TEM_TYPE_NAME", "请假申请"));
		waitForText(deal, "发烧就医");
		click(deal, R.id.btn_rollback);
		ShadowActivity.IntentForResult asked = startedForResult(deal, CollborateRollbackActivity.class);
		CollborateRollbackActivity back = start(CollborateRollbackActivity.class, asked.intent);
		waitForText(back, "办理环节 ：部门审批");
		// The second row of layout_doc is the department step named in the awaited title; its
		// users field opens the user picker.
		View step = ((ViewGroup) back.findViewById(R.id.layout_doc)).getChildAt(1);
		step.findViewById(R.id.et_users).performClick();
		ShadowActivity.IntentForResult pick = startedForResult(back, CollborateSelectUserActivity.class);
		CollborateSelectUserActivity users = pickUser(pick, "王芳");
		returnResult(back, pick, users);
		// The picker writes the chosen names into the field, each followed by a comma.
		assertEquals("王芳,", ((EditText) step.findViewById(R.id.et_users)).getText().toString());
		type(back, R.id.et_sign, "天数需核实");
		// ticking another step drops the handlers picked for this one
		((ViewGroup) back.findViewById(R.id.layout_doc)).getChildAt(0).findViewById(R.id.cb_activity).performClick();
		click(back, R.id.btn_rollback);
		// Because ticking another step cleared the handlers, the rollback is refused until the
		// user is picked again.
		waitForToast("请选择回退环节的办理人!");
		step.findViewById(R.id.et_users).performClick();
		pick = startedForResult(back, CollborateSelectUserActivity.class);
		returnResult(back, pick, pickUser(pick, "王芳"));
		click(back, R.id.btn_rollback);
		waitForToast("回退成功！");
		// After success the deal screen finishes and the C01 badge drops by one; the item is back
		// at step 1, handled by 1003, and first on that user's to-do list.
		returnResult(deal, asked, back);
		assertTrue(deal.isFinishing());
		assertEquals(0, Cache.COL_MAP.get("C01"));
		Map<String, Object> item = CollaboratePart.item("5001");
		assertEquals("1", item.get("STEP"));
		assertEquals("[1003]", item.get("HANDLERS").toString());
		assertEquals("5001", Store.todos("1003").get(0).get("ID"));
	}

	/** A template whose next handlers are chosen: sign, pick the next step's handler, submit to them. */
	@Test
	public void pickNextHandlersAndSubmit() {
		// The C02 template has the handler choose the next step's handlers, so submitting goes
		// through a select screen.
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5002", "taskId", "5102",
				"docKind", "C02", "docType", Constants.DOC_TYPE_PADDING, "docTitle", "合同盖章", "TEM_TYPE_NAME", "用章申请"));
		waitForText(deal, "采购合同盖章");
		click(deal, R.id.btn_sign);
		ShadowActivity.IntentForResult signAsked = startedForResult(deal, CollborateSignActivity.class);
		CollborateSignActivity sign = start(CollborateSignActivity.class, signAsked.intent);
		type(sign, R.id.et_sign, "已审核");
		click(sign, R.id.btn_save);
		returnResult(deal, signAsked, sign);
		// Once the sign result returns, the deal screen opens the select screen for a result with
		// no further tap.
		ShadowActivity.IntentForResult selAsked = startedForResult(deal, CollborateDealSelectActivity.class);
		CollborateDealSelectActivity sel = start(CollborateDealSelectActivity.class, selAsked.intent);
		waitForText(sel, "办理环节 ：领导审批");
		click(sel, R.id.et_users);
		ShadowActivity.IntentForResult pick = startedForResult(sel, CollborateSelectUserActivity.class);
		returnResult(sel, pick, pickUser(pick, "王芳"));
		click(sel, R.id.btn_ok);
		returnResult(deal, selAsked, sel);
		waitForToast("办理成功!");
		Map<String, Object> item = CollaboratePart.item("5002");
		// The item moves to step 2 with 1003 as its only handler, and the typed opinion is among
		// its signs.
		assertEquals("2", item.get("STEP"));
		assertEquals("[1003]", item.get("HANDLERS").toString());
		assertTrue(item.get("SIGNS").toString().contains("已审核"));
	}

	/** Writes the opinion by hand on the pad; the drawing is kept under the task's sign folder and submitted. */
	@Test
	public void signByHand() {
		CollborateDealActivity deal = start(CollborateDealActivity.class, extras("docId", "5001", "taskId", "5101",
				"docKind", "C01", "docType", Constants.DOC_TYPE_PADDING, "docTitle", "李娜病假申请"));
		waitForText(deal, "发烧就医");
		// The stored file id from before, kept so the test can show that a new drawing replaced
		// it.
		Object earlier = ((Map<?, ?>) CollaboratePart.item("5001").get("HANDS")).get("领导意见");
		click(deal, R.id.btn_sign);
		ShadowActivity.IntentForResult signAsked = startedForResult(deal, CollborateSignActivity.class);
		CollborateSignActivity sign = start(CollborateSignActivity.class, signAsked.intent);
		drawOnPad(sign, 0);
		// The drawing is saved as a PNG named after the sign area, in a folder named after the
		// task id under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "nmafiles/sign/5101/领导意见.png").exists());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.has_handwrite).getVisibility());
		click(sign, R.id.btn_save);
		returnResult(deal, signAsked, sign);
		clickInDialog("确定");
		waitForToast("办理成功!");
		String fileId = (String) ((Map<?, ?>) CollaboratePart.item("5001").get("HANDS")).get("领导意见");
		// A new, non-empty file was uploaded in place of the earlier one.
		assertFalse(fileId.equals(earlier));
		assertTrue(Store.file(fileId).data.length > 0);
	}

	/** Common opinions in the sign screen: add the typed one, copy one into the box, delete one. */
	@Test
	public void useCommonOpinions() {
		CollborateSignActivity sign = openSign();
		type(sign, R.id.et_sign, "尽快办理");
		// The idea button opens the dialog of common opinions; the seeded one appears first.
		click(sign, R.id.btn_idea);
		waitForOpinion("请按规定办理");
		// The add button stores the opinion typed in the sign box, so it appears in the list.
		opinions().findViewById(R.id.btn_add).performClick();
		waitForOpinion("尽快办理");
		// Tapping an opinion in the dialog copies it into the sign box, replacing the typed text.
		clickInDialog("请按规定办理");
		assertEquals("请按规定办理", ((EditText) sign.findViewById(R.id.et_sign)).getText().toString());
		click(sign, R.id.btn_idea);
		waitForOpinion("尽快办理");
		ListView list = (ListView) opinions().findViewById(R.id.option_list);
		// Taps the delete icon on every row that contains the opinion.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textOf(list.getChildAt(i)).contains("尽快办理")) {
				list.getChildAt(i).findViewById(R.id.item_delete).performClick();
			}
		}
		// The deletion is checked on the server by fetching the opinion list with the current
		// session id, rather than by reading the dialog.
		waitFor("opinion deleted", new Cond() {
			public boolean ok() throws Exception {
				String left = new CollborateClient().getOption(Cache.SID).getList("DOC_IDEAL_LIST").toString();
				return left.contains("请按规定办理") && !left.contains("尽快办理");
			}
		});
	}

	/** The sign area's earlier handwriting opens in the viewer. */
	@Test
	public void viewEarlierHandwriting() {
		CollborateSignActivity sign = openSign();
		// The look button opens the viewer on the area's stored handwriting file.
		click(sign, R.id.viewlook);
		Intent web = nextStarted(sign, DocIdeaDialogActivity.class);
		String fileId = (String) ((Map<?, ?>) CollaboratePart.item("5001").get("HANDS")).get("领导意见");
		assertEquals(Store.fileUrl(fileId), web.getStringExtra("handWriteWeb"));
	}

	/** The sign screen as the pending item 5001 opens it. */
	private CollborateSignActivity openSign() {
		// The static list is cleared so a list left by an earlier sign screen cannot take the
		// place of this intent's signList.
		CollborateSignActivity.mSignList = null;
		// One sign area named 领导意见, given as JSON, for pending item 5001 and task 5101.
		return start(CollborateSignActivity.class, extras("signList", "[{\"MODIF_NAME\":\"领导意见\"}]", "docId", "5001", "taskId", "5101"));
	}

	@Test
	public void listAllTemplates() {
		CollborateAllListActivity all = start(CollborateAllListActivity.class, null);
		// This screen lists pending items across all templates; tapping one opens the deal screen
		// with that item's template code and name.
		waitForText(all, "合同盖章");
		assertTrue(screenText(all).contains("李娜病假申请"));
		clickText(all, "合同盖章");
		Intent deal = startedForResult(all, CollborateDealActivity.class).intent;
		assertEquals("C02", deal.getStringExtra("docKind"));
		assertEquals("用章申请", deal.getStringExtra("TEM_TYPE_NAME"));
	}

	/** A draft's attachment: chosen as a local file, uploaded, listed, then deleted again. */
	@Test
	public void attachAndRemoveFile() throws Exception {
		final CollborateAddActivity add = start(CollborateAddActivity.class, extras("DOCUMENT_TEM_TYPE", "C01", "TEM_TYPE_NAME", "请假申请"));
		waitForText(add, "请假事由");
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_attach).getVisibility());
		// The context-menu item with id 3 opens the upload screen for a result.
		add.onContextItemSelected(new RoboMenuItem(3));
		ShadowActivity.IntentForResult asked = startedForResult(add, FileUploadActivity.class);
		FileUploadActivity upload = start(FileUploadActivity.class, asked.intent);
		// The local file is written before the browser's result is faked, so the path handed back
		// exists when the upload reads it.
		File file = new File(Environment.getExternalStorageDirectory(), "病历.pdf");
		FileOutputStream out = new FileOutputStream(file);
		out.write("scan".getBytes());
		out.close();
		ShadowActivity.IntentForResult browse = startedForResult(upload, FileBrowserActivity.class);
		// Stands in for the file browser, returning the chosen path under file_path.
		shadowOf(upload).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
		waitForToast("上传成功!");
		returnResult(add, asked, upload);
		// The attachment row shows the file name followed by an opening parenthesis.
		waitForText(add, "病历.pdf(");
		// The upload intent's objectId is the draft's id, under which the stub store keeps the
		// uploaded files.
		final String docId = asked.intent.getStringExtra("objectId");
		assertEquals("病历.pdf", Store.files("objectId", docId).get(0).name);
		// The delete icon asks for confirmation; once confirmed, the file is gone from the store
		// and from the screen.
		add.findViewById(R.id.iv_delete).performClick();
		clickInDialog("确定");
		waitForToast("附件删除成功");
		assertTrue(Store.files("objectId", docId).isEmpty());
		assertFalse(screenText(add).contains("病历.pdf"));
	}

	/** The shown dialog holding the common-opinion list. */
	private Dialog opinions() {
		// Searches from the newest dialog down, skipping hidden ones; returns null when no shown
		// dialog holds the opinion list.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.option_list) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private void waitForOpinion(final String text) {
		waitFor("opinion " + text, new Cond() {
			public boolean ok() {
				return textOf(opinions().getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** The user picker opened for a step: ticks the named user and saves. */
	private CollborateSelectUserActivity pickUser(ShadowActivity.IntentForResult pick, String name) {
		// Starts the picker from the captured intent, ticks every row containing the name and
		// saves; the caller then returns this screen's result to the step screen.
		CollborateSelectUserActivity users = start(CollborateSelectUserActivity.class, pick.intent);
		ListView list = (ListView) users.findViewById(R.id.doc_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textOf(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).findViewById(R.id.cb_state).performClick();
			}
		}
		click(users, R.id.btn_save);
		return users;
	}
}
