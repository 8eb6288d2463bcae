/*
 * Sends the same text to each number in the phones extra through the default SmsManager, then
 * stops this start request.
 */
package com.bribetor.androidnma.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.bribetor.util.StringHelper;

/**
 * 用本机发送短信(非C网号码)：action com.bribetor.androidnma.SEND_SMS_SERVICE，
 * extras "phones"(以","分隔的号码)、"msg"(短信内容)
 */
public class SmsSendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Missing or blank phones sends nothing, but the request is still stopped.
		if (intent != null && StringHelper.isNotBlank(intent.getStringExtra("phones"))) {
			SmsManager smsManager = SmsManager.getDefault();
			String msg = intent.getStringExtra("msg");
			// String.split drops trailing empty parts, so "a,b," gives two numbers.
			for (String phone : intent.getStringExtra("phones").split(",")) {
				smsManager.sendTextMessage(phone, null, msg, null, null);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
