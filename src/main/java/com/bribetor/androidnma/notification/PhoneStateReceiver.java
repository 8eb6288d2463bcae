/*
 * On each broadcast it registers the call-state listener from TelListener.getInstance with the
 * telephony service, so call state changes reach that listener. It passes the application context
 * so the listener does not hold the short-lived receiver context.
 */
package com.bribetor.androidnma.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态广播：注册来电监听（来电提示）
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				TelListener.getInstance(context.getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);
	}
}
