// Stand-in for the XG push SDK's XGPushBaseReceiver: turns the SDK's broadcasts into the callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    /**
     * Only text messages and register feedback reach callbacks; the SDK also reports unregister,
     * tag, click and shown results.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(
                    intent.getStringExtra(XGPushManager.EXTRA_TITLE),
                    intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
                    intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
        } else if (XGPushManager.ACTION_FEEDBACK.equals(action)
                && intent.getIntExtra(XGPushManager.EXTRA_OPERATION, 0)
                        == XGPushManager.OPERATION_REGISTER) {
            onRegisterResult(context, intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, -1),
                    new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_TOKEN)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult registerMessage);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifyShowedRlt);
}
