// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a shown notification.
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private String customContent;

	public XGPushShowedResult(String customContent) {
		this.customContent = customContent;
	}

	/** JSON text of the extra key/values sent with the notification. */
	public String getCustomContent() {
		return customContent;
	}
}
