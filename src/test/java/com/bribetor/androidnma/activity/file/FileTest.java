package com.bribetor.androidnma.activity.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.notice.NoticeAddActivity;
import com.bribetor.androidnma.activity.notice.NoticeViewActivity;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.FileHelper;

public class FileTest extends FilesTestBase {

	// ---- jobs ----

	/** A form's "手机拍照": the photo lands on the server and the form shows its row. */
	@Test
	public void attachPhotoToForm() throws Exception {
		login();
		NoticeAddActivity add = start(NoticeAddActivity.class, null);
		String fileId = attachPhoto(add);
		Store.StoredFile f = Store.file(fileId);
		// The stored bytes, the form's appCode, the logged-in user and the kind are joined with
		// "|", so one assert checks all four; "photo" is the text attachPhoto wrote.
		assertEquals("photo|1100|1001|attachment", new String(f.data, "UTF-8") + "|" + f.fields.get("appCode") + "|"
				+ f.fields.get("USER_ID") + "|" + f.fields.get("kind"));
		// The upload names the photo itself, so the test only checks the prefix and that the form
		// lists that name.
		assertTrue(f.name.startsWith("image") && screenText(add).contains(f.name));
	}

	/** "本机相册": the gallery's picture (MediaStore path), under the form's objectId. */
	@Test
	public void attachFromGallery() throws Exception {
		login();
		File pic = write(new File(Environment.getExternalStorageDirectory(), "DCIM/现场.jpg"), "jpeg");
		// The path is set before the provider and the upload screen exist, because query reads it
		// on every call.
		Gallery.path = pic.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// operType 2 makes the upload screen ask for content with ACTION_GET_CONTENT, as checked
		// next.
		FileUploadActivity upload = start(FileUploadActivity.class, form(2, "5001"));
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked item's URI goes to Gallery, which ignores the trailing id and returns the
		// DCIM file's path.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFinished(upload);
		Intent result = shadowOf(upload).getResultIntent();
		assertEquals("5001", result.getStringExtra("objectId"));
		FileInfo info = (FileInfo) result.getSerializableExtra("fileInfo");
		// Name and type both come from that path; the type keeps its leading dot.
		assertEquals("现场.jpg|.jpg", info.getFileName() + "|" + info.getFileType());
		// The objectId given by the form reaches the server's stored fields unchanged.
		assertEquals("5001", Store.file(info.getFileId()).fields.get("objectId"));
	}

	/** "选择本地文件": browse into the card's folders, tap a file, confirm; it is uploaded. */
	@Test
	public void pickLocalFile() throws Exception {
		login();
		write(new File(Environment.getExternalStorageDirectory(), "nma/报价单.txt"), "合计一万元");
		// operType 3 sends the upload screen to FileBrowserActivity instead of a system picker.
		FileUploadActivity upload = start(FileUploadActivity.class, form(3, ""));
		Intent browse = nextStarted(upload, FileBrowserActivity.class);
		FileBrowserActivity browser = startAtCard(browse);
		clickItem(browser, "nma");
		clickItem(browser, "报价单.txt");
		// Tapping a file only asks for confirmation; nothing is uploaded until the dialog's left
		// button is pressed.
		assertTrue(dialogText().contains("您确定要上传该文件吗？"));
		confirm();
		// The browser's result is handed back to the upload screen, which then uploads and
		// finishes.
		returnResult(upload, browse, browser);
		waitFinished(upload);
		String fileId = shadowOf(upload).getResultIntent().getStringExtra("fileId");
		assertEquals("合计一万元", new String(Store.file(fileId).data, "UTF-8"));
	}

	/** A view screen's attachment: "打开" saves and opens it, "下载" hands it to the download service. */
	@Test
	public void openAndDownloadAttachment() throws Exception {
		login();
		NoticeViewActivity view = start(NoticeViewActivity.class, new Intent().putExtra("noticeId", "1101"));
		waitForText(view, "值班表.txt");
		clickText(view, "值班表.txt");
		// The left button is "打开": it saves the file and must start an ACTION_VIEW intent.
		dialogButton(R.id.alert_dialog_left_btn);
		FileDownloadActivity open = startNext(view, FileDownloadActivity.class);
		Intent viewer = waitStarted(open, Intent.ACTION_VIEW);
		// The type follows the .txt extension.
		assertEquals("text/plain", viewer.getType());
		File saved = new File(FileHelper.getFilePath("值班表.txt"));
		String content = read(saved);
		// The saved copy is removed so that the download pass must write it again; its text is
		// compared afterwards.
		saved.delete();

		clickText(view, "值班表.txt");
		// The middle button is "下载": the download screen closes at once and the service does the
		// work.
		dialogButton(R.id.alert_dialog_middle_btn);
		FileDownloadActivity down = startNext(view, FileDownloadActivity.class);
		assertTrue(down.isFinishing());
		runDownloadService();
		waitForToast("文件 值班表.txt 已成功下载到");
		// The downloaded copy must equal what the open pass saved, and that text must not be
		// empty.
		assertEquals(content, read(saved));
		assertTrue(content.length() > 0);
	}

	/** The row's delete icon, confirmed: the server drops the file and the row goes. */
	@Test
	public void deleteAttachment() throws Exception {
		login();
		NoticeAddActivity add = start(NoticeAddActivity.class, null);
		String fileId = attachPhoto(add);
		String name = Store.file(fileId).name;
		add.findViewById(R.id.iv_delete).performClick();
		// The confirmation dialog names the file being deleted.
		assertTrue(dialogText().contains(name));
		confirm();
		waitForToast("删除附件成功!");
		// Store.file gives null once the server has dropped the file.
		assertEquals(null, Store.file(fileId));
		assertFalse(screenText(add).contains(name));
	}

	// ---- rules ----

	/** After the process comes back without a login, the saved delete address is the one restored. */
	@Test
	public void deleteAfterRestore() throws Exception {
		login();
		// Clearing the session id and the cached delete address mimics the process coming back
		// without a login; the delete below must still succeed.
		Cache.SID = "";
		Cache.ATTACHMENT_DELETE_ADDRESS = null;
		NoticeAddActivity add = start(NoticeAddActivity.class, null);
		String fileId = attachPhoto(add);
		add.findViewById(R.id.iv_delete).performClick();
		confirm();
		waitForToast("删除附件成功!");
		assertEquals(null, Store.file(fileId));
	}

	/** The browser refuses names without a type and empty files, and does not enter empty folders. */
	@Test
	public void browserRefusals() throws Exception {
		login();
		File card = Environment.getExternalStorageDirectory();
		// The file has no extension, which brings up the type refusal. The next file is empty,
		// which brings up the size refusal. The empty directory cannot be entered.
		write(new File(card, "nma/README"), "x");
		write(new File(card, "nma/空.txt"), "");
		new File(card, "nma/空目录").mkdirs();
		FileUploadActivity upload = start(FileUploadActivity.class, form(3, ""));
		FileBrowserActivity browser = startAtCard(nextStarted(upload, FileBrowserActivity.class));
		clickItem(browser, "nma");
		clickItem(browser, "README");
		// Each refusal comes only after the confirm dialog is accepted, not on the tap itself.
		confirm();
		waitForToast("文件类型异常，不能被上传!");
		clickItem(browser, "空.txt");
		confirm();
		waitForToast("该文件大小为0或已被损坏，不能被上传!");
		clickItem(browser, "空目录");
		waitForToast("当前路径不可访问或该路径下没有文件");
		// None of the refusals closes the browser.
		assertFalse(browser.isFinishing());
	}

	/** An upload the server refuses ends in its reason and no result. */
	@Test
	public void uploadRefused() throws Exception {
		login();
		// The upload address points at a path the server does not serve.
		Cache.ATTACHMENT_UPLOAD_ADDRESS = Store.uploadBaseUrl() + "/file/upload/none";
		FileUploadActivity upload = start(FileUploadActivity.class, form(3, ""));
		File f = write(new File(Environment.getExternalStorageDirectory(), "nma/a.txt"), "a");
		// The browser is skipped: its result carries file_path directly.
		shadowOf(upload).receiveResult(nextStarted(upload, FileBrowserActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("file_path", f.getPath()));
		waitFinished(upload);
		// A refused upload finishes with RESULT_CANCELED, and the toast carries the server's
		// reason.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
		waitForToast("文件上传失败原因：接口不存在");
	}

	/** The upload screen's crash handler leaves other threads' crashes to the handler before it, and goes when it closes. */
	@Test
	public void crashHandlerOnlyWhileUploading() throws Exception {
		// The one-element array lets the anonymous handler record what it received.
		final Throwable[] got = new Throwable[1];
		Thread.UncaughtExceptionHandler before = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				got[0] = e;
			}
		};
		// The handler found at the start is put back at the end so later tests see it.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(before);
		org.robolectric.android.controller.ActivityController<FileUploadActivity> screen = Robolectric.buildActivity(
				FileUploadActivity.class, form(3, "").setClass(app(), FileUploadActivity.class)).setup();
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("elsewhere");
			}
		});
		crash.start();
		crash.join();
		// A crash on another thread, while the upload screen's handler is installed, still reaches
		// the handler that was default before the screen opened.
		assertEquals("elsewhere", got[0].getMessage());
		screen.destroy();
		// Destroying the screen must make `before` the default again.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() == before);
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	// ---- helpers ----

	/** What a form puts for an attachment (uploadType 1). */
	private static Intent form(int operType, String objectId) {
		// Every form here uses uploadType 1 and appCode 1100; operType and objectId vary per test.
		return new Intent().putExtra("operType", operType).putExtra("uploadType", 1).putExtra("objectId", objectId)
				.putExtra("appCode", "1100");
	}

	/** The form's "手机拍照": the camera writes a photo to the given place; returns the file id the form got. */
	private String attachPhoto(NoticeAddActivity add) throws Exception {
		// Context item 1 is the form's "手机拍照" entry, which starts FileUploadActivity.
		add.onContextItemSelected(new RoboMenuItem(1));
		Intent up = nextStarted(add, FileUploadActivity.class);
		FileUploadActivity upload = start(FileUploadActivity.class, up);
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes where the provider's "nma_external" path (the card) puts the address
		Uri photo = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The result data is null, so the photo can only be found at the output address; the URI
		// path, minus its leading part, is taken relative to the card.
		write(new File(Environment.getExternalStorageDirectory(), photo.getPath().substring(14)), "photo");
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		waitFinished(upload);
		// The upload's result goes back to the form, which then lists the new file by its stored
		// name.
		returnResult(add, up, upload);
		String fileId = shadowOf(upload).getResultIntent().getStringExtra("fileId");
		waitForText(add, Store.file(fileId).name);
		return fileId;
	}

	/** The browser as a device shows it: its start folder lists the card (here the host's has none). */
	private FileBrowserActivity startAtCard(Intent browse) throws Exception {
		FileBrowserActivity browser = start(FileBrowserActivity.class, browse);
		// On the host the browser's start folder has no card. The field is replaced with a
		// one-entry array holding the card directory, the list is rebuilt from it, and the entry
		// is tapped so browsing starts inside the card.
		Field files = FileBrowserActivity.class.getDeclaredField("currentFiles");
		files.setAccessible(true);
		files.set(browser, new File[] { Environment.getExternalStorageDirectory() });
		Method show = FileBrowserActivity.class.getDeclaredMethod("inflateListView", File[].class);
		show.setAccessible(true);
		show.invoke(browser, files.get(browser));
		clickItem(browser, Environment.getExternalStorageDirectory().getName());
		return browser;
	}

	private void clickItem(FileBrowserActivity browser, String name) {
		ListView lv = (ListView) browser.findViewById(android.R.id.list);
		// Adapter items are maps keyed by "fileName". The first match is clicked, and the loop
		// fails the test if no item matches.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("fileName"))) {
				lv.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + name);
	}

	/** Taps the clickable row holding a text. */
	private void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		// The matching text is often a child of the row; the loop climbs parents until it reaches
		// the view that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/**
	 * Depth-first search in child order: it returns the first TextView whose text contains the
	 * string, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Intent waitStarted(final Activity from, final String action) {
		final Intent[] found = new Intent[1];
		waitFor(action, new Cond() {
			public boolean ok() {
				// Each poll removes the next started activity. Intents with another action are
				// dropped, and the first match is kept in found[0] across polls.
				Intent i = shadowOf(from).getNextStartedActivity();
				found[0] = i != null && action.equals(i.getAction()) ? i : found[0];
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The gallery's media store: one picture, its DATA the file's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; the test sets the value before
		 * any query.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its URI, projection or selection, gets the same single row.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			// Every URI reports the JPEG type.
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null and delete and update report no rows.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
