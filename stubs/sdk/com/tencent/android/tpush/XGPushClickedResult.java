// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a clicked notification (no members used).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
