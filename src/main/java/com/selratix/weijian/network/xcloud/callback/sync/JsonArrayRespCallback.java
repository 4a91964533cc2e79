/*
 * Synchronous data parser that turns each element of the data array into one Result through
 * getResponseDataItem and collects the results in array order.
 */
package com.selratix.weijian.network.xcloud.callback.sync;

import com.selratix.weijian.network.xcloud.ParseException;
import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XCloud返回数据，并把返回的JSONObject对data进行转化
 * <p>这个类包括了对data数组的解析，用户只需实现{@link #getResponseDataItem(org.json.JSONObject)}就可以了</p>
 * @param <Result> data里面一个Bean的类型
 */
public abstract class JsonArrayRespCallback<Result> extends JsonRespCallback<List<Result>> {
    public static final String LTAG = "JsonArrayRespCallback";
    @Override
    public List<Result> getResponseData(JSONArray dataJsonArray) throws JSONException, ParseException {
        List<Result> result = new ArrayList<Result>();
        // An empty array gives an empty list. An element that is not an object makes getJSONObject
        // throw JSONException, which is logged and rethrown, so no partial list is returned. A
        // ParseException from an item propagates without logging.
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

    /**
     * 解析Item数据生成想要的对象
     * @param dataItemJsonObject
     * @return
     * @throws JSONException
     * @throws ParseException
     */
    protected abstract Result getResponseDataItem(JSONObject dataItemJsonObject)
            throws JSONException, ParseException;
}
