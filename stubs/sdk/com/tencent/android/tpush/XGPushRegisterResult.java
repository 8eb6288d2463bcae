// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a registration result (no members used).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
