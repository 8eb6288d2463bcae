/*
 * Each of i, d and e ignores null or empty text and sends the rest to the Android log under a
 * fixed tag. It then appends the text with a timestamp to mc_tmp.txt in a data folder on the SD
 * card root. Before the append, a file larger than 1 MB is copied to mc_tmp_back.txt, replacing
 * any earlier backup, and restarted empty. IO errors are ignored.
 */
package com.welravia.android.mc.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 原则上对于log的操作只针对于com.ffcs.android.mc路径 只是针对显示log和将log写入本地文件
 */
public class McLog {
	public static void i(String str) {
		if (!TextUtils.isEmpty(str)) {
			Log.i("com.welravia.android.mc", str);
			mcLog(str);
		}
	}

	public static void d(String str) {
		if (!TextUtils.isEmpty(str)) {
			Log.d("com.welravia.android.mc", str);
			mcLog(str);
		}
	}

	public static void e(String str) {
		if (!TextUtils.isEmpty(str)) {
			Log.e("com.welravia.android.mc", str);
			mcLog(str);
		}
	}

	private static void mcLog(String str) {
		// With no usable SD card, the message reaches only the Android log.
		if (!UpdateUtil.checkSdCardStatus()) {
			return;
		}

		String sdPath = UpdateUtil.getSdCardRootPath();

		File file_All = new File(sdPath + "/" + "data");
		if (!file_All.exists()) {
			file_All.mkdir();
		}

		try {
			FileWriter fstream = null;
			File log = new File(sdPath + "/" + "data", "mc_tmp.txt");
			if (!log.exists()) {
				log.createNewFile();
			} else {
				// The limit is 1,048,576 bytes, checked before the append, so the file can end
				// slightly past it.
				if (log.length() > 1024 * 1024) {
					File log2 = new File(sdPath + "/" + "data",
							"mc_tmp_back.txt");
					if (!log2.exists()) {
						log2.createNewFile();
					} else {
						log2.delete();
						log2.createNewFile();
					}
					// 转移内容
					FileInputStream in = new FileInputStream(log);
					FileOutputStream out = new FileOutputStream(log2);
					byte[] buff = new byte[1024];
					int len = 0;
					while ((len = in.read(buff)) != -1) {
						out.write(buff, 0, len);
					}
					// 关闭输入输出流
					in.close();
					out.close();
					// 删除原始文件并重新创建
					log.delete();
					log.createNewFile();
				}
			}

			String eol = "\n";

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System
					.currentTimeMillis());
			String currentTime = formatter.format(curDate);

			// Each line holds the timestamp, five spaces, the message and a newline.
			String cellData = currentTime + "     " + str + eol;
			fstream = new FileWriter(log, true);
			fstream.write(cellData);
			fstream.close();
		} catch (IOException e) {

		}
	}
}
