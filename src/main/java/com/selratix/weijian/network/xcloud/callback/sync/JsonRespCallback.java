/*
 * Decodes the reply text into a JSONObject, builds a BaseXCloudApiBean from its desc and data
 * fields, and leaves conversion of the data array to getResponseData. TextRespCallback.onParse
 * supplies the text, so data flows from bytes to string to JSONObject to bean.
 */
package com.selratix.weijian.network.xcloud.callback.sync;

import com.selratix.weijian.network.xcloud.ParseException;
import com.selratix.weijian.network.xcloud.model.BaseXCloudApiBean;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象XCloud数据返回接口，把返回的数据转成JSONObject，并把data交给子类解析
 * <p>JSON格式有误时，{@link #parseResp(String)} 抛出ParseException</p>
 *
 */
abstract public class JsonRespCallback<Result> extends TextRespCallback<Result> {
    private static final String LTAG = "JsonRespCallback";
    /**
     * 不对{@link BaseXCloudApiBean}中的data做模型转化
     */
    public static final JsonRespCallback<Void> NULL_DATA = new JsonRespCallback<Void>() {
        @Override
        protected Void getResponseData(JSONArray dataJsonArray) throws JSONException, ParseException {
            return null;
        }
    };

    /**
     * 解析数据中的内容创建合适的模型数据
     * @param dataJsonArray 返回服务器数据中的data
     * @return data数据的模型化
     * @throws JSONException 数据返回格式有误
     * @throws ParseException 解析失败
     */
    protected abstract Result getResponseData(JSONArray dataJsonArray) throws JSONException, ParseException;

    @Override
    protected IXCloudApiBean<Result> parseResp(String data) throws ParseException {
        JSONObject jsonData;
        // Both the parse of the text and the nested parseResp call sit in this try block. Any
        // JSONException, including one from getResponseData, is therefore wrapped as a
        // ParseException.
        try {
            jsonData = new JSONObject(data);
            return parseResp(jsonData);
        } catch (JSONException e) {
            LogUtil.e(LTAG, "data parse json error!");
            throw new ParseException("data parse json error!", e);
        }
    }

    public IXCloudApiBean<Result> parseResp(JSONObject data) throws JSONException, ParseException {
        // Reads only desc and data; status is not set here. desc is read first and must exist. A
        // missing data field gives an empty string, which fails to parse as a JSONArray.
        BaseXCloudApiBean<Result> result = new BaseXCloudApiBean<Result>();
        result.setDesc(data.getString("desc"));
        JSONArray jarr;
        jarr = new JSONArray(data.optString("data"));
        result.setData(getResponseData(jarr));
        return result;
    }
}
