/*
 * Caches the current user's named settings in a map loaded from the settings DAO, serving reads
 * from memory and writing each change straight back to the database. loadData rebuilds the map for
 * userId and posts a load result. setValue updates or creates one entry and persists it. A userId
 * preference change clears the cache and reloads the settings for the new user. The public
 * constants give request and token codes and setting key strings.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.dao.UserSettingDAO;
import com.selratix.weijian.sqlite.table.UserSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettingManager extends BaseManager implements PreferenceListener {

    public static final int REQ_ME = 0;
    public static final int TOKEN_SETVALUE = 0;
    public static final int TOKEN_LOADDATA = 1;
    public static final int TOKEN_VALUECHANGE = 2;
    public static final String IS_NEWFRIENDMSG = "isNewFriendMsg";
    public static final String AUTO_UPDATE = "auto_upadte";
    public static final String POS_DISTANCE = "pos_distance";
    public static final String POS_SCANSPAN = "pos_scanspan";
    public static final String USER_REMIND = "user_remind";
    public static final String REQ_UPDATE_TIME = "req_update_time";
    public static final String AUTO_POS = "auto_pos";
    public static final String FRIEND_NEW_POS_TIME = "friend_new_pos_time";

    public static final String USER_PHONE = "userphone";
    public static final String USER_PWD = "password";
    public static final String USER_NAME = "username";
    public static final String USER_AUTO_LOGIN = "user_auto_login";
    public static final String USER_IMG_ID = "user_img_id";


    private static UserSettingManager instance;

    /**
     * Creates the single instance once under a class lock; only the first Context is used.
     */
    public static UserSettingManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new UserSettingManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * The DAO and userId must be set before loadData, which reads the rows for userId.
     */
    private UserSettingManager(Context ctx) {
        super(ctx);
        mDao = XCloudDBUtil.getInstance(ctx).getUserSettingDAO();
        mPreferences = UserPreferences.getInstance();
        mPreferences.registerPreferenceListener(this);
        userId = mPreferences.getUserId();
        loadData();
    }


    /**
     * Keyed by setting name, one entry per name; a later duplicate row from the DAO replaces an
     * earlier one.
     */
    Map<String, UserSetting> map = new HashMap<String, UserSetting>();
    UserSettingDAO mDao;
    String userId;
    UserPreferences mPreferences;

    /**
     * Status 3 is set during the read, then 1 if no settings were found and 0 otherwise; a
     * TOKEN_LOADDATA success is posted in both cases.
     */
    private void loadData() {
        setDataStatus(3);
        map.clear();
        List<UserSetting> list = mDao.getAll(userId);
        for (UserSetting u : list) {
            map.put(u.getSetName(), u);
        }
        setDataStatus(map.size() == 0 ? 1 : 0);
        postSuccess(REQ_ME, TOKEN_LOADDATA);

    }

    /**
     * Returns the cached value, or getDefault's result when the name was never loaded or set;
     * getDefault returns null for every name, so an unknown setting reads as null.
     */
    public String getValue(String name) {
        UserSetting userSetting = map.get(name);
        return userSetting != null ? userSetting.getSetValue() : getDefault(name);
    }

    private String getDefault(String name) {
        return null;
    }

    /**
     * An unknown name gets a new UserSetting with id -1L for the current user, added to the map
     * before saving; a known one is changed in place. The DAO then inserts or updates the row, and
     * a TOKEN_SETVALUE success is posted with status 0.
     */
    public void setValue(String name, String value) {
        setDataStatus(3);
        UserSetting s = map.get(name);
        if (s == null) {
            s = new UserSetting(-1L, userId, name, value);
            map.put(name, s);
        } else {
            s.setSetValue(value);
        }
        mDao.insertOrUpdateUserSetting(s);
        setDataStatus(0);
        postSuccess(REQ_ME, TOKEN_SETVALUE);
    }

    @Override
    public void onValueChange(String key, String value) {
        // The cache is cleared and the userId field is updated. For a non-empty value the
        // settings of the new user are loaded.
        if ("userId".equals(key)) {
            setDataStatus(3);
            map.clear();
            userId = value;
            if (TextUtils.isEmpty(value)) {
                setDataStatus(1);
                postSuccess(REQ_ME, TOKEN_VALUECHANGE);
            } else {
                loadData();
            }
        }
    }

}
