/*
 * Turns a raw HTTP reply into an IXCloudApiBean and routes it to typed success or failure
 * callbacks. The library calls the byte-array onSuccess, which has a subclass decode the body
 * through getResponseXCloudApiBean and then posts a runnable that picks the typed onSuccess or
 * onFailure from the bean's status. HTTP errors reported by the library go straight to the typed
 * onFailure with IXCloudApiBean.ERROR.
 */
package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;

import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class AbsXCloudResponseHandlerInterface<T> extends AsyncHttpResponseHandler {
    private static final String LOG_TAG = "AbsXCloudResponseHandlerInterface";

    public AbsXCloudResponseHandlerInterface() {
        super();
    }

    public AbsXCloudResponseHandlerInterface(Looper looper) {
        super(looper);
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, byte[] responseBytes) {
        // A 204 reply has no body, so decoding is skipped. The typed onFailure gets
        // IXCloudApiBean.NULL and a null throwable, and it is called directly rather than through
        // postRunnable.
        if(statusCode != 204) {
            try {
                // Decoding runs on the calling thread; only delivery of the result is posted.
                final IXCloudApiBean<T> responseBean = getResponseXCloudApiBean(responseBytes);

                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A status of zero or more counts as success. For example, 0 goes to
                        // onSuccess, while -1 goes to onFailure with the decoded bean itself
                        // passed as the error response.
                        if(responseBean == null) {
                            AbsXCloudResponseHandlerInterface.this.onFailure(statusCode,
                                    headers, new NullPointerException("response paser null"),
                                    IXCloudApiBean.ERROR);
                        }else if(responseBean.getStatus() >= 0) {
                            AbsXCloudResponseHandlerInterface.this.onSuccess(statusCode, headers,
                                    responseBean);
                        }else {
                            AbsXCloudResponseHandlerInterface.this.onFailure(statusCode, headers,
                                    new IllegalStateException("response status error"),
                                    responseBean);
                        }
                    }
                });
            } catch (final Throwable ex) {
                // Any throwable from decoding, such as a JSON error, ends as onFailure with
                // IXCloudApiBean.ERROR.
                LogUtil.w(LOG_TAG, "onFailure error", ex);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AbsXCloudResponseHandlerInterface.this.onFailure(statusCode, headers, ex,
                                IXCloudApiBean.ERROR);
                    }
                });
            }
        }else {
            onFailure(statusCode, headers, null, IXCloudApiBean.NULL);
        }
    }

    public abstract void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<T> response);

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                          Throwable error) {
        // The raw error body is dropped; the typed callback receives only the throwable and
        // IXCloudApiBean.ERROR.
        onFailure(statusCode, headers, error, IXCloudApiBean.ERROR);
    }

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                   IXCloudApiBean<T> errorResponse);

    public abstract IXCloudApiBean<T> getResponseXCloudApiBean(byte[] responseBytes) throws Throwable;
}
