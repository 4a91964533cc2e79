/*
 * Receives WeChat SDK callbacks: when created or handed a new intent, it passes the launching
 * intent to an IWXAPI, which calls back onReq or onResp. onResp turns a response into a call on
 * one static WXListener that all instances share (success with the auth state and fields, cancel,
 * or error) and then finishes the activity. Callers set that listener with registerWXListener and
 * clear it with unRegisterWXListener.
 */
package com.selratix.weijian.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.selratix.weijian.App;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.ui.common.BaseActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final static String LTAG = "WXEntryActivity";

    public static final String WX_SSO_RESP_ACTION = "WX_SSO_RESP_ACTION";

    // IWXAPI 是第三方app和微信通信的openApi接口
    public IWXAPI mWxApi;

    /**
     * Static, so a listener registered before WeChat launches this activity is seen by the new
     * instance; it stays set until unRegisterWXListener, and every callback checks it for null.
     */
    private static WXListener mWxListener = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = App.self().wxApi();
        // When the application holds no API object, this activity creates its own and registers
        // the app id before handling the intent.
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent returns the new intent rather than the one the
        // activity was created with.
        setIntent(intent);
        mWxApi.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        LogUtil.d(LTAG, "WX req -->" + (req != null ? req.toString() : null));
    }

    // 发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // 分享（成功）
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                ToastUtil.showToast(this, "分享成功");
                finish();
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 登陆成功
                // The finally block finishes the activity on every path of an auth response,
                // including the early return when the code is empty.
                try {
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    final String code = sendResp.code;
                    if (code.isEmpty()) {
                        LogUtil.d(LTAG, "code is empty");
                        return;
                    }
                    // Only the states "wx_sso" and "wx_bind" reach the listener, each with the
                    // same map of transaction, code and url; the state string is passed as the
                    // type argument.
                    if (sendResp.state.equals("wx_sso")) {
                        Map<String, String> ssoInfo = new HashMap<String, String>();
                        ssoInfo.put("transaction", sendResp.transaction);
                        ssoInfo.put("code", sendResp.code);
                        ssoInfo.put("url", sendResp.url);
                        if(mWxListener != null)
                            mWxListener.onSuccess(sendResp.state, ssoInfo);
                    }
                    if (sendResp.state.equals("wx_bind")) {
                        Map<String, String> ssoInfo = new HashMap<String, String>();
                        ssoInfo.put("transaction", sendResp.transaction);
                        ssoInfo.put("code", sendResp.code);
                        ssoInfo.put("url", sendResp.url);
                        if(mWxListener != null)
                            mWxListener.onSuccess(sendResp.state, ssoInfo);
                    }
                } finally {
                    finish();
                }
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 分享（取消）
            // A cancelled share or login reports onCancel and closes the activity; every other
            // non-OK code goes to onError below.
            if(mWxListener != null)
                mWxListener.onCancel();
            finish();
        } else { // 登陆/分享（错误） 
            if(mWxListener != null)
                mWxListener.onError();
            finish();
        }
    }
    
    /**
     * Outcome callbacks for a WeChat request; onSuccess receives the auth state as type and a map
     * keyed by transaction, code and url.
     */
    public interface WXListener {

        void onSuccess(String type, Map<String, String> ssoInfo);

        void onCancel();

        void onError();
    }

    public static void registerWXListener(WXListener wxListener) {
        WXEntryActivity.mWxListener = wxListener;
    }

    public static void unRegisterWXListener() {
        WXEntryActivity.mWxListener = null;
    }
}
