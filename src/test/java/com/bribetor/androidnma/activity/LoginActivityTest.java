/*
 * Exercises LoginActivity against the stub server that AppTestBase resets before each test:
 * password, dynamic code, sid and token logins, remembered accounts, the update and forced
 * password change hand-offs, the network dialog and refused logins. Each test drives the form
 * through the base helpers and waits for the intent of the next started activity. Where a screen
 * returns a result, the test copies the request, starts the callee and hands its result back with
 * receiveResult. Assertions read Cache, the NMA_SETTING preferences and the Store the server
 * keeps.
 */
package com.bribetor.androidnma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.file.AppUpdateActivity;
import com.bribetor.androidnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;
import com.bribetor.util.ThreeDES;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void passwordLoginReachesHome() {
		MainActivity main = login();
		assertNotNull(main);
		assertEquals(USER, Cache.USER_ACCOUNT);
		// The login records the client version on the server's entry for the session id it left in
		// Cache.SID.
		assertEquals("3.0.3", Store.userBySid(Cache.SID).get("NMA_VERSION"));
	}

	/** Blank account and password are refused on the form; a wrong password shows the server's message. */
	@Test
	public void blankFieldsAndWrongPassword() {
		LoginActivity login = launchLogin("", "x");
		assertTrue(screenText(login).contains("登录账号不能为空!"));
		login = launchLogin(USER, "");
		assertTrue(screenText(login).contains("登录密码不能为空!"));
		launchLogin(USER, "wrong");
		waitForToast("用户名或密码错误!");
	}

	/** The account is remembered; the password only when 记住密码 is ticked. */
	@Test
	public void remembersAccountAndTickedPassword() {
		login();
		// Without 记住密码 ticked, the saved password is an empty string rather than absent.
		assertEquals("", app().getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE).getString("login_pwd", null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, text(login, R.id.login_account_et));
		assertEquals("", text(login, R.id.login_password_et));
		type(login, R.id.login_password_et, PASSWORD);
		// The box starts unticked because the first login did not tick it, so one click ticks it.
		click(login, R.id.login_rember_pwd_cb);
		click(login, R.id.login_login_btn);
		// Only the start of the home screen is awaited; by then the preferences checked below have
		// been saved.
		nextStarted(login, MainActivity.class);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PASSWORD, text(login, R.id.login_password_et));
		assertTrue(((CheckBox) login.findViewById(R.id.login_rember_pwd_cb)).isChecked());
	}

	/** The code button asks the server for a code and counts down; the typed code is sent with the login. */
	@Test
	public void dynamicCodeLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_et, USER);
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.dynamic_pwd);
		waitForToast("短信验证已发送至您的手机");
		// The countdown label replaces the button text while the code is still valid.
		assertTrue(text(login, R.id.dynamic_pwd).startsWith("倒计时("));
		// Store.code returns the code the server issued for this account.
		type(login, R.id.et_dypassword, Store.code(USER));
		click(login, R.id.login_login_btn);
		startNext(login, MainActivity.class);
		// A successful login uses up the code, so it cannot be sent again.
		assertNull(Store.code(USER));
	}

	/** Login without the form by the sid extra and by an NMA_TOKEN. */
	@Test
	public void tokenLogin() throws Exception {
		// The sid extra logs in with no form input; the intent goes through start, which sets its
		// component.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("sid", "1001"));
		startNext(login, MainActivity.class);
		assertEquals("张伟", Cache.USER_NAME);
		// The token is the hex 3DES ciphertext of a JSON object with userId 1003; its 17 bytes pad
		// to 24, giving 48 hex characters.
		String token = ThreeDES.encryptThreeDESECB("{\"userId\":\"1003\"}", "PLACEHOLDER_3DES_KEY_24B", true);
		login = start(LoginActivity.class, new Intent().putExtra("NMA_TOKEN", token));
		startNext(login, MainActivity.class);
		assertEquals("王芳", Cache.USER_NAME);
	}

	/** The remembered accounts pop-up fills the form and deletes an account. */
	@Test
	public void rememberedAccountsPopup() throws Exception {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(first, R.id.login_account_et, USER);
		type(first, R.id.login_password_et, PASSWORD);
		click(first, R.id.login_rember_pwd_cb);
		click(first, R.id.login_login_btn);
		nextStarted(first, MainActivity.class);
		// Login times are kept in whole seconds, so without this pause the two accounts could tie
		// in the list order.
		Thread.sleep(1100);	// the list is ordered by login time (seconds)
		login("wangfang", "Wang#2024");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The form is filled with the account that logged in last.
		assertEquals("wangfang", text(login, R.id.login_account_et));
		click(login, R.id.login_more_name_btn);
		assertEquals(2, login.listView.getAdapter().getCount());
		// Row 1 is the older account, zhangwei, whose password was remembered, so both fields
		// fill.
		login.listView.getAdapter().getView(1, null, login.listView).findViewById(R.id.login_list_item_txt).performClick();
		assertEquals(USER, text(login, R.id.login_account_et));
		assertEquals(PASSWORD, text(login, R.id.login_password_et));
		click(login, R.id.login_more_name_btn);
		// Row 0 is wangfang; its delete icon first opens a confirmation.
		login.listView.getAdapter().getView(0, null, login.listView).findViewById(R.id.login_list_item_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(textOf(confirm.getWindow().getDecorView()).contains("您确认要删除账号：wangfang的记录吗?"));
		confirm.findViewById(R.id.alert_dialog_left_btn).performClick();
		assertEquals(1, login.listView.getAdapter().getCount());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_more_name_btn);
		// A new login screen still lists one account, so the deletion was saved rather than only
		// dropped from the adapter.
		assertEquals(1, login.listView.getAdapter().getCount());
	}

	/** A newer NEW_VERSION opens AppUpdateActivity; cancelling a non-forced update goes home. */
	@Test
	public void updateCheckOpensAppUpdate() {
		// A server version newer than the 3.0.3 the client reports makes the login open the update
		// screen.
		Store.seed("update").put("NEW_VERSION", "3.1.0");
		Store.seed("update").put("UPDATE_MSG", "修复了若干问题");
		LoginActivity login = launchLogin(USER, PASSWORD);
		Intent request = nextStarted(login, AppUpdateActivity.class);
		// The request is copied because start sets the component on the intent it is given, and
		// the original is needed unchanged for receiveResult.
		AppUpdateActivity update = start(AppUpdateActivity.class, new Intent(request));
		waitForText(update, "发现新版本[3.1.0]");
		waitForText(update, "修复了若干问题");
		click(update, R.id.file_app_update_cannel_btn);
		assertEquals(LoginActivity.UPDATE_CANNEL, shadowOf(update).getResultCode());
		// Robolectric does not route results between activities, so the update screen's result is
		// delivered to the login by hand.
		shadowOf(login).receiveResult(request, LoginActivity.UPDATE_CANNEL, shadowOf(update).getResultIntent());
		nextStarted(login, MainActivity.class);
	}

	/** The weak initial password must be changed (code, new password), then the user logs in again. */
	@Test
	public void forcedInitialPasswordChange() {
		// The seeded account lina still has a weak initial password, so the login asks for a
		// change instead of opening home.
		LoginActivity login = launchLogin("lina", "123456");
		Intent request = nextStarted(login, UpdateInitPwdActivity.class);
		assertEquals("lina", request.getStringExtra("account"));
		final UpdateInitPwdActivity change = start(UpdateInitPwdActivity.class, new Intent(request));
		waitForText(change, "您的密码强度为弱");
		click(change, R.id.sys_update_init_pwd_second_btn);
		waitForText(change, "请您输入验证码");
		type(change, R.id.sys_update_init_pwd_second_et, Store.code("lina"));
		click(change, R.id.sys_update_init_pwd_next_btn);
		waitForText(change, "请您输入新密码");
		type(change, R.id.sys_update_init_pwd_third_new_pwd, "Lina@2024");
		type(change, R.id.sys_update_init_pwd_third_validate_pwd, "Lina@2024");
		click(change, R.id.sys_update_init_pwd_next_btn);
		// The new password is sent in the background, and the screen finishes only after the
		// server accepts it.
		waitFor("password changed", new Cond() {
			public boolean ok() {
				return change.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertEquals("Lina@2024", Store.userByLogin("lina").get("PASSWORD"));
		// Delivering RESULT_OK makes the login show the relogin dialog, whose left button clears
		// the password field.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(textOf(dialog.getWindow().getDecorView()).contains("您已经成功修改了初始密码，请重新登录!"));
		dialog.findViewById(R.id.alert_dialog_left_btn).performClick();
		assertEquals("", text(login, R.id.login_password_et));
		type(login, R.id.login_password_et, "Lina@2024");
		click(login, R.id.login_login_btn);
		startNext(login, MainActivity.class);
		assertEquals("李娜", Cache.USER_NAME);
	}

	/** Without a network the login offers to switch one on (buttons with their words). */
	@Test
	public void noNetworkDialog() {
		// Removing the active network and switching WiFi off makes the login offer the network
		// dialog instead of contacting the server.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		LoginActivity login = launchLogin(USER, PASSWORD);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The four labels appear in layout order, one per line as textOf returns them.
		assertTrue(textOf(dialog.getWindow().getDecorView()).contains("WiFi\n移动网络\n设置\n取消"));
		// The WiFi icon acts on ACTION_DOWN, so a touch event is sent rather than a click.
		dialog.findViewById(R.id.sys_switch_network_wifi_iv)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(wifi.isWifiEnabled());
		assertFalse(dialog.isShowing());
		assertTrue(screenText(login).contains("正在打开Wifi网络"));
	}

	/** Error paths: a wrong dynamic code is refused by the server; an empty sid extra closes the login. */
	@Test
	public void refusedLogins() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_et, USER);
		type(login, R.id.login_password_et, PASSWORD);
		// A dynamic code typed without having asked for one is sent with the login and refused by
		// the server.
		type(login, R.id.et_dypassword, "000000");
		click(login, R.id.login_login_btn);
		waitForToast("动态密码错误!");
		// An empty sid extra is caught on the device itself, which shows the toast and finishes
		// the screen.
		login = start(LoginActivity.class, new Intent().putExtra("sid", ""));
		waitForToast("参数传递错误!");
		assertTrue(login.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
