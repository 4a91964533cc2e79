package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;

import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XCloud数据返回JSONObject，但data里存的是一个Bean里的数组
 * <p>这个类包括了对data里面Bean的解析，
 * 用户只需实现{@link #getResponseDataItem(org.json.JSONObject)}就可以了</p>
 * @param <T> data里面一个Bean的类型
 */
public abstract class JSONArrayBeanXCloudResponseHandlerInterface<T> extends JsonToBeanXCloudResponseHandlerInterface<List<T>> {
    private static final String LTAG = "JSONArrayBeanXCloudResponseHandlerInterface";
    public JSONArrayBeanXCloudResponseHandlerInterface() {
        super();
    }

    public JSONArrayBeanXCloudResponseHandlerInterface(Looper looper) {
        super(looper);
    }

    public JSONArrayBeanXCloudResponseHandlerInterface(String charset, Looper looper) {
        super(charset, looper);
    }

    public JSONArrayBeanXCloudResponseHandlerInterface(String charset) {
        super(charset);
    }

    /**
     * Builds one item per element of data, in array order. An empty array gives an empty list.
     */
    @Override
    public List<T> getResponseData(JSONArray dataJsonArray) throws Throwable {
        List<T> result = new ArrayList<T>();
        // A JSONException, such as from an element that is not an object, is logged and rethrown,
        // so no partial list is returned. Other throwables from
        // getResponseDataItem propagate.
        try {
            for(int i = 0; i < dataJsonArray.length(); i++) {
                result.add(getResponseDataItem(dataJsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtil.e(LTAG, "parse response data error", e);
            throw e;
        }
        return result;
    }

    public abstract T getResponseDataItem(JSONObject dataItemJsonObject) throws Throwable;
}
