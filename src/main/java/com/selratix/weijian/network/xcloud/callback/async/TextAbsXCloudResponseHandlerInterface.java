package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;
import android.util.Log;

import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

import java.io.UnsupportedEncodingException;

/**
 * 抽象XCloud返回接口，把返回的数据转化为String，交给子类处理
 * @param <T>
 */
public abstract class TextAbsXCloudResponseHandlerInterface<T> extends AbsXCloudResponseHandlerInterface<T> {
    private static final String LOG_TAG = "TextXCloudResponseHandlerInterface";

    /**
     * Without an explicit encoding, response bytes are decoded as UTF-8.
     */
    public TextAbsXCloudResponseHandlerInterface() {
        this("UTF-8");
    }

    public TextAbsXCloudResponseHandlerInterface(String encoding) {
        super();
        // The charset is applied after the superclass constructor runs. setCharset is inherited
        // from AsyncHttpResponseHandler.
        setCharset(encoding);
    }

    public TextAbsXCloudResponseHandlerInterface(Looper looper) {
        this("UTF-8", looper);
    }

    public TextAbsXCloudResponseHandlerInterface(String encoding, Looper looper) {
        super(looper);
        setCharset(encoding);
    }

    /**
     * Attempts to encode response bytes as string of set encoding
     *
     * @param responseBytes response bytes to be assembled in String
     * @return String of set encoding or null
     */
    public static String getResponseString(byte[] responseBytes, String charset) {
        try {
            // Null bytes give null rather than an exception.
            // JsonAbsXCloudResponseHandlerInterface.parseResponse then maps null to an empty
            // JSONObject.
            String parsed = (responseBytes == null) ? null : new String(responseBytes, charset);
            // Handle HTTP responses with BOM
            if (parsed != null && parsed.startsWith("\uFEFF")) {
            	parsed = parsed.substring(1);
            }
            return parsed;
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is logged and treated like an empty body by returning null.
            Log.e(LOG_TAG, "Encoding response into string failed", e);
            return null;
        }
    }

    /**
     * Called when the response is received.
     * @param responseText the string representation of the response.
     * @return 处理过后的结果
     */
    public abstract IXCloudApiBean<T> getResponseXCloudApiBean(String responseText) throws Throwable;

    @Override
    public IXCloudApiBean<T> getResponseXCloudApiBean(byte[] responseBytes) throws Throwable {
        // getCharset() is read when the response arrives, so a setCharset call after construction
        // still takes effect.
        final String responseText = getResponseString(responseBytes, getCharset());
        return getResponseXCloudApiBean(responseText);
    }
}
