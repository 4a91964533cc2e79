package com.selratix.weijian.network.core.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * Passes every event on to the wrapped WebCallback (which may be null); subclasses override a
 * method to act first and call super.
 */
public class WebCallbackWrapper<T> implements WebCallback<T> {

    private WebCallback<T> mWebCallback;

    public WebCallbackWrapper(WebCallback<T> webCallback) {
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

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, int ret, T result) {
        if (mWebCallback != null) {
            mWebCallback.onCompleted(e, source, ret, result);
        }
    }
}
