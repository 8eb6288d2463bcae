/*
 * Eager singleton that keeps a list of opened activities so exitAll can finish them together.
 * pushActivity first removes entries that are already finishing, which stops the list from growing
 * with dead screens. Both methods lock the instance.
 */
package com.bribetor.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class CompleteQuit {
	private static final CompleteQuit instance = new CompleteQuit();
	private List<Activity> activities = new LinkedList<Activity>();

	public static CompleteQuit getInstance() {
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		// 已关闭的界面不再保留
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	// 关闭所有界面；killProcess 为真时同时结束进程
	public synchronized void exitAll(boolean killProcess) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared after finishing, so the instance can be reused once new activities
		// are pushed.
		activities.clear();
		if (killProcess) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
