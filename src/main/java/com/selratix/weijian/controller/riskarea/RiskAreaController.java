/*
 * Entry point for high-risk-area requests. Each public method passes its arguments, a parser name
 * string and a wrapping RequestCallbackBridge to the shared RiskAreaNetworkHelp, then returns that
 * helper's future. The wrapper forwards a completion to the caller's WebCallback only when no
 * exception occurred and httpCode is 0, so on any other outcome the caller's callback is not
 * invoked. Obtain the object through getmInstance so callers share one instance and one network
 * helper.
 */
package com.selratix.weijian.controller.riskarea;

import android.content.Context;

import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.RiskAreaNetworkHelp;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RiskAreaController extends SupperController {
	private static final String TAG = RiskAreaController.class.getSimpleName();
	private static RiskAreaController mInstance = null;
	private RiskAreaNetworkHelp mRiskAreaNetworkHelp = null;

	/**
	 * When the instance is already set, it is returned without locking. Otherwise the check is
	 * repeated under the class lock, so concurrent first calls create only one controller. Only
	 * the first caller's context is kept.
	 */
	public static final RiskAreaController getmInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		}

		synchronized (RiskAreaController.class) {
			if (mInstance == null) {
				mInstance = new RiskAreaController(context);
			}
		}

		return mInstance;
	}

	public RiskAreaController(Context context) {
		super(context);
		mRiskAreaNetworkHelp = RiskAreaNetworkHelp.getInstance(context);
	}

	/**
	 * 关闭开启高危区域
	 * @param fid
	 * @param set 开关
	 */
	public SimpleFuture<Void> setSwitch(String fid, int set, WebCallback<Void> cb) {
		// The bridge's onCompleted returns early on an exception. When e is null and httpCode is 0
		// it calls super, which hands the result to cb. For example, httpCode 0 with a null Void
		// result reaches cb, while any other code is dropped.
		return mRiskAreaNetworkHelp.setSwitch(fid, set, "WebJSONNullRespParser",
				new RequestCallbackBridge<Void>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int httpCode, Void result) {
						if (e != null) {
							return;
						}
						if (httpCode == 0) {
							super.onCompleted(e, source, httpCode, result);
						}
					}
				});
	}
	
	/**
	 * @param fid
	 * @param areaList
	 * @param slide
	 */
	public SimpleFuture<Void> setArea(String fid, int slide, List<AreaObject> areaList, WebCallback<Void> cb) {
		return mRiskAreaNetworkHelp.setArea(fid, slide, areaList, "WebJSONNullRespParser",
				new RequestCallbackBridge<Void>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int httpCode, Void result) {
						if (e != null) {
							return;
						}
						if (httpCode == 0) {
							super.onCompleted(e, source, httpCode, result);
						}
					}
				});
	}
	
	/**
	 * @param fid
	 * @return	高危区域配置及数据
	 */
	public SimpleFuture<JSONObject> getDetail(String fid, WebCallback<JSONObject> cb) {
		// Same filtering as above, now carrying a JSONObject result.
		return mRiskAreaNetworkHelp.detail(fid, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int httpCode, JSONObject result) {
						if (e != null) {
							return;
						}
						if (httpCode == 0) {
							super.onCompleted(e, source, httpCode, result);
						}
					}
				});
	}
	
	/**
	 * 定位消息过滤设置
	 * @param locationMsg
	 */
	public SimpleFuture<JSONObject> setFilter(LocationMsg locationMsg, WebCallback<JSONObject> cb) {
		return mRiskAreaNetworkHelp.filter(locationMsg, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int httpCode, JSONObject result) {
						if (e != null) {
							return;
						}
						if (httpCode == 0) {
							super.onCompleted(e, source, httpCode, result);
						}
					}
				});
	}
}
