// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushBaseReceiver): no registry serves it.
// As the SDK does, onReceive turns its broadcasts into the callbacks: ACTION_PUSH_MESSAGE with the extras
// title, content and custom_content (JSON text) gives onTextMessage; ACTION_FEEDBACK with feedback_type
// (showed / clicked / register / unregister / set_tag / del_tag, plus error_code, tag, custom_content)
// gives the matching result callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns each broadcast into a callback by its action and, for feedback, by feedback_type; the
 * clicked and register results are built empty here, whereas the XG SDK fills them from the push
 * (title, content, token and the like).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TAG = "tag";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(action)) {
			String type = intent.getStringExtra(EXTRA_FEEDBACK_TYPE);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			if ("showed".equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
			} else if ("clicked".equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult());
			} else if ("register".equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
			} else if ("unregister".equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if ("set_tag".equals(type)) {
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			} else if ("del_tag".equals(type)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
			}
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
