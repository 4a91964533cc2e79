/*
 * Exposes discovery requests as one-line calls. Each public method forwards its arguments, a
 * parser name and a bridge built from the caller's WebCallback to the matching
 * DiscoveryNetworkHelp method, and returns that request's future. Results reach the caller only
 * through the bridge. No method here caches, stores or changes the data. A shared instance is
 * handed out by getInstance.
 */
package com.selratix.weijian.controller.discovery;

import android.content.Context;

import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.DiscoveryNetworkHelp;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发现业务 API
 */
public class DiscoveryController extends SupperController {
	/**
	 * Lazily created shared instance, read without a lock on the fast path of getInstance.
	 */
	private static DiscoveryController mInstance = null;

	public static DiscoveryController getInstance(Context context) {
		if (mInstance != null)
			return mInstance;
		// The null check is repeated inside the lock so that two threads which both saw null on
		// the first check still create only one controller.
		synchronized (DiscoveryController.class) {
			if (mInstance == null)
				mInstance = new DiscoveryController(context);
			return mInstance;
		}
	}

	private DiscoveryNetworkHelp mDiscoveryNetworkHelp = null;

	public DiscoveryController(Context context) {
		super(context);
		// Every request method below goes through this helper, so it must be set before any of
		// them is called.
		mDiscoveryNetworkHelp = DiscoveryNetworkHelp.getInstance(context);
	}

	public SimpleFuture roll(WebCallback<JSONObject> callback) {
		// The parser name matches the result type: WebJSONSimpleRespParser for a single JSONObject
		// result, WebJSONRespParser for a list of maps.
		return this.mDiscoveryNetworkHelp.roll("WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {
					// Passes e, resp, ret and data unchanged to the bridge built from the caller's
					// callback; extra handling for this request belongs before the super call.
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						super.onCompleted(e,
								resp, ret,
								data);
					}
				});
	}

	public SimpleFuture notice(String time,
			WebCallback<JSONObject> callback) {
		return this.mDiscoveryNetworkHelp.notice(time,
				"WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						super.onCompleted(e,
								resp, ret,
								data);
					}
				});
	}

	public SimpleFuture guide(
			WebCallback<List<Map<String, String>>> callback) {
		return this.mDiscoveryNetworkHelp.guide(
				"WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(
						callback) {
					public void onCompleted(
							Exception e,
							AsyncHttpResponse resp,
							int ret,
							List<Map<String, String>> data) {
						super.onCompleted(e,
								resp, ret,
								data);
					}
				});
	}

	public SimpleFuture help(
			WebCallback<List<Map<String, String>>> callback) {
		return this.mDiscoveryNetworkHelp.help(
				"WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(
						callback) {
					public void onCompleted(
							Exception e,
							AsyncHttpResponse resp,
							int ret,
							List<Map<String, String>> data) {
						super.onCompleted(e,
								resp, ret,
								data);
					}
				});
	}

	public SimpleFuture datamineProInfo(
			WebCallback<List<Map<String, String>>> callback) {
		return this.mDiscoveryNetworkHelp.datamineProInfo(
				"WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(
						callback) {
					// Unlike guide and help, this overrides the onCompleted form with no ret code,
					// so handling added here receives no ret value.
					public void onCompleted(
							Exception e,
							AsyncHttpResponse resp,
							List<Map<String, String>> data) {
						super.onCompleted(e,
								resp, data);
					}
				});
	}

	public SimpleFuture datamineCityInfo(String proPinYin,
			WebCallback<List<Map<String, String>>> callback) {
		return this.mDiscoveryNetworkHelp.datamineCityInfo(
				proPinYin,
				"WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(
						callback) {
					public void onCompleted(
							Exception e,
							AsyncHttpResponse resp,
							List<Map<String, String>> data) {
						super.onCompleted(e,
								resp, data);
					}
				});
	}
}
