/*
 * Tests for opening circulated and exchanged documents from the home lists and from the to-do
 * list. Each test logs in, starts a list or view screen, and waits for the document text to
 * appear. It then checks what the server side shows afterwards: to-do items cleared for user 1001,
 * signing state, or the refused list. View screens opened "from the to-do list" get the extras
 * that fromTodo copies out of the stored to-do item.
 */
package com.bribetor.androidnma.activity.docRead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DocTest;
import com.bribetor.androidnma.activity.docexin.DocExInListActivity;
import com.bribetor.androidnma.activity.docexin.DocExInViewActivity;
import com.bribetor.androidnma.client.DocExInCilent;

import java.util.Map;

/** Circulated (1503) and exchanged (1504) documents: their lists from the home grid and the to-do list. */
public class DocReadExInTest extends AppTestBase {

	/** The view screen as the to-do list opens it for the user's item. */
	private Intent fromTodo(String docId) {
		// The to-do item stored for user 1001 supplies kind, type, title, sender and time, so the
		// extras match what the to-do list would send.
		Map<String, String> t = DocTest.todoItem("1001", docId);
		Intent i = new Intent().putExtra("docId", docId).putExtra("docKind", t.get("DOC_KIND"))
				.putExtra("docType", t.get("DOC_TYPE")).putExtra("docTitle", t.get("TITLE"))
				.putExtra("username", t.get("SENDER")).putExtra("time", t.get("TIME")).putExtra("bIfFromHome", true);
		// The sending id and sign state are added only when the item carries SEND_ID; otherwise
		// the plain intent is returned.
		return t.containsKey("SEND_ID") ? i.putExtra("sendId", t.get("SEND_ID")).putExtra("singState", t.get("STATE")) : i;
	}

	@Test
	public void readCirculatedFromTodo() {
		login();
		DocReadViewActivity v = start(DocReadViewActivity.class, fromTodo("811"));
		waitForText(v, "保〔2024〕2号");
		assertTrue(screenText(v).contains("关于加强保密工作的意见"));
		// Opening the document is enough to drop it from user 1001's 1503 to-do entries.
		assertFalse(DocTest.todo("1001", "1503", "811"));
		// The intent has bIfFromHome set, so leaving goes back to MainActivity.
		click(v, R.id.ivback);
		nextStarted(v, MainActivity.class);
	}

	@Test
	public void circulatedListUnreadOnly() {
		login();
		DocReadListActivity list = start(DocReadListActivity.class, null);
		waitForText(list, "关于加强保密工作的意见");
		// The list shows unread items only, so this other title must be absent.
		assertFalse(screenText(list).contains("2024年工作要点"));
		DocTest.clickRow(list, "保密");
		Intent open = nextStarted(list, DocReadViewActivity.class);
		DocReadViewActivity v = start(DocReadViewActivity.class, open);
		waitForText(v, "保〔2024〕2号");
		click(v, R.id.ivback);
		// The view's result code is passed to the list by hand; the list then reloads and shows
		// its no-data view, so the opened document is no longer unread.
		shadowOf(list).receiveResult(open, shadowOf(v).getResultCode(), null);
		waitFor("empty list", new Cond() {
			public boolean ok() {
				return list.findViewById(R.id.listview_nodata).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void exchangedListOpensForSigning() {
		login();
		DocExInListActivity list = start(DocExInListActivity.class, null);
		waitForText(list, "关于报送统计数据的函");
		DocTest.clickRow(list, "统计数据");
		Intent open = nextStarted(list, DocExInViewActivity.class);
		// Sign-in extras travel from the tapped row to the view screen.
		assertEquals("S821", open.getStringExtra("sendId"));
		assertEquals("00B", open.getStringExtra("singState"));
	}

	@Test
	public void signForExchangedDocument() {
		login();
		DocExInViewActivity v = start(DocExInViewActivity.class, fromTodo("821"));
		waitForText(v, "统函〔2024〕7号");
		click(v, R.id.btn_singer);
		waitForToast("公文签收成功");
		assertFalse(DocTest.todo("1001", "1504", "821"));
		// A second tap on an already signed document must be refused with a different toast.
		click(v, R.id.btn_singer);
		waitForToast("该公文已经签收");
	}

	@Test
	public void refuseExchangedDocument() throws Exception {
		login();
		DocExInViewActivity v = start(DocExInViewActivity.class, fromTodo("821"));
		waitForText(v, "统函〔2024〕7号");
		click(v, R.id.btn_refuse);
		// The refusal reason is typed into the latest dialog's text field and then submitted.
		Dialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) box.findViewById(R.id.mine_person_infor_modify_sign_et)).setText("非本单位公文");
		box.findViewById(R.id.mine_person_infor_modify_submit).performClick();
		waitForToast("公文拒签成功！");
		assertTrue(v.isFinishing());
		// After the refusal, the client's list call with these arguments includes document 821.
		assertTrue(new DocExInCilent().getList("4", "", "1").getData().get("DOCEXIN_LIST").toString().contains("821"));
	}
}
