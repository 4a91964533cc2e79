/*
 * Wraps one AsyncHttpClient so IWebApi requests can be sent either asynchronously through a
 * response handler or synchronously through the client's underlying HttpClient. Both paths choose
 * GET or POST from webApi.getMethod(). They share the same client, HttpContext and any cookie
 * store set through setCookieStore.
 */
package com.selratix.weijian.network;

import com.selratix.weijian.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

public class WebApiUtil {

	private static final String LTAG = WebApiUtil.class.getName();

	private static App mApp = App.self();

	private static final int CONNECT_TIMEOUT = 5000;

	/**
	 * The field initializer below runs before this body, so the client exists when the response,
	 * connect and overall timeouts are each set to 5000 ms.
	 */
	public WebApiUtil() {
		mAsyncHttpClient.setResponseTimeout(CONNECT_TIMEOUT);
		mAsyncHttpClient.setConnectTimeout(CONNECT_TIMEOUT);
		mAsyncHttpClient.setTimeout(CONNECT_TIMEOUT);
	}

	public AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

	public AsyncHttpClient getAsyncHttpClient() {
		return mAsyncHttpClient;
	}

	public void setCookieStore(CookieStore cookieValue) {
		mAsyncHttpClient.setCookieStore(cookieValue);
	}

	/**
	 * Method 1 sends a GET to getApiGetUrl, and method 2 sends a POST of getEntity to
	 * getApiPostUrl with no content type given. Any other value sends nothing and returns null.
	 */
	public RequestHandle exce(IWebApi webApi, ResponseHandlerInterface resp) {
		RequestHandle requestHandle = null;
		switch (webApi.getMethod()) {
		case 1:
			requestHandle = mAsyncHttpClient.get(mApp, webApi.getApiGetUrl(),
					resp);
			break;
		case 2:
			requestHandle = mAsyncHttpClient.post(mApp,
					webApi.getApiPostUrl(), webApi.getEntity(), null, resp);
			break;
		default:
			break;
		}

		return requestHandle;
	}

	/**
	 * Blocks the calling thread. An IOException is printed and null is returned, the same as for
	 * an unknown method code, so callers must check for null.
	 */
	public HttpResponse syncExce(IWebApi webApi) {
		HttpClient httpClient = mAsyncHttpClient.getHttpClient();
		HttpContext httpContext = mAsyncHttpClient.getHttpContext();

		switch (webApi.getMethod()) {
		case 1: {
			HttpGet get = new HttpGet(webApi.getApiGetUrl());
			try {
				return httpClient.execute(get, httpContext);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case 2: {
			HttpPost post = new HttpPost(webApi.getApiPostUrl());
			post.setEntity(webApi.getEntity());
			try {
				return httpClient.execute(post, httpContext);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
		return null;
	}

}
