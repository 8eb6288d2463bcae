/*
 * Static file helpers rooted at a client folder on external storage, whose subpath comes from
 * config.properties. The root is resolved once when the class loads, so the three directory paths
 * built from it stay fixed for the process. initDir creates those directories, and saveFile
 * recreates the attachment directory before writing.
 */
package com.bribetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import android.os.Environment;
import android.util.Base64;

/**
 * 文件工具：客户端目录（SD 卡下 client.filePath）、保存与删除、大小显示
 */
public class FileHelper {
	/**
	 * If client.filePath is missing, the null lookup becomes the text "null" inside the root path.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory()
			+ ConfigurationHelper.getPropertyByStr("client.filePath") + File.separator;
	// 附件下载目录
	public static String ATTACH_PATH = ROOT + "attach" + File.separator;
	// 启动页图片目录
	public static String LOGIN_START_PAGE = ROOT + "startpage" + File.separator;
	// 手写签名图片目录
	public static String SIGN_PATH = ROOT + "sign" + File.separator;

	public static void initDir() {
		new File(ATTACH_PATH).mkdirs();
		new File(LOGIN_START_PAGE).mkdirs();
		new File(SIGN_PATH).mkdirs();
	}

	// 删除目录及其下所有文件
	public static void deleteDir(File dir) {
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops there and only the delete runs.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static String encodeBase64File(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		// Reads the whole file into one buffer sized by its length, looping because a single read
		// may return fewer bytes than requested.
		byte[] buffer = new byte[(int) file.length()];
		int off = 0;
		try {
			while (off < buffer.length) {
				off += in.read(buffer, off, buffer.length - off);
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}

	// 附件下载后的保存路径
	public static String getFilePath(String fileName) {
		return ATTACH_PATH + fileName;
	}

	// 将流保存到附件目录
	public static void saveFile(InputStream is, String fileName) throws Exception {
		new File(ATTACH_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(getFilePath(fileName));
		try {
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} finally {
			try {
				out.close();
			} finally {
				is.close();
			}
		}
	}

	public static InputStream loadFileNew(String path) throws Exception {
		return new FileInputStream(path);
	}

	// 文件大小显示，如 0.00K、12.34M
	public static String getShowFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1536 bytes is below 1048576, so it shows as 1536 / 1024.0 = "1.50K".
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "M";
		}
		return df.format(size / 1073741824.0) + "G";
	}

	// 取大小文字中的数值部分，如 1.5MB 得 1.5
	public static String switchSize(String size) {
		// Removes every character except digits and dots, so " 12 KB " becomes "12".
		return size.replaceAll("[^0-9.]", "");
	}
}
