/*
 * Registers the device with XG push through XGPushManager and binds it to the given account.
 */
package com.bribetor.util;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

/**
 * 信鸽推送：注册设备并绑定账号
 */
public class XinGeHelper {

	public static void registerPushBindAccount(Context context, String account) {
		XGPushManager.registerPush(context, account);
	}
}
