/*
 * Checks through Environment that external storage is mounted for reading and writing, and gives
 * the absolute path of its root.
 */
package com.welravia.android.mc.util;

import android.os.Environment;

/**
 * SD 卡状态与路径
 */
public class UpdateUtil {

	// SD 卡已挂载可读写
	public static boolean checkSdCardStatus() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
