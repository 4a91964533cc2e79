/*
 * Adapts an async HTTP request callback with a JSON body to a WebCallback whose result is a map of
 * PosOneDayData lists. On completion it derives a ret code from the response's ret header. It runs
 * the position parser only when ret is 0 and the body is non-empty, and hands the caller either
 * the parser's map or null. The parser walks the same Pos, City and Detail layout as the
 * controller's inner bridge, but keeps its list and position map local instead of storing them.
 */
package com.selratix.weijian.controller.pos.oneday;

import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosOneDayDataRequestCallbackBridges implements RequestCallback<JSONObject> {
	private static final String ITEM_KEY_PARENTINDEX = "parentIndex";
	private WebCallback<Map<String, List<PosOneDayData>>> mWebCallback;

	public PosOneDayDataRequestCallbackBridges(WebCallback<Map<String, List<PosOneDayData>>> webCallback) {
		super();
		this.mWebCallback = webCallback;
	}

	public WebCallback<Map<String, List<PosOneDayData>>> getmWebCallback() {
		return mWebCallback;
	}

	@Override
	public void onConnect(AsyncHttpResponse response) {
		if (mWebCallback != null) {
			mWebCallback.onConnect(response);
		}
	}

	@Override
	public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
		if (mWebCallback != null) {
			mWebCallback.onProgress(response, downloaded, total);
		}
	}

	@Override
	public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject jsonObject) {
		// ret stays -100 when e is already set or when the ret header is not a parseable int; in
		// the second case the parse exception is passed on as e.
		int ret = -100;
		try {
			ret = e == null ? Integer.parseInt(response.headers().get("ret")) : ret;
		} catch (Exception ex) {
			e = ex;
		}
		onComplete(e, response, ret, jsonObject);

	}

	/**
	 * The callback gets null for any other ret or for an empty body, so callers must handle a null
	 * map even after a completed request.
	 */
	private void onComplete(Exception e, AsyncHttpResponse response, int ret, JSONObject jsonObject) {
		Map<String, List<PosOneDayData>> posMap = (ret == 0 && (jsonObject != null && jsonObject.length() != 0)) ? parserDatas(jsonObject)
		    : null;
		onCompleted(e, response, ret, posMap);
	}

	public void onCompleted(Exception e, AsyncHttpResponse response, int ret, Map<String, List<PosOneDayData>> datas) {
		if (mWebCallback != null) {
			mWebCallback.onCompleted(e, response, ret, datas);
		}
	}

	/**
	 * A PosNum or CityNum of zero returns an empty map at once, without reading Pos. Otherwise
	 * each Detail entry becomes a PosOneDayData carrying the response-wide counts and its city
	 * name, and entries tagged "2" skip the coordinate and address fields.
	 */
	private Map<String, List<PosOneDayData>> parserDatas(JSONObject datas) {
		Map<String, PosOneDayData> lTimesMap = new TreeMap<String, PosOneDayData>();
		Map<String, List<PosOneDayData>> sectionsMap = new HashMap<String, List<PosOneDayData>>();
		List mPosList = new ArrayList();
		Map<String, Map<String, String>> listMap = new HashMap<String, Map<String, String>>();
		// running position number -> parent city index and city name
		Map<Integer, Map<String, String>> mPosMap = new HashMap<Integer, Map<String, String>>();
		String cityName = "";

		try {

			int cityNum = datas.getInt("CityNum");
			int posNum = datas.getInt("PosNum");
			if (posNum == 0 || cityNum == 0) {
				return sectionsMap;
			}
			JSONArray arr = null;
			Integer i = 0;
			Integer index = 0;
			Integer n = 0;

			JSONObject detialObj = null;
			if (datas.has("Pos")) {

				arr = datas.optJSONArray("Pos");

			}
			if (arr != null) {
				int length = arr.length();
				for (index = 0; index < length; index++) {
					Map<String, Integer> detial = new HashMap<String, Integer>();
					detial.put(ITEM_KEY_PARENTINDEX, index);

					JSONObject detialArr = arr.getJSONObject(index);
					cityName = detialArr.getString("City");
					JSONArray arrs = null;
					if (detialArr.has("Detail")) {
						arrs = detialArr.optJSONArray("Detail");
					}
					if (arrs != null) {
						int len = arrs.length();
						for (i = 0; i < len; i++) {

							List<PosOneDayData> list = new ArrayList<PosOneDayData>();
							PosOneDayData data = new PosOneDayData();

							detialObj = arrs.getJSONObject(i);

							String tag = detialObj.getString("Tag");
							if (!tag.equals("2")) {
								data.setLon(detialObj.getDouble("Lon"));
								data.setLat(detialObj.getDouble("Lat"));
								try {
									// Radius is optional; a missing or non-numeric value leaves
									// the default.
									data.setRadius(Float.valueOf(detialObj.getString("Radius")));
								} catch (Exception e) {
									
								}
								data.setDistrict(detialObj.getString("Dist"));
								data.setStreet(detialObj.getString("Str"));
								data.setCtime(detialObj.getString("CT"));
								data.setUtime(detialObj.getString("UT"));
							}
							data.setTag(tag);
							data.setCityNum(cityNum);
							data.setPosNum(posNum);
							data.setCity(cityName);
							list.add(data);
							mPosList.add(data);

							Map<String, String> mDetialMap = new HashMap<String, String>();
							mDetialMap.put(ITEM_KEY_PARENTINDEX, index + "");
							mDetialMap.put("city", cityName);
							// Keys count across all cities, so two cities with two and one details
							// give keys 0, 1 and 2, with parentIndex "0", "0" and "1".
							mPosMap.put(n, mDetialMap);
							n++;

						}
					}
				}

			}
			if (mPosList.size() != 0) {

			}

		} catch (Exception e) {
			// Any JSON error, such as a missing City, stops the walk and is only logged, and the
			// method still returns normally.
			LogUtil.d(getClass().getName(), "json parse exce");
		}
		return sectionsMap;
	}

}
