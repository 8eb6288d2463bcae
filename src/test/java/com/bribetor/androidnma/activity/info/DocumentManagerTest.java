/*
 * Tests of the document centre screen against the server's DocumentManagerPart folders and
 * documents. Each test opens the screen logged in as user 1001 and waits until the root rows equal
 * ROOT. It then drives the screen's buttons, row taps and dialogs, and waits for rows or toasts.
 * Results are checked in the stored folder maps and StoredFile fields, which folder() and
 * document() look up by name on each call. Moves take a fixed order of steps: enter move mode,
 * tick items, confirm with the bottom button, open the target folder, then press the second move
 * button.
 */
package com.bribetor.androidnma.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileBrowserActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.activity.file.FilesTestBase;
import com.bribetor.stub.server.DocumentManagerPart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.FileHelper;

public class DocumentManagerTest extends FilesTestBase {

	/**
	 * Root rows in their order on screen, each ended by "|" as rows() builds them: folders first,
	 * then documents.
	 */
	private static final String ROOT = "项目资料|归档|需求说明.txt|在线周报|";

	/** The grid's 1200 entry opens the screen with no extras; it shows my documents. */
	private DocumentManagerActivity open() {
		login();
		DocumentManagerActivity doc = start(DocumentManagerActivity.class, null);
		waitRows(doc, ROOT);
		return doc;
	}

	// ---- jobs ----

	/** My documents only, a folder entered and left, the unit tab read-only, the top button closes at the root. */
	@Test
	public void browse() {
		DocumentManagerActivity doc = open();
		// Rows show their creator.
		assertTrue(screenText(doc).contains("创建人：张伟"));
		clickRow(doc, "项目资料");
		waitRows(doc, "合同|进度表.txt|");
		// The path bar shows the entered folder below "我的文档".
		assertTrue(screenText(doc).contains("/我的文档/项目资料/"));
		click(doc, R.id.document_back_parent);
		waitRows(doc, ROOT);

		// The right tab lists the unit's documents; its bottom bar is hidden, so nothing can be
		// changed there.
		click(doc, R.id.common_top_two_panel_right_btn);
		waitRows(doc, "规章制度|");
		assertEquals(View.GONE, doc.findViewById(R.id.info_document_manager_bottom).getVisibility());
		click(doc, R.id.common_top_two_panel_left_btn);
		waitRows(doc, ROOT);
		// At the root the top-left button closes the screen.
		click(doc, R.id.common_top_two_panel_top_left_btn);
		assertTrue(doc.isFinishing());
	}

	/** A search over all my folders; the back bar leaves it. */
	@Test
	public void search() {
		DocumentManagerActivity doc = open();
		// The match lives inside 项目资料, so the search reaches into subfolders.
		search(doc, "进度");
		waitRows(doc, "进度表.txt|");
		click(doc, R.id.document_back_parent);
		waitRows(doc, ROOT);
	}

	/** A new folder in the current folder. */
	@Test
	public void newFolder() {
		DocumentManagerActivity doc = open();
		AlertDialog dialog = folderDialog(doc, "周报");
		// The new folder is listed after the existing folders and ahead of the documents.
		waitRows(doc, "项目资料|归档|周报|需求说明.txt|在线周报|");
		assertFalse(dialog.isShowing());
		Map<String, String> f = folder("周报");
		// A root folder has PID -1, the same value that 项目资料 keeps in moveTargets.
		assertEquals("-1|1|1001", f.get("PID") + "|" + f.get("GROUP") + "|" + f.get("USER_ID"));
	}

	/** Upload a local file into the folder shown. */
	@Test
	public void uploadIntoFolder() throws Exception {
		DocumentManagerActivity doc = open();
		clickRow(doc, "项目资料");
		waitRows(doc, "合同|进度表.txt|");
		click(doc, R.id.document_manager_ll_upload);
		// Context item 3 picks a local file. The upload request carries uploadType 3, the shown
		// folder's id 1201 and group 1.
		doc.onContextItemSelected(new RoboMenuItem(3));
		Intent up = nextStarted(doc, FileUploadActivity.class);
		assertEquals("3|1201|1", up.getIntExtra("uploadType", 0) + "|" + up.getStringExtra("parent") + "|" + up.getStringExtra("groupId"));
		FileUploadActivity upload = start(FileUploadActivity.class, up);
		Intent browse = nextStarted(upload, FileBrowserActivity.class);
		File f = write(new File(Environment.getExternalStorageDirectory(), "nma/会议纪要.txt"), "周一例会。");
		// The browser is skipped: its result is fed to the upload screen with the file's path.
		shadowOf(upload).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file_path", f.getPath()));
		waitFinished(upload);
		returnResult(doc, up, upload);
		waitRows(doc, "合同|进度表.txt|会议纪要.txt|");
		Store.StoredFile d = document("会议纪要.txt");
		assertEquals("周一例会。", new String(d.data, "UTF-8"));
		assertEquals("1201|1|1001", d.fields.get("parent") + "|" + d.fields.get("groupId") + "|" + d.fields.get("USER_ID"));
	}

	/** Tick a document, choose another folder as the target, move it there. */
	@Test
	public void move() {
		DocumentManagerActivity doc = open();
		click(doc, R.id.document_manager_ll_move);
		clickRow(doc, "需求说明.txt");
		// Confirming the ticked items returns to the root, where the target folder is chosen.
		click(doc, R.id.common_bottom_del_del);
		waitRows(doc, ROOT);
		clickRow(doc, "归档");
		waitRows(doc, "");
		click(doc, R.id.document_manager_ll_move2);
		waitRows(doc, "需求说明.txt|");
		// The document's parent becomes 归档's id, 1203.
		assertEquals("1203", document("需求说明.txt").fields.get("parent"));
	}

	/** Tick a folder, confirm the warning; the folder goes with all it holds. */
	@Test
	public void delete() {
		DocumentManagerActivity doc = open();
		click(doc, R.id.document_manager_ll_delete);
		clickRow(doc, "项目资料");
		click(doc, R.id.common_bottom_del_del);
		// Deleting a folder warns that everything inside it goes too. The checks that follow
		// confirm that its subfolder and its document are gone.
		assertTrue(dialogText().contains("删除操作将会删除文件夹下的所有内容"));
		confirm();
		waitRows(doc, "归档|需求说明.txt|在线周报|");
		assertEquals(null, folder("项目资料"));
		assertEquals(null, folder("合同"));
		assertEquals(null, document("进度表.txt"));
	}

	/** A document tapped, "下载" chosen: the download service fetches it from dda by id and type. */
	@Test
	public void download() throws Exception {
		DocumentManagerActivity doc = open();
		clickRow(doc, "需求说明.txt");
		Intent opt = nextStarted(doc, DocumentManagerOptionActivity.class);
		DocumentManagerOptionActivity option = start(DocumentManagerOptionActivity.class, opt);
		click(option, R.id.document_option_download);
		returnResult(doc, opt, option);
		Intent dl = nextStarted(doc, FileDownloadActivity.class);
		String id = document("需求说明.txt").id;
		// downloadType 4 and isOpen false; the default given is true, so false must come from the
		// extra.
		assertEquals(id + "|4|false", dl.getStringExtra("fileId") + "|" + dl.getIntExtra("downloadType", 0) + "|"
				+ dl.getBooleanExtra("isOpen", true));
		FileDownloadActivity down = start(FileDownloadActivity.class, dl);
		assertTrue(down.isFinishing());
		// The service's URL asks for the file by id and by its type taken from the extension.
		assertTrue(runDownloadService().fileUrl.endsWith("?fileId=" + id + "&fileType=txt"));
		waitForToast("已成功下载到");
		assertEquals("一、登录；二、待办；三、文档中心。", read(new File(FileHelper.getFilePath("需求说明.txt"))));
	}

	// ---- rules ----

	/** Online documents do not open; a folder name is checked and the dialog stays for a new one. */
	@Test
	public void refusals() {
		DocumentManagerActivity doc = open();
		clickRow(doc, "在线周报");
		// Online documents are not opened on the phone; only a toast appears.
		waitForToast("请在PC端查看在线编辑类型的文档！");
		AlertDialog dialog = folderDialog(doc, "归档");
		// A duplicate name keeps the dialog open so another name can be typed.
		waitForToast("已经有存在的文件名，请重新命名！");
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.mine_person_infor_modify_sign_et)).setText("a b");
		dialog.findViewById(R.id.mine_person_infor_modify_submit).performClick();
		// A name with a space is refused.
		waitForToast("文件名称只能包含中文");
		// A blank query is refused before any search runs.
		search(doc, " ");
		waitForToast("请输入查询内容!");
		click(doc, R.id.document_manager_ll_delete);
		// The bottom button with nothing ticked is refused.
		click(doc, R.id.common_bottom_del_del);
		waitForToast("请选择要删除的文件夹或文档!");
	}

	/** A move keeps to other folders and never puts a folder below itself. */
	@Test
	public void moveTargets() {
		DocumentManagerActivity doc = open();
		click(doc, R.id.document_manager_ll_move);
		click(doc, R.id.common_bottom_del_del);
		waitForToast("请选择要移动的文档!");
		clickRow(doc, "项目资料");
		// The ticked folder is held, and the screen returns to the root to choose a target.
		click(doc, R.id.common_bottom_del_del);
		waitRows(doc, ROOT);
		// The folder already sits in the root, so the root is refused as a target.
		click(doc, R.id.document_manager_ll_move2);
		waitForToast("请选择不同的文件夹进行移动操作!");
		// Tapping the moved folder itself as the target is refused; the PID check confirms it
		// never moved.
		clickRow(doc, "项目资料");
		waitForToast("不能将父级目录移动到它的子级!");
		assertEquals("-1", folder("项目资料").get("PID"));
	}

	/** A target folder whose id is part of a moved item's id is still a target (ids are matched whole). */
	@Test
	public void targetIdInsideMovedId() {
		login();
		String docId = document("需求说明.txt").id;
		// 归档's id becomes the document's id without its last character, a prefix of it.
		folder("归档").put("ID", docId.substring(0, docId.length() - 1));
		DocumentManagerActivity doc = start(DocumentManagerActivity.class, null);
		waitRows(doc, ROOT);
		click(doc, R.id.document_manager_ll_move);
		clickRow(doc, "需求说明.txt");
		click(doc, R.id.common_bottom_del_del);
		waitRows(doc, ROOT);
		// Entering 归档 still shows its empty list instead of a refusal.
		clickRow(doc, "归档");
		waitRows(doc, "");
	}

	// ---- helpers ----

	private void search(DocumentManagerActivity doc, String text) {
		// The search field gets focus first, as typing into it on a device would give it.
		shadowOf(doc).setCurrentFocus(doc.findViewById(R.id.common_search_et));
		type(doc, R.id.common_search_et, text);
		click(doc, R.id.common_search_tv);
	}

	private AlertDialog folderDialog(DocumentManagerActivity doc, String name) {
		click(doc, R.id.document_manager_ll_new);
		// The new-folder dialog is the latest alert dialog; it is returned so callers can check
		// whether it is still showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.mine_person_infor_modify_sign_et)).setText(name);
		dialog.findViewById(R.id.mine_person_infor_modify_submit).performClick();
		idle();
		return dialog;
	}

	private static Map<String, String> folder(String name) {
		// Scans the stored folders on each call and returns the first with that name, or null, so
		// it reflects deletes.
		for (Map<String, String> f : DocumentManagerPart.folders()) {
			if (f.get("NAME").equals(name)) {
				return f;
			}
		}
		return null;
	}

	private static Store.StoredFile document(String name) {
		// Same scan over stored documents by file name; null once a document is deleted.
		for (Store.StoredFile d : DocumentManagerPart.documents()) {
			if (d.name.equals(name)) {
				return d;
			}
		}
		return null;
	}
}
