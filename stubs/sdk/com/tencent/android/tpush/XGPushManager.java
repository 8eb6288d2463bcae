// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager): no registry serves it.
// There is no push service here: registering answers at once, as the SDK
// does, with a register feedback broadcast to the app's own XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	/** Registers the device for push, bound to the account. */
	public static void registerPush(Context context, String account) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, "register");
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}
}
