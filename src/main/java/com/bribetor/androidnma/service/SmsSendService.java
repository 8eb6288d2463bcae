package com.bribetor.androidnma.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * 本机发送短信（action com.bribetor.androidnma.SEND_SMS_SERVICE）：phones 逗号分隔的号码，msg 短信内容
 */
public class SmsSendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("phones") != null) {
			SmsManager sms = SmsManager.getDefault();
			String msg = intent.getStringExtra("msg");
			for (String phone : intent.getStringExtra("phones").split(",")) {
				try {
					sms.sendMultipartTextMessage(phone, null, sms.divideMessage(msg), null, null);
				} catch (Exception e) {
					Log.e("nma_log", "send sms to " + phone + " failed", e);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
