/*
 * Builds a BaseXCloudApiBean from the reply object. status and desc are copied as they are, and
 * the data field is converted by the subclass's getResponseData.
 */
package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;

import com.selratix.weijian.network.xcloud.model.BaseXCloudApiBean;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XCloud返回数据，并把返回的JSONObject对data进行转化
 * <p>用户需要重载{@link #getResponseData(org.json.JSONArray)}方法，实现对data的解析
 * 转化为用户自定义的Bean类型或字符串。</p>
 */
public abstract class JsonToBeanXCloudResponseHandlerInterface<T> extends JsonAbsXCloudResponseHandlerInterface<T> {

    public JsonToBeanXCloudResponseHandlerInterface() {
        super();
    }

    public JsonToBeanXCloudResponseHandlerInterface(Looper looper) {
        super(looper);
    }

    public JsonToBeanXCloudResponseHandlerInterface(String encoding, Looper looper) {
        super(encoding, looper);
    }

    public JsonToBeanXCloudResponseHandlerInterface(String encoding) {
        super(encoding);
    }

    @Override
    public IXCloudApiBean<T> getResponseXCloudApiBean(JSONObject response) throws Throwable {
        BaseXCloudApiBean<T> result = new BaseXCloudApiBean<T>();
        // getInt throws JSONException when status is missing or not numeric, which sends the reply
        // to onFailure with IXCloudApiBean.ERROR.
        result.setStatus(response.getInt("status"));
        JSONArray jarr;
        // optString yields an empty string for a missing data field, and parsing that as a
        // JSONArray throws, so data must be present and must be an array. An array value is
        // printed back to text and parsed again.
        jarr = new JSONArray(response.optString("data"));
        result.setData(getResponseData(jarr));
        // desc is read after data, so a data parse error is reported before a missing desc.
        result.setDesc(response.getString("desc"));
        return result;
    }

    /**
     * 解析返回数据中的data
     * @param dataJsonArray
     * @return
     * @throws Throwable
     */
    public abstract T getResponseData(JSONArray dataJsonArray) throws Throwable;
}
