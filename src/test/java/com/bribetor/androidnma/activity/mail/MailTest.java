/*
 * Drives the mail screens end to end against the stub server. Each test logs in, starts
 * MailListActivity, MailViewActivity or MailAddActivity, and acts as the user would through rows,
 * popup items, dialogs and the person picker. It then checks both the screen and the records in
 * MailPart and Store. Screens are chained by taking the intent a screen started (nextStarted or
 * startNext) and, once a screen finishes, handing its result back with returnResult. Assertions
 * that index into MailPart.mails() depend on the store's order, where newer records sit in front.
 */
package com.bribetor.androidnma.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileBrowserActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.stub.server.MailPart;
import com.bribetor.stub.server.Store;

public class MailTest extends MailMeetingTestBase {

	// ---- jobs ----

	/** The grid's 1000 entry shows the inbox; the tabs show sent mail and drafts; search narrows the inbox. */
	@Test
	public void browseBoxesAndSearch() {
		login();
		final MailListActivity list = start(MailListActivity.class, null);
		// The list fills asynchronously, so each check first polls until a row with the title
		// appears.
		waitForRow(list, "项目周报");
		assertTrue(row(list, "会议室预订确认") >= 0);
		// Each box button replaces the list; the inbox title then being absent shows that the rows
		// were swapped out, not appended.
		click(list, R.id.mail_list_btnBN);
		waitForRow(list, "季度工作安排");
		assertEquals(-1, row(list, "项目周报"));
		click(list, R.id.mail_list_btnCN);
		waitForRow(list, "培训计划草稿");
		click(list, R.id.mail_list_btnAN);
		waitForRow(list, "会议室预订确认");
		// With the search field still empty, the search tap only raises a toast and runs no query.
		click(list, R.id.common_search_tv);
		waitForToast("请输入查询内容!");
		// Focus is set on both the view and the activity, as a real tap would, before the text is
		// typed.
		focus(list, R.id.common_search_et);
		type(list, R.id.common_search_et, "周报");
		click(list, R.id.common_search_tv);
		// Both halves are needed: the non-matching inbox mail must disappear while the matching
		// one stays.
		waitFor("search", new Cond() {
			public boolean ok() {
				return row(list, "会议室预订确认") < 0 && row(list, "项目周报") >= 0;
			}
		});
	}

	/** Delete mode, nothing ticked is refused; the ticked mail goes. */
	@Test
	public void batchDelete() throws Exception {
		login();
		final MailListActivity list = start(MailListActivity.class, null);
		waitForRow(list, "项目周报");
		// The popup item switches the list into delete mode, which is what makes the bottom delete
		// bar visible.
		popup(list, R.id.mail_list_ll_delete);
		assertTrue(visible(list, R.id.common_bottom_del_ll));
		// No row is ticked yet, so delete is refused.
		click(list, R.id.common_bottom_del_del);
		waitForToast("请选择要删除的邮件!");
		// In delete mode a row click ticks the mail instead of opening it, so no view screen is
		// started here.
		clickRow(list, "项目周报");
		click(list, R.id.common_bottom_del_del);
		// The left dialog button confirms the delete.
		dialog(R.id.alert_dialog_left_btn);
		waitForToast("删除邮件成功!");
		waitFor("row gone", new Cond() {
			public boolean ok() {
				return row(list, "项目周报") < 0 && row(list, "会议室预订确认") >= 0;
			}
		});
		// The delete reaches the server: the mail record and the user's to-do for it are both
		// gone.
		assertNull(MailPart.mail("1011"));
		assertFalse(hasTodo("1001", "1000", "1011"));
	}

	/** An inbox row opens the mail; reading marks it read, answers its receipt; its attachment downloads. */
	@Test
	public void readMail() {
		login();
		MailListActivity list = start(MailListActivity.class, null);
		clickRow(list, "项目周报");
		// The view screen is opened with the row's mail id and the inbox box code.
		Intent open = nextStarted(list, MailViewActivity.class);
		assertEquals("1011|AN", open.getStringExtra("mailId") + "|" + open.getStringExtra("mailbox"));
		MailViewActivity view = start(MailViewActivity.class, open);
		// The attachment name appears only once the mail's details have loaded, so it marks the
		// screen as ready.
		waitForText(view, "周报.txt");
		String shown = screenText(view);
		assertTrue(shown.contains("项目周报") && shown.contains("王芳") && shown.contains("张伟,李娜") && shown.contains("陈静"));
		WebView web = (WebView) view.findViewById(R.id.wv_content);
		// The body is rendered into a WebView with loadDataWithBaseURL, so it is read from the
		// shadow rather than from the screen text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本周完成需求评审"));
		assertEquals("1", MailPart.mail("1011").get("READ_FLAG"));
		assertFalse(hasTodo("1001", "1000", "1011"));
		// Opening the mail puts a read receipt at the front of the store: it is owned by the
		// original sender, filed in the inbox, has an empty sender id and a prefixed subject.
		Map<String, String> receipt = MailPart.mails().get(0);
		assertEquals("1003|AN||已读回执：项目周报", receipt.get("OWNER") + "|" + receipt.get("BOX") + "|"
				+ receipt.get("SENDER_ID") + "|" + receipt.get("MAIL_TITLE"));

		((LinearLayout) view.findViewById(R.id.layout_file_list)).getChildAt(0).performClick();
		// The middle button of the attachment dialog chooses download, which starts the download
		// screen with the URL Store gives for the mail's file id.
		dialog(R.id.alert_dialog_middle_btn);
		Intent download = nextStarted(view, FileDownloadActivity.class);
		String fileId = MailPart.mail("1011").get("FILES_ID");
		assertEquals(Store.fileUrl(fileId), download.getStringExtra("url"));
	}

	/** Delete the open mail; the list drops it. */
	@Test
	public void deleteOpenMail() throws Exception {
		login();
		final MailListActivity list = start(MailListActivity.class, null);
		clickRow(list, "会议室预订确认");
		Intent open = nextStarted(list, MailViewActivity.class);
		MailViewActivity view = start(MailViewActivity.class, open);
		waitForText(view, "会议室预订确认");
		// The delete is confirmed in the dialog; the view then finishes itself.
		popup(view, R.id.mail_view_delete);
		dialog(R.id.alert_dialog_left_btn);
		waitForToast("邮件删除成功!");
		assertTrue(view.isFinishing());
		assertNull(MailPart.mail("1015"));
		// Returning the view's result is what makes the list reload and drop the row.
		returnResult(list, open, view);
		waitFor("row gone", new Cond() {
			public boolean ok() {
				return row(list, "会议室预订确认") < 0 && row(list, "项目周报") >= 0;
			}
		});
	}

	/** Reply, reply with the original, forward with its attachment, reply to all (recipients from contacts). */
	@Test
	public void replyAndForward() throws Exception {
		// The directory is synced first because reply-all builds its recipients from the local
		// contacts.
		syncContacts();
		MailAddActivity reply = compose("1011", R.id.mail_view_reply);
		assertEquals("回复：项目周报|王芳", text(reply, R.id.mail_add_title) + "|" + text(reply, R.id.mail_add_main_receiver));
		click(reply, R.id.mail_add_btn_send);
		waitForToast("发送成功！");
		// The reply lands at the front of the original sender's inbox, with 1001 as the sender.
		assertEquals("1003|1001|回复：项目周报", inbox("1003").get(0));

		// The quoting reply item copies the original text and also lists its attachment.
		MailAddActivity quoted = compose("1011", R.id.mail_view_reply_content);
		assertTrue(text(quoted, R.id.mail_add_content).contains("原始邮件") && screenText(quoted).contains("周报.txt"));
		// the reply drops the quoted attachment; the original mail keeps its file
		quoted.findViewById(R.id.layout_file_list).findViewById(R.id.iv_delete).performClick();
		// After the removal is confirmed, waitForTasks lets the background work end before the
		// screen is checked. Only the draft loses the file; Store still holds the original's file.
		dialog(R.id.alert_dialog_left_btn);
		waitForTasks();
		assertFalse(screenText(quoted).contains("周报.txt"));
		assertTrue(Store.file(MailPart.mail("1011").get("FILES_ID")) != null);

		// A forward keeps the subject prefix but starts with no main recipient, so one is picked.
		MailAddActivity forward = compose("1011", R.id.mail_view_resend);
		assertEquals("转发：项目周报|", text(forward, R.id.mail_add_title) + "|" + text(forward, R.id.mail_add_main_receiver));
		pickFrom(forward, R.id.mail_add_main_receiver_btn, "1004:刘洋");
		waitForText(forward, "刘洋");
		click(forward, R.id.mail_add_btn_send);
		waitFor("forwarded", new Cond() {
			public boolean ok() {
				return inbox("1004").size() == 1;
			}
		});
		// The forwarded copy in the store carries the original's file id, so the attachment is
		// shared rather than uploaded anew.
		Map<String, String> got = MailPart.mails().get(1);
		assertEquals("1004|转发：项目周报|" + MailPart.mail("1011").get("FILES_ID"),
				got.get("OWNER") + "|" + got.get("MAIL_TITLE") + "|" + got.get("FILES_ID"));

		// Reply-all fills the main and copy recipients asynchronously, so the test waits until
		// both show.
		final MailAddActivity all = compose("1011", R.id.mail_view_reply_all);
		waitFor("recipients", new Cond() {
			public boolean ok() {
				return text(all, R.id.mail_add_copy_receiver).equals("陈静") && text(all, R.id.mail_add_main_receiver).contains("王芳");
			}
		});
		click(all, R.id.mail_add_btn_send);
		waitFor("replied to all", new Cond() {
			public boolean ok() {
				return inbox("1005").size() == 1;
			}
		});
		// The reply-all reaches every original party, including user 1001.
		for (String userId : new String[] { "1001", "1002", "1003", "1005" }) {
			assertTrue(inbox(userId).contains(userId + "|1001|回复：项目周报"));
		}
	}

	/** New mail with recipients (one through the real picker), options, reminders as ticked and an uploaded attachment, sent to both inboxes. */
	@Test
	public void composeAndSend() throws Exception {
		// The real picker used below lists departments and people only after the directory sync.
		syncContacts();
		MailListActivity list = start(MailListActivity.class, null);
		popup(list, R.id.mail_list_ll_new);
		MailAddActivity add = startNext(list, MailAddActivity.class);
		type(add, R.id.mail_add_title, "方案评审");
		// Sending with only a subject is refused; the message is shown as screen text, not as a
		// toast.
		click(add, R.id.mail_add_btn_send);
		waitForText(add, "请选择邮件主送人!");
		// This goes through the real ConDeptSelActivity, while the copy recipient below uses the
		// faked picker result.
		pickInPicker(add, R.id.mail_add_main_receiver_btn, "综合部", "李娜");
		pickFrom(add, R.id.mail_add_copy_receiver_btn, "1005:陈静");
		waitForText(add, "陈静");
		type(add, R.id.mail_add_content, "请审阅附件。");
		// The SMS row is a separate view; tapping it ticks the send-message check box.
		click(add, R.id.mail_add_send_sms);
		assertTrue(((CheckBox) add.findViewById(R.id.mail_add_send_message)).isChecked());

		// The options screen is run for real: the step radio button is chosen and confirmed with
		// the top-right button, and its result is fed back to the compose screen.
		click(add, R.id.mail_add_btn_option);
		Intent optionIntent = nextStarted(add, MailAddOptionActivity.class);
		MailAddOptionActivity option = start(MailAddOptionActivity.class, optionIntent);
		click(option, R.id.mail_add_option_step1_rb);
		click(option, R.id.common_top_panel_right_btn);
		returnResult(add, optionIntent, option);

		// Context menu item 3 starts the upload screen.
		add.onContextItemSelected(new RoboMenuItem(3));
		Intent uploadIntent = nextStarted(add, FileUploadActivity.class);
		final FileUploadActivity upload = start(FileUploadActivity.class, uploadIntent);
		// A real file is written to the cache directory, so the upload screen can read it when the
		// file browser answers with its path.
		File file = new File(app().getCacheDir(), "plan.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("评审方案".getBytes("UTF-8"));
		out.close();
		shadowOf(upload).receiveResult(nextStarted(upload, FileBrowserActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("file_path", file.getPath()));
		// The upload screen finishes itself once the upload is done.
		waitFor("upload", new Cond() {
			public boolean ok() {
				return upload.isFinishing();
			}
		});
		returnResult(add, uploadIntent, upload);
		waitForText(add, "plan.txt");
		// tapping the new mail's attachment name leaves the screen as it is
		add.findViewById(R.id.layout_file_list).findViewById(R.id.tv_title).performClick();
		idle();

		click(add, R.id.mail_add_btn_send);
		waitForToast("发送成功！");
		assertTrue(add.isFinishing());
		// The first record is the sender's sent-box copy. It records the copy person, the step
		// chosen in the options (1) and the notification flags exactly as the check boxes left
		// them.
		Map<String, String> sent = MailPart.mails().get(0);
		String fileId = sent.get("FILES_ID");
		assertEquals("1001|BN|1002|1005|1|请审阅附件。", sent.get("OWNER") + "|" + sent.get("BOX") + "|" + sent.get("ADDRESSEE") + "|"
				+ sent.get("COPY_PERSON") + "|" + sent.get("MAIL_STEP") + "|" + sent.get("MAIL_CONTENT"));
		assertEquals("plan.txt", Store.file(fileId).name);
		assertEquals("0|1", sent.get("IS_SMS_SEND") + "|" + sent.get("IS_PUSH_MESSAGE"));
		// Each recipient gets an inbox copy and a to-do for it; the recipients' copies sit at
		// index 2 and 1 behind the sender's copy.
		for (String userId : new String[] { "1002", "1005" }) {
			assertTrue(inbox(userId).contains(userId + "|1001|方案评审"));
			assertTrue(hasTodo(userId, "1000", MailPart.mails().get(userId.equals("1002") ? 2 : 1).get("MAIL_ID")));
		}
		// The recipients' copies share the uploaded file id instead of holding copies of the file.
		assertEquals(fileId, MailPart.mails().get(1).get("FILES_ID"));
	}

	/** A saved draft sends the list to the drafts box; opened again it is saved in place. */
	@Test
	public void saveAndEditDraft() {
		login();
		final MailListActivity list = start(MailListActivity.class, null);
		waitForRow(list, "项目周报");
		// The list is first loaded on the inbox, so the save's effect of switching to drafts is
		// observable.
		MailAddActivity add = newMail(list);
		// startNext hands back only the activity, so a matching request intent is built here for
		// returnResult.
		Intent request = new Intent(list, MailAddActivity.class);
		type(add, R.id.mail_add_title, "周会纪要");
		pickFrom(add, R.id.mail_add_main_receiver_btn, "1003:王芳");
		click(add, R.id.mail_add_btn_save);
		waitForToast("保存成功！");
		// The returned result moves the list to the drafts box, where the new draft's row can be
		// clicked.
		returnResult(list, request, add);
		clickRow(list, "周会纪要");
		Map<String, String> draft = MailPart.mails().get(0);
		assertEquals("1001|CN|1003", draft.get("OWNER") + "|" + draft.get("BOX") + "|" + draft.get("ADDRESSEE"));

		Intent open = nextStarted(list, MailAddActivity.class);
		// A draft row reopens the compose screen, not the view screen, with the draft's id and box
		// code.
		assertEquals(draft.get("MAIL_ID") + "|CN", open.getStringExtra("mailId") + "|" + open.getStringExtra("mailbox"));
		final MailAddActivity edit = start(MailAddActivity.class, open);
		// The draft's recipients load asynchronously into the compose form.
		waitFor("draft", new Cond() {
			public boolean ok() {
				return text(edit, R.id.mail_add_main_receiver).equals("王芳");
			}
		});
		type(edit, R.id.mail_add_title, "周会纪要（修改）");
		click(edit, R.id.mail_add_btn_save);
		waitFor("saved again", new Cond() {
			public boolean ok() {
				return edit.isFinishing();
			}
		});
		// The map read before editing now holds the new title and is still the first record, so
		// the draft was updated in place and no second draft was created.
		assertEquals("周会纪要（修改）|CN", draft.get("MAIL_TITLE") + "|" + draft.get("BOX"));
		assertEquals(draft, MailPart.mails().get(0));
	}

	// ---- rules and error paths ----

	/** The subject: too long and "<" are refused on the screen; an empty one is sent after the user confirms. */
	@Test
	public void subjectChecks() {
		login();
		MailAddActivity add = start(MailAddActivity.class, null);
		pickFrom(add, R.id.mail_add_main_receiver_btn, "1002:李娜");
		waitForText(add, "李娜");
		int before = MailPart.mails().size();
		// A subject of 129 copies of one character is refused as too long.
		type(add, R.id.mail_add_title, new String(new char[129]).replace('\0', '长'));
		click(add, R.id.mail_add_btn_send);
		// Subject errors are set on the field with setError rather than shown as toasts.
		assertEquals("邮件主题过长!", String.valueOf(((EditText) add.findViewById(R.id.mail_add_title)).getError()));
		type(add, R.id.mail_add_title, "a<b");
		click(add, R.id.mail_add_btn_send);
		assertEquals("请不要输入非法字符!", String.valueOf(((EditText) add.findViewById(R.id.mail_add_title)).getError()));
		// Neither refused subject sent anything.
		assertEquals(before, MailPart.mails().size());
		type(add, R.id.mail_add_title, "");
		click(add, R.id.mail_add_btn_send);
		// An empty subject asks for confirmation; the left button sends anyway.
		dialog(R.id.alert_dialog_left_btn);
		waitForToast("发送成功！");
		// Dropping the sender part leaves the recipient and an empty title.
		assertEquals("1002|", inbox("1002").get(0).replace("|1001|", "|"));
	}

	/** The view without an id, and a mail that is not the user's. */
	@Test
	public void viewErrors() {
		login();
		// An intent with no mail id is rejected and the screen closes.
		MailViewActivity none = start(MailViewActivity.class, new Intent());
		waitForToast("参数传递错误！");
		assertTrue(none.isFinishing());
		// The mail exists but is not the user's, so it is reported as missing.
		MailViewActivity other = start(MailViewActivity.class, new Intent().putExtra("mailId", "1014").putExtra("mailbox", "AN"));
		waitForToast("邮件不存在或已被删除!");
		assertTrue(other.isFinishing());
	}

	/** Pull-up asks the next page and appends it. */
	@Test
	public void inboxPaging() throws Exception {
		// Twelve copies of an existing inbox mail, each with a new id and title, are put in front
		// so they come first in the list.
		for (int i = 0; i < 12; i++) {
			Map<String, String> m = new LinkedHashMap<String, String>(MailPart.mail("1015"));
			m.put("MAIL_ID", "m" + i);
			m.put("MAIL_TITLE", "通知" + i);
			MailPart.mails().add(0, m);
		}
		login();
		final MailListActivity list = start(MailListActivity.class, null);
		waitForRow(list, "通知11");
		// The newline after the title keeps the check from matching the titles ending in 10 and
		// 11. It proves the oldest copy is not on the first page.
		assertEquals(-1, row(list, "通知1\n"));
		// Pulling up loads the next page. The original mail then appears while the first page's
		// rows stay, so the page was appended.
		pullUp(list);
		waitForRow(list, "会议室预订确认");
		assertTrue(row(list, "通知0") >= 0 && row(list, "通知11") >= 0);
	}

	// ---- helpers ----

	/** Opens the inbox mail and picks the popup item, which starts the compose screen. */
	private MailAddActivity compose(String mailId, int item) throws Exception {
		// The view is started directly with the mail id and inbox code instead of from the list.
		MailViewActivity view = start(MailViewActivity.class, new Intent().putExtra("mailId", mailId).putExtra("mailbox", "AN"));
		waitForText(view, "周报.txt");
		popup(view, item);
		MailAddActivity add = startNext(view, MailAddActivity.class);
		// The view closes itself when it hands over to the compose screen.
		assertTrue(view.isFinishing());
		return add;
	}

	private MailAddActivity newMail(MailListActivity list) {
		// popup throws a checked exception; wrapping it lets tests without a throws clause call
		// this.
		try {
			popup(list, R.id.mail_list_ll_new);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return startNext(list, MailAddActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** The user's inbox as "owner|sender|title", newest first. */
	private static List<String> inbox(String userId) {
		// Walks the whole store and keeps the user's inbox records in store order.
		List<String> list = new ArrayList<String>();
		for (Map<String, String> m : MailPart.mails()) {
			if (m.get("OWNER").equals(userId) && m.get("BOX").equals("AN")) {
				list.add(userId + "|" + m.get("SENDER_ID") + "|" + m.get("MAIL_TITLE"));
			}
		}
		return list;
	}
}
