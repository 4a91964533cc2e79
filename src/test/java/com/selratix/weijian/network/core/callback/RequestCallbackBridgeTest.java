package com.selratix.weijian.network.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Headers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The bridge's result code: the "ret" header, else -100 with the reason as the exception.
 */
public class RequestCallbackBridgeTest {

    /** What the WebCallback received. */
    static class Received implements WebCallback<String> {
        Exception e;
        AsyncHttpResponse source;
        int ret;
        String result;

        public void onConnect(AsyncHttpResponse response) {
        }

        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        }

        public void onCompleted(Exception e, AsyncHttpResponse source, int ret, String result) {
            this.e = e;
            this.source = source;
            this.ret = ret;
            this.result = result;
        }
    }

    /**
     * Only headers() answers. Every other method returns null, and any method with a primitive
     * return type would throw through the proxy.
     */
    private static AsyncHttpResponse response(final Headers headers) {
        return (AsyncHttpResponse) Proxy.newProxyInstance(AsyncHttpResponse.class.getClassLoader(),
                new Class[] { AsyncHttpResponse.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "headers".equals(method.getName()) ? headers : null;
                    }
                });
    }

    @Test
    public void retHeaderIsPassedWithTheResponseThatCarriesTheErrText() {
        Received got = new Received();
        // The bridge does not parse the err header; it passes on the same response, so callers can
        // read err from it.
        AsyncHttpResponse resp = response(new Headers().set("ret", "-1").set("err", "%E5%AF%86%E7%A0%81%E9%94%99%E8%AF%AF"));

        new RequestCallbackBridge<String>(got).onCompleted(null, resp, "body");

        // A present ret header means no exception, even when the ret is negative: that is the
        // server's answer, not a failure.
        assertNull(got.e);
        assertEquals(-1, got.ret);
        assertEquals("body", got.result);
        assertSame(resp, got.source);
    }

    @Test
    public void missingRetHeaderGivesMinus100AndAnException() {
        Received got = new Received();

        // Without a ret header, parsing fails. The NumberFormatException is passed on as the
        // exception, with -100 as the ret.
        new RequestCallbackBridge<String>(got).onCompleted(null, response(new Headers()), "body");

        assertEquals(-100, got.ret);
        assertTrue(got.e instanceof NumberFormatException);
    }

    @Test
    public void transportErrorKeepsItsExceptionAndMinus100() {
        Received got = new Received();
        Exception timeout = new java.util.concurrent.TimeoutException("timeout");

        // A transport error comes with a null response, so the bridge must not read headers here.
        // It keeps the original exception.
        new RequestCallbackBridge<String>(got).onCompleted(timeout, null, null);

        assertSame(timeout, got.e);
        assertEquals(-100, got.ret);
    }
}
