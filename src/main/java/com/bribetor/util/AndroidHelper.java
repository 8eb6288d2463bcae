/*
 * Static Android helpers for screen size, file-type lookup, foreground detection and read-only
 * text fields. getMIMEType and getTypePic both work from the lowercase extension returned by
 * getExtension. That extension is the text after the last dot, or the whole name when there is no
 * dot, so "Report.DOCX" and "docx" both match the Word icon.
 */
package com.bribetor.util;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.bribetor.androidnma.activity.R;

/**
 * 设备与界面工具
 */
public class AndroidHelper {

	// 屏幕宽度（像素）
	public static int getEqumentWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// 屏幕高度（像素）
	public static int getEqumentHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	// 按文件后缀取打开方式
	public static String getMIMEType(String fileName) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
		// An unrecognised extension yields the wildcard type rather than null.
		return type == null ? "*/*" : type;
	}

	// 按文件名或后缀（可带点）取文件类型图标
	public static int getTypePic(String name) {
		String ext = getExtension(name);
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			return R.drawable.common_file_type_doc_icon;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
			return R.drawable.common_file_type_xls_icon;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			return R.drawable.common_file_type_ppt_icon;
		} else if (ext.equals("pdf")) {
			return R.drawable.common_file_type_pdf_icon;
		} else if (ext.equals("txt")) {
			return R.drawable.common_file_type_txt_icon;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
			return R.drawable.common_file_type_img_icon;
		} else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
			return R.drawable.common_file_type_zip_icon;
		}
		// Anything not listed, including a null name (which gives an empty extension), gets the
		// unknown-file icon.
		return R.drawable.common_file_type_unknow__icon;
	}

	// 文档中心：文件夹另有图标
	public static int getTypePicDocument(String extension) {
		// The literal "folder" must be checked first, because getTypePic would read it as a
		// dotless extension and return the unknown icon.
		return "folder".equals(extension) ? R.drawable.icon_folder : getTypePic(extension);
	}

	// 应用是否在前台运行
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo p : processes) {
				// Only this app's own process counts, and only while its importance is foreground;
				// a null process list gives false.
				if (p.processName.equals(context.getPackageName())
						&& p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	// 只读：不弹出输入法、不可编辑，仍可点击
	public static void setEditTextReadOnly(EditText editText) {
		editText.setCursorVisible(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
	}

	private static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		// lastIndexOf returns -1 when there is no dot, so the substring starts at 0 and the whole
		// name is used, e.g. "pdf" stays "pdf".
		return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
	}
}
