/*
 * Reacts to connectivity-change broadcasts by checking the active network and relaying the result
 * as one of two app-level broadcasts. With a connected network it sends NETWORK_CONNECTED, but
 * only if the app is running or the login screen's running flag is set. With no active network it
 * shows a full-width custom toast and sends NETWORK_UNAVAILABLE, but only while the app is
 * running. showToast inflates the shared toast layout and fills in its background and text.
 */
package com.bribetor.androidnma.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.LoginActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.LogUtils;

/**
 * 	监听网络变化广播
 */
public class NmaConnectivityReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtils
			.makeLogTag(NmaConnectivityReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected; a non-null network that is not yet
		// connected sends nothing at all.
		if (ni != null) {
			ni.getType();
			if (ni.isConnected()) {
				Log.i(LOGTAG, "Network connected");
				if (AndroidHelper.isAppRunning(context) || LoginActivity.mIfRunning) {//app在前台运行或正在登录界面
					Intent networkConnected = new Intent(
							"com.bribetor.nma.action.NETWORK_CONNECTED");
					context.sendBroadcast(networkConnected);
				}
			}
		}else{
			Log.e(LOGTAG, "Network unavailable" );
			if(AndroidHelper.isAppRunning(context)){
				showToast(context, "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00", Constants.TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
				Intent networkDisconnected = new Intent(
						"com.bribetor.nma.action.NETWORK_UNAVAILABLE");
				context.sendBroadcast(networkDisconnected);
			}
		}
	}

	/**
	 * 弹出公共Toast提示 宽度占满全屏
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示内容
	 * @param type
	 *            提示类型[OK，ALERT，INFO]
	 * @param length
	 *            显示时长短
	 */

	public void showToast(Context context, String text, Constants.TOAST_TYPE type, int length) {
		// ALERT and INFO share the same blue background drawable.
		int resId = -1;
		if (type == Constants.TOAST_TYPE.ALERT || type == Constants.TOAST_TYPE.INFO) {// 弹出提示
			resId = R.drawable.common_blue_btn_normal;
		}
		View toastView = View.inflate(context, R.layout.common_toast, null);// 自定义Toast View

		// The toast is built with new Toast plus setView instead of makeText so that the inflated
		// custom layout is shown; the view has to be set before show is called.
		Toast toast = new Toast(context);
		toast.setView(toastView);

		LinearLayout toastLL = (LinearLayout) toastView
				.findViewById(R.id.common_toast_ll);
		toastLL.setBackgroundResource(resId);

		TextView toastTV = (TextView) toastView
				.findViewById(R.id.common_toast_tv);
		toastTV.setText(text);// 内容
		toast.setDuration(length);
		toast.show();
	}
}
