/*
 * Static helpers that build preconfigured alert builders and progress dialogs; none of them shows
 * anything, so callers call create or show on the result.
 */
package com.selratix.weijian.util;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtil {

    public static Builder getAlertDialog(Context context, String title, String msg) {
        Builder builder = new Builder(context);
        builder.setTitle(title).setMessage(msg);
        return builder;
    }

    public static Builder getAlertItemDialog(Context context, String title, String[] items,
                                             DialogInterface.OnClickListener listener) {
        // The listener receives the index of the tapped entry in items.
        Builder builder = new Builder(context).setTitle(title).setItems(items, listener);
        return builder;
    }

    public static Builder getAlertDialog(Context context, String title, int msgId) {
        Builder builder = new Builder(context);
        builder.setTitle(title).setMessage(msgId);
        return builder;
    }

    /**
     * 创建一个Loading对话框
     *
     * @param context 上下文
     * @param dialog  一个dialog对象
     * @param title   要显示的标题
     * @param msg     要显示的消息
     * @return
     */
    public static ProgressDialog createLoadingDialog(Context context, ProgressDialog dialog, String title,
                                                     String msg) {
        // Java passes the reference by value, so this reassignment leaves the caller's variable
        // untouched; only the returned dialog carries the title and message.
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * 创建一个Loading对话框
     *
     * @param context 上下文
     * @param dialog  一个dialog对象
     * @param title   要显示的标题
     * @param msg     要显示的消息
     * @return
     */
    public static ProgressDialog createHorizontalDialog(Context context, ProgressDialog dialog, String title,
                                                        String msg) {
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Horizontal style shows a progress bar instead of a spinner, so callers update progress
        // on the returned dialog.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

    public static Builder getAlertDialog(Context context, String title, String alertStr, View layout) {
        // Reuses the text-message builder, then adds the custom layout view to it.
        Builder builder = getAlertDialog(context, title, alertStr);
        builder.setView(layout);
        return builder;
    }

}
