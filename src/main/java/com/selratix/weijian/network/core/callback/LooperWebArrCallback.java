package com.selratix.weijian.network.core.callback;

import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * A WebCallback whose events are delivered on a Looper (the main one by default), through
 * onMainConnect, onMainProgress and onMainCompleted.
 */
public abstract class LooperWebArrCallback<T> implements WebCallback<T> {

    private Handler mHandler;

    public LooperWebArrCallback() {
        this(Looper.getMainLooper());
    }

    public LooperWebArrCallback(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void onConnect(final AsyncHttpResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onMainConnect(response);
            }
        });
    }

    @Override
    public void onProgress(final AsyncHttpResponse response, final long downloaded, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onMainProgress(response, downloaded, total);
            }
        });
    }

    @Override
    public void onCompleted(final Exception e, final AsyncHttpResponse source, final int ret, final T result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onMainCompleted(e, source, ret, result);
            }
        });
    }

    public void onMainConnect(AsyncHttpResponse response) {
    }

    public void onMainProgress(AsyncHttpResponse response, long downloaded, long total) {
    }

    public abstract void onMainCompleted(Exception e, AsyncHttpResponse source, int ret, T result);
}
