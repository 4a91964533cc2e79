/*
 * Keeps a local database copy of the signed-in user's fence records in step with the server. Each
 * req method sends a request through FenceNetworkHelp. When the request completes with no
 * exception and ret 0, the method writes the matching change to local rows keyed by the user id
 * from UserPreference. It reports changes to registered FenceDataObserver listeners and reaches
 * the caller's WebCallback through the bridge. reqGetBind also marks a FenceCK row per user and
 * friend, which ckGetBind reads and resetData clears; the other read methods query only the local
 * fence rows.
 */
package com.selratix.weijian.controller.fence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.dao.FenceCKDao;
import com.selratix.weijian.dao.FenceDao;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.FenceCK;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.FenceNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 围栏控制器
 * 
 */
public class FenceController extends SupperController {
	private static final String LTAG = "FenceBinderController";
	private static FenceController mInstance = null;

	/**
	 * The second null check inside the lock makes sure that concurrent first calls build only one
	 * controller.
	 */
	public static FenceController getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		} else {
			synchronized (FenceController.class) {
				if (mInstance == null) {
					mInstance = new FenceController(context);
				}
			}
			return mInstance;
		}
	}

	/**
	 * Joins the non-empty parts with no separator, for example province "A", an empty city and
	 * district "C" give "AC"; all parts empty give "".
	 */
	public static String fromAddr(Fence fence) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(fence.getProvince())) {
			sb.append(fence.getProvince());
		}
		if (!TextUtils.isEmpty(fence.getCity())) {
			sb.append(fence.getCity());
		}
		if (!TextUtils.isEmpty(fence.getDistrict())) {
			sb.append(fence.getDistrict());
		}
		if (!TextUtils.isEmpty(fence.getStreet())) {
			sb.append(fence.getStreet());
		}
		return sb.toString();
	}

	/**
	 * Clears every FenceCK row, for all users and friends, but only when the DAO manager is
	 * writable; failures are printed and ignored.
	 */
	public void resetData() {
		try {
			if (mDaoManager.isWrite()) {
				FenceCKDao fenceCKDao = mDaoSession.getFenceCKDao();
				fenceCKDao.deleteAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友围栏数据
	 * 
	 * @param friendId
	 * @return
	 */
	public List<Fence> getFriendBindLists(String friendId) {
		// Only rows stored under the current user id match, so the same friend's fences saved
		// under another account are not returned.
		return mDaoSession
				.getFenceDao()
				.queryBuilder()
				.where(FenceDao.Properties.UserId.eq(mUserPreference.getId()),
						FenceDao.Properties.FriendId.eq(friendId)).list();
	}

	/**
	 * 获取好友围栏数量
	 * 
	 * @param friendId
	 * @return
	 */
	public int getFriendBindCount(String friendId) {
		// Counts matching rows from a raw cursor instead of loading entities; on any exception the
		// count stays 0, and the cursor is closed in finally either way.
		int count = 0;
		String userId = mUserPreference.getId();
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(FenceDao.Properties.FriendId.columnName).append("=? AND ");
			builder.append(FenceDao.Properties.UserId.columnName).append("=?");
			
			// Selection arguments follow the placeholder order built above: friend id first, then
			// user id.
			cursor = mDatabase.query("g", new String[]{ FenceDao.Properties.BindId.columnName },builder.toString() , 
					new String[]{ friendId,userId }, null, null, null);
			count = cursor.getCount();
			
		} catch (Exception e) {
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return count;
	}

	/**
	 * 获取围栏信息
	 * 
	 * @param bindId
	 * @return
	 */
	public Fence findFenceById(String bindId) {
		List<Fence> retList = mDaoSession
				.getFenceDao()
				.queryBuilder()
				.where(FenceDao.Properties.UserId.eq(mUserPreference.getId()),
						FenceDao.Properties.BindId.eq(bindId)).list();
		// Several rows may share a bind id; only the first returned is used, and null means no
		// local row for this user.
		if (retList.isEmpty()) {
			return null;
		} else {
			return retList.get(0);
		}
	}

	/**
	 * 注册观察者
	 * 
	 * @param observer
	 */
	public void registerObserver(FenceDataObserver observer) {
		mObserver.registerObserver(observer);
	}

	/**
	 * 取消注册
	 * 
	 * @param observer
	 */
	public void unRegisterObserver(FenceDataObserver observer) {
		this.mObserver.unregisterObserver(observer);
	}

	private UserPreference mUserPreference;
	private FenceNetworkHelp mFenceNetworkHelp;
	/**
	 * Raw database behind mDaoSession, used for the add transaction and for ContentValues updates
	 * that bypass the DAO entities.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Listener registry; its notify calls run inside the onCompleted of the request bridges below.
	 */
	private FenceObservable mObserver;

	private FenceController(Context context) {
		super(context);
		mFenceNetworkHelp = FenceNetworkHelp.getInstance(context);
		mUserPreference = UserPreference.getInstance(context);
		mObserver = new FenceObservable();
		// mDaoSession must already be set up by the super constructor for this call to work, so
		// the order after super(context) matters.
		mDatabase = mDaoSession.getDatabase();
	}

	/**
	 * 添加围栏
	 * 
	 * @param fence
	 * @param callback
	 */
	public SimpleFuture<JSONObject> reqAdd(final Fence fence,
			WebCallback<JSONObject> callback) {
		// Lon, Lat and Radius must be non-null, because toString is called on them before the
		// request is sent.
		return mFenceNetworkHelp.add(fence.getFriendId(), fence.getLon()
				.toString(), fence.getLat().toString(), fence.getRadius()
				.toString(), fence.getProvince(), fence.getCity(),
				fence.getDistrict(), fence.getStreet(), fence.getCityCode(),
				fence.getDistrictCode(), fence.getName(), fence.getType(),
				fence.getAddr(), fence.getDay(), fence.getTime(),
				fence.getDura(), "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {

					@Override
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						// The local insert needs all of these: no exception, ret 0, a writable DAO
						// manager, and a non-empty BindID in the response.
						if (e == null) {
							if (ret == 0) {
								if (mDaoManager.isWrite()) {
									String bindId = "";
									try {
										bindId = data.getString("BindID");
									} catch (JSONException e1) {
										// A missing or non-string BindID leaves bindId empty,
										// which skips the insert below.
										e1.printStackTrace();
									}
									
									if (!TextUtils.isEmpty(bindId)) {
										// The server bind id and the current user id are set on
										// the caller's own Fence before insert. Exceptions are
										// swallowed, and endTransaction commits only if
										// setTransactionSuccessful was reached.
										mDatabase.beginTransaction();
										try {
											fence.setBindId(bindId);
											fence.setUserId(mUserPreference
													.getId());
											mDaoSession.insert(fence);
											mDatabase.setTransactionSuccessful();
										} catch (Exception e1) {
										} finally {
											mDatabase.endTransaction();
										}
									}
								}
							}
						}

						super.onCompleted(e,
								resp, ret,
								data);
						// Observers are told after the caller's callback, and this check looks at
						// ret only; they receive the same Fence object, with its bind id set when
						// the insert path ran.
						if (ret == 0) {
							mObserver.notifyAddFence(fence);
						}
					}
				});

	}

	/**
	 * 删除围栏
	 * 
	 * @param friendId
	 * @param bindId
	 * @param callback
	 */
	public SimpleFuture<JSONObject> reqDeleteFence(final String friendId,
			final String bindId, WebCallback<JSONObject> callback) {
		return mFenceNetworkHelp.deleteFence(
				bindId,
				"WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {

					@Override
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						
						// The local delete filters by bind id alone, not by user id. Here
						// observers are notified before the caller's callback, the reverse of
						// reqAdd.
						if (e == null &&
								ret == 0) {
							mDaoSession
							.getFenceDao()
							.queryBuilder()
							.where(FenceDao.Properties.BindId.eq(bindId))
							.buildDelete()
							.executeDeleteWithoutDetachingEntities();
							mObserver.notifyDeleteFence(friendId, bindId);
						}
						super.onCompleted(e,
								resp, ret,
								data);
					}
				});
	}

	/**
	 * 检测是否需要重新加载
	 * @return
	 */
	public boolean ckGetBind(String friendId) {
		// Reads the Reload column of the first row for this user and friend. A stored 1 gives
		// true, any other value gives false, and no row also gives false. After resetData, this
		// returns false for every friend.
		boolean bool = false;
		Cursor query = mDaoSession
				.getFenceCKDao()
				.getDatabase()
				.query("h", new String[] { FenceCKDao.Properties.Reload.columnName },
						FenceCKDao.Properties.UserId.columnName + "=? and " + FenceCKDao.Properties.FriendId.columnName + "=?",
						new String[] { mUserPreference.getId(), friendId },
						null, null, null);
		if (query.moveToFirst()) {
			if (query.getInt(0) == 1) {
				bool = true;
			} else {
				bool = false;
			}
		}
		query.close();
		return bool;
	}

	/**
	 * 获取指定好友围栏列表
	 * 
	 * @param friendId
	 * @param callback
	 */
	public SimpleFuture<List<Map<String, String>>> reqGetBind(
			final String friendId,
			WebCallback<List<Map<String, String>>> callback) {
		return mFenceNetworkHelp
				.getBind(
						friendId,
						"WebJSONRespParser",
						new RequestCallbackBridge<List<Map<String, String>>>(
								callback) {

							@Override
							public void onCompleted(
									Exception e,
									AsyncHttpResponse resp,
									int ret,
									List<Map<String, String>> data) {
								
								if (e == null &&
										ret == 0) {
									// Each map becomes a Fence with a null local id, the server
									// BindID, and the current user and friend ids; Lon, Lat and
									// Radius are parsed from strings.
									String userId = mUserPreference.getId();
									List<Fence> arrayList = new ArrayList<Fence>();
									int len = data.size();

									for (int i = 0; i < len; i++) {
										Map<String, String> map = data
												.get(i);
										Fence fence = new Fence(
												null,
												map.get("BindID"),
												friendId,
												userId,
												Double.valueOf(map.get("Lon")),
												Double.valueOf(map.get("Lat")),
												Float.valueOf(map.get("Radius")),
												map.get("Pro"),
												map.get("City"),
												map.get("Dist"),
												map.get("Addr"),
												map.get("Str"),
												map.get("CC"),
												map.get("DC"),
												map.get("Enter"),
												map.get("Leave"),
												map.get("Stay"),
												map.get("Name"),
												map.get("Type"));
										arrayList.add(fence);
									}
									try {
										int size = arrayList.size();
										// Replaces the whole local list for this user and friend,
										// so fences removed on the server also disappear here.
										// With 5 stored rows and 3 returned maps, 5 rows are
										// deleted and 3 inserted.
										mDaoSession
												.getFenceDao()
												.queryBuilder()
												.where(FenceDao.Properties.UserId
														.eq(userId),
														FenceDao.Properties.FriendId
																.eq(friendId))
												.buildDelete()
												.executeDeleteWithoutDetachingEntities();
										for (int i = 0; i < size; i++) {
											mDaoSession.insert(arrayList.get(i));
										}
										
										// Leaves one FenceCK row per user and friend with reload
										// true. The row is inserted if absent or set to true if
										// false, and any extra rows after the first are deleted.
										List<FenceCK> ckforfence = mDaoSession.getFenceCKDao().queryBuilder()
												.where(FenceCKDao.Properties.UserId.eq(userId),
														FenceCKDao.Properties.FriendId.eq(friendId))
												.list();
										if (ckforfence.isEmpty()) {
											mDaoSession.insert(new FenceCK(null, userId, friendId, true));
										} else {
											FenceCK fenceCK = ckforfence.get(0);
											if (!fenceCK.getReload()) {
												fenceCK.setReload(true);
												mDaoSession.update(fenceCK);
											}
											
											int s = ckforfence.size();
											for (int i = 1; i < s; i++) {
												mDaoSession.delete(ckforfence.get(i));
											}
										}
										
									} catch (Exception ex) {
										// A database failure is logged, not rethrown, so observers
										// below still receive the parsed list.
										LogUtil.e(LTAG,"reqGetBindkoioheo error",ex);
									}
									
									mObserver.notifyLoadAllFence(friendId, arrayList);
									
								}
								super.onCompleted(e,
										resp, ret,
										data);
							}
						});
	}

	/**
	 * 修改围栏名称，作废
	 * 
	 * @param friendId
	 * @param bindId
	 * @param bindName
	 * @param callback
	 */
	@Deprecated
	public SimpleFuture<JSONObject> reqModBindName(final String friendId,
			final String bindId, final String bindName,
			WebCallback<JSONObject> callback) {
		
		return mFenceNetworkHelp.modBindName(bindId, bindName,
				"WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {
					@Override
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						
						if (e == null &&
								ret == 0) {
							// Only the Name column changes, in rows matching the current user and
							// this bind id.
							ContentValues values = new ContentValues();
							values.put(FenceDao.Properties.Name.columnName, bindName);
							mDatabase.update("g", values,
									FenceDao.Properties.UserId.columnName + "=? AND " + FenceDao.Properties.BindId.columnName + "=?",
									new String[] { mUserPreference.getId(), bindId });
						}
						
						super.onCompleted(e,
								resp, ret,
								data);
						// Observers get the new name after the caller's callback, and this check
						// uses ret only.
						if (ret == 0) {
							mObserver.notifyModBindName(friendId, bindId, bindName);
						}
					}
				});
	}

	/**
	 * 修改围栏信息
	 * 
	 * @param fence
	 * @param callback
	 */
	public SimpleFuture<JSONObject> reqModBindInfo(final Fence fence,
			WebCallback<JSONObject> callback) {
		return mFenceNetworkHelp.modBindinfo(fence.getBindId(), fence.getLon()
				.toString(), fence.getLat().toString(), fence.getRadius()
				.toString(), fence.getProvince(), fence.getCity(),
				fence.getDistrict(), fence.getStreet(), fence.getCityCode(),
				fence.getDistrictCode(), fence.getName(), fence.getAddr(),
				fence.getDay(), fence.getTime(), fence.getDura(),
				"WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(callback) {
					@Override
					public void onCompleted(Exception e,
							AsyncHttpResponse resp,
							int ret, JSONObject data) {
						// Copies each edited field of the caller's Fence into rows matching the
						// current user and its bind id; columns not put into values, such as
						// FriendId and Type, keep their stored values.
						if (e == null && ret == 0) {
							ContentValues values = new ContentValues();
							values.put(FenceDao.Properties.Name.columnName, fence.getName());
							values.put(FenceDao.Properties.Lon.columnName, fence.getLon());
							values.put(FenceDao.Properties.Lat.columnName, fence.getLat());
							values.put(FenceDao.Properties.Radius.columnName, fence.getRadius());
							
							values.put(FenceDao.Properties.Province.columnName, fence.getProvince());
							values.put(FenceDao.Properties.City.columnName, fence.getCity());
							values.put(FenceDao.Properties.District.columnName, fence.getDistrict());
							values.put(FenceDao.Properties.Street.columnName, fence.getStreet());
							
							values.put(FenceDao.Properties.CityCode.columnName, fence.getCityCode());
							values.put(FenceDao.Properties.DistrictCode.columnName, fence.getDistrictCode());
							
							values.put(FenceDao.Properties.Addr.columnName, fence.getAddr());
							
							values.put(FenceDao.Properties.Day.columnName, fence.getDay());
							values.put(FenceDao.Properties.Time.columnName, fence.getTime());
							values.put(FenceDao.Properties.Dura.columnName, fence.getDura());
							
							mDatabase.update("g", values,
									FenceDao.Properties.UserId.columnName + "=? AND " + FenceDao.Properties.BindId.columnName + "=?",
									new String[] { mUserPreference.getId(), fence.getBindId() });
						}
						super.onCompleted(e,
								resp, ret,
								data);
						// As in reqAdd, observers run after the caller's callback and receive the
						// caller's Fence, and this check uses ret only.
						if (ret == 0) {
							mObserver.notifyModBindFence(fence);
						}
					}
				});
	}
}
