/*
 * Wraps private SharedPreferences files by name: getParams copies out every entry, saveParams
 * writes each entry as a string through one editor, and removeParams deletes a single key.
 */
package com.bribetor.util;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置读写，值一律按字符串保存
 */
public class SharedPreferenceHelper {

	// 返回可修改的副本
	public static Map getParams(Context context, String name) {
		return new HashMap<String, Object>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
	}

	// 合并保存：只覆盖给出的键，null 存为空串
	public static void saveParams(Context context, String name, Map params) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Object obj : params.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			// Numbers are saved through toString, so 5 comes back from getParams as the string
			// "5", not as an Integer.
			editor.putString(entry.getKey().toString(), entry.getValue() == null ? "" : entry.getValue().toString());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void removeParams(Context context, String name, String key) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
