/*
 * Runs background jobs picked by the integer code extra of the start intent: log off a session,
 * wipe local data and report the wipe, or fetch the start-page image. Each start spawns its own
 * thread, logs any exception, and then stops only that start request by its id, so overlapping
 * starts do not cut each other short.
 */
package com.bribetor.androidnma.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bribetor.androidnma.client.SysClient;
import com.bribetor.http.HttpClient;
import com.bribetor.util.Cache;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.FileHelper;
import com.bribetor.util.MD5Utils;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务，按code处理：-1 注销登录，-9 清除本地数据（消息炸弹），-10 下载启动页图片
 */
public class NmaService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent != null) {
			// An unknown or missing code (default 0) runs none of the branches and just stops the
			// request.
			final int code = intent.getIntExtra("code", 0);
			new Thread() {
				@Override
				public void run() {
					try {
						if (code == -1) {
							new SysClient().logOff(intent.getStringExtra("sid"), "", "", intent.getStringExtra("sessionId"));
						} else if (code == -9) {
							clearData(intent.getStringExtra("nma_clear_data"));
						} else if (code == -10) {
							downloadStartPage(Cache.LOGIN_START_PAGE_URL);
						}
					} catch (Exception e) {
						Log.e("nma_log", "NmaService code " + code + ": " + e.getMessage());
					}
					// Runs after the try block, so the request is stopped whether the job
					// succeeded or threw an Exception.
					stopSelf(startId);
				}
			}.start();
		}
		// Not sticky: after the process is killed the system does not restart the service with a
		// null intent; a null intent here starts no thread.
		return START_NOT_STICKY;
	}

	/**
	 * 清除本地数据库、下载的附件和缓存，然后回执清除记录
	 */
	private void clearData(String recordId) throws Exception {
		// NMA_SETTING is not among the cleared stores, so the user id read here is the one sent
		// with the receipt.
		String userId = getSharedPreferences("NMA_SETTING", MODE_PRIVATE).getString("sid", "");
		for (String name : databaseList()) {
			deleteDatabase(name);
		}
		FileHelper.deleteDir(new File(FileHelper.ATTACH_PATH));
		getSharedPreferences("MENU_SETTING", MODE_PRIVATE).edit().clear().commit();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("messageId", recordId));
		params.add(new BasicNameValuePair("userId", userId));
		HttpClient.postParticular(ConfigurationHelper.getPropertyByStr("messagefeedback") + "/api/callback/xingePush/feedback", params);
	}

	/**
	 * 下载启动页图片，文件名为地址的MD5
	 */
	private void downloadStartPage(String url) throws Exception {
		InputStream is = HttpClient.loadResource(url);
		if (is == null) {
			return;
		}
		try {
			new File(FileHelper.LOGIN_START_PAGE).mkdirs();
			File file = new File(FileHelper.LOGIN_START_PAGE + new MD5Utils().getMD5ofStr(url) + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// done is set only after the copy and the close both succeed; otherwise the finally
			// block closes again and deletes the partial file, so no broken image stays on disk.
			boolean done = false;
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				done = true;
			} finally {
				if (!done) {
					try {
						out.close();
					} catch (Exception e) {
						Log.e("nma_log", "NmaService close: " + e.getMessage());
					}
					file.delete();
				}
			}
		} finally {
			// The download stream is closed in every case, including when the file could not be
			// created.
			is.close();
		}
	}
}
