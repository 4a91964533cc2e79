/*
 * Keeps the current user's friend list in memory and in a SQLite table keyed by the user id from
 * UserPreferences, and fetches or deletes friends through the server. Each request reports to the
 * base class through postStart, postProgress, postFinish, postSuccess or postFailure, with the
 * caller's request code and a token naming the operation. It also sets a data status: 3 on start,
 * 1 when the list ends empty, 0 when it has items, and -1 on failure. A successful fetch replaces
 * both the table rows and the list, and a failed fetch falls back to the rows already stored.
 * friendIndexMap mirrors the list by fid.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.TextUtils;

import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.dao.FriendManagerDAO;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendManager extends BaseManager implements PreferenceListener{

	/**
	 * The friend most recently removed by deleteFriendByFid, returned by getDeleteData and kept
	 * until another removal replaces it.
	 */
	private FriendBean deleteDean;
	public static final int TOKEN_GETDATA = 1;
	public static final int TOKEN_DELETE_ITEM = 2;


	private List<FriendBean> friends = new ArrayList<FriendBean>();
	private Map<String, FriendBean> friendIndexMap = new HashMap<String, FriendBean>();
	/**
	 * 1000 * 60 * 5 = 300000 ms, the shortest gap checkFriendsData allows between automatic
	 * fetches.
	 */
	private static final long DEFAULT_DATA_SAVE_TIME = 1000 * 60 * 5;
	private static FriendManager instance;
	private static final String LTAG = "FriendManager";
	UserPreferences preferences = UserPreferences.getInstance();
	XCloudDBUtil dbUtil;
	FriendManagerDAO friendManagerDAO;
	/**
	 * Set when a fetch starts, not when it succeeds, so failed fetches also start the five-minute
	 * window.
	 */
	long getDataTime;
	/**
	 * Set while a fetch or delete is in flight and cleared in its onSuccess or onFailure;
	 * checkFriendsData will not start a fetch while it is true.
	 */
	boolean isNetIng;

	public static FriendManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FriendManager.class) {
				if (instance == null)
					instance = new FriendManager(context);
			}
		}
		return instance;
	}

	private FriendManager(Context context) {
		super(context);
		preferences.registerPreferenceListener(this);
		dbUtil = XCloudDBUtil.getInstance(context);
		friendManagerDAO = dbUtil.getFriendManagerDAO();
	}

	public int getCount() {
		return friends.size();
	}

	public FriendBean getItem(int position) {
		return friends.get(position);
	}

	public FriendBean findById(String fid) {
		return friendIndexMap.get(fid);
	}

	public void deleteItem(final int reqCode, int position) {
		isNetIng = true;
		// The friend is turned into its fid before the request, so onSuccess removes by fid even
		// if positions shift in the meantime.
		final String friendId = friends.get(position).getFid();
		XCloudApiUtil.Friend.delete(friendId, "",
				new JSONArrayBeanXCloudResponseHandlerInterface<String>() {

					@Override
					public void onStart() {
						setDataStatus(3);
						postStart(reqCode, TOKEN_DELETE_ITEM);
					}

					@Override
					public void onFinish() {
						postFinish(reqCode, TOKEN_DELETE_ITEM);
					}
					
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						postProgress(reqCode, TOKEN_DELETE_ITEM, bytesWritten, totalSize);
					};

					@Override
					public String getResponseDataItem(JSONObject object) {
						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							IXCloudApiBean<List<String>> bean) {
						deleteFriendByFid(friendId);
						LogUtil.d(LTAG, "friendDelete onSuccess:"+bean.getDesc());
						// 1 if no friends remain after the removal, else 0.
						setDataStatus(friends.size()==0?1:0);
						postSuccess(reqCode, TOKEN_DELETE_ITEM);
						isNetIng = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, IXCloudApiBean<List<String>> bean) {
						LogUtil.e(LTAG, "friendDelete onFailure");
						setDataStatus(-1);
						postFailure(reqCode, TOKEN_DELETE_ITEM);
						isNetIng = false;
					}
				});
	}
	
	public FriendBean getDeleteData(){
		return deleteDean;
	}

	/**
	 * getDataTime starts at 0, so the first call fetches; if the last fetch began 120000 ms ago,
	 * 120000 < 300000 and it returns false without any callback.
	 */
	public boolean checkFriendsData(int reqCode) {
		boolean isNetCheck = false;
		if (System.currentTimeMillis() - getDataTime > DEFAULT_DATA_SAVE_TIME&&!isNetIng) {
			isNetCheck = true;
		}
		if (isNetCheck)
			getFriendsData(reqCode);
		return isNetCheck;
	}

	public void getFriendsData(final int reqCode) {
		getDataTime = System.currentTimeMillis();
		isNetIng = true;
		XCloudApiUtil.Friend
				.get(new JSONArrayBeanXCloudResponseHandlerInterface<FriendBean>(
						Looper.getMainLooper()) {

					@Override
					public void onStart() {
						setDataStatus(3);
						postStart(reqCode, TOKEN_GETDATA);
					}

					@Override
					public void onFinish() {
						postFinish(reqCode, TOKEN_GETDATA);
						super.onFinish();
					}
					
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						postProgress(reqCode, TOKEN_GETDATA, bytesWritten, totalSize);
					};

					@Override
					public FriendBean getResponseDataItem(JSONObject object)
							throws Throwable {
						return JsonParseUtils.json2Get(object);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							IXCloudApiBean<List<FriendBean>> bean) {
						LogUtil.i(LTAG, 
								"getFriendsData-->bean:"+bean.getStatus()+", "+bean.getData());
						if (bean.getData().size() != 0 &&!bean.getData().contains(null)) {
							LogUtil.i(LTAG, "getFriendsData setAdapter");
						}else{
							LogUtil.d(LTAG, "list is null or zero");
						}
						// The server list replaces the cache even when it is empty, with null items
						// dropped; the checks above only log.
						List<FriendBean> data = new ArrayList<FriendBean>(bean.getData());
						// The list is copied first so that the bean's own data list is not
						// modified by the null removal.
						data.removeAll(Collections.singleton(null));
						replaceData(data);
						setDataStatus(friends.size()==0?1:0);
						postSuccess(reqCode, TOKEN_GETDATA);
						isNetIng = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, IXCloudApiBean<List<FriendBean>> bean) {
						LogUtil.e(LTAG, 
								"getFriendsData onfailure-->"+bean.getStatus()+","+bean.getData());
						setDataStatus(-1);
						postFailure(reqCode, TOKEN_GETDATA);
						// The database rows are loaded after the failure is posted, so listeners
						// reacting to postFailure still see the previous list.
						loadBd();
						isNetIng = false;
					}
				});
	}

	/**
	 * The parameter shadows the field; rows are replaced in one transaction and then the given
	 * list object itself becomes the cache.
	 */
	private void replaceData(List<FriendBean> friends) {
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		db.beginTransaction();
		friendManagerDAO.clear(db, preferences.getUserId());
		for (int i = 0, size = friends.size(); i < size; i++) {
			friendManagerDAO.insert(db, friends.get(i), preferences.getUserId());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		this.friends = friends;
		reSetAllIndex();
	}

	/**
	 * The row is deleted first, then only the first list entry with a matching fid is removed; if
	 * none matches, deleteDean keeps its previous value.
	 */
	private void deleteFriendByFid(String fid) {
		friendManagerDAO.deleteByUserIdAndFid(dbUtil
				.getWritableDatabase(), preferences.getUserId(), fid);
		for (int i = 0, size = friends.size(); i < size; i++) {
			if (friends.get(i).getFid().equals(fid)) {
				deleteDean = friends.remove(i);
				break;
			}
		}
		deleteIndex(fid);
	}

	private void loadBd() {
		friends = friendManagerDAO.getAll(dbUtil
				.getReadableDatabase(), preferences.getUserId());
		reSetAllIndex();
	}

	private void buildIndex(FriendBean friend) {
		friendIndexMap.put(friend.getFid(), friend);
	}

	private void deleteIndex(String key) {
		friendIndexMap.remove(key);
	}

	/**
	 * The index is rebuilt from the current list, and with duplicate fids the later entry wins.
	 */
	private void reSetAllIndex() {
		friendIndexMap.clear();
		for (int i = 0; i < friends.size(); i++) {
			buildIndex(friends.get(i));
		}
	}

	private void clearData() {
		friends.clear();
		friendIndexMap.clear();
	}

	@Override
	public void onValueChange(String key, String value) {
		// An empty value clears the cache; any other value starts a fetch with request code 0.
		if (key == "myDB") {
			if (TextUtils.isEmpty(value))
				clearData();
			else {
				getFriendsData(0);
			}
			// Success is posted at once in both branches, before a fetch started here has
			// finished.
			postSuccess(0, TOKEN_GETDATA);
		}
	}
}
