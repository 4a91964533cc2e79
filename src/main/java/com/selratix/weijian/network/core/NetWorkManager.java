/*
 * Wraps one shared AsyncHttpClient in a lazily created singleton that sends API requests. The
 * constructor registers five named response parsers and then, from a certificate in the app's
 * assets, installs TLS trust managers and a hostname check on the client. exce turns an IWebReq
 * into a GET or POST with a 15-second timeout, adds the stored cookie and the request's own
 * headers, and runs it. On completion the wrapper's callback handling runs first, then the single
 * global listener set by setNetWorkCallback. reqGetUrl is a bare GET that skips headers, logging
 * and the listener.
 */
package com.selratix.weijian.network.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selratix.weijian.network.core.callback.WrapperRequestCallback;
import com.selratix.weijian.network.core.parser.WebJSONNullRespParser;
import com.selratix.weijian.network.core.parser.WebJSONRespParser;
import com.selratix.weijian.network.core.parser.WebJSONSimpleRespParser;
import com.selratix.weijian.pref.SysPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.ByteBufferListParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class NetWorkManager {

    public static final String PARSER_NAME_BYTE_BUFFER_LIST = "ByteBufferListParser";
    public static final String PARSER_NAME_UTF8_STRING = "UTF8StringParser";
    public static final String PARSER_NAME_JSON_NULL_RESP = "WebJSONNullRespParser";
    public static final String PARSER_NAME_WEB_JSON_OBJECT_RESP = "WebJSONRespParser";
    public static final String PARSER_NAME_JSON_SIMPLE_RESP = "WebJSONSimpleRespParser";

    AsyncHttpClient mAsyncHttpClient;

    /**
     * Each parser is created once and shared by every request that asks for it by name through
     * getParser.
     */
    Map<String, AsyncParser> mBaseParserMap;

    private SysPreference mSysPreference;

    private static NetWorkManager mInstance;

    /**
     * Only one listener is held; setNetWorkCallback replaces it, and null turns notifications off.
     */
    private INetWorkCallback mCallback;

    public interface INetWorkCallback {

        void onCompleted(Exception e, AsyncHttpResponse source, Object resp);

    }

    /**
     * Returns an existing instance without locking; only while it is still null does it lock and
     * re-check, so first callers that race build one manager. The context is used only on that
     * first call and ignored afterwards.
     */
    public static NetWorkManager getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (NetWorkManager.class) {
            if (mInstance == null)
                mInstance = new NetWorkManager(context);
        }

        return mInstance;
    }

    private NetWorkManager(Context context) {
        // getDefaultInstance returns the library's process-wide client, so the TLS settings made
        // below also apply to any other code that uses that default client.
        mAsyncHttpClient = AsyncHttpClient.getDefaultInstance();
        mBaseParserMap = new HashMap<String, AsyncParser>();
        mBaseParserMap.put(PARSER_NAME_BYTE_BUFFER_LIST, new ByteBufferListParser());
        mBaseParserMap.put(PARSER_NAME_UTF8_STRING, new StringParser(Charsets.UTF_8));
        mBaseParserMap.put(PARSER_NAME_JSON_NULL_RESP, new WebJSONNullRespParser());
        mBaseParserMap.put(PARSER_NAME_WEB_JSON_OBJECT_RESP, new WebJSONRespParser());
        mBaseParserMap.put(PARSER_NAME_JSON_SIMPLE_RESP, new WebJSONSimpleRespParser());

        mSysPreference = SysPreference.getInstance(context);

        mAsyncHttpClient.getSSLSocketMiddleware().getSSLContext();
        // Trust only the bundled server certificate chain
        InputStream in = null;
        try {
            in = context.getAssets().open("1_selratix.com_bundle.crt");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password gives an empty key store, so the
            // bundled certificate is its only entry.
            trustStore.load(null, null);
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            Certificate cer = cerFactory.generateCertificate(in);
            trustStore.setCertificateEntry("trust", cer);
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            mAsyncHttpClient.getSSLSocketMiddleware().setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Both the host-name prefix and the platform's default verification must pass;
                    // && skips the default check for hosts without the prefix.
                    return hostname.startsWith("api.service.example")
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            mAsyncHttpClient.getSSLSocketMiddleware().setTrustManagers(tmf.getTrustManagers());
        } catch (Exception e) {
            // A failure is only printed and the constructor still finishes, but every step after
            // the failing one is skipped; a missing asset, for example, leaves both the verifier
            // and the trust managers unset.
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Unlike exce, this sends no cookie or extra headers, sets no timeout or logging, and does not
     * notify the global listener.
     */
    public <T> SimpleFuture<T> reqGetUrl(String url, AsyncParser<T> parser, RequestCallback<T> callback) {
        AsyncHttpRequest req = new AsyncHttpGet(url);
        return mAsyncHttpClient.execute(req, parser, callback);
    }

    public <T> SimpleFuture<T> exce(IWebReq webApi,
                                    AsyncParser<T> parser,
                                    RequestCallback<T> callback) {
        AsyncHttpRequest req = createAsyncHttpRequest(webApi);
        req.setLogging(webApi.getLogTAG(), Log.DEBUG);
        setReqHeader(req, webApi);
        addReqHeader(req, webApi);
        return mAsyncHttpClient.execute(req, parser, new WrapperRequestCallback<T>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, T resp) {
                // The wrapper's own handling runs before the global listener receives the same
                // exception, response and result.
                super.onCompleted(e, source, resp);
                // The listener is copied to a local first, so a concurrent
                // setNetWorkCallback(null) between the null check and the call cannot cause a
                // NullPointerException.
                INetWorkCallback netWorkCallback = mCallback;
                if (netWorkCallback != null) {
                    netWorkCallback.onCompleted(e, source, resp);
                }
            }
        });
    }

    @Deprecated
    public <T> SimpleFuture exce(IWebReq webApi,
                                 String parserTag,
                                 RequestCallback<T> callback) {
        // An unknown tag makes getParser throw before any request is built.
        return exce(webApi, getParser(parserTag), callback);
    }

    private AsyncHttpRequest createAsyncHttpRequest(IWebReq webApi) {
        AsyncHttpRequest asyncHttpRequest = null;
        // Only method codes 1 (GET) and 2 (POST) are handled; any other code returns null, and
        // exce then throws a NullPointerException at setLogging.
        switch (webApi.getMethod()) {
            case 1:
                asyncHttpRequest = new AsyncHttpGet(webApi.getApiGetUrl()).setTimeout(15 * 1000);
                break;
            case 2:
                AsyncHttpPost post = new AsyncHttpPost(webApi.getApiPostUrl());
                // Both branches use 15 * 1000 = 15000 ms.
                asyncHttpRequest = post.setTimeout(15 * 1000);
                post.setBody(webApi.getBody());
                break;
        }
        return asyncHttpRequest;
    }

    private void setReqHeader(AsyncHttpRequest req, IWebReq webApi) {
        final String cookieStr = mSysPreference.getUserCookie();
        if (!TextUtils.isEmpty(cookieStr)) {
            // The stored value is sent as myDB=<value>; a null or empty value sends no Cookie
            // header.
            req.setHeader("Cookie", "myDB=" + cookieStr);
        }
    }

    private void addReqHeader(AsyncHttpRequest req, IWebReq webApi) {
        if (webApi.getHeaders() != null) {
            Map<String, String> maps = webApi.getHeaders();
            // Entries are added in the map's iteration order, after the cookie header has been
            // set.
            for (String key : maps.keySet()) {
                req.addHeader(key, maps.get(key));
            }
        }
    }

    public AsyncParser getParser(String name) {
        AsyncParser parser = mBaseParserMap.get(name);
        if (parser == null) {
            // A name not registered in the constructor raises a NullPointerException with this
            // message instead of returning null.
            throw new NullPointerException("AsyncParser not find, is Null");
        }
        return parser;
    }

    public void setNetWorkCallback(INetWorkCallback callback) {
        mCallback = callback;
    }
}
