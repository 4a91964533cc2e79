// Stand-in for the QQ SDK's UserInfo: answers a made-up local profile for the signed-in openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.qlogo.AvatarHost;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Made-up answer; the SDK fetches this profile from QQ's servers.
     */
    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                    values.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                    values.put("figureurl_qq_1", AvatarHost.url(openId));
                    values.put("figureurl_qq_2", AvatarHost.url(openId));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(values);
            }
        });
    }
}
