package com.selratix.weijian.network.core.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * What the program's callers receive for a request: connect, progress, and the result together with
 * the server's result code (the "ret" response header, -100 when there is none).
 */
public interface WebCallback<T> {

    void onConnect(AsyncHttpResponse response);

    void onProgress(AsyncHttpResponse response, long downloaded, long total);

    void onCompleted(Exception e, AsyncHttpResponse source, int ret, T result);
}
