/*
 * Shared controller that sends a city lookup through UtilNetworkHelp and hands every completion,
 * failed or not, straight to the caller's WebCallback.
 */
package com.selratix.weijian.controller.util;

import android.content.Context;

import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.UtilNetworkHelp;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class UtilController extends SupperController {
    private static final String TAG = UtilController.class.getSimpleName();
    private static UtilController mInstance = null;
    private UtilNetworkHelp mUtilNetworkHelp = null;

    public UtilController(Context context) {
        super(context);
        mUtilNetworkHelp = UtilNetworkHelp.getInstance(context);
    }

    /**
     * Lazy singleton with a double check. The unlocked check skips locking once the instance is
     * set, and the locked check stops concurrent first calls from building two controllers. The
     * first caller's context is the one kept.
     */
    public static UtilController getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (UtilController.class) {
            if (mInstance == null) {
                mInstance = new UtilController(context);
            } else {
                return mInstance;
            }
        }

        return mInstance;
    }

    /**
     * Returns the helper's future as an untyped SimpleFuture.
     */
    public SimpleFuture findCity(String city, WebCallback<JSONObject> cb) {
        return mUtilNetworkHelp.findCity(city,
                "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, int httpCode, JSONObject result) {
                        // Passes e, httpCode and result through unchanged, with no filtering on
                        // exception or code.
                        super.onCompleted(e, source, httpCode, result);
                    }
                });
    }
}
