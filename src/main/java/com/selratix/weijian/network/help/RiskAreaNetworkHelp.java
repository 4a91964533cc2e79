/*
 * Builds requests for the riskarea module on the shared NetWorkManager. Each public method creates
 * a WebReqImpl with its action name and sets its parameters. It then looks up a response parser by
 * name and hands request, parser and callback to manager.exce, returning the resulting future.
 * setArea first flattens its AreaObject list into a JSON array through list2Json. One instance is
 * created lazily by getInstance and reused afterwards.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.controller.riskarea.AreaObject;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskAreaNetworkHelp extends SupperNetworkHelp {

    private static RiskAreaNetworkHelp mInstance;

    /**
     * Returns the single instance, creating it on the first call; only that first call's Context
     * is used and later arguments are ignored. The first check outside the lock lets later calls
     * skip synchronisation.
     */
    public static RiskAreaNetworkHelp getInstance(Context context) {
        if (mInstance != null) return mInstance;
        synchronized (RiskAreaNetworkHelp.class) {
            if (mInstance == null) {
                mInstance = new RiskAreaNetworkHelp(context);
            }
        }
        return mInstance;
    }

    private RiskAreaNetworkHelp(Context context) {
        super(context);
    }

    /**
     *
     * @param areas json 数组
     *              [{"N":"DDD","S":""},{}]
     */
    public <T> SimpleFuture setArea(String fid, int status, List<AreaObject> areas, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("riskarea", "setArea", 2, false);
        api.setParam("UFID", fid);
        // status is sent as its decimal string, while setSwitch passes its int straight to
        // setParam.
        api.setParam("S", String.valueOf(status));
        // Area is always sent: a null or empty list produces an empty JSON array rather than
        // leaving the parameter out.
        api.setParam("Area", list2Json(areas));
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    /**
     * Turns each non-null AreaObject into an object with keys N (getAreaName) and S (getSlide),
     * keeping list order. Null elements are skipped, so an input of [a, null] yields a one-element
     * array.
     */
    private JSONArray list2Json(List<AreaObject> list) {
        JSONArray jsonArray = new JSONArray();
        if (list == null || list.size() == 0) {
            return jsonArray;
        }
        int len = list.size();
        for (int i = 0; i < len; i++) {
            JSONObject json = new JSONObject();
            AreaObject obj = list.get(i);
            if (obj != null) {
                try {
                    json.put("N", obj.getAreaName());
                    json.put("S", obj.getSlide());
                    // The object is appended only after both puts succeed, so if either throws,
                    // that whole entry is silently dropped instead of appearing half-filled.
                    jsonArray.put(json);
                } catch (Exception e) {
                }
            }
        }
        return jsonArray;
    }

    public <T> SimpleFuture<T> setSwitch(String fid, int state, String parserName,
                                         RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("riskarea", "setSwitch", 2,
                false);
        api.setParam("UFID", fid);
        api.setParam("S", state);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> detail(String fid, String parserName,
                                      RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("riskarea", "detail", 1,
                false);
        api.setParam("UFID", fid);
        return manager.exce(api, manager.getParser(parserName), callback);

    }


    public <T> SimpleFuture<T> filter(LocationMsg locationMsg, String parserName,
                                      RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("riskarea", "filter", 2,
                false);
        // locationMsg must be non-null, since its getters are called directly to fill the five
        // parameters.
        api.setParam("UFID", locationMsg.getFId());
        api.setParam("AreaID", locationMsg.getAreaId());
        api.setParam("AreaName", locationMsg.getAreaName());
        api.setParam("Lon", locationMsg.getLon());
        api.setParam("Lat", locationMsg.getLat());
        return manager.exce(api, manager.getParser(parserName), callback);
    }
}
