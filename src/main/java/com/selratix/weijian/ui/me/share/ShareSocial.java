package com.selratix.weijian.ui.me.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

/**
 * Shares a titled link to WeChat (chat or moments) and to QQ (chat or Qzone), and opens the app's
 * QQ group, through the app's WeChat and QQ entry points (App.wxApi(), App.tencentApi()).
 */
public class ShareSocial {

    /** Key of the app's QQ group, as given by QQ's group settings. */
    private static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";

    /**
     * isTimeline picks WeChat moments, otherwise a chat. WeChat answers through WXEntryActivity.
     */
    public static void shareToWeixin(Context context, boolean isTimeline, String title, String description, String url) {
        // The shared item is a web page link; the title and description go with it.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags this request in WeChat's answer; the time suffix makes it
        // differ on each call.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        App.self().wxApi().sendReq(req);
    }

    /**
     * isQzone picks Qzone, otherwise a QQ chat. The listener hears QQ's answer.
     */
    public static void shareToQQ(Activity activity, boolean isQzone, String title, String summary, String imgUrl, String url, IUiListener listener) {
        Bundle params = new Bundle();
        if (isQzone) {
            // Qzone gets an image-and-text share. Its picture URLs go in as a list, even when
            // there is only one.
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
            // Qzone takes a list of pictures
            ArrayList<String> imgUrls = new ArrayList<String>();
            imgUrls.add(imgUrl);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrls);
            App.self().tencentApi().shareToQzone(activity, params, listener);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
            // Only the QQ chat share carries the app's name; the Qzone branch does not set it.
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
            App.self().tencentApi().shareToQQ(activity, params, listener);
        }
    }

    public static void joinToQQGroup(Activity activity) {
        // The group is identified only by QQ_GROUP_KEY; nothing about it is checked here.
        App.self().tencentApi().joinQQGroup(activity, QQ_GROUP_KEY);
    }
}
