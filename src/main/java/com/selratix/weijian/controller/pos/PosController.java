/*
 * Keeps an in-memory list of the current user's Pos records, loaded from the database and indexed
 * by friend id, and wraps the position network calls. Each new device location enters through
 * reqPosIdleOrUpload. It picks a full upload or an idle ping from the pending-upload flag, the
 * stored last location, the 50-metre threshold and a 20-minute limit, saves the location, then
 * sends. Failed reports go into a per-user file cache, which the next upload-mode report sends
 * first as one batch. The static flags sLastPosSuccess and sLastUploadCachePos carry outcomes
 * between calls, and friend lookups update the list and notify registered PosDataObserver
 * instances.
 */
package com.selratix.weijian.controller.pos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selratix.weijian.common.DistanceUtil;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.dao.PosDao;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.manager.CacheManager2;
import com.selratix.weijian.model.CachePosObject;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.network.help.PosNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class PosController extends SupperController {

    private static final String TAG = PosController.class.getSimpleName();
    /**
     * Single shared instance; the context passed to the first getInstance call builds it, and
     * contexts passed later are ignored.
     */
    private static PosController mInstance = null;
    private static final float DEFAULT_MINIMUM_ACCURACY = 200.0F;
    private PosNetworkHelp mPosNetworkHelp;
    /**
     * The same index object is passed to the IndexList and used by the friend-id lookups, so its
     * field name is the key they query.
     */
    private PosIndexInfo posIndexInfo = new PosIndexInfo();
    private IndexList<Pos> poss = new IndexList<Pos>(new IndexList.IndexInfo[]{posIndexInfo});
    private final PosObservable mPosObserver = new PosObservable();
    private UserPreference mUserPreference;
    private UserController mUserController;
    private SQLiteDatabase mDatabase;
    private CacheManager2 mCacheManager2;


    /**
     * Set true when a live upload or a cached batch succeeds, and false when a batch fails.
     */
    public static boolean sLastUploadCachePos = false;
    /**
     * Shared between calls: true after a successful upload or idle, false after a failure.
     * reqPosIdleOrUpload reads it to decide whether idle is allowed, and cachePos reads it to
     * choose between a new cache entry and merging into the last one.
     */
    public static boolean sLastPosSuccess = false;
    // 小于该距离视为未移动
    public static final double IDLE_POS_DISTANCE = 50;

    /**
     * Holds the batch request for cached positions; uploadCachePos starts another only when this
     * is null, done or cancelled, so batches do not overlap.
     */
    private SimpleFuture cachePosSimpleFuture;

    /**
     * Runs loadBD at once, so the DAO session inherited from SupperController and the user
     * preferences must already be usable.
     */
    public PosController(Context context) {
        super(context);

        mPosNetworkHelp = PosNetworkHelp.getInstance(context);
        mUserController = UserController.getInstance(context);
        mUserPreference = UserPreference.getInstance(context);
        mDatabase = mDaoSession.getDatabase();
        mCacheManager2 = CacheManager2.getInstance(context, CacheManager2.CacheType.POS);
        loadBD();
    }

    /**
     * The fast path returns without locking; creation happens under the class lock with a second
     * null check, so concurrent first calls build one instance.
     */
    public static PosController getInstance(final Context context) {
        if (mInstance != null) return mInstance;
        synchronized (PosController.class) {
            if (mInstance == null) mInstance = new PosController(context);
        }
        return mInstance;
    }

    public int getPosCount() {
        return poss.size();
    }

    public Pos getPos(int index) {
        return poss.get(index);
    }

    public Pos getPosByFriendId(String friendId){
        return poss.getItemByKey(posIndexInfo.getFieldName(), friendId);
    }

    public Collection<Pos> getPosListByFriendId(String friendId){
        return poss.getByKey(posIndexInfo.getFieldName(), friendId);
    }

    /**
     * Deletes only rows whose UserId matches the current user, then empties the whole in-memory
     * list. Nothing is changed and false is returned when the DAO manager is not writable.
     */
    public boolean deleteAllPos() {
        if (mDaoManager.isWrite()) {
            PosDao posDao = mDaoSession.getPosDao();
            posDao.queryBuilder().where(PosDao.Properties.UserId.eq(mUserPreference.getId())).buildDelete().executeDeleteWithoutDetachingEntities(); // 从库里面删除
            poss.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * register an observer
     *
     * @param observer
     */
    public void registerObserver(PosDataObserver observer) {
        mPosObserver.registerObserver(observer);
    }

    /**
     * unregister an observer
     *
     * @param observer
     */
    public void unRegisterObserver(PosDataObserver observer) {
        mPosObserver.unregisterObserver(observer);
    }

    public void notifyPosAllChanged() {
        mPosObserver.notifyPosAllChanged();
    }

    public void notifyPosChanged(String friendId) {
        mPosObserver.notifyPosChanged(friendId);
    }

    /**
     * Appends the current user's rows to poss without clearing it first; only the null-user branch
     * clears. Nothing happens when the DAO manager is not writable.
     */
    public void loadBD() {
        if (mDaoManager.isWrite()) {
            String userId = mUserPreference.getId();
            if(userId == null) {
                poss.clear();
                return;
            }
            PosDao posDao = mDaoSession.getPosDao();
            List<Pos> poss1 = posDao.queryBuilder().where(PosDao.Properties.UserId.eq(userId)).list();
            if (poss1 != null) {
                for (Pos pos : poss1) poss.add(pos);
            }
        }
    }

    /**
     * On success (no exception and ret 0) it records the upload time, clears the pending-upload
     * flag and sets both static flags. On failure it caches the location and sets the
     * pending-upload flag, so the next reqPosIdleOrUpload is forced into upload mode.
     */
    private SimpleFuture<JSONObject> reqPosUpload(final UserLocation location, WebCallbackWrapper<JSONObject> callBack, final UserLocation.UploadMode mode) {
        return mPosNetworkHelp.upload(location, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callBack) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                if(e == null && ret == 0){
                    mUserPreference.setLastUpTime(System.currentTimeMillis());
                    mUserPreference.setIsUpload(false);
                    sLastUploadCachePos = true;
                    sLastPosSuccess = true;
                    outPosLog2SD(location,"","upload_pos_log.txt", "upload_pos_log", ret, e, "pos_upload");

                }else {
                    cachePos(location, e, ret, "pos_upload",mode);
                    sLastPosSuccess = false;
                    mUserPreference.setIsUpload(true);
                }
                // Called after the flags and preferences are updated, so the caller's callback
                // already sees the new state.
                super.onCompleted(e, source, ret, result);
            }
        });
    }

    private SimpleFuture<JSONObject> reqPosErrUpload(final UserLocation location, WebCallbackWrapper<JSONObject> callBack) {
        return mPosNetworkHelp.uploadErrPos(location, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callBack) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                super.onCompleted(e, source, ret, result);
            }
        });
    }

    /**
     * On success it reuses the friend's existing Pos or creates one owned by the current user,
     * then copies fields from the JSON. Fields are read in order, so an exception, such as a
     * non-numeric Radius string in Float.parseFloat, keeps the fields set before it and skips the
     * rest. The record is still saved.
     */
    public SimpleFuture<JSONObject> reqLookOneFriend(final String friendId, String posTime, WebCallback<JSONObject> callBack) {
        return mPosNetworkHelp.lookOneFriend(friendId, posTime, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callBack) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                boolean isInsert = false;
                boolean isUpdate = false;
                if (e == null && ret == 0 && result != null) {
                    isUpdate = true;
                    Pos p = getPosByFriendId(friendId);
                    if (p == null) {
                        isInsert = true;
                        p = new Pos();
                        p.setFriendId(friendId);
                        p.setUserId(mUserPreference.getId());
                    }

                    try {
                        p.setLon(result.getDouble("Lon"));
                        p.setLat(result.getDouble("Lat"));
                        p.setRadius(Float.parseFloat(result.getString("Radius")));
                        p.setProvince(result.getString("Pro"));
                        p.setCity(result.getString("City"));
                        p.setDistrict(result.getString("Dist"));
                        p.setStreet(result.getString("Str"));
                        p.setUt(result.getString("UT"));
                        p.setAddr(result.getString("Addr"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Saved to the database only when writable, but a newly created record is
                    // added to the in-memory list either way.
                    if (mDaoManager.isWrite()) mDaoSession.insertOrReplace(p);
                    if (isInsert) poss.add(p);
                }

                super.onCompleted(e, source, ret, result);
                // Observers hear of the change only after the caller's callback has run, and only
                // on success.
                if (isUpdate) notifyPosChanged(friendId);
            }
        });
    }

    /**
     * Unlike reqPosUpload, the caller's callback runs before the flags are updated. A successful
     * idle does not refresh the last upload time, so the 20-minute limit keeps counting from the
     * last real upload.
     */
    private SimpleFuture<JSONObject> reqPosIdle(final UserLocation location, WebCallback<JSONObject> callback, final UserLocation.UploadMode mode) {
        return mPosNetworkHelp.idle("WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                super.onCompleted(e, source, ret, result);
                if(e == null && ret == 0){
                    sLastPosSuccess = true;
                    outPosLog2SD(location,"","idle_pos_log.txt", "idle_pos_log", ret, e, "pos_idle");
                }else {
                    cachePos(location, e, ret,"pos_idle", mode);
                    sLastPosSuccess = false;
                }
            }
        });
    }

    /**
     * Upload is forced when an upload is pending, when no stored latitude exists (0), or when the
     * last report failed. Otherwise the mode follows the distance from the stored location. For
     * example, a move of 80 m gives upload; a move of 30 m gives idle, unless the last upload was
     * more than 20 minutes ago, in which case it switches back to upload.
     */
    public SimpleFuture<JSONObject> reqPosIdleOrUpload(final UserLocation location, WebCallbackWrapper<JSONObject> callBack) {

        // 判断是否是闲置状态
        if(mUserPreference.isUpload() || mUserPreference.getLocLat() == 0) {
            location.setUploadMode(UserLocation.UploadMode.MODE_UPLOAD);
        }
        else{
            if (sLastPosSuccess) {
                double mMovingDistance = DistanceUtil.getDistance(mUserPreference.getLoc(), location);
                if (mMovingDistance >= IDLE_POS_DISTANCE) {
                    LogUtil.v(TAG,"两点间距离：" + mMovingDistance + "，距离范围：" + IDLE_POS_DISTANCE);
                    location.setUploadMode(UserLocation.UploadMode.MODE_UPLOAD);
                }else{
                    LogUtil.d(TAG,"the position has no changed");
                    location.setUploadMode(UserLocation.UploadMode.MODE_IDLE);
                    if (System.currentTimeMillis() - mUserPreference.getLastUpTime()  > 20 * 60 * 1000) {//超过20分钟未上传，改为上传
                        LogUtil.d(TAG,"idle interval to long");
                        location.setUploadMode(UserLocation.UploadMode.MODE_UPLOAD);
                    }
                }
            } else {
                location.setUploadMode(UserLocation.UploadMode.MODE_UPLOAD);
            }
        }
        // save location usin shareprefrence

        mUserPreference.setLoc(mUserPreference.edit(), location);

        // 通知数据修改
        mUserController.notifyDataChanged(2);

        // May return null, and then no request is sent and no callback runs.
        return uploadOrIdle(location, callBack);
    }

    /**
     * Returns null when checkUserLocation rejects the location. In upload mode the cached batch is
     * started first and not awaited, then the live upload is sent.
     */
    private SimpleFuture<JSONObject> uploadOrIdle(UserLocation location, WebCallbackWrapper<JSONObject> callback) {

        SimpleFuture<JSONObject> resultSimpleFuture = null;
        if(checkUserLocation(location)) {
            switch (location.getUploadMode()) {
                case MODE_UPLOAD:
                    // 如果闲置后，下次上报时需要同时上报之前在停车状态下缓存的pos信息
                    uploadCachePos();
                    resultSimpleFuture = reqPosUpload(location, callback, UserLocation.UploadMode.MODE_UPLOAD);
                    break;
                case MODE_IDLE:
                    resultSimpleFuture = reqPosIdle(location, callback, UserLocation.UploadMode.MODE_IDLE);
                    break;
                default:
                    break;
            }
        }
        return resultSimpleFuture;
    }


    /**
     * Cache keys are "cachePos" plus the user id, so each account keeps its own cache file.
     */
    private String formPosId(String prefix) {
        return prefix + mUserPreference.getId();
    }

    public void outPosLog2SD(UserLocation userLocation, String mMsg, @NonNull String mFileName, @NonNull String keyTag, int mRet, Exception e, String tag) {
    }

    public void outPosLog2SD(String mMsg, @NonNull String mFileName, @NonNull String keyTag, int mRet, Exception e, String tag) {
    }

    /**
     * After a success, a failed report always starts a new cache entry. After a failure, it merges
     * into the last entry when within 50 m, or appends when farther. For example, three failures
     * at A, 20 m from A, then 120 m away give one entry with a refreshed time, then a second
     * entry. Exceptions from cache access and logging are caught here, so they never reach the
     * network callback.
     */
    public void cachePos(UserLocation location, Exception e,int ret,String tag, UserLocation.UploadMode mode) {

        if(location == null) LogUtil.d(TAG, "cache location is null");
        else{
            try {
                List<CachePosObject> mList = (List<CachePosObject>) mCacheManager2.getFileObjectCache(formPosId("cachePos"));
                if (mList == null) {
                    LogUtil.i(TAG, "create a cachePos list source " + tag);
                    mList = new ArrayList<>();
                }

                if (sLastPosSuccess) {
                    LogUtil.i(TAG, "last pos success");
                    generateCache(location, mList);

                } else {
                    LogUtil.i(TAG, "last pos fail");
                    if(mList.size() > 0){
                        updateCache2(location,mList);
                        LogUtil.v(TAG,"cache pos size:" + mList.size());
                    }else{
                        generateCache(location,mList);
                    }
                }
            }catch (Exception ex){

            }
            try {
                outPosLog2SD(location, "", "cache_pos_log.txt", "cache_pos_log", ret, e, tag);
            }catch (Exception ex){

            }
        }
    }

    /**
     * Requires a non-empty list; only the last entry is compared, and only its update time changes
     * when it is merged.
     */
    private void updateCache2(UserLocation position, List<CachePosObject> mList){
        CachePosObject old = mList.get(mList.size() - 1);
        // 如果和缓存中最后一个距离小于50米，则只更新它的时间
        double mMovingDistance = DistanceUtil.getDistance(old.getLatitude(), old.getLongitude(), position.getLatitude(), position.getLongitude());
        if(mMovingDistance  < IDLE_POS_DISTANCE){
            old.setUt(TimeUtil.formatTime(System.currentTimeMillis()));
            mList.set(mList.size() - 1, old);
            // The whole list is rewritten under the key: the old file is deleted, then the full
            // list is stored again.
            mCacheManager2.delete(formPosId("cachePos"));
            mCacheManager2.put(formPosId("cachePos"), mList);
            LogUtil.i(TAG, "last cache pos update:" + old.toString());
        }else{
            generateCache(position,mList);
        }

    }

    public SimpleFuture locStatus(boolean status, WebCallback<JSONObject> callback) {
        return mUserController.locStatus(status, callback);
    }

    /**
     * Refreshes the last entry's update time unconditionally and rewrites the list; requires a
     * non-empty list.
     */
    @NonNull
    private CachePosObject updateCache(UserLocation position, List<CachePosObject> mList) {
        CachePosObject cachePosObject = mList.get(mList.size() - 1);
        // 设置最后的更新时间
        cachePosObject.setUt(TimeUtil.formatTime(System.currentTimeMillis()));
        mList.set(mList.size() - 1, cachePosObject);
        mCacheManager2.delete(formPosId("cachePos"));
        mCacheManager2.put(formPosId("cachePos"), mList);
        LogUtil.i(TAG, "last cache pos update:" + cachePosObject.toString());
        return cachePosObject;
    }

    /**
     * The creation time comes from the location and the update time is now, so a merged entry
     * keeps its first creation time. Each new point rewrites the entire growing list.
     */
    private void generateCache(UserLocation location, List<CachePosObject> mList) {
        CachePosObject cacheData = new CachePosObject();
        cacheData.setLongitude(location.getLongitude());
        cacheData.setLatitude(location.getLatitude());
        cacheData.setRadius(location.getRadius());
        cacheData.setCt(location.getTime());
        cacheData.setUt(TimeUtil.formatTime(System.currentTimeMillis()));
        mList.add(cacheData);
        mCacheManager2.delete(formPosId("cachePos"));
        mCacheManager2.put(formPosId("cachePos"), mList);
        LogUtil.d(TAG, "invoke generate cache pos" + cacheData.toString());
    }

    /**
     * Reads the whole cached list and sends it as one request; an empty or missing cache sends
     * nothing. Exceptions are caught and printed, so the live upload that follows still goes out.
     */
    private void uploadCachePos() {
        try {

            if(cachePosSimpleFuture==null||cachePosSimpleFuture.isDone() || cachePosSimpleFuture.isCancelled()) {
                List<CachePosObject> mList = (List<CachePosObject>) mCacheManager2.getFileObjectCache(formPosId("cachePos"));
                if (mList != null && mList.size() != 0) {
                    cachePosSimpleFuture = reqPosCachePos(mList, new WebCallback<Void>() {
                        @Override
                        public void onConnect(AsyncHttpResponse response) {}

                        @Override
                        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {}

                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse source, int ret, Void result) {
                            // The cache file is deleted on failure as well as on success, so the
                            // points in a failed batch are not resent; only sLastUploadCachePos
                            // records the outcome.
                            if(e == null &&ret == 0) {
                                boolean isDelete = mCacheManager2.deleteFileCache(formPosId("cachePos"));
                                outPosLog2SD("upload cache pos success delete " + (isDelete ? "success" : "fail") + Calendar.getInstance().getTime().toString(), "upload_cache_pos_log.txt", "upload_cache_pos_log", ret, e, "pos_upload_cache");
                                LogUtil.i(TAG, String.format("upload cache pos success, remove disk cache file %s simple future isDone:%s isCancelled:%s\nby:%s", isDelete ? "success" : "fail", cachePosSimpleFuture.isDone(), cachePosSimpleFuture.isCancelled(), cachePosSimpleFuture.toString()));
                                sLastUploadCachePos = true;
                            }else {
                                sLastUploadCachePos = false;
                                boolean isDelete = mCacheManager2.deleteFileCache(formPosId("cachePos"));
                                LogUtil.i(TAG, String.format("upload cache pos fail, remove disk cache file %s simple future isDone:%s isCancelled:%s\nby:%s", isDelete ? "success" : "fail", cachePosSimpleFuture.isDone(), cachePosSimpleFuture.isCancelled(), cachePosSimpleFuture.toString()));
                            }
                        }
                    });
                } else LogUtil.d(TAG, "cachePos is empty");
            }else {
                LogUtil.d(TAG, String.format("upload cache pos simple future isDone:%s isCancelled:%s\nby:%s", cachePosSimpleFuture.isDone(), cachePosSimpleFuture.isCancelled(), cachePosSimpleFuture.toString()));
            }

        } catch (Exception mEx) {
            mEx.printStackTrace();
        }
    }

    /**
     * Uses the null-response parser because the batch result is Void.
     */
    public SimpleFuture<Void> reqPosCachePos(List<CachePosObject> cachePos, WebCallback<Void> webCallback) {
        return mPosNetworkHelp.cachePos(cachePos, "WebJSONNullRespParser", new RequestCallbackBridge<>(webCallback));
    }

    /*
     *  Create:  创建 共享ID
     */
    public SimpleFuture<JSONObject> create(String ut, String st, WebCallback<JSONObject> callback){

        // The override only calls super, so the result reaches the caller's callback unchanged.
        return  mPosNetworkHelp.create(ut,st,"WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                super.onCompleted(e, source, ret, result);
            }
        });
    }

    public SimpleFuture<JSONObject> info(WebCallback<JSONObject> callback){

        // The override only calls super, so the result reaches the caller's callback unchanged.
        return mPosNetworkHelp.info("WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                super.onCompleted(e, source, ret, result);
            }
        });
    }

    public SimpleFuture<JSONObject> update(String sid, int st, int act, WebCallback<JSONObject> callback){

        // The override only calls super, so the result reaches the caller's callback unchanged.
        return mPosNetworkHelp.update(sid, st, act, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int responseCode, JSONObject result) {
                super.onCompleted(e, source, responseCode, result);
            }
        });
    }

    /**
     * Rejects a location only when both province and street are empty; either one being non-empty
     * is enough to pass.
     */
    private static boolean checkUserLocation(UserLocation loc) {

        boolean isSuc = true;
        // 地址不精确，则无法判断是否进入停车状态，暂不上报
        if (TextUtils.isEmpty(loc.getProvince()) && TextUtils.isEmpty(loc.getStreet())) {
           isSuc = false;
        }
        return isSuc;
    }

    /**
     * Uses insert rather than insertOrReplace, and appends to the list without checking for an
     * existing entry for the same friend.
     */
    public void savePos(Pos pos) {
        synchronized (this) {
            mDaoSession.insert(pos);
            poss.add(pos);
        }
    }

    /**
     * Joins district and street with no separator, skipping empty parts: district "D" and street
     * "S" give "DS", and both empty give "".
     */
    public static String fromAddr(final Pos poi) {
        StringBuilder mBuilder = new StringBuilder();


        if (!TextUtils.isEmpty(poi.getDistrict())) {
            mBuilder.append(poi.getDistrict());
        }
        if (!TextUtils.isEmpty(poi.getStreet())) {
            mBuilder.append(poi.getStreet());
        }

        return mBuilder.toString();
    }

}
