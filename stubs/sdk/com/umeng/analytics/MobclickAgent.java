// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no registry serves it.
// Only the members the app calls; statistics are not collected, so each call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
