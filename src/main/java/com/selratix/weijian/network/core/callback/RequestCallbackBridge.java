package com.selratix.weijian.network.core.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

/**
 * Turns AndroidAsync's RequestCallback into a WebCallback: the result code is read from the "ret"
 * response header. Subclasses override onCompleted(e, source, ret, result) and call super to reach
 * the WebCallback, which may be null.
 */
public class RequestCallbackBridge<T> implements RequestCallback<T> {

    private WebCallback<T> mWebCallback;

    public RequestCallbackBridge(WebCallback<T> webCallback) {
        mWebCallback = webCallback;
    }

    @Override
    public void onConnect(AsyncHttpResponse response) {
        if (mWebCallback != null) {
            mWebCallback.onConnect(response);
        }
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        if (mWebCallback != null) {
            mWebCallback.onProgress(response, downloaded, total);
        }
    }

    /**
     * A transport error keeps ret at -100; a missing or non-numeric "ret" header also leaves -100
     * and its parse exception becomes the reported one.
     */
    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, T result) {
        int ret = -100; // 请求服务器端 默认返回错误码
        try {
            if (e == null) {
                ret = Integer.parseInt(source.headers().get("ret"));
            }
        } catch (Exception e1) {
            e = e1;
        }
        onCompleted(e, source, ret, result);
    }

    public void onCompleted(Exception e, AsyncHttpResponse source, int ret, T result) {
        if (mWebCallback != null) {
            mWebCallback.onCompleted(e, source, ret, result);
        }
    }
}
