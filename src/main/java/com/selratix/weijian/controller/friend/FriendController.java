/*
 * Holds the current user's friends in an in-memory list indexed by friend id, fills it from the
 * local database when the single instance is built, and wraps the friend network requests. Every
 * request hands the caller's WebCallback to a RequestCallbackBridge. In agree, del, setRemark and
 * allInfo, the overriding onCompleted acts on a successful result before super.onCompleted reaches
 * the caller, and then tells registered FriendDataObserver listeners through notifyFriendRefresh.
 * setTraceAuth reaches the caller first. allInfo replaces the stored positions and friends in one
 * pass, and agree triggers it after success. Rows are scoped by the user id from UserPreference,
 * and several writes run only when mDaoManager.isWrite() is true.
 */
package com.selratix.weijian.controller.friend;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dao.FriendDao;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.FriendNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendController extends SupperController
{

    private static final String TAG = "FriendController";

    /**
     * Created on the first getInstance call; the private constructor keeps other code from
     * building a second cache.
     */
    private static FriendController mInstance = null;

    private FriendNetworkHelp mFriendNetworkHelp;
    private PosController mPosController;
    private UserPreference mUserPreference;

    /**
     * Cache of the current user's Friend rows; getCount, get, getFriends and getByFriendId read
     * only this list and never touch the database.
     */
    private IndexList<Friend> friends;
    /**
     * Must be the same object handed to the IndexList, since its field name is what the lookups
     * pass to getByFieldName and getItemByKey.
     */
    private FriendUserIdIndexInfo friendIdIndexInfo = new FriendUserIdIndexInfo();
    private FriendObservable mObserver = new FriendObservable();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and only
     * the call that builds the instance uses its context; later calls ignore the argument.
     */
    public static FriendController getInstance(Context context)
    {
        if (null == mInstance)
        {
            synchronized (FriendController.class)
            {
                if (null == mInstance)
                    mInstance = new FriendController(context);
            }
        }
        return mInstance;
    }

    /**
     * Fields are set before loadDBFriend runs because it reads friends and mUserPreference;
     * mDaoManager and mDaoSession come from the superclass, whose constructor runs first.
     */
    private FriendController(Context context)
    {
        super(context);
        this.friends = new IndexList<Friend>(friendIdIndexInfo);
        this.mUserPreference = UserPreference.getInstance(context);
        this.mPosController = PosController.getInstance(context);
        this.mFriendNetworkHelp = FriendNetworkHelp.getInstance(context);
        loadDBFriend();
    }

    public int getCount()
    {
        return friends.size();
    }

    /**
     * Asks the index for its map from key to Friend collections under the friendId field and
     * returns the collection held under that map's first key; when the index gives no map, an
     * empty list is returned instead.
     */
    public Collection<Friend> getFriends()
    {
        Map<String, Collection<Friend>> values = friends.getByFieldName(friendIdIndexInfo.getFieldName());
        if (null != values)
        {
            return values.values().iterator().next();
        }
        else
        {
            return new ArrayList<Friend>()
            {
            };
        }
    }

    public Friend get(int position)
    {
        return friends.get(position);
    }

    public Friend getByFriendId(String friendId)
    {
        return friends.getItemByKey(friendIdIndexInfo.getFieldName(), friendId);
    }

    /**
     * Reads straight from the database rather than the cache, binding the current user id to the
     * placeholder.
     */
    public List<Friend> getAllFriends()
    {
        List<Friend> queryRaw = mDaoSession.getFriendDao().queryRaw(
                " WHERE " + FriendDao.Properties.UserId.columnName + "=?", mUserPreference.getId());
        return queryRaw;
    }

    /**
     * The database row is removed only when isWrite() is true, but the cached Friend is removed
     * either way; the null check skips ids that are not in the cache.
     */
    public void deleteSysFriends(String friendId)
    {
        if (mDaoManager.isWrite())
            mDaoSession.getDatabase().delete(
                    "a",
                    FriendDao.Properties.FriendId.columnName + "=? AND "
                            + FriendDao.Properties.UserId.columnName + "=?", new String[] { friendId,
                            mUserPreference.getId() });
        Friend friend = getByFriendId(friendId);
        if (null != friend)
        {
            friends.remove(friend);
        }
    }

    /**
     * Deletes every row of the current user without detaching loaded entities, then empties the
     * cache; it returns true whenever the delete does not throw, which lets allInfo go on to save
     * the new list.
     */
    public boolean deleteAllFriends()
    {
        boolean result = false;
        mDaoSession.getFriendDao().queryBuilder()
                .where(FriendDao.Properties.UserId.eq(mUserPreference.getId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        friends.clear();
        result = true;
        return result;
    }

    /**
     * Unlike deleteSysFriends, this deletes through the DAO with no isWrite() check, matching both
     * friend id and current user id so another user's row with the same friend id stays.
     */
    public void deleteFriendById(String friendId)
    {
        mDaoSession
                .getFriendDao()
                .queryBuilder()
                .where(FriendDao.Properties.FriendId.eq(friendId),
                        FriendDao.Properties.UserId.eq(mUserPreference.getId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        friends.remove(getByFriendId(friendId));
    }

    public void addSysFriend(Friend friend)
    {
        saveFriend(friend);
    }

    /**
     * Updates an existing row without touching the cache; it locks on this, the same monitor
     * saveFriend uses.
     */
    public void saveToDb(Friend friend)
    {
        synchronized (this)
        {
            mDaoSession.update(friend);
        }
    }

    /**
     * Display name: a friend named A with remark B gives B; with an empty or null remark it gives
     * A; a null friend gives an empty string.
     */
    public static String getFriendRemark(Friend friend)
    {
        return null == friend ? "" : (TextUtils.isEmpty(friend.getRemark()) ? friend.getName()
                : friend.getRemark());
    }

    public void registerObserver(FriendDataObserver observer)
    {
        mObserver.registerObserver(observer);
    }

    public void unregisterObserver(FriendDataObserver observer)
    {
        mObserver.unregisterObserver(observer);
    }

    /**
     * Also called by agree, del, setRemark and allInfo after a successful change.
     */
    public void notifyFriendRefresh()
    {
        mObserver.notifyFriendRefresh();
    }

    /**
     * Skips loading, leaving the cache as it was, when the database is not writable or no user id
     * is stored.
     */
    public void loadDBFriend()
    {
        if (mDaoManager.isWrite())
        {
            String userId = mUserPreference.getId();
            if (!TextUtils.isEmpty(userId))
            {
                List<Friend> queryRaw = mDaoSession.getFriendDao().queryBuilder()
                        .where(FriendDao.Properties.UserId.eq(userId)).list();
                // A null query result likewise leaves the cache unchanged.
                if (null != queryRaw)
                {
                    // The old entries are always dropped, so an empty result empties the cache.
                    if (this.friends.size() != 0)
                        this.friends.clear();
                    for (Friend friend : queryRaw)
                    {
                        this.friends.add(friend);
                    }
                }
            }
        }
    }

    /**
     * Only sends the request; nothing is stored or cached here on any outcome.
     */
    public SimpleFuture add(final String friendId, String extra,
            final WebCallback<JSONObject> callback)
    {
        return mFriendNetworkHelp.add(friendId, extra, "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * friend must be non-null, since its id is read before the request goes out.
     */
    public SimpleFuture<JSONObject> agree(final Friend friend, String extra,
            final WebCallback<JSONObject> callback)
    {
        String friendId = friend.getFriendId();
        return mFriendNetworkHelp.agree(friendId, extra,
                "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback)
                {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data)
                    {
                        // Instead of adding the friend directly, a successful agree reloads the
                        // whole list through allInfo(null), which replaces database and cache when
                        // it completes and sends its own refresh.
                        if (e == null && ret == 0)
                        {
                            allInfo(null);
                        }
                        super.onCompleted(e, resp, ret, data);
                        if (ret == 0)
                            notifyFriendRefresh();
                    }

                });
    }

    /**
     * Stamps the current user id before inserting so the UserId filters in loadDBFriend,
     * getAllFriends and the deletes find the row, then caches the same object; the lock keeps
     * insert and cache add together relative to saveToDb and other saveFriend calls.
     */
    public void saveFriend(Friend friend)
    {
        synchronized (this)
        {
            friend.setUserId(mUserPreference.getId());
            mDaoSession.insert(friend);
            friends.add(friend);
        }
    }

    public SimpleFuture<JSONObject> del(final String friendId, String extra,
            final WebCallback<JSONObject> callback)
    {
        return mFriendNetworkHelp.del(friendId, extra, "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback)
                {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data)
                    {
                        // The row and cache entry are dropped before super.onCompleted, so the
                        // caller's callback already sees the friend gone.
                        if (e == null && ret == 0)
                        {
                            deleteFriendById(friendId);
                        }
                        super.onCompleted(e, resp, ret, data);
                        if (ret == 0)
                            notifyFriendRefresh();
                    }

                });
    }

    public SimpleFuture<JSONObject> setRemark(final String friendId, final String remark,
            final WebCallback<JSONObject> callback)
    {
        return mFriendNetworkHelp.setFriendRemark(friendId, remark,
                "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback)
                {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data)
                    {
                        // A known friend gets the new remark on the cached object, which is
                        // written to the database when writable, and then the caller and observers
                        // follow.
                        if (ret == 0)
                        {
                            Friend friend = friends.getItemByKey(
                                    friendIdIndexInfo.getFieldName(), friendId);
                            // A friend not in the cache is fetched from the server; on this path
                            // the caller's callback runs before the return, and the refresh
                            // follows once the fetch completes.
                            if (null == friend)
                            {
                                // Friend not known locally: fetch its data and store it
                                FriendController.this.data(friendId, new WebCallback<JSONObject>()
                                {

                                    @Override
                                    public void onConnect(AsyncHttpResponse resp)
                                    {
                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded,
                                            long total)
                                    {
                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp,
                                            int ret, JSONObject data)
                                    {
                                        // getString throws JSONException when any of UFID, Name,
                                        // ImgID or Tag is missing, and the empty catch then drops
                                        // the entry without storing or notifying.
                                        if (ret == 0)
                                        {
                                            try
                                            {
                                                Friend friend = new Friend();
                                                friend.setFriendId(data.getString("UFID"));
                                                friend.setName(data.getString("Name"));
                                                friend.setImgId(data.getString("ImgID"));
                                                friend.setTag(data.getString("Tag"));
                                                friend.setRemark(remark);

                                                if (mDaoManager.isWrite())
                                                {
                                                    // insertOrReplace overwrites a stored row with the
                                                    // same key instead of failing on it.
                                                    mDaoSession.insertOrReplace(friend);
                                                }

                                                friends.add(friend);
                                                notifyFriendRefresh();
                                            }
                                            catch (Exception e1)
                                            {
                                            }
                                        }
                                    }

                                });
                                super.onCompleted(e, resp, ret, data);
                                return;
                            }
                            else
                            {
                                friend.setRemark(remark);
                                if (mDaoManager.isWrite())
                                    mDaoSession.update(friend);
                            }
                        }
                        super.onCompleted(e, resp, ret, data);
                        if (ret == 0)
                            notifyFriendRefresh();
                    }

                });
    }

    /**
     * Fetches the full friend list with each friend's position and, on success, clears positions
     * through deleteAllPos and friends through deleteAllFriends before saving the fetched ones.
     */
    public SimpleFuture<List<Map<String, String>>> allInfo(
            final WebCallback<List<Map<String, String>>> callback)
    {
        return mFriendNetworkHelp.allInfo("WebJSONRespParser",
                new RequestCallbackBridge<List<Map<String, String>>>(callback)
                {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            List<Map<String, String>> data)
                    {
                        boolean refresh = false;
                        if (e == null && ret == 0)
                        {
                            String userId = mUserPreference.getId();
                            List<Pos> poss = new ArrayList<Pos>();
                            // This local list shadows the cache field, so inside this method
                            // friends means the fetched list, and the cache changes only through
                            // deleteAllFriends and saveFriend.
                            List<Friend> friends = new ArrayList<Friend>();
                            // Every entry is parsed before anything is deleted, so a value that
                            // fails to parse throws out of this loop with stored data still
                            // intact.
                            int length = data.size();
                            for (int i = 0; i < length; i++)
                            {
                                Map<String, String> map = data.get(i);
                                String longitude = map.get("Lon");
                                String latitude = map.get("Lat");
                                String accuracy = map.get("Radius");
                                String friendId = map.get("UFID");
                                // Empty or null Lon, Lat and Radius become "0" before parsing, so
                                // a friend with no fix gets 0.0, 0.0 and radius 0.0 instead of a
                                // NumberFormatException.
                                Pos pos = new Pos(
                                        null,
                                        friendId,
                                        userId,
                                        Double.valueOf(TextUtils.isEmpty(longitude) ? "0"
                                                : longitude),
                                        Double.valueOf(TextUtils.isEmpty(latitude) ? "0"
                                                : latitude),
                                        Float.valueOf(TextUtils.isEmpty(accuracy) ? "0"
                                                : accuracy),
                                        map.get("Pro"),
                                        map.get("City"),
                                        map.get("Dist"),
                                        map.get("Addr"),
                                        map.get("Str"),
                                        "0", "0", map.get("UT"));
                                poss.add(pos);
                                // DType, Step, UnLoc, Auth and FAuth have no such fallback and
                                // must arrive as numeric strings.
                                Friend friend = new Friend(null, map.get("UFID"), userId,
                                        map.get("Name"), map.get("Remark"), map.get("ImgID"),
                                        map.get("Rel"), map.get("Pri"), map.get("FT"),
                                        map.get("LT"), map.get("Tag"), map.get("B"),
                                        map.get("WID"), Integer.valueOf(map.get("DType")),
                                        Integer.valueOf(map.get("Step")), map.get("SIM"),
                                        map.get("MID"), Integer.valueOf(Integer.parseInt(map
                                                .get("UnLoc"))), Integer.valueOf(map
                                                .get("Auth")),Integer.valueOf(map
                                                .get("FAuth")));
                                friends.add(friend);
                            }
                            // Set once parsing succeeds, so observers are refreshed even if the
                            // storage below throws.
                            refresh = true;

                            try
                            {
                                // Old rows go before new ones are saved, and positions are saved
                                // only when deleteAllPos returns true; an exception partway leaves
                                // only the rows saved so far and is printed rather than passed to
                                // the caller.
                                if (mPosController.deleteAllPos())
                                {
                                    for (int i = 0, len = poss.size(); i < len; i++)
                                    {
                                        Pos pos = poss.get(i);
                                        mPosController.savePos(pos);
                                    }
                                }

                                if (deleteAllFriends())
                                {
                                    for (int i = 0, len = friends.size(); i < len; i++)
                                    {
                                        Friend friend = friends.get(i);
                                        saveFriend(friend);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // Reached on failure as well; on success it runs after storage, so the
                        // caller sees the new cache before observers are told.
                        super.onCompleted(e, resp, ret, data);

                        if (refresh)
                            notifyFriendRefresh();
                    }
                });
    }

    public SimpleFuture<JSONObject> data(String friendId, final WebCallback<JSONObject> callback)
    {
        return mFriendNetworkHelp.data(friendId, "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback)
                {
                    // The override only passes the three-argument result on and stores nothing,
                    // which is why setRemark builds and saves the Friend itself.
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, JSONObject data)
                    {
                        super.onCompleted(e, resp, data);
                    }
                });
    }

    /**
     * Unlike the other requests, the caller's callback runs first, and the stored Auth changes
     * afterwards only on success, with a writable database and a cached friend for fid.
     */
    public SimpleFuture<JSONObject> setTraceAuth(String friendId, int authType,
            final WebCallback<JSONObject> callback)
    {
        final String fid = friendId;
        return mFriendNetworkHelp.setTraceAuth(friendId, authType,
                "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback)
                {

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data)
                    {
                        super.onCompleted(e, resp, ret, data);
                        if (e == null && ret == 0)
                        {
                            if (mDaoManager.isWrite())
                            {
                                // 改数据库
                                Friend friend = getByFriendId(fid);
                                // Without a cached Friend there is no old auth value to build on,
                                // so the database row is left as it is.
                                if (null == friend)
                                    return;
                                int auth01 = friend.getAuth();
                                // Reads the binary digits of auth as a decimal number, sets its
                                // last digit to authType (0 or 1), then turns it back: auth 6 with
                                // authType 1 gives "110", then 111, and toD gives "7". Above 1023
                                // the digit string no longer fits in an int.
                                String auth01Str = Integer.toBinaryString(auth01);
                                int auth01Int = Integer.valueOf(auth01Str);
                                int auth02Int = auth01Int / 10 * 10 + authType;
                                String authStr02 = auth02Int + "";
                                String authHexStr = toD(authStr02, 2);
                                ContentValues values = new ContentValues();
                                // Written by column name through the raw database with the same
                                // friend-id and user-id filter as deleteSysFriends; the cached
                                // Friend object is not changed here.
                                values.put(FriendDao.Properties.Auth.columnName, authHexStr);
                                mDaoSession
                                        .getDatabase()
                                        .update("a",
                                                values,
                                                FriendDao.Properties.FriendId.columnName + "=? and "
                                                        + FriendDao.Properties.UserId.columnName
                                                        + "=?",
                                                new String[] { fid, mUserPreference.getId() });
                            }
                        }
                    }
                });

    }

    // Converts a digit string in base r into its decimal string form
    public String toD(String hexNum, int r)
    {
        // Each digit is weighted by r raised to its distance from the right end: "101" in base 2
        // gives 1*4 + 0*2 + 1*1 = 5. Each character is read with Integer.valueOf, so a non-digit
        // throws NumberFormatException, and += narrows the double sum back to int.
        int num = 0;
        for (int i = 0; i < hexNum.length(); i++)
            num += Integer.valueOf(hexNum.substring(i, i + 1)) * Math.pow(r, hexNum.length() - i - 1);

        return String.valueOf(num);
    }
}
