package com.bribetor.androidnma.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.AppUpdateActivity;
import com.bribetor.androidnma.activity.file.FilesTestBase;
import com.bribetor.http.HttpClient;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;

public class MineTest extends FilesTestBase {

	// ---- jobs ----

	/** The push switch is saved (XinGeReceiver reads it) and shown again; the popup setting stays. */
	@Test
	public void pushSwitch() {
		login();
		SettingActivity setting = start(SettingActivity.class, null);
		checkBox(setting, R.id.mine_setting_push_set_cb).performClick();
		assertEquals("0", setting(Constants.PUSH_SET));
		checkBox(setting, R.id.mine_setting_push_set_cb).performClick();
		assertEquals("1", setting(Constants.PUSH_SET));
		assertTrue(checkBox(start(SettingActivity.class, null), R.id.mine_setting_push_set_cb).isChecked());
		assertEquals(USER, setting("login_name"));
	}

	/** "退出" and 确定 close every screen. */
	@Test
	public void exit() {
		MainActivity main = login();
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.mine_exit_btn);
		assertTrue(dialogText().contains("您确定要退出系统吗？"));
		confirm();
		assertTrue(setting.isFinishing() && main.isFinishing());
		assertEquals("", setting("LOGIN_USER_ID_WEI_PAI"));
	}

	/** About shows the app's version; the check finds the published one no newer, then the server's new one opens the update. */
	@Test
	public void aboutAndCheckUpdate() {
		login();
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.mine_setting_about_ll);
		SettingAboutActivity about = startNext(setting, SettingAboutActivity.class);
		assertTrue(screenText(about).contains("3.0.3"));
		click(about, R.id.mine_about_version_update_ll);
		waitForToast("已经是最新版本!");
		String url = offerUpdate("apk");
		click(about, R.id.mine_about_version_update_ll);
		Intent update = nextStarted(about, AppUpdateActivity.class);
		assertEquals("3.1.0|" + url + "|<p>修复已知问题</p>", update.getStringExtra("updVer") + "|"
				+ update.getStringExtra("updUrl") + "|" + update.getStringExtra("updMsg"));
	}

	/** OK downloads the package and hands it to the installer. */
	@Test
	public void downloadAndInstallUpdate() throws Exception {
		login();
		AppUpdateActivity update = start(AppUpdateActivity.class, updateIntent(offerUpdate("apk-bytes")));
		assertTrue(screenText(update).contains("发现新版本[3.1.0]") && screenText(update).contains("修复已知问题"));
		shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
		click(update, R.id.file_app_update_ok_btn);
		waitFinished(update);
		assertEquals(1001, shadowOf(update).getResultCode());
		String path = shadowOf(update).getResultIntent().getStringExtra("order");
		assertEquals("apk-bytes", read(new File(path)));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertTrue(install.getData().getPath().endsWith(new File(path).getName()));
	}

	/** Help shows the page of the login's help address. */
	@Test
	public void help() throws Exception {
		login();
		SettingAboutActivity about = start(SettingAboutActivity.class, null);
		click(about, R.id.mine_about_help_and_feedback_ll);
		HelpActivity help = startNext(about, HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.mine_help_webview);
		assertEquals(Cache.HELP_URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(readAll(HttpClient.loadResource(Cache.HELP_URL)), "UTF-8").contains("帮助与反馈"));
	}

	/** Downloaded files newest first; search; open (or, with no app for it, a message); select one and delete it. */
	@Test
	public void downloadCentre() throws Exception {
		write(new File(FileHelper.ATTACH_PATH, "周报.txt"), "周报").setLastModified(1000000000000L);
		write(new File(FileHelper.ATTACH_PATH, "合同.pdf"), "合同");
		login();
		AttachManageActivity centre = start(AttachManageActivity.class, null);
		waitRows(centre, "合同.pdf|周报.txt|");
		type(centre, R.id.common_search_et, "周报");
		waitRows(centre, "周报.txt|");
		type(centre, R.id.common_search_et, "");
		waitRows(centre, "合同.pdf|周报.txt|");
		clickRow(centre, "合同.pdf");
		Intent open = waitViewer(centre);
		assertEquals("application/pdf|" + Uri.fromFile(new File(FileHelper.ATTACH_PATH, "合同.pdf")),
				open.getType() + "|" + open.getData());
		shadowOf(app()).checkActivities(true);	// no app on the phone opens it: the message shows once
		int toasts = ShadowToast.shownToastCount();
		clickRow(centre, "周报.txt");
		waitForTasks();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(lastToast().contains("没有打开该类型文件的软件"));

		click(centre, R.id.common_top_panel_right_btn);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.common_bottom_del_ll).getVisibility());
		clickRow(centre, "周报.txt");
		click(centre, R.id.common_bottom_del_del);
		assertTrue(dialogText().contains("您确认要删除选中项吗?"));
		confirm();
		waitRows(centre, "合同.pdf|");
		assertFalse(new File(FileHelper.ATTACH_PATH, "周报.txt").exists());
	}

	// ---- rules ----

	/** A package the server sends without a length is refused: no install, the caller hears why. */
	@Test
	public void updateWithoutLength() {
		login();
		AppUpdateActivity update = start(AppUpdateActivity.class, updateIntent(offerUpdate("")));
		click(update, R.id.file_app_update_ok_btn);
		waitFinished(update);
		assertEquals(1002, shadowOf(update).getResultCode());
		assertEquals("无法获知文件大小，请重试！", shadowOf(update).getResultIntent().getStringExtra("message"));
		assertEquals(null, shadowOf(update).getNextStartedActivity());
	}

	/** The download centre: nothing ticked is refused; an empty folder says so. */
	@Test
	public void downloadCentreRefusals() throws Exception {
		login();
		AttachManageActivity centre = start(AttachManageActivity.class, null);
		waitForToast("暂时没有文件!");
		write(new File(FileHelper.ATTACH_PATH, "a.txt"), "a");
		type(centre, R.id.common_search_et, "a");
		waitRows(centre, "a.txt|");
		click(centre, R.id.common_top_panel_right_btn);
		click(centre, R.id.common_bottom_del_del);
		waitForToast("请选择要删除的文件!");
		click(centre, R.id.common_bottom_del_all);
		click(centre, R.id.common_bottom_del_reverse);
		click(centre, R.id.common_bottom_del_del);
		waitForToast("请选择要删除的文件!");
	}

	/** Deleting ticked files of which one is gone already: the list keeps only files still on disk. */
	@Test
	public void deleteWhenAFileIsGone() throws Exception {
		write(new File(FileHelper.ATTACH_PATH, "旧.txt"), "旧").setLastModified(1000000000000L);
		write(new File(FileHelper.ATTACH_PATH, "新.txt"), "新");
		login();
		AttachManageActivity centre = start(AttachManageActivity.class, null);
		waitRows(centre, "新.txt|旧.txt|");
		click(centre, R.id.common_top_panel_right_btn);
		clickRow(centre, "新.txt");
		clickRow(centre, "旧.txt");
		new File(FileHelper.ATTACH_PATH, "旧.txt").delete();
		click(centre, R.id.common_bottom_del_del);
		confirm();
		waitRows(centre, "");
		assertFalse(new File(FileHelper.ATTACH_PATH, "新.txt").exists());
	}

	// ---- helpers ----

	/** The server offers version 3.1.0 (the client is 3.0.3) as a package with this content; returns its address. */
	private static String offerUpdate(String content) {
		Map<String, Object> update = Store.seed("update");
		update.put("NEW_VERSION", "3.1.0");
		update.put("UPDATE_MSG", "<p>修复已知问题</p>");
		update.put("FILE_ID", Store.addFile("nma.apk", content.getBytes(), null).id);
		return Store.fileUrl((String) update.get("FILE_ID"));
	}

	/** What the about screen puts for the update screen, after a check. */
	private static Intent updateIntent(String url) {
		return new Intent().putExtra("updVer", "3.1.0").putExtra("updUrl", url).putExtra("updMsg", "<p>修复已知问题</p>");
	}

	private static CheckBox checkBox(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	private static String setting(String key) {
		return app().getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE).getString(key, null);
	}

	private Intent waitViewer(final Activity a) {
		final Intent[] found = new Intent[1];
		waitFor("viewer", new Cond() {
			public boolean ok() {
				found[0] = shadowOf(a).getNextStartedActivity();
				return found[0] != null && Intent.ACTION_VIEW.equals(found[0].getAction());
			}
		});
		return found[0];
	}

	private static byte[] readAll(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
