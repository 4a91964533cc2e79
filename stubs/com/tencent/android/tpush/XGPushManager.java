// Stand-in for the XG push SDK's XGPushManager: registration hands out a token, messages come only from deliverTestMessage.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_OPERATION = "operation";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final int OPERATION_REGISTER = 1;

    /** The device's token, one per process as the SDK keeps one per install. */
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    /**
     * Answers at once; the SDK gets its token from the push service.
     */
    public static void registerPush(Context context) {
        Intent intent = new Intent(ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, OPERATION_REGISTER);
        intent.putExtra(EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        intent.putExtra(EXTRA_TOKEN, TOKEN);
        context.sendBroadcast(intent);
    }

    /**
     * account is ignored, unlike in the SDK.
     */
    public static void registerPush(Context context, String account) {
        registerPush(context);
    }

    /** Sends a text message to the app's receivers as the push service would. */
    public static void deliverTestMessage(Context context, String title, String content,
            String customContent) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }
}
