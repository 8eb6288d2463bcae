/*
 * Reads connectivity and switches Wi-Fi or mobile data through Android system services. Mobile
 * data is switched by calling setMobileDataEnabled on ConnectivityManager through reflection, and
 * any failure there is printed and then ignored.
 */
package com.bribetor.util;

import java.lang.reflect.Method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态与开关
 */
public class NetworkHelper {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the result is false, not an exception.
		return ni != null && ni.isConnected();
	}

	public static void toggleWifi(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
	}

	// 移动数据开关为隐藏接口，系统不支持时不做处理
	public static void toggle3G(Context context, boolean enabled) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method m = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			m.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
