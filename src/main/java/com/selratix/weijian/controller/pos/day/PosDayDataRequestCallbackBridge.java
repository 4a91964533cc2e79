/*
 * Adapts an HTTP request that returns a list of string maps into a WebCallback that receives
 * PosDayData objects and a numeric result code. Connect and progress events pass straight through.
 * On completion, the code is read from the response's "ret" header, and each map becomes a
 * PosDayData when the code is 0. The four-argument onCompleted then hands everything to the
 * wrapped callback; subclasses override it to act on the converted list and call super to forward
 * it.
 */
package com.selratix.weijian.controller.pos.day;

import com.selratix.weijian.dbmodel.PosDayData;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts the raw map list of a day's positions into PosDayData objects.
 */
public class PosDayDataRequestCallbackBridge implements RequestCallback<List<Map<String, String>>> {

    /**
     * May be null, in which case every event is dropped.
     */
    private WebCallback<List<PosDayData>> mWebArrCallback;

    public PosDayDataRequestCallbackBridge(WebCallback<List<PosDayData>> webArrCallback) {
        mWebArrCallback = webArrCallback;
    }

    @Override
    public void onConnect(AsyncHttpResponse response) {
        if (mWebArrCallback != null) {
            mWebArrCallback.onConnect(response);
        }
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        if (mWebArrCallback != null) {
            mWebArrCallback.onProgress(response, downloaded, total);
        }
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, List<Map<String, String>> result) {
        // Stays -100 when the request failed or the header cannot be parsed. A missing header
        // makes parseInt throw, and that exception replaces e so the callback still receives an
        // error.
        int ret = -100; // 请求服务器端 默认返回错误码
        try {
            if (e == null) {
                String retStr = source.headers().get("ret");
                ret = Integer.parseInt(retStr);
            }
        } catch (Exception e1) {
            e = e1;
        }
        onComplete(e, source, ret, result);
    }

    public WebCallback<List<PosDayData>> getWebArrCallback() {
        return mWebArrCallback;
    }

    /**
     * Conversion happens only for ret 0; any other code passes a null list. For example, a "ret"
     * header of 3 yields ret 3 and a null result.
     */
    public void onComplete(Exception e, AsyncHttpResponse source, int ret, List<Map<String, String>> result) {
        List<PosDayData> posDayDatas = null;
        if (ret == 0) {
            posDayDatas = new ArrayList<PosDayData>();
            int size = result.size();
            for (int i = 0; i < size; i++) {
                Map<String, String> posDataMap = result.get(i);
                PosDayData posDayData = new PosDayData();
                // Numeric fields default to 0 when the key is absent or not a number, so one bad
                // field does not drop the whole point.
                double lon = 0.0d;
                try {
                    lon = Double.parseDouble(posDataMap.get("Lon"));
                } catch (Exception e1) {
                }
                posDayData.setLon(lon);
                double lat = 0.0d;
                try {
                    lat = Double.parseDouble(posDataMap.get("Lat"));
                } catch (Exception e1) {
                }
                posDayData.setLat(lat);
                float radius = 0f;
                try {
                    radius = Float.parseFloat(posDataMap.get("Radius"));
                } catch (Exception e1) {
                }

                try {
                    posDayData.setRadius(radius);
                    // Text fields are copied as given and stay null when their key is absent.
                    posDayData.setProvince(posDataMap.get("Pro"));
                    posDayData.setCity(posDataMap.get("City"));
                    posDayData.setDistrict(posDataMap.get("Dist"));
                    posDayData.setStreet(posDataMap.get("Str"));
                    posDayData.setCityCode(posDataMap.get("CC"));
                    posDayData.setDistrictCode(posDataMap.get("DC"));
                    posDayData.setCtime(posDataMap.get("CT"));
                    posDayData.setUtime(posDataMap.get("UT"));
                } catch (Exception e1) {
                }

                posDayDatas.add(posDayData);
            }
        }
        onCompleted(e, source, ret, posDayDatas);
    }

    /**
     * Final step of every completion. PosDayController overrides it to store and broadcast before
     * calling this.
     */
    public void onCompleted(Exception e, AsyncHttpResponse source, int ret, List<PosDayData> result) {
        if (mWebArrCallback != null) {
            mWebArrCallback.onCompleted(e, source, ret, result);
        }
    }

}
