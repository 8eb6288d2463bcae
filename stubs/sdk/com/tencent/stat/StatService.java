// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatService): no registry serves it.
// Only the members the app calls; statistics are not collected, so each call does nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
