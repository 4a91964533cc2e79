/*
 * Sends system-module requests, checkVersion and advice, through the shared NetWorkManager. Each
 * resolves its response parser by name and returns the manager's future. The instance is created
 * lazily on first request and reused, like the other helpers.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

public class SystemNetworkHelp extends SupperNetworkHelp {

    private static SystemNetworkHelp mInstance;

    /**
     * Only the first call's Context is used; every later call returns the existing instance.
     */
    public static final SystemNetworkHelp getInstance(Context context) {
        if (mInstance != null) return mInstance;
        synchronized (SystemNetworkHelp.class) {
            if (mInstance == null) {
                mInstance = new SystemNetworkHelp(context);
            }
        }
        return mInstance;
    }

    private SystemNetworkHelp(Context context) {
        super(context);
    }

    public <T> SimpleFuture<T> checkVersion(String clientVer, String device,
                                            String parserName, RequestCallback<T> callback) {
        // Unlike the riskarea requests and most user requests, both actions here pass true as the
        // last WebReqImpl argument.
        WebReqImpl req = new WebReqImpl("system", "checkVersion", 2, true);
        req.setParam("ClientVer", clientVer);
        req.setParam("Device", device);
        return manager.exce(req, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> advice(String con, String contact,
                                      String parserName, RequestCallback<T> callback) {
        WebReqImpl webApi = new WebReqImpl("system", "advice", 2, true);
        webApi.setParam("Con", con);
        webApi.setParam("Contact", contact);
        // Besides the caller's text and contact, advice attaches device details that DeviceUtil
        // reads from mContext, which is the application context rather than the caller's own.
        webApi.setParam("MID", DeviceUtil.getMobileID(mContext));
        webApi.setParam("FAC", DeviceUtil.getFAC());
        webApi.setParam("OS", DeviceUtil.getOsVersion());
        webApi.setParam("ClientVer", DeviceUtil.getVersionName(mContext));
        // Resolves the parser through the inherited getParser, which forwards to the same
        // manager.getParser the other methods call directly.
        return manager.exce(webApi, getParser(parserName), callback);
    }
}
