/*
 * Looks up, caches, downloads and stores a friend's location points for a single day, scoped to
 * the signed-in user. A day is a PosDay row keyed by user, friend and day, and its points are
 * PosDayData rows linked by that day's id. Lookups check a small in-memory index first, then query
 * the database and add any hit to the index. Downloads go through PosNetworkHelp and are converted
 * by PosDayDataRequestCallbackBridge. For days other than today, the new points replace the stored
 * ones; the results then go to the caller's callback and to registered observers. All database
 * work is skipped when the database manager reports it is not writable.
 */
package com.selratix.weijian.controller.pos.day;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selratix.weijian.common.FixedSizeIndexList;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.dao.PosDayDao;
import com.selratix.weijian.dao.PosDayDataDao;
import com.selratix.weijian.dbmodel.PosDay;
import com.selratix.weijian.dbmodel.PosDayData;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.PosNetworkHelp;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PosDayController extends SupperController {

    protected static final String LTAG = PosDayController.class.getName();

    private static PosDayController mInstance;

    private PosNetworkHelp mPosNetworkHelp;
    private UserPreference mUserPreference;
    private SysPreference mSysPreference;
    /**
     * Index of cached PosDay objects keyed by friend id plus day. The same instance must be used
     * both to add and to look up, so the field name and key format match.
     */
    private PosDayFIdDayIndexInfo mFIdDayIndexInfo = new PosDayFIdDayIndexInfo();
    /**
     * In-memory cache of recently used PosDay rows, built with that single index and a size of 20.
     * An entry may have been added under an earlier user, so reads compare its user id.
     */
    private FixedSizeIndexList<PosDay> posDayIndexList = new FixedSizeIndexList<PosDay>(
            new IndexList.IndexInfo[] { mFIdDayIndexInfo }, 20);

    /**
     * Lazily creates the shared controller, re-checking under the class lock before constructing.
     * Once it is set, later calls return it and ignore the context passed in.
     */
    public static final PosDayController getInstance(Context paramContext) {
        if (mInstance == null) {
            synchronized (PosDayController.class) {
                if (mInstance == null) {
                    mInstance = new PosDayController(paramContext);
                }
            }
        }

        return mInstance;
    }

    public PosDayController(Context paramContext) {
        super(paramContext);
        mPosNetworkHelp = PosNetworkHelp.getInstance(paramContext);
        mSysPreference = SysPreference.getInstance(paramContext);
        mUserPreference = UserPreference.getInstance(paramContext);
        // The DAO session inherited from the superclass is only taken when the database is
        // writable. Every method here checks isWrite before touching mDaoSession, so it may stay
        // unset otherwise.
        if (mDaoManager.isWrite()) {
            mDaoSession = mDaoManager.getDaoSession();
        }
    }

    /**
     * Observers receive each successfully downloaded day through notifyLoadDay, after the caller's
     * own callback has run.
     */
    PosDayObservable mPosDayObservable = new PosDayObservable();

    public void registerObserver(PosDayObserver posDayObserver) {
        mPosDayObservable.registerObserver(posDayObserver);
    }

    public void unRegisterObserver(PosDayObserver posDayObserver) {
        mPosDayObservable.unregisterObserver(posDayObserver);
    }

    /**
     * Builds a short address from the district followed by the street, skipping any part that is
     * null or empty. For example, district "X" with an empty street gives "X"; a null argument or
     * two empty parts give an empty string.
     */
    public static String fromPosAddr(PosDayData posDayData) {
        String address;
        if (posDayData == null) {
            address = "";
        } else {
            StringBuilder addrSb = new StringBuilder();
            if (!TextUtils.isEmpty(posDayData.getDistrict()))
                addrSb.append(posDayData.getDistrict());// 区
            if (!TextUtils.isEmpty(posDayData.getStreet()))
                addrSb.append(posDayData.getStreet());// 街道
            address = addrSb.toString();
        }

        return address;
    }

    /**
     * Reports whether a PosDay exists for the current user, friend and day. It uses the same
     * lookup as getPosDay but returns only presence, and a database hit is also added to the
     * cache.
     */
    public boolean isCachePosDay(String friendId, String day) {
        PosDay posDay = posDayIndexList.getItemByKey(
                mFIdDayIndexInfo.getFieldName(),
                mFIdDayIndexInfo.builderKey(friendId, day));
        // A cached entry stored under a different user id is treated as a miss, so a newly
        // signed-in user never gets another user's day.
        if (posDay != null && !TextUtils.equals(posDay.getUserId(), mUserPreference.getId())) {
            posDay = null;
        }
        if (posDay == null) {
            // Without a writable database, an uncached day counts as absent.
            if (mDaoManager.isWrite()) {
                String userId = mUserPreference.getId();
                Cursor c = mDaoSession.getDatabase().query(
                        "c",
                        new String[] { PosDayDao.Properties.Id.columnName },
                        new StringBuilder(PosDayDao.Properties.UserId.columnName).append("=? and ")
                                .append(PosDayDao.Properties.FriendId.columnName).append("=? and ")
                                .append(PosDayDao.Properties.Day.columnName).append("=?").toString(),
                        new String[] {
                                userId, friendId, day
                        }, null, null, null);

                if (c.moveToFirst()) {
                    // Only the id column is read; the object is rebuilt from the query arguments
                    // and cached, so the next check skips the database.
                    posDay = new PosDay(Long.valueOf(c.getLong(0)), friendId, userId, day);
                    posDayIndexList.add(posDay);
                } else {
                    c.close();
                    return false;
                }
                c.close();
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 根据好友id、日期，获取PosDay
     */
    public PosDay getPosDay(String friendId, String day) {
        PosDay posDay = posDayIndexList.getItemByKey(
                mFIdDayIndexInfo.getFieldName(),
                mFIdDayIndexInfo.builderKey(friendId, day));
        if (posDay != null && !TextUtils.equals(posDay.getUserId(), mUserPreference.getId())) {
            posDay = null;
        }
        // On a cache miss, queries the database by user, friend and day. Returns null when nothing
        // matches or the database is not writable.
        if (posDay == null) {
            if (mDaoManager.isWrite()) {
                String userId = mUserPreference.getId();
                Cursor c = mDaoSession.getDatabase().query(
                        "c",
                        new String[] { PosDayDao.Properties.Id.columnName },
                        new StringBuilder(PosDayDao.Properties.UserId.columnName).append("=? and ")
                                .append(PosDayDao.Properties.FriendId.columnName).append("=? and ")
                                .append(PosDayDao.Properties.Day.columnName).append("=?")
                                .toString(), new String[] {
                                userId, friendId, day
                        }, null, null, null);

                if (c.moveToFirst()) {
                    posDay = new PosDay(Long.valueOf(c.getLong(0)), friendId, userId, day);
                    posDayIndexList.add(posDay);
                }
                c.close();
            }
        }
        return posDay;
    }

    /**
     * 根据PosDay id加载数据
     * 
     * @param dayId
     *            PosDay id
     * @return PosDayData集合
     */
    public List<PosDayData> loadPosDayData(long dayId) {
        // Returns a fresh empty list rather than null when the database is not writable, so
        // callers can iterate either way.
        if (!mDaoManager.isWrite()) {
            return new ArrayList<PosDayData>();
        }
        // Raw query on the day id column, returning the points that lookOneDayPos stored for that
        // day.
        return mDaoSession.queryRaw(PosDayData.class, "WHERE "
                + PosDayDataDao.Properties.DayId.columnName + "=?", String.valueOf(dayId));
    }

    /**
     * Fetches one day's points for a friend; on success, any day other than today is written to
     * the database when it is writable, replacing what was stored for that day.
     */
    public void lookOneDayPos(final String friendId, final String day,
            final WebCallback<List<PosDayData>> webArrCallback) {
        // The anonymous bridge subclass stores the points and notifies observers inside the
        // completion path, around the bridge's own forwarding to the caller.
        mPosNetworkHelp.lookOneDayPos(friendId,
                day,
                "WebJSONRespParser",
                new PosDayDataRequestCallbackBridge(webArrCallback) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
                            List<PosDayData> result) {
                        String userId = null;
                        // ret is 0 only when there was no transport exception and the "ret" header
                        // parsed to 0; in that case the bridge always supplies a non-null list.
                        if (ret == 0) {
                            // 成功
                            userId = mUserPreference.getId();
                            // 不是今天的数据，需要插入数据库
                            if (!TimeUtil.dayIsToDay(day) && mDaoManager.isWrite()) {
                                // Reuses the existing day row when one is found, otherwise inserts
                                // and caches a new one. The insert must assign the id, because the
                                // delete and the point rows below both use it.
                                PosDay posDay = getPosDay(friendId, day);
                                if (posDay == null) {// 如果不存在新建一个
                                    posDay = new PosDay();
                                    posDay.setUserId(mUserPreference.getId());// 用户id
                                    posDay.setFriendId(friendId);// 好友id
                                    posDay.setDay(day);// 日期
                                    mDaoSession.insert(posDay);
                                    posDayIndexList.add(posDay);
                                }

                                // The delete of old points and the inserts of new ones share one
                                // transaction. endTransaction rolls back unless
                                // setTransactionSuccessful was reached, so a failure part way
                                // through leaves the previous points in place.
                                mDaoSession.getDatabase().beginTransaction();
                                try {
                                    mDaoSession.getDatabase().delete(
                                            "d",
                                            new StringBuilder(
                                                    PosDayDataDao.Properties.DayId.columnName)
                                                    .append("=?")
                                                    .toString(),
                                            new String[] { posDay.getId().toString() });
                                    for (int i = 0; i < result.size(); i++) {
                                        PosDayData posDayData = result.get(i);
                                        // Links each downloaded point to this day's row before
                                        // inserting it.
                                        posDayData.setDayId(posDay.getId());
                                        mDaoSession.insert(posDayData);
                                    }
                                    mDaoSession.getDatabase().setTransactionSuccessful();
                                } finally {
                                    mDaoSession.getDatabase().endTransaction();
                                }
                            }
                        }
                        // The caller's WebCallback runs first. Observers are told afterwards, only
                        // on success, with the signed-in user's id.
                        super.onCompleted(e, source, ret, result);
                        if (ret == 0) {
                            mPosDayObservable.notifyLoadDay(userId, friendId, day, result);
                        }
                    }
                });
    }

    /**
     * Requests a month of footprint data for the given customer id and returns the request's
     * future to the caller. The result is logged and passed through unchanged.
     */
    public SimpleFuture<JSONObject> foorPrint(String custId, final String year,
            final String mon, WebCallback<JSONObject> webArrCallback) {
        return mPosNetworkHelp.footPrint(custId,
                year,
                mon,
                "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(webArrCallback) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
                            JSONObject result) {
                        // Logs only when there was no exception and a body came back.
                        if (e == null) {
                            if (result != null) {
                                LogUtil.d(LTAG, "footprint year:" + year + ", mon:" + mon + "--> "
                                        + result.toString());
                            }
                        }
                        super.onCompleted(e, source, ret, result);
                    }
                });
    }
}
