/*
 * Keeps an in-memory list of friends' latest positions for the current user, backed by a database
 * table and refreshed from the XCloud position endpoint. loadDBData fills the list from the DAO
 * and rebuilds a friend-id index. reqLookAllFriendsPosition sends the last stored fetch time to
 * the server, writes the returned items through the DAO and reloads the list. Preference changes
 * switch the database, the fetch time and the user id. A successful FriendManager request wipes
 * this user's rows and the fetch time, then fetches again. Status and request events are reported
 * through BaseManager, tagged with a request code and token.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.dao.FriendNewPositionDAO;
import com.selratix.weijian.sqlite.table.FriendNewPosition;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendNewPositionManager extends BaseManager implements PreferenceListener {

    public static final int REQ_FRIENDNEWPOSITIONMANAGER = 0;
    public static final int REQ_POSFRAGMENT2 = 1;
    public static final int TOKEN_LOADDBDATA = 1;
    public static final int TOKEN_LOGIN = 2;

    public static final int TOKEN_REQLOOKALLFRIENDSPOSITION = 3;

    private static final String LTAG = "FriendNewPositionManager";

    private static FriendNewPositionManager instance;

    /**
     * Lazily creates the single instance under a class lock; only the Context from the first call
     * is kept, and later arguments are ignored.
     */
    public static FriendNewPositionManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FriendNewPositionManager.class) {
                if (instance == null) {
                    instance = new FriendNewPositionManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so mPreferences, data and the cached fetch time and
     * user id already exist here; both listeners are registered before the first database read.
     */
    private FriendNewPositionManager(Context ctx) {
        super(ctx);
        mPreferences.registerPreferenceListener(this);
        mDao = XCloudDBUtil.getInstance(mContext).getFriendNewPositionDAO();
        FriendManager.getInstance(ctx).registerDataStatusListener(friendManagerListener);
        loadDBData();
    }

    /**
     * Any success reported by FriendManager, whatever its request code or token, drops every
     * stored position row for userId, blanks the saved fetch time and starts a new fetch.
     */
    DataStatusListener friendManagerListener = new BaseDataStatusListener() {
        @Override
        public void onSuccess(int reqCode, int token) {
            setDataStatus(TOKEN_REQLOOKALLFRIENDSPOSITION);
            mDao.deleteAll(userId);
            mPreferences.setFriendNewPosTime("");
            reqLookAllFriendsPosition(REQ_FRIENDNEWPOSITIONMANAGER);
        };
    };

    public int getCount() {
        return data.size();
    }

    public FriendNewPosition getItem(int position) {
        return data.get(position);
    }

    /**
     * Constant-time lookup through dataIndex that returns null for an unknown id; if data holds
     * duplicate friend ids, the last one wins.
     */
    public FriendNewPosition findPositionByFriendId(String friendId) {
        return dataIndex.get(friendId);
    }

    /**
     * Second-precision, 24-hour local time stamp, sent as the fetch time on the next request.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<FriendNewPosition> data = new ArrayList<FriendNewPosition>();
    Map<String, FriendNewPosition> dataIndex = new HashMap<String, FriendNewPosition>();
    UserPreferences mPreferences = UserPreferences.getInstance();

    FriendNewPositionDAO mDao;

    /**
     * Replaces data with the DAO rows for the stored user phone and rebuilds the index; status 3
     * is set during the read, then 1 if no rows came back, otherwise 0.
     */
    private void loadDBData() {
        setDataStatus(3);
        data = mDao.getAllFriendNewPosition(mPreferences.getUserPhone());
        resetIndex();
        if (data.size() == 0) {
            setDataStatus(1);
        } else {
            setDataStatus(0);
        }
    }

    private void resetIndex() {
        dataIndex.clear();
        for (int i = 0; i < data.size(); i++) {
            dataIndex.put(data.get(i).getFriendId(), data.get(i));
        }
    }

    /**
     * Cached preference values, read once at construction and afterwards changed only in
     * onValueChange.
     */
    String friendNewPosTime = mPreferences.getFriendNewPosTime();
    String userId = mPreferences.getUserId();

    /**
     * The new fetch time is taken before the request is sent and saved only in onSuccess, so a
     * failed request leaves the old time for the next call.
     */
    public void reqLookAllFriendsPosition(final int reqCode) {
        final String newPosTime = getNewFriendNewPosTime();

        // The handler is bound to the main looper, so its callbacks update data and dataIndex on
        // that thread.
        XCloudApiUtil.Pos.look(friendNewPosTime, new JSONArrayBeanXCloudResponseHandlerInterface<FriendNewPosition>(
                Looper.getMainLooper()
        ) {
            @Override
            public void onStart() {
                setDataStatus(TOKEN_REQLOOKALLFRIENDSPOSITION);
                postStart(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                postProgress(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION, bytesWritten, totalSize);
            }

            @Override
            public void onFinish() {
                postFinish(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION);
            }

            @Override
            public FriendNewPosition getResponseDataItem(JSONObject jsonItem)
                    throws Throwable {
                // Each parsed item is stamped with the current userId before the DAO stores it.
                FriendNewPosition datum = JsonParseUtils.json2FriendNewPosition(jsonItem);
                datum.setUserId(userId);
                return datum;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<FriendNewPosition>> response) {
                mPreferences.setFriendNewPosTime(newPosTime);
                // An empty or missing list keeps the current contents, and the status is
                // recomputed from them: 1 when data is empty, 0 otherwise.
                if (response.getData() == null || response.getData().size() == 0) {
                    setDataStatus(data.size() == 0 ? 1 : 0);
                    postSuccess(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION);
                } else {
                    // New items are written through the DAO and the list is then rebuilt from the
                    // database rather than merged in memory.
                    mDao.updateFriendNewPositions(response.getData());
                    loadDBData();
                    setDataStatus(data.size() == 0 ? 1 : 0);
                    postSuccess(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, IXCloudApiBean<List<FriendNewPosition>> response) {
                LogUtil.e(LTAG, "XCloudApiUtil.Pos.look error", error);
                // Status -1 marks the failure; data and the saved fetch time stay as they were.
                setDataStatus(-1);
                postFailure(reqCode, TOKEN_REQLOOKALLFRIENDSPOSITION);
            }


        });
    }

    private String getNewFriendNewPosTime() {
        return dateFormat.format(new Date());
    }

    @Override
    public void onValueChange(String key, String value) {
        if ("myDB".equals(key)) {
            // Memory is cleared whenever myDB changes. An empty value leaves no data, reported as
            // status 1 with TOKEN_LOGIN. Otherwise the list is reloaded from the database and a
            // fresh fetch is started.
            data.clear();
            dataIndex.clear();
            if (TextUtils.isEmpty(value)) {
                setDataStatus(1);
                postSuccess(REQ_FRIENDNEWPOSITIONMANAGER, TOKEN_LOGIN);
            } else {
                loadDBData();
                reqLookAllFriendsPosition(REQ_FRIENDNEWPOSITIONMANAGER);
            }
        } else if ("friend_new_pos_time".equals(key)) {
            // Null and empty both become an empty string, so friendNewPosTime is never null after
            // a change event.
            if (TextUtils.isEmpty(value)) {
                friendNewPosTime = "";
            } else {
                friendNewPosTime = value;
            }
        } else if ("userId".equals(key)) {
            // Stored as given, including null; later parsed items and deleteAll calls use this
            // value.
            userId = value;
        }
    }

}
