/*
 * Keeps the current user's bindings between friends and fences in SQLite and in memory, and syncs
 * them with the cloud API. Fetch, bind, unbind and create-and-bind requests report to an optional
 * Manager2Listener through handlers built on the main looper. On success, each request writes to
 * the database inside a transaction, then updates two shared maps: dataMap groups binders by
 * friend id, and bindIdIndexMap indexes the same objects by binder id. Each change ends with
 * notifyDataSetChanged, and changes from the fence and fence-time managers are passed on to this
 * manager's observers the same way.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.database.DataSetObserver;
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
import com.selratix.weijian.sqlite.dao.FriendFenceBinderDAO;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.sqlite.table.FriendFenceBinder;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendFenceBinderManager extends BaseManager2 implements
		PreferenceListener {

	/**
	 * 1000 * 20 * 3 is 60000 ms, one minute; checkAllBind skips the network for a friend whose
	 * bindings were fetched more recently than this.
	 */
	private static final long NETLOAD_SLEEP_TIME = 1000 * 20 * 3;
	private final static String LTAG = "FriendFenceBinderManager";
	/**
	 * Built by the first getInstance call with that call's context; later calls return the same
	 * instance and ignore their context argument.
	 */
	private static FriendFenceBinderManager mInstance;

	public static FriendFenceBinderManager getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		} else {
			synchronized (FriendFenceBinderManager.class) {
				if (mInstance == null) {
					mInstance = new FriendFenceBinderManager(context);
				}
			}
			return mInstance;
		}
	}

	XCloudDBUtil dbUtil;
	FriendFenceBinderDAO friendFenceBinderDAO;
	FenceManager fenceManager;
	FriendFenceTimeManager timeManager;
	FriendManager friendManager;
	UserPreferences preferences;
	String userId;

	/**
	 * Binder most recently stored by addBinder, from either addBind or addFenceAndBind; returned
	 * by getOldAddBinder and null until the first add.
	 */
	FriendFenceBinder oldAddbinder;
	/**
	 * Registered with FenceManager and FriendFenceTimeManager so that changes to fences or fence
	 * times reach this manager's observers too.
	 */
	DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Registered with FriendManager; the id of the friend to unbind comes from
	 * friendManager.getDeleteData() at the time of the callback.
	 */
	DataStatusListener mDataStatusListener = new BaseDataStatusListener() {
		@Override
		public void onSuccess(int state, int params) {
			// token 2: a friend was deleted, drop all of that friend's bindings
			if (params == 2 && friendManager.getDeleteData() != null) {
				unBinderAll(friendManager.getDeleteData().getFid());
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Collaborators and listeners are set up before userId is read, and loadDB runs last so both
	 * maps start filled from the database.
	 */
	private FriendFenceBinderManager(Context context) {
		super(context);
		dbUtil = XCloudDBUtil.getInstance(context);
		friendFenceBinderDAO = dbUtil.getFriendFenceBinderDAO();
		fenceManager = FenceManager.getInstance(context);
		fenceManager.registerDataSetObserver(mObserver);
		timeManager = FriendFenceTimeManager.getInstance(context);
		timeManager.registerDataSetObserver(mObserver);
		friendManager = FriendManager.getInstance(context);
		friendManager.registerDataStatusListener(mDataStatusListener);
		preferences = UserPreferences.getInstance();
		preferences.registerPreferenceListener(this);
		userId = preferences.getUserId();
		loadDB();
	}

	/**
	 * Binders whose fence id FenceManager no longer knows are collected first, because
	 * removeBinderToMen removes entries from bindIdIndexMap and doing that while iterating its
	 * values would throw ConcurrentModificationException.
	 */
	private void clearOldData() {
		List<FriendFenceBinder> deleteList = new ArrayList<FriendFenceBinder>();
		for (FriendFenceBinder binder : bindIdIndexMap.values()) {
			if (fenceManager.findByFenceId(binder.getFenceId()) == null) {
				deleteList.add(binder);
			}
		}
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		db.beginTransaction();
		for (FriendFenceBinder binder : deleteList) {
			friendFenceBinderDAO.deleteByBinderId(db, binder.getBinderId());
			removeBinderToMen(binder.getFriendId(), binder.getBinderId());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
		notifyDataSetChanged();
	}

	/**
	 * Goes through getBindGroup, so a friend with no bindings yields 0 and also gets an empty list
	 * stored in dataMap.
	 */
	public int getCount(String friendId) {
		return getBindGroup(friendId).size();
	}

	/**
	 * position must be from 0 to getCount(friendId) - 1; otherwise the list's get throws
	 * IndexOutOfBoundsException.
	 */
	public FriendFenceBinder getItem(String friendId, int position) {
		return getBindGroup(friendId).get(position);
	}

	public FriendFenceBinder findByBindId(String bindId) {
		return bindIdIndexMap.get(bindId);
	}

	/**
	 * Friend id to that friend's binders; holds the same objects as bindIdIndexMap, so the two
	 * maps must change together.
	 */
	Map<String, List<FriendFenceBinder>> dataMap = new HashMap<String, List<FriendFenceBinder>>();
	/**
	 * Friend id to the millisecond time of the last successful network load; written only by
	 * replaceBinder and read by checkAllBind.
	 */
	Map<String, Long> dataLoadTimeMap = new HashMap<String, Long>();
	Map<String, FriendFenceBinder> bindIdIndexMap = new HashMap<String, FriendFenceBinder>();

	/**
	 * Reads every row for the user id now in preferences and rebuilds both maps from it;
	 * dataLoadTimeMap is not changed here.
	 */
	private void loadDB() {
		List<FriendFenceBinder> list = friendFenceBinderDAO.getAll(
				dbUtil.getReadableDatabase(), UserPreferences.getInstance()
						.getUserId());

		dataMap.clear();
		bindIdIndexMap.clear();
		for (FriendFenceBinder fence : list) {
			addBinderToMem(fence);
		}

	}

	/**
	 * Appends without checking for duplicates: a binder id already present is overwritten in
	 * bindIdIndexMap, but the older object stays in the friend's list.
	 */
	private void addBinderToMem(FriendFenceBinder binder) {
		List<FriendFenceBinder> binderGroup = getBindGroup(binder.getFriendId());
		binderGroup.add(binder);
		bindIdIndexMap.put(binder.getBinderId(), binder);
	}

	/**
	 * Creates and stores an empty list on first access, so it never returns null and callers can
	 * add to the returned list directly.
	 */
	private List<FriendFenceBinder> getBindGroup(String friendId) {
		List<FriendFenceBinder> binderGroup = dataMap.get(friendId);
		if (binderGroup == null) {
			binderGroup = new ArrayList<FriendFenceBinder>();
			dataMap.put(friendId, binderGroup);
		}
		return binderGroup;
	}

	/**
	 * Removes only the first binder in the friend's list with this id, plus its index entry; an
	 * unknown friend or binder id changes nothing. The break stops the loop right after remove(i),
	 * so the shifted indices are not visited.
	 */
	private void removeBinderToMen(String friendId, String bindId) {
		List<FriendFenceBinder> binderGroup = dataMap.get(friendId);
		if (binderGroup != null) {
			for (int i = 0; i < binderGroup.size(); i++) {
				if (binderGroup.get(i).getBinderId().equals(bindId)) {
					bindIdIndexMap.remove(binderGroup.get(i).getBinderId());
					binderGroup.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Drops the friend's whole list from dataMap, then removes each of its binder ids from the
	 * index.
	 */
	private void removeBinderAllToMen(String friendId) {
		List<FriendFenceBinder> binderGroup = dataMap.remove(friendId);
		if (binderGroup != null) {
			for (int i = 0; i < binderGroup.size(); i++) {
				bindIdIndexMap.remove(binderGroup.get(i).getBinderId());
			}
		}
	}

	/**
	 * Replaces the friend's rows inside one transaction: clear, then insert, with each insert's
	 * row id written back into the binder. Both dataMap and bindIdIndexMap are updated to the new
	 * binders.
	 */
	private void replaceBinder(String friendId,
			List<FriendFenceBinder> binders) {
		SQLiteDatabase db = this.dbUtil.getWritableDatabase();
		db.beginTransaction();
		this.friendFenceBinderDAO.clearByUserIdAndFriendId(db, userId, friendId);
		for (FriendFenceBinder f : binders) {
			f.set_id(this.friendFenceBinderDAO.insert(db, f));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Memory changes only after the transaction ends; the old ids are removed from the index
		// first, so ids the server no longer returns do not linger.
		removeBinderAllToMen(friendId);
		dataMap.put(friendId, binders);
		for (FriendFenceBinder f : binders) {
			bindIdIndexMap.put(f.getBinderId(), f);
		}
		// This timestamp is what checkAllBind compares against NETLOAD_SLEEP_TIME.
		this.dataLoadTimeMap.put(friendId, System.currentTimeMillis());
	}

	/**
	 * Inserts one row in its own transaction, then adds the binder to both maps and records it as
	 * the last added binder.
	 */
	private void addBinder(FriendFenceBinder binder) {
		SQLiteDatabase db = this.dbUtil.getWritableDatabase();
		db.beginTransaction();
		this.friendFenceBinderDAO.insert(db, binder);
		db.setTransactionSuccessful();
		db.endTransaction();
		addBinderToMem(binder);
		oldAddbinder = binder;
	}

	public FriendFenceBinder getOldAddBinder() {
		return oldAddbinder;
	}

	/**
	 * The row is deleted by binder id alone; friendId is only needed to find the in-memory group.
	 */
	private void unBinder(String friendId, String bindId) {
		SQLiteDatabase db = this.dbUtil.getWritableDatabase();
		db.beginTransaction();
		this.friendFenceBinderDAO.deleteByBinderId(db, bindId);
		db.setTransactionSuccessful();
		db.endTransaction();
		removeBinderToMen(friendId, bindId);
	}

	/**
	 * The ids to delete come from the in-memory group, so only rows already loaded into memory are
	 * removed. The empty list that getBindGroup may create is dropped again by
	 * removeBinderAllToMen.
	 */
	private void unBinderAll(String friendId) {
		SQLiteDatabase db = this.dbUtil.getWritableDatabase();
		db.beginTransaction();
		List<FriendFenceBinder> bindGroup = getBindGroup(friendId);
		for (int i = 0; i < bindGroup.size(); i++) {
			this.friendFenceBinderDAO.deleteByBinderId(db, bindGroup.get(i)
					.getBinderId());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		removeBinderAllToMen(friendId);
	}

	/**
	 * Example: loaded at 100000 ms and called at 130000 gives 30000 < 60000, so the listener gets
	 * onStart, onFinish and onSuccess at once without a request. At 170000 the gap is 70000, and
	 * netLoadAllBind runs. A friend never loaded always goes to the network.
	 */
	public void checkAllBind(final String friendId,
			final Manager2Listener listener) {
		if (dataLoadTimeMap.containsKey(friendId)
				&& System.currentTimeMillis()
						- dataLoadTimeMap.get(friendId) < NETLOAD_SLEEP_TIME) {
			if (listener != null) {
				listener.onStart();
				listener.onFinish();
				listener.onSuccess();
			}
			return;
		}
		netLoadAllBind(friendId, listener);
	}

	/**
	 * Always queries the server, without checking the cache age; on success the friend's stored
	 * bindings are replaced and the load time is refreshed.
	 */
	public void netLoadAllBind(final String friendId,
			final Manager2Listener listener) {
		XCloudApiUtil.Fence.getBindFenceByFriendId(friendId,
				new JSONArrayBeanXCloudResponseHandlerInterface<FriendFenceBinder>(
						Looper.getMainLooper()) {

					@Override
					public void onStart() {
						if (listener != null) {
							listener.onStart();
						}
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						if (listener != null) {
							listener.onProgress(bytesWritten, totalSize);
						}
					}

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onFinish();
						}
					}

					@Override
					public FriendFenceBinder getResponseDataItem(
							JSONObject jsonItem) throws Throwable {
						FriendFenceBinder friendFence = JsonParseUtils
								.json2FriendFenceBinder(jsonItem);
						// Each parsed item is stamped with the requested friend id and the current
						// user id, because replaceBinder clears and stores rows by that user and
						// friend.
						friendFence.setFriendId(friendId);
						friendFence.setUserId(userId);
						return friendFence;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							IXCloudApiBean<List<FriendFenceBinder>> response) {
						// The server list replaces the friend's whole set; an empty list clears
						// all of the friend's bindings locally.
						replaceBinder(friendId, response.getData());
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							IXCloudApiBean<List<FriendFenceBinder>> response) {
						LogUtil.e(LTAG, "getAllFenceTime error", throwable);
						if (listener != null) {
							listener.onFailure(throwable);
						}
					}
				});
	}

	/**
	 * The server answers with an array, and the BindID of its first element becomes the binder's
	 * id before the local insert.
	 */
	public void addBind(final FriendFenceBinder friendFenceBinde,
			final Manager2Listener listener) {
		XCloudApiUtil.Fence.bindFenceByFriendId(
				friendFenceBinde.getFriendId(),
				friendFenceBinde.getFenceId(),
				new JSONArrayBeanXCloudResponseHandlerInterface<String>(
						Looper.getMainLooper()) {

					@Override
					public void onStart() {
						if (listener != null) {
							listener.onStart();
						}
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						if (listener != null) {
							listener.onProgress(bytesWritten, totalSize);
						}
					}

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							IXCloudApiBean<List<String>> response) {
						friendFenceBinde.setBinderId(response.getData().get(0));
						addBinder(friendFenceBinde);
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							IXCloudApiBean<List<String>> response) {
						LogUtil.e(LTAG, "getAllFenceTime error", throwable);
						if (listener != null) {
							listener.onFailure(throwable);
						}
					}

					@Override
					public String getResponseDataItem(JSONObject jsonItem)
							throws Throwable {
						return jsonItem.getString("BindID");
					}
				});
	}

	/**
	 * The local row and memory are removed only after the server confirms; on failure nothing
	 * local changes.
	 */
	public void unBind(final String friendId, final String bindId,
			final Manager2Listener listener) {
		XCloudApiUtil.Fence
				.unBindFence(
						bindId,
						new NullDataJsonXCloudResponseHandlerInterface(
								Looper.getMainLooper()) {

							@Override
							public void onStart() {
								if (listener != null) {
									listener.onStart();
								}
							}

							@Override
							public void onProgress(int bytesWritten,
									int totalSize) {
								if (listener != null) {
									listener.onProgress(bytesWritten, totalSize);
								}
							}

							@Override
							public void onFinish() {
								if (listener != null) {
									listener.onFinish();
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, IXCloudApiBean<Void> response) {
								unBinder(friendId, bindId);
								notifyDataSetChanged();
								if (listener != null) {
									listener.onSuccess();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									IXCloudApiBean<Void> response) {
								LogUtil.e(LTAG, "deleteFriendFence error",
										throwable);
								if (listener != null) {
									listener.onFailure(throwable);
								}
							}
						});
	}

	/**
	 * One request both creates the fence and binds it to the friend. The fence's user id is set
	 * before sending so that the fence stored locally on success belongs to the current user.
	 */
	public void addFenceAndBind(final String friendId, final Fence fence,
			final Manager2Listener listener) {
		fence.setUserId(userId);
		XCloudApiUtil.Fence.addAndBind(
				friendId,
				fence.getLon(),
				fence.getLat(),
				fence.getRadius(),
				fence.getAddress(),
				new JSONArrayBeanXCloudResponseHandlerInterface<String>(
						Looper.getMainLooper()) {

					@Override
					public void onStart() {
						if (listener != null) {
							listener.onStart();
						}
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						if (listener != null) {
							listener.onProgress(bytesWritten, totalSize);
						}
					}

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							IXCloudApiBean<List<String>> response) {
						// getResponseDataItem ran during parsing, before this callback, and wrote
						// FenceID into fence, so the fence stored here and the new binder both
						// carry the server's fence id.
						fenceManager.addFence(fence);
						addBinder(new FriendFenceBinder(-1, response.getData()
								.get(0), userId, friendId, fence.getFenceId()));
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							IXCloudApiBean<List<String>> response) {
						LogUtil.e(LTAG, "addFenceAndBind error", throwable);
						if (listener != null) {
							listener.onFailure(throwable);
						}
					}

					@Override
					public String getResponseDataItem(JSONObject jsonItem) throws Throwable {
						fence.setFenceId(jsonItem.getString("FenceID"));
						return jsonItem.getString("BindID");
					}
				});
	}

	/**
	 * Reacts only to the "myDB" key. An empty id clears userId and dataMap; any other value
	 * rereads the user id from preferences and reloads from the database.
	 */
	@Override
	public void onValueChange(String keyName, String id) {
		if ("myDB".equals(keyName)) {
			if (TextUtils.isEmpty(id)) {
				userId = null;
				dataMap.clear();
			} else {
				userId = preferences.getUserId();
				loadDB();
			}
		}

	}

}
