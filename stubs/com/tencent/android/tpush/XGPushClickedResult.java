// Stand-in for the XG push SDK's XGPushClickedResult (the stand-in shows no notifications).
package com.tencent.android.tpush;

/**
 * Empty here; the SDK's class carries the clicked message.
 */
public class XGPushClickedResult {
}
