// Stand-in for the QQ SDK's Tencent: login signs in a made-up local identity, shares report done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    private static final String EXPIRES_IN = "7776000";

    /** The one person signed in on this device: the same openid at every sign-in. */
    private static final String OPENID = hex().toUpperCase(Locale.US);

    private final QQToken token;

    private Tencent() {
        token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Signs in at once and never cancels or fails; the SDK opens QQ and asks the user.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = OPENID;
        final String accessToken = hex().toUpperCase(Locale.US);
        setAccessToken(accessToken, EXPIRES_IN);
        setOpenId(openId);
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                    values.put("openid", openId);
                    values.put("access_token", accessToken);
                    values.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(values);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Login answers its listener directly, so no QQ activity result is left to read. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        return false;
    }

    /** Login and shares answer their listeners directly, so no QQ activity result is left to read. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    /**
     * Reports done without opening QQ or sharing anything.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportDone(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportDone(listener);
    }

    /**
     * Always true; the SDK opens QQ to join the group.
     */
    public boolean joinQQGroup(Activity activity, String key) {
        return true;
    }

    private static void reportDone(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(values);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
