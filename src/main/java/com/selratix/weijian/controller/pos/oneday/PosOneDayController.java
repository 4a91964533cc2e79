/*
 * Serves one friend's positions for one day. A singleton keeps PosOneDay records in a small
 * in-memory index keyed by friend id plus day. setPosOneDay fills that index from the local
 * database, and getPosOneDay reads it back. Requests for a day's positions and for a monthly
 * footprint go through PosNetworkHelp, with bridge callbacks that pass results on to the caller's
 * WebCallback. The inner bridge parses a day response into a flat PosOneDayData list and a
 * position-to-city map, then stores both on the controller in place of the previous ones.
 */
package com.selratix.weijian.controller.pos.oneday;

import android.content.Context;
import android.database.Cursor;

import com.selratix.weijian.common.FixedSizeIndexList;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.dao.PosOneDayDao;
import com.selratix.weijian.dao.PosOneDayDataDao;
import com.selratix.weijian.dbmodel.PosOneDay;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.PosNetworkHelp;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosOneDayController extends SupperController {

	private final static String LTAG = PosOneDayController.class.getName();

	private static PosOneDayController mInstance = null;
	private final UserPreference mUserPreference;

	private final SysPreference mSysPreference;
	private final PosNetworkHelp mPosNetworkHelp;

	/**
	 * One instance serves both the index and getPosOneDay, so lookups use the same field name and
	 * key format the index was built with.
	 */
	private PosOneDayFIdDayIndexInfo mFIdDayIndexInfo = new PosOneDayFIdDayIndexInfo();
	/**
	 * Cache indexed only by friend id plus day; 20 is the size passed to FixedSizeIndexList.
	 */
	private FixedSizeIndexList<PosOneDay> posOneDayIndexList = new FixedSizeIndexList<PosOneDay>(
	    new IndexList.IndexInfo[] { mFIdDayIndexInfo }, 20);
	private PosOneDayObservable mPosOneDayObservale = new PosOneDayObservable();

	/**
	 * mPosList and mPosMap are replaced as a whole by the inner bridge after a parse that
	 * completes; a parse that throws leaves the old values in place.
	 */
	private List mPosList = new ArrayList();
	Map<Integer, Map<String, String>> mPosMap = new HashMap<Integer, Map<String, String>>();

	public PosOneDayController(Context context) {
		super(context);
		mPosNetworkHelp = PosNetworkHelp.getInstance(context);
		mUserPreference = UserPreference.getInstance(context);
		mSysPreference = SysPreference.getInstance(context);
		if (mDaoManager.isWrite()) {
			mDaoSession = mDaoManager.getDaoSession();
		}
	}

	/**
	 * The first caller's Context builds the instance; any Context passed on a later call is
	 * ignored.
	 */
	public static PosOneDayController getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		}
		synchronized (PosOneDayController.class) {
			if (mInstance == null) {
				mInstance = new PosOneDayController(context);
			}
		}
		return mInstance;
	}

	public void registerObserver(PosOneDayObserver observer) {
		mPosOneDayObservale.registerObserver(observer);

	}

	public void unregisnterObserver(PosOneDayObserver observer) {
		mPosOneDayObservale.unregisterObserver(observer);
	}

	/**
	 * Only the row id comes from the database, and the other fields come from the arguments.
	 * Returns null when storage is not writable or when no row matches the current user, friend
	 * and day. A matching record is also added to the cache.
	 */
	private PosOneDay setPosOneDay(String fid, String day, int cityNum, int posNum) {
		PosOneDay posOneDay = null;
		if (mDaoManager.isWrite()) {
			String uid = mUserPreference.getId();
			Cursor c = mDaoSession
			    .getDatabase()
			    .query(
			        "i",
			        new String[] { PosOneDayDao.Properties.Id.columnName },
			        new StringBuilder(PosOneDayDao.Properties.UserId.columnName).append("=? and ")
			            .append(PosOneDayDao.Properties.FriendId.columnName).append("=? and ")
			            .append(PosOneDayDao.Properties.Day.columnName).append("=?").toString(),
			        new String[] { uid, fid, day }, null, null, null);
			if (c.moveToFirst()) {
				posOneDay = new PosOneDay(c.getLong(0), fid, uid, cityNum, posNum, day);
				posOneDayIndexList.add(posOneDay);
			}
			c.close();
		}
		return posOneDay;
	}

	/**
	 * Checks only the cache index, through the same key builder the index uses, and returns null
	 * on a miss; fid "ab" with day "cd" looks up key "abcd".
	 */
	public PosOneDay getPosOneDay(String fid, String day) {
		PosOneDay posOneDay = posOneDayIndexList.getItemByKey(mFIdDayIndexInfo.getFieldName(),
		    mFIdDayIndexInfo.builderKey(fid, day));
		if (posOneDay == null) {
			posOneDay = null;
		}
		return posOneDay;
	}

	/**
	 * The override only logs completion, then defers to RequestCallbackBridge, which was built
	 * with the caller's callback.
	 */
	public SimpleFuture lookOneDayPos(String friendId, String day, WebCallback<JSONObject> callback) {
		return mPosNetworkHelp.oneDay(friendId, day, "WebJSONSimpleRespParser",
		    new RequestCallbackBridge<JSONObject>(callback) {
			    @Override
			    public void onCompleted(Exception e, AsyncHttpResponse response, int ret, JSONObject result) {
				    LogUtil.d(LTAG, "look one day pos completed");
				    super.onCompleted(e, response, ret, result);
			    }
		    });
	}

	/**
	 * Reads stored data rows for one PosOneDay id directly through the DAO session, bypassing the
	 * cache; an unknown id yields an empty list.
	 */
	public List<PosOneDayData> loadPosOneDayDate(long dayId) {
		PosOneDayDataDao dao = mDaoSession.getPosOneDayDataDao();
		return dao.queryBuilder().where(PosOneDayDataDao.Properties.DayId.eq(dayId)).list();
	}

	/**
	 * Asks for a friend's footprint for one year and month; the override adds nothing before
	 * delegating.
	 */
	public SimpleFuture<JSONObject> foorPrint(String id, String year, String mon, WebCallback<JSONObject> callback) {
		return mPosNetworkHelp.footPrint(id, year, mon, "WebJSONSimpleRespParser",
		    new RequestCallbackBridge<JSONObject>(callback) {
			    @Override
			    public void onCompleted(Exception e, AsyncHttpResponse response, int ret, JSONObject result) {
				    
				    super.onCompleted(e, response, ret, result);
			    }
		    });
	}

	/**
	 * As a non-static inner class it writes the enclosing controller's mPosList and mPosMap.
	 * Connect and progress events are forwarded only when a WebCallback is set.
	 */
	class PosOneDayDataRequestCallbackBridge implements RequestCallback<JSONObject> {
		private static final String ITEM_KEY_PARENTINDEX = "parentIndex";
		private static final String ITEM_KEY_CITYINDEX = "city";
		private WebCallback<JSONObject> mWebCallback;

		public PosOneDayDataRequestCallbackBridge(WebCallback<JSONObject> webCallback) {
			super();
			this.mWebCallback = webCallback;
		}

		public WebCallback<JSONObject> getmWebCallback() {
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
			// ret stays -100 when e is already set or when the ret header cannot be parsed as an
			// int; in the second case the parse exception becomes e, so the caller still sees an
			// error.
			int ret = -100;
			try {
				ret = e == null ? Integer.parseInt(response.headers().get("ret")) : ret;
			} catch (Exception ex) {
				e = ex;
			}
			onComplete(e, response, ret, jsonObject);

		}

		/**
		 * Parses only for ret 0 and a non-empty body, yet always forwards the original JSONObject,
		 * so parsing matters only for the controller fields it sets.
		 */
		private void onComplete(Exception e, AsyncHttpResponse response, int ret, JSONObject jsonObject) {
			if (ret == 0 && (jsonObject != null && jsonObject.length() != 0)) {
				parserDatas(jsonObject);

			}
			onCompleted(e, response, ret, jsonObject);
		}

		public void onCompleted(Exception e, AsyncHttpResponse response, int ret, JSONObject datas) {
			if (mWebCallback != null) {
				mWebCallback.onCompleted(e, response, ret, datas);
			}
		}

		/**
		 * Walks Pos, an array of cities each with City and an optional Detail array, and makes one
		 * PosOneDayData per detail, stamped with the response-wide CityNum and PosNum. Position
		 * numbers count across all cities: two cities with two and one details give keys 0, 1 and
		 * 2, with parentIndex "0", "0" and "1". Any JSON error, such as a missing CityNum or City,
		 * stops the walk and is only logged.
		 */
		private Map<String, List<PosOneDayData>> parserDatas(JSONObject datas) {
			Map<String, PosOneDayData> lTimesMap = new TreeMap<String, PosOneDayData>();
			Map<String, List<PosOneDayData>> sectionsMap = new HashMap<String, List<PosOneDayData>>();
			Map<String, Map<String, String>> listMap = new HashMap<String, Map<String, String>>();
			List posList = new ArrayList();
			// running position number -> parent city index and city name
			Map<Integer, Map<String, String>> detailMap = new HashMap<Integer, Map<String, String>>();
			String cityName = "";

			try {

				int cityNum = datas.getInt("CityNum");
				int posNum = datas.getInt("PosNum");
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
								// Entries tagged "2" carry no coordinates or address; they keep
								// only the tag, the counts and the city.
								if (!tag.equals("2")) {
									data.setLon(detialObj.getDouble("Lon"));
									data.setLat(detialObj.getDouble("Lat"));
									// Radius is optional; a missing or non-numeric value is
									// swallowed and the default stays.
									try {
										data.setRadius(Float.valueOf(detialObj.getString("Radius")));
									} catch (Exception e) {
										//radius maybe not exist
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
								posList.add(data);

								Map<String, String> mDetialMap = new HashMap<String, String>();
								mDetialMap.put(ITEM_KEY_PARENTINDEX, index + "");
								mDetialMap.put(ITEM_KEY_CITYINDEX, cityName);
								detailMap.put(n, mDetialMap);
								n++;

							}
						}
					}

				}
				// Assigned only after the whole walk succeeds, so a failed parse never leaves
				// half-built values; a missing Pos array makes both empty.
				mPosList = posList;
				mPosMap = detailMap;
			} catch (Exception e) {
				LogUtil.d(getClass().getName(), "json parse exce");
			}
			return sectionsMap;
		}

	}
}
