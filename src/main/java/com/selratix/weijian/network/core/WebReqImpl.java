package com.selratix.weijian.network.core;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to <base URL>/<collection>/<action>. GET sends the params in the query string, POST in
 * an application/x-www-form-urlencoded body. The base URL is the server_url setting.
 */
public class WebReqImpl implements IWebReq {

    private String mCollection;
    private String mAction;
    private int mMethod;
    /**
     * Params in the order they were set; every value is sent as its text.
     */
    private Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * The flag marks the account-style requests (login, reg ...); both kinds go to the same base
     * URL here.
     */
    public WebReqImpl(String collection, String action, int method, boolean flag) {
        mCollection = collection;
        mAction = action;
        mMethod = method;
    }

    /**
     * Strings, ints and JSONArrays are all sent as their toString() text; a null value is not sent.
     */
    public void setParam(String key, Object value) {
        if (value != null)
            mParams.put(key, String.valueOf(value));
    }

    private String getUrl() {
        return App.self().getString(R.string.server_url) + "/" + mCollection + "/" + mAction;
    }

    @Override
    public String getApiGetUrl() {
        if (mParams.isEmpty()) {
            return getUrl();
        }
        StringBuilder sb = new StringBuilder(getUrl()).append('?');
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public String getApiPostUrl() {
        return getUrl();
    }

    @Override
    public int getMethod() {
        return mMethod;
    }

    @Override
    public AsyncHttpRequestBody getBody() {
        Multimap form = new Multimap();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return new UrlEncodedFormBody(form);
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public String getLogTAG() {
        return "WebReq " + mCollection + "/" + mAction;
    }
}
