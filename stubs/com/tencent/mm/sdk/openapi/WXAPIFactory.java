// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI answers sign-in with a made-up local identity and reports shares as done; WeChat's OAuth API (api.weixin.qq.com/sns/...) answers the codes and tokens issued here.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import com.tencent.qlogo.AvatarHost;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored; the SDK uses both.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context);
    }

    private static class LocalWXAPI implements IWXAPI {

        private final Context context;

        LocalWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        /**
         * Always true, unlike the SDK, which checks that WeChat is installed.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        /**
         * Answers without WeChat: sign-in never asks the user, and shares always report ERR_OK,
         * never a cancel.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            final BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = UUID.randomUUID().toString().replace("-", "");
                // Until the first sign-in installs WeChatApi, requests to api.weixin.qq.com reach
                // the live host.
                WeChatApi.install().codes.add(auth.code);
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            // WeChat answers by starting the app's <package>.wxapi.WXEntryActivity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    resp.toBundle(extras);
                    Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(),
                            context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.putExtras(extras);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }

    /**
     * WeChat's OAuth API as the app calls it with HttpURLConnection: a code issued above buys an
     * access token of the one made-up identity, the token buys its profile. Other addresses go to
     * the cache that was there before.
     */
    private static final class WeChatApi extends ResponseCache {

        private static final String OPENID = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
        private static final String UNIONID = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);

        final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
        private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
        private final ResponseCache previous;

        private WeChatApi(ResponseCache previous) {
            this.previous = previous;
        }

        static synchronized WeChatApi install() {
            ResponseCache current = ResponseCache.getDefault();
            if (current instanceof WeChatApi) {
                return (WeChatApi) current;
            }
            WeChatApi api = new WeChatApi(current);
            ResponseCache.setDefault(api);
            return api;
        }

        @Override
        public java.net.CacheResponse get(URI uri, String method, Map<String, List<String>> headers)
                throws java.io.IOException {
            if (!"api.weixin.qq.com".equals(uri.getHost())) {
                return previous == null ? null : previous.get(uri, method, headers);
            }
            Map<String, String> q = new HashMap<String, String>();
            if (uri.getQuery() != null) {
                for (String kv : uri.getQuery().split("&")) {
                    int i = kv.indexOf('=');
                    q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
                }
            }
            String body;
            if ("/sns/oauth2/access_token".equals(uri.getPath()) && codes.remove(q.get("code"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                // Tokens here never expire despite expires_in, and a refresh request gets the
                // error reply, unlike the live API.
                body = "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + token
                        + "r\",\"openid\":\"" + OPENID + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + UNIONID + "\"}";
            } else if ("/sns/userinfo".equals(uri.getPath()) && tokens.contains(q.get("access_token"))
                    && OPENID.equals(q.get("openid"))) {
                body = "{\"openid\":\"" + OPENID + "\",\"nickname\":\"微信用户" + OPENID.substring(OPENID.length() - 4)
                        + "\",\"sex\":0,\"province\":\"\",\"city\":\"\",\"country\":\"\",\"headimgurl\":\""
                        + AvatarHost.url(OPENID) + "\",\"privilege\":[],\"unionid\":\"" + UNIONID + "\"}";
            } else {
                body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            }
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            final Map<String, List<String>> reply = new HashMap<String, List<String>>();
            reply.put(null, Arrays.asList("HTTP/1.1 200 OK"));
            reply.put("Content-Type", Arrays.asList("application/json; charset=UTF-8"));
            reply.put("Content-Length", Arrays.asList(String.valueOf(bytes.length)));
            return new SecureCacheResponse() {
                @Override
                public Map<String, List<String>> getHeaders() {
                    return reply;
                }

                @Override
                public InputStream getBody() {
                    return new ByteArrayInputStream(bytes);
                }

                @Override
                public String getCipherSuite() {
                    return "TLS_AES_128_GCM_SHA256";
                }

                @Override
                public List<Certificate> getLocalCertificateChain() {
                    return null;
                }

                @Override
                public List<Certificate> getServerCertificateChain() {
                    return Collections.emptyList();
                }

                @Override
                public Principal getPeerPrincipal() {
                    return null;
                }

                @Override
                public Principal getLocalPrincipal() {
                    return null;
                }
            };
        }

        @Override
        public CacheRequest put(URI uri, URLConnection conn) throws java.io.IOException {
            return previous == null ? null : previous.put(uri, conn);
        }
    }
}
