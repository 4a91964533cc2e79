/*
 * Caches fence time slots per bind id, both in memory and in a SQLite table, and keeps them in
 * step with the server. The public add, update, fetch and delete calls each send a request with a
 * handler built on the main looper. Only that handler's onSuccess changes the cache and database,
 * then calls notifyDataSetChanged and the caller's listener. timeMap groups slots by bind id and
 * is filled lazily from the database, while timeIndexMap finds the same objects by TimeID.
 * timeNetLoadMap lets checkBindTime skip a refetch within half a second, and a preference listener
 * empties both caches when "myDB" becomes empty.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.TextUtils;

import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.callback.async.NullDataJsonXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.dao.FriendFenceTimeDAO;
import com.selratix.weijian.sqlite.table.FriendFenceTime;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendFenceTimeManager extends BaseManager2{
	
	/**
	 * A missing key means the group has not been loaded from the database yet, not that it is
	 * empty; getTimeGroup fills it on first use.
	 */
	private Map<String,List<FriendFenceTime>> timeMap;
	/**
	 * Holds the same instances as the lists in timeMap, so modifyTime's setters change the slot
	 * seen through both maps; getByTimeId returns null for slots whose group was never loaded or
	 * added.
	 */
	private Map<String, FriendFenceTime> timeIndexMap;//All TimeId index
	
	/**
	 * Bind id to the System.currentTimeMillis() of its last successful fetch, written only in
	 * getBindTime's onSuccess and left untouched by the preference listener.
	 */
	private Map<String,Long> timeNetLoadMap;
	
	private static final String LTAG = "FriendFenceTimeManager";
	
	private static FriendFenceTimeManager mInstance;
	
	XCloudDBUtil dbUtil;
	FriendFenceTimeDAO timeDAO;
	
	/**
	 * Double-checked lazy creation, so only the first caller's context reaches the constructor and
	 * later contexts are ignored.
	 */
	public static FriendFenceTimeManager getInstance(Context context){
		if(mInstance!=null){
			return mInstance;
		}
		synchronized (FriendFenceTimeManager.class) {
			if(mInstance==null){
				mInstance = new FriendFenceTimeManager(context);
			}
		}
		return mInstance;
	}
	
	protected FriendFenceTimeManager(Context context) {
		super(context);
		dbUtil = XCloudDBUtil.getInstance(context);
		timeDAO = XCloudDBUtil.getInstance(context).getFriendFenceTimeDAO();
		timeMap = new HashMap<String, List<FriendFenceTime>>();
		timeIndexMap = new HashMap<String, FriendFenceTime>();
		timeNetLoadMap = new HashMap<String, Long>();
		// The listener field's initializer has already run before this constructor body, so the
		// registered reference is not null.
		UserPreferences.getInstance().registerPreferenceListener(listener);
	}
	
	/**
	 * getTimeGroup runs first, so an uncached group is read from the database before this slot is
	 * appended and inserted, and the new row is not loaded twice.
	 */
	private void addTime(FriendFenceTime time){
		List<FriendFenceTime> cacheTimes = getTimeGroup(time.getBindId());
		cacheTimes.add(time);
		buildIndex(time);
		timeDAO.add(dbUtil.getWritableDatabase(), time);
	}
	
	/**
	 * Copies the new values onto the cached instance instead of replacing it, so the object
	 * already held in its timeMap list stays current; the row is then updated by TimeID.
	 */
	private void modifyTime(FriendFenceTime newtime){
		FriendFenceTime updateItem = timeIndexMap.get(newtime.getTimeId());
		updateItem.setBindId(newtime.getBindId());
		updateItem.setDay(newtime.getDay());
		updateItem.setStartTime(newtime.getStartTime());
		updateItem.setEndTime(newtime.getEndTime());
		timeDAO.updateByTimeId(dbUtil.getWritableDatabase(), newtime);
	}
	
	/**
	 * The first call for a bind id reads all its rows, caches the list and indexes each slot by
	 * TimeID; later calls return that same list object, even when it is empty.
	 */
	private List<FriendFenceTime> getTimeGroup(String bindId){
		List<FriendFenceTime> cacheTimes = timeMap.get(bindId);
		if(cacheTimes==null){
			cacheTimes = timeDAO.getAllByBindId(dbUtil.getReadableDatabase(), bindId);
			timeMap.put(bindId, cacheTimes);
			for(int i=0;i<cacheTimes.size();i++){
				buildIndex(cacheTimes.get(i));//build TimeID index
			}
		}
		return cacheTimes;
	}
	
	public int getCount(String bindId){
		List<FriendFenceTime> cacheTimes = getTimeGroup(bindId);
		return cacheTimes.size();
	}
	/**
	 * Positions follow the cached list's current order, valid from 0 to getCount(bindId) - 1.
	 */
	public FriendFenceTime getItem(String bindId,int position){
		List<FriendFenceTime> cacheTimes = getTimeGroup(bindId);
		return cacheTimes.get(position);
	}
	
	/**
	 * Touches only the in-memory list and index; the database row is left as it is.
	 */
	private void deleteItem(String bindId, int position) {
		List<FriendFenceTime> cacheTimes = getTimeGroup(bindId);
		FriendFenceTime timeBean = cacheTimes.remove(position);
		deleteKey(timeBean.getTimeId());
	}
	/**
	 * The index supplies the slot's bind id to find its group; the slot is then removed from the
	 * list, the index and the table, in that order.
	 */
	private void deleteItemByTimeId(String timeId) {
		FriendFenceTime timeBean = getByTimeId(timeId);
		List<FriendFenceTime> cacheTimes = getTimeGroup(timeBean.getBindId());
		cacheTimes.remove(timeBean);
		deleteKey(timeId);
		timeDAO.deleteByTimeId(dbUtil.getWritableDatabase(), timeId);
	}
	
	private void deleteKey(String key) {
		timeIndexMap.remove(key);
	}
	private void buildIndex(FriendFenceTime timeBean){
		timeIndexMap.put(timeBean.getTimeId(), timeBean);
	}
	private void buildAllIndex(List<FriendFenceTime> timeBeans){
		for(int i=0;i<timeBeans.size();i++){
			buildIndex(timeBeans.get(i));
		}
	}
	
	/**
	 * 查找TimeID对应的 time信息
	 * @param timeId
	 * @return
	 */
	public FriendFenceTime getByTimeId(String timeId){
		return timeIndexMap.get(timeId);
	}
	
	/**
	 * Old rows are cleared and the new ones inserted in one transaction; only afterwards does the
	 * new list object become the cached group.
	 */
	private void replaceByBindId(String bindId,List<FriendFenceTime> newTimeBeans){
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		db.beginTransaction();
		timeDAO.clearByBindId(db, bindId);
		for(int i=0;i<newTimeBeans.size();i++){
			// Copies each generated row id onto its bean, so the cached objects carry the ids of
			// the rows just written.
			long timeKey = timeDAO.add(db, newTimeBeans.get(i));
			newTimeBeans.get(i).set_id(timeKey);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
		timeMap.put(bindId, newTimeBeans);
		buildAllIndex(newTimeBeans);
	}
	
	/**
	 * 添加时间段
	 * @param newTimeBean
	 * @param listener
	 */
	public void addTime(final FriendFenceTime newTimeBean, final Manager2Listener listener){
		// The server assigns the TimeID; getResponseDataItem turns each returned object into its
		// "TimeID" string and onSuccess takes the first one.
		XCloudApiUtil.Fence.addTimeByBindId(newTimeBean.getBindId(),
				newTimeBean.getDay(), 
				newTimeBean.getStartTime(), 
				newTimeBean.getEndTime(), 
				new JSONArrayBeanXCloudResponseHandlerInterface<String>(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener!=null)
					listener.onStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener!=null)
					listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFinish() {
				if(listener!=null)
					listener.onFinish();
			}

			@Override
			public String getResponseDataItem(JSONObject object)
					throws Throwable {
				return object.getString("TimeID");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					IXCloudApiBean<List<String>> bean) {
				// The id must be set before addTime, because buildIndex keys the index by
				// getTimeId().
				newTimeBean.setTimeId(bean.getData().get(0));
				addTime(newTimeBean);//添加本地缓存
				
				notifyDataSetChanged();
				
				if(listener!=null)
					listener.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, IXCloudApiBean<List<String>> bean) {
				LogUtil.e(LTAG, "addTime error", throwable);
				if(listener!=null)
					listener.onFailure(throwable);
				}
			});
	}
	
	/**
	 * 修改时间段
	 * @param newTimeBean
	 * @param listener
	 */
	public void updateTime( final FriendFenceTime newTimeBean, final Manager2Listener listener) {
		// The bean must carry the TimeID of an existing slot; after the server accepts the change,
		// modifyTime copies these values onto the cached slot with that id.
		XCloudApiUtil.Fence.modifyTimeByTimeId(newTimeBean.getBindId(), 
				newTimeBean.getTimeId(),
				newTimeBean.getDay(), 
				newTimeBean.getStartTime(), 
				newTimeBean.getEndTime(), 
				new NullDataJsonXCloudResponseHandlerInterface(Looper.getMainLooper()) {
			
			@Override
			public void onStart() {
				if(listener!=null)
					listener.onStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener!=null)
					listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFinish() {
				if(listener!=null)
					listener.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					IXCloudApiBean<Void> bean) {
				modifyTime(newTimeBean);//更新成功 修改本地信息
				
				notifyDataSetChanged();
				
				if(listener!=null)
					listener.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, IXCloudApiBean<Void> bean) {
				LogUtil.e(LTAG, "updateTime error", throwable);
				if(listener!=null)
					listener.onFailure(throwable);
			}
			
		});
	}
	
	/**
	 * 获取某个绑定关系的时间段
	 * (用来刷新)
	 * @param bindId
	 * @param listener
	 */
	public void getBindTime(final String bindId,final Manager2Listener listener){
		XCloudApiUtil.Fence.getBindTimeByBindId(bindId,
				new JSONArrayBeanXCloudResponseHandlerInterface<FriendFenceTime>(
						Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if (listener != null)
					listener.onStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (listener != null)
					listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFinish() {
				if (listener != null)
					listener.onFinish();
			}

			@Override
			public FriendFenceTime getResponseDataItem(JSONObject object)
					throws Throwable {
				FriendFenceTime timeBean = JsonParseUtils.json2FriendFenceTime(object);
				// The parsed slot keeps its own TimeID as its key in the index and is filed under the
				// bind id being queried.
				timeBean.setBindId(bindId);
				return timeBean;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					IXCloudApiBean<List<FriendFenceTime>> bean) {
				// The server's list wholly replaces the cached group for this bind id, including
				// when it is empty.
				replaceByBindId(bindId, bean.getData());//更新本地缓存
				
				notifyDataSetChanged();
				
				if (listener != null)
					listener.onSuccess();
				
				// Stored after the listener's onSuccess, so a checkBindTime call made inside that
				// callback still sees the older time and fetches again.
				timeNetLoadMap.put(bindId, System.currentTimeMillis());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, IXCloudApiBean<List<FriendFenceTime>> bean) {
				LogUtil.e(LTAG, "getBindTime error", throwable);
				if (listener != null)
					listener.onFailure(throwable);
			}
		});
	}
	
	/**
	 * 删除时间段
	 * @param timeId 
	 * @param listener
	 */
	public void deleteTime(final String timeId, final Manager2Listener listener){
		// The local slot is removed only after the server confirms the deletion; on failure the
		// cache and database stay unchanged.
		XCloudApiUtil.Fence.deleteTimeById(timeId, new JSONArrayBeanXCloudResponseHandlerInterface<Void>(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if (listener != null)
					listener.onStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (listener != null)
					listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFinish() {
				if (listener != null)
					listener.onFinish();
			}

			@Override
			public Void getResponseDataItem(JSONObject object) throws Throwable {
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					IXCloudApiBean<List<Void>> bean) {
				deleteItemByTimeId(timeId);//更新本地数据
				
				notifyDataSetChanged();
				
				if(listener!=null)
					listener.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, IXCloudApiBean<List<Void>> bean) {
				LogUtil.e(LTAG, "deleteTime error", throwable);
				if(listener!=null)
					listener.onFailure(throwable);
			}
		});
	}
	
	//0.5秒内不去请求网络获取数据
	private static final long NETLOAD_SLEEP_TIME = 500;
	
	/**
	 * 检查是否需要刷新网络数据
	 * @param bindId
	 * @param listener
	 */
	public void checkBindTime(String bindId,Manager2Listener listener) {
		// With a load at 1000 ms and a call at 1300 ms, 300 < 500, so the listener gets onStart,
		// onFinish and onSuccess at once with no request; a call at 1600 ms gives 600 and fetches.
		Long lastLoadTime = timeNetLoadMap.get(bindId);
		if (lastLoadTime != null && System.currentTimeMillis() - lastLoadTime < NETLOAD_SLEEP_TIME) {// 不启动网络加载
			if (listener != null) {
				listener.onStart();
				listener.onFinish();
				listener.onSuccess();
			}
		} else {
			getBindTime(bindId,listener);
		}
	}

	/**
	 * Clears only the in-memory maps, so the next getTimeGroup reloads from the database;
	 * timeNetLoadMap keeps its times.
	 */
	PreferenceListener listener = new PreferenceListener() {
		@Override
		public void onValueChange(String key, String value) {
			if (key == "myDB" && TextUtils.isEmpty(value)) {// 清空数据
				timeMap.clear();
				timeIndexMap.clear();
			}
		}
	};
}
