/*
 * Parses the decoded reply text into a JSONObject and hands it to the abstract JSONObject
 * overload, which subclasses implement to build the IXCloudApiBean.
 */
package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;

import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象XCloud返回接口处理，处理返回的JSONObject格式数据
 * @param <T>
 */
public abstract class JsonAbsXCloudResponseHandlerInterface<T> extends TextAbsXCloudResponseHandlerInterface<T> {

    public JsonAbsXCloudResponseHandlerInterface() {
        super();
    }

    public JsonAbsXCloudResponseHandlerInterface(Looper looper) {
        super(looper);
    }

    public JsonAbsXCloudResponseHandlerInterface(String encoding, Looper looper) {
        super(encoding, looper);
    }

    public JsonAbsXCloudResponseHandlerInterface(String encoding) {
        super(encoding);
    }

    @Override
    public IXCloudApiBean<T> getResponseXCloudApiBean(String responseText) throws Throwable {
        return getResponseXCloudApiBean(parseResponse(responseText));
    }

    public abstract IXCloudApiBean<T> getResponseXCloudApiBean(JSONObject response) throws Throwable;

    /**
     * 从XCloud服务返回的String信息中解析JSONObject
     * @param response
     * @return
     * @throws JSONException
     */
    protected JSONObject parseResponse(String response) throws JSONException {
        JSONObject jsonResponse = null;
        // A null text yields an empty JSONObject instead of failing, so the JSONObject overload
        // still runs and decides how to treat the missing fields.
        if (response != null) {
            response = response.trim();
            if (response.startsWith("\uFEFF"))
                response = response.substring(1);
            // Malformed text, including an empty string after trimming, throws JSONException. That
            // exception is caught in AbsXCloudResponseHandlerInterface.onSuccess and reported as a
            // failure.
            jsonResponse = new JSONObject(response);
        } else {
            jsonResponse = new JSONObject();
        }
        return jsonResponse;
    }
}
