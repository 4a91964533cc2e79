/*
 * Sends the util-module findcity request with a search key through the shared NetWorkManager and
 * returns its future. A single lazily created instance serves all callers of getInstance.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

public class UtilNetworkHelp extends SupperNetworkHelp {

    private static final String TAG = "UtilNetworkHelp";

    private static UtilNetworkHelp mInstance = null;

    /**
     * The constructor is protected, unlike the private ones in the other helpers, so same-package
     * code or a subclass can still create instances outside getInstance.
     */
    protected UtilNetworkHelp(Context context) {
        super(context);
    }

    /**
     * Both branches return the same field; the else branch only returns early when the instance
     * already exists.
     */
    public static final UtilNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UtilNetworkHelp.class) {
                if (mInstance == null) {
                    mInstance = new UtilNetworkHelp(context);
                }
            }
        } else {
            return mInstance;
        }
        return mInstance;
    }

    /**
     * 根据关键字查找城市
     */
    public <T> SimpleFuture findCity(String key, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("util", "findcity", 1, false);
        api.setParam("Key", key);
        return manager.exce(api, manager.getParser(parserName), callback);
    }
}
