package com.selratix.weijian.network.core.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

/**
 * Passes every event on to the wrapped RequestCallback (which may be null); NetWorkManager
 * overrides onCompleted to tell its global listener after the caller.
 */
public class WrapperRequestCallback<T> implements RequestCallback<T> {

    private RequestCallback<T> mCallback;

    public WrapperRequestCallback(RequestCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onConnect(AsyncHttpResponse response) {
        if (mCallback != null) {
            mCallback.onConnect(response);
        }
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        if (mCallback != null) {
            mCallback.onProgress(response, downloaded, total);
        }
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, T result) {
        if (mCallback != null) {
            mCallback.onCompleted(e, source, result);
        }
    }
}
