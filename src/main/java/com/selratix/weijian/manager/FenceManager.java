/*
 * Keeps the fences of the current user id from UserPreferences in step across three places: the
 * remote service reached through XCloudApiUtil.Fence, the local SQLite table behind FenceDAO, and
 * two in-memory caches (the fences list and the fencesMap index keyed by fence id). Each remote
 * operation forwards start, progress and finish to an optional Manager2Listener. On success it
 * writes the database first, then updates the caches, then calls notifyDataSetChanged, and only
 * then calls the listener's onSuccess. The caches are filled from the database at construction and
 * are refilled or cleared when the "myDB" preference changes.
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
import com.selratix.weijian.sqlite.dao.FenceDAO;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FenceManager extends BaseManager2{

	private static final String LTAG = "FenceManager";
	private static  FenceManager mInstance;

	/**
	 * Cache lifetime in milliseconds: checkAllFence skips the network when the last successful
	 * full fetch is less than 60000 ms old.
	 */
	private static final long DATA_SAVE_TIME = 60000;

	/**
	 * Time of the last successful getAllFence. It starts at 0, so the first checkAllFence always
	 * fetches.
	 */
	private long getAllFenceTime;

	XCloudDBUtil dbUtil;
	FenceDAO fenceDAO;
	UserPreferences preferences;

	/**
	 * Last fence removed by delete or deleteByPosition, returned by getDeleteData. It is null
	 * until a removal succeeds.
	 */
	private Fence deleteData;

	/**
	 * The fast path reads the field without locking. Creation is synchronized and rechecked so
	 * that only one instance is built. The context from the first call is kept, and later contexts
	 * are ignored.
	 */
	public static FenceManager getInstance(Context context){
		if(mInstance != null){
			return mInstance;
		}
		synchronized (FenceManager.class) {
			if(mInstance == null){
				mInstance = new FenceManager(context);
			}
		}
		return mInstance;
	}

	/**
	 * Inside the public methods, the parameter named listener shadows this field, so those methods
	 * use the Manager2Listener. An empty "myDB" value empties both caches; any other value reloads
	 * them from the database.
	 */
	PreferenceListener listener = new PreferenceListener() {

		@Override
		public void onValueChange(String key, String value) {
			if ("myDB".equals(key)) {
				if (TextUtils.isEmpty(value)) {
					clearData();
				} else {
					loadBd();
				}
			}
		}
	};


	/** 所有电子围栏数据 */
	List<Fence> fences = new ArrayList<Fence>();

	/** fenceId:fence */
	Map<String, Fence> fencesMap = new HashMap<String, Fence>();

	/**
	 * The preference listener is registered before the first load, so a later "myDB" change
	 * reloads or clears the caches.
	 */
	private FenceManager(Context context){
		super(context);
		preferences = UserPreferences.getInstance();
		preferences.registerPreferenceListener(listener);
		dbUtil = XCloudDBUtil.getInstance(context);
		fenceDAO = dbUtil.getFenceDAO();
		loadBd();
	}

	private void loadBd(){
		// Loads only the rows for the current user id and replaces the list reference, then
		// rebuilds the id index to match.
		fences = fenceDAO.getAll(dbUtil.getReadableDatabase(), preferences.getUserId());
		reSetAllIndex();
	}

	private void clearData() {
		fences. clear();
		fencesMap.clear();
	}


	/**
	 * Rebuilds fencesMap from scratch so that it holds exactly the ids in fences. If two fences
	 * share an id, the later entry wins.
	 */
	private void reSetAllIndex() {
		fencesMap.clear();
		for(int i=0;i<fences.size();i++){
			buildIndex(fences.get(i));
		}
	}

	private void buildIndex(Fence fence) {
		fencesMap.put(fence.getFenceId(), fence);
	}

	private void deleteIndex(String fenceId){
		fencesMap.remove(fenceId);
	}

	/**
	 * 获取所有围栏数据，带时差判断，符合要求直接返回数据
	 * @param listener
	 */
	public void checkAllFence( final Manager2Listener listener){

		// Example: with the last fetch at 100000 ms and this call at 150000 ms, the difference is
		// 50000, which is below 60000. The cached data is then reported through onStart, onFinish
		// and onSuccess synchronously, with no request and no data-set notification.
		if(System.currentTimeMillis() - getAllFenceTime < DATA_SAVE_TIME){
			listener.onStart();
			listener.onFinish();
			listener.onSuccess();
		}else{
			getAllFence(listener);
		}
	}

	/**
	 * 获取此用户的所有围栏信息
	 * @param listener
	 */
	public void getAllFence(final Manager2Listener listener){

		XCloudApiUtil.Fence.getMineFence(new JSONArrayBeanXCloudResponseHandlerInterface<Fence>(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener != null){
					listener.onStart();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener != null){
					listener.onProgress(bytesWritten, totalSize);
				}
			};

			@Override
			public void onFinish() {

				if(listener != null){
					listener.onFinish();
				}
			}

			@Override
			public Fence getResponseDataItem(JSONObject response) throws Throwable {
				return JsonParseUtils.json2Fence(response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<Fence>> response) {
				// Replaces the database rows and both caches with the server list before observers
				// and the listener are told.
				replaceData(response.getData());
				notifyDataSetChanged();
				if(listener != null){
					listener.onSuccess();
				}
				// Set only on success, so after a failure the next checkAllFence fetches again.
				getAllFenceTime = System.currentTimeMillis();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<List<Fence>> errorResponse) {
				LogUtil.e(LTAG, "modifyFence error", throwable);
				if(listener != null){
					listener.onFailure(throwable);
				}
			}

		});
	}

	/**
	 * Deletes the current user's rows and inserts the server list inside one transaction.
	 * Afterwards the list object passed in becomes the cache itself, not a copy.
	 */
	private void replaceData(List<Fence> list){
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		db.beginTransaction();

		fenceDAO.clear(db, preferences.getUserId());
		for(int i=0;i<list.size();i++){
			fenceDAO.insert(db, list.get(i));
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		fences = list;
		reSetAllIndex();



	}


	/**
	 * 修改电子围栏信息
	 * @param fence
	 * @param listener
	 */
	public void modifyFence(final Fence fence, final Manager2Listener listener){

		XCloudApiUtil.Fence.modifyFence(fence.getFenceId(), fence.getLon(), fence.getLat(),
				fence.getRadius(), fence.getAddress(), new NullDataJsonXCloudResponseHandlerInterface(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener != null){
					listener.onStart();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener != null){
					listener.onProgress(bytesWritten, totalSize);
				}
			};

			@Override
			public void onFinish() {

				if(listener != null){
					listener.onFinish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<Void> response) {
				updateFence(fence);
				notifyDataSetChanged();
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<Void> errorResponse) {
				LogUtil.e(LTAG, "modifyFence error", throwable);
				if(listener != null){
					listener.onFailure(throwable);
				}
			}
		});
	}


	/**
	 * Updates the database row by fence id, then copies lon, lat, radius and address onto the
	 * first cached fence with that id. The cached object is changed in place, so the same object
	 * held in fencesMap shows the change. If no cached fence matches, only the database changes.
	 */
	private void updateFence(Fence fence){
		SQLiteDatabase db = dbUtil.getWritableDatabase();

		db.beginTransaction();
		fenceDAO.updateByFenceId(db, fence);

		db.setTransactionSuccessful();
		db.endTransaction();

		for(int i=0;i<fences.size();i++){
			if(fences.get(i).getFenceId().equals(fence.getFenceId())){
				fences.get(i).setLon(fence.getLon());
				fences.get(i).setLat(fence.getLat());
				fences.get(i).setRadius(fence.getRadius());
				fences.get(i).setAddress(fence.getAddress());
				break;
			}
		}
	}


	/**
	 * 添加电子围栏
	 * @param fence
	 * @param listener
	 */
	public void addFence(final Fence fence, final Manager2Listener listener){
		XCloudApiUtil.Fence.addFence(fence.getLon(), fence.getLat(),
				fence.getRadius(), fence.getAddress(), new JSONArrayBeanXCloudResponseHandlerInterface<String>(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener != null){
					listener.onStart();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener != null){
					listener.onProgress(bytesWritten, totalSize);
				}
			};

			@Override
			public void onFinish() {

				if(listener != null){
					listener.onFinish();
				}
			}

			@Override
			public String getResponseDataItem(JSONObject response) throws Throwable {
				return response.getString("FenceID");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<String>> response) {
				// The response is an array, and the new fence's id is read from the "FenceID"
				// field of its first element.
				fence.setFenceId(response.getData().get(0));
				addFence(fence);
				notifyDataSetChanged();
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<List<String>> errorResponse) {
				LogUtil.e(LTAG, "addFence error", throwable);
				if(listener != null){
					listener.onFailure(throwable);
				}
			}
		});
	}




	/**
	 * Inserts the row and stores the returned row id in _id, then appends the fence to the list
	 * and the index. It is called after the server has assigned the fence id.
	 */
	void addFence(Fence fence){
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		long _id = fenceDAO.insert(db, fence);
		fence.set_id(_id);
		fences.add(fence);
		buildIndex(fence);
	}



	/**
	 * 删除电子围栏
	 * @param fenceId 需要删除围栏的Id
	 * @param listener
	 */
	public void delete(final String fenceId, final Manager2Listener listener){


		XCloudApiUtil.Fence.deleteFence(fenceId, new NullDataJsonXCloudResponseHandlerInterface(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener != null){
					listener.onStart();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener != null){
					listener.onProgress(bytesWritten, totalSize);
				}
			};

			@Override
			public void onFinish() {

				if(listener != null){
					listener.onFinish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<Void> response) {
				// Captures the first cached fence with this id for getDeleteData before it is
				// removed. If none matches, deleteData keeps its previous value.
				for(int i=0;i< fences.size();i++){
					if(fences.get(i).getFenceId().equals(fenceId)){
						deleteData = fences.get(i);
						break;
					}
				}
				deleteFence(fenceId);

				notifyDataSetChanged();
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<Void> errorResponse) {
				LogUtil.e(LTAG, "deleteFence error", throwable);
				if(listener != null){
					listener.onFailure(throwable);
				}
			}
		});
	}


	/**
	 * position is resolved twice: once here for the request id, and again on success for
	 * deleteData and the removal. The list must not change in between for both to refer to the
	 * same fence.
	 */
	public void deleteByPosition(final int position, final Manager2Listener listener){
		XCloudApiUtil.Fence.deleteFence(fences.get(position).getFenceId(), new NullDataJsonXCloudResponseHandlerInterface(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				if(listener != null){
					listener.onStart();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if(listener != null){
					listener.onProgress(bytesWritten, totalSize);
				}
			};

			@Override
			public void onFinish() {

				if(listener != null){
					listener.onFinish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<Void> response) {
				deleteData = fences.get(position);
				deleteFence(position);
				notifyDataSetChanged();
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<Void> errorResponse) {
				LogUtil.e(LTAG, "deleteFence error", throwable);
				if(listener != null){
					listener.onFailure(throwable);
				}
			}
		});

	}

	/**
	 * Removes the database row, the first matching list entry and the map entry. An unknown id
	 * leaves both caches unchanged.
	 */
	private void deleteFence(String fenceId){
		fenceDAO.deleteByFenceId(dbUtil.getWritableDatabase(), fenceId);
		for(int i=0;i<fences.size();i++){
			if(fences.get(i).getFenceId().equals(fenceId)){
				fences.remove(i);
				break;
			}
		}
		deleteIndex(fenceId);
	}

	/**
	 * Like deleteFence(String), this removes the database row as well as the memory caches.
	 */
	private void deleteFence(int position){
		// The id is read before remove(position), because after the removal that index would point
		// at the next fence.
		fenceDAO.deleteByFenceId(dbUtil.getWritableDatabase(), fences.get(position).getFenceId());
		deleteIndex(fences.get(position).getFenceId());
		fences.remove(position);
	}

	public Fence getDeleteData() {
		return deleteData;
	}


	/**
	 * Position-based access in list order, matching getCount and deleteByPosition.
	 */
	public Fence getItem(int position){
		return fences.get(position);
	}
	public int getCount(){
		return fences.size();
	}

	/**
	 * Constant-time lookup through the index. Returns null for an id that is not in the cache.
	 */
	public Fence findByFenceId(String fenceId){
		return fencesMap.get(fenceId);
	}
}
