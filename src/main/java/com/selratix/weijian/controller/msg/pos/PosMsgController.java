/*
 * Stores and manages location messages for the signed-in user in table "f", following the same
 * pattern as the friend message controller on the shared MsgController base. ckLoopMsg accepts
 * batches tagged OPER or OPER2 and converts each string map with msgFromStr. It stores the new
 * ones through loopMsg in a single transaction and only then passes the list to
 * mMsgObservable.notifyLoopMsg. The other methods query, count, mark read and delete rows, mostly
 * limited to the current user id and often to an action value. The deleting and read-marking
 * methods call notifyLoadMsg so observers reload, and fromAddr builds a display string from a
 * message's district and street.
 */
package com.selratix.weijian.controller.msg.pos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.msg.MsgController;
import com.selratix.weijian.dao.LocationMsgDao;
import com.selratix.weijian.dbmodel.LocationMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosMsgController extends MsgController<LocationMsg> {
    public static final String OPER = "1";
    /**
     * A second operation code that ckLoopMsg accepts in addition to OPER. The constructor passes
     * only OPER to the base class.
     */
    public static final String OPER2 = "2";
    private static final String LTAG = PosMsgController.class.getName();

    private static PosMsgController mInstance = null;

    /**
     * Lazily creates the controller and returns the same stored instance afterwards. The lock with
     * a second null check keeps concurrent first calls from each constructing one.
     */
    public static final PosMsgController getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (PosMsgController.class) {
                if (mInstance == null) {
                    mInstance = new PosMsgController(context);
                }
            }
            return mInstance;
        }
    }

    public PosMsgController(Context context) {
        super(context, OPER);
    }

    /**
     * "Action" is parsed without a guard, so a missing or non-numeric value throws out of this
     * method, and ckLoopMsg then drops that map. Lon, Lat and Radius each get their own try, so a
     * bad one is only logged and left unset while the rest are filled. For example, "Lon" absent
     * makes Double.valueOf throw on null, yet Lat "22.5" is still set to 22.5.
     */
    @Override
    protected LocationMsg msgFromStr(Map<String, String> map) {
        String s = map.get("_id");
        LocationMsg msg = new LocationMsg();
        msg.setMsgid(map.get("_id"));
        msg.setFId(map.get("ID"));
        msg.setContent(map.get("Content"));
        msg.setAction(Integer.parseInt(map.get("Action")));
        msg.setTime(map.get("Time"));
        try {
            msg.setLon(Double.valueOf(map.get("Lon")));
        } catch (Exception e) {
            Log.d(LTAG, "parser msg data error", e);
        }
        try {
            msg.setLat(Double.valueOf(map.get("Lat")));
        } catch (Exception e) {
            Log.d(LTAG, "parser msg data error", e);
        }
        try {
            msg.setRadius(Float.valueOf(map.get("Radius")));
        } catch (Exception e) {
            Log.d(LTAG, "parser msg data error", e);
        }
        msg.setProvince(map.get("Pro"));
        msg.setCity(map.get("City"));
        msg.setDistrict(map.get("Dist"));
        msg.setStreet(map.get("Str"));
        msg.setCityCode(map.get("CC"));
        msg.setDistrictCode(map.get("DC"));
        msg.setBindId(map.get("BindID"));
        msg.setUId(this.mUserPreference.getId());
        msg.setRead(false);
        return msg;
    }

    /**
     * Returns true whenever oper is OPER or OPER2, even if nothing was stored because the user id
     * was empty or every map failed to parse. Any other code returns false and does no work.
     */
    @Override
    public boolean ckLoopMsg(String oper, List<Map<String, String>> msgs) {
        boolean ret = false;
        if (OPER.equals(oper) || OPER2.equals(oper)) {
            final String id = (this.mUserPreference.getId());
            // Without a signed-in user id nothing is parsed or stored, since every message is
            // owned by that id.
            if (!TextUtils.isEmpty(id)) {
                List<LocationMsg> msgList = new ArrayList<LocationMsg>();
                for (Map<String, String> map : msgs) {
                    // Each map is parsed on its own, so one malformed entry is logged and skipped
                    // without losing the rest of the batch.
                    try {
                        msgList.add(this.msgFromStr(map));
                    } catch (Exception e) {
                        Log.e(LTAG, "ckLoopMsg", e);
                    }
                }

                // An empty result opens no transaction and sends no notification.
                if (!msgList.isEmpty()) {
                    this.loopMsg(msgList);
                    // Notification comes after storing, so newly inserted messages already carry
                    // their row ids. The list also contains parsed messages that were already
                    // stored and skipped, and those have no id set here.
                    this.mMsgObservable.notifyLoopMsg(msgList);
                }
            }
            ret = true;
        }
        return ret;
    }

    @Override
    protected void loopMsg(List<LocationMsg> msgList) {
        // The whole batch runs in one transaction. If any insert throws, setTransactionSuccessful
        // is skipped and nothing from the batch is kept.
        this.mDaoSession.getDatabase().beginTransaction();
        try {

            for (int i = 0; i < msgList.size(); i++) {
                LocationMsg msg = msgList.get(i);
                // Already-stored message ids are skipped. Because the check runs inside the same
                // transaction, an id repeated within one batch is inserted only once.
                if (this.queryMsgId(msg.getMsgid()).size() == 0) {
                    msgList.get(i).setId(this.mDaoSession.insert(msgList.get(i)));
                }
            }

            this.mDaoSession.getDatabase().setTransactionSuccessful();
        } finally {
            this.mDaoSession.getDatabase().endTransaction();
        }
    }

    /**
     * Matches on message id alone, for any user.
     */
    public List<LocationMsg> queryMsgId(String msgId) {
        return this.mDaoSession.getLocationMsgDao().queryRaw(" WHERE " + LocationMsgDao.Properties.Msgid.columnName + "=?", msgId);
    }

    /**
     * Returns null when no row has this message id. The lookup is not limited to the current user.
     */
    public LocationMsg findMsgById(String msgId) {
        LocationMsg location = null;
        Cursor cursor = this.mDaoSession
                .getDatabase()
                .query("f",
                        new String[] {
                                LocationMsgDao.Properties.Id.columnName, LocationMsgDao.Properties.FId.columnName,
                                LocationMsgDao.Properties.UId.columnName, LocationMsgDao.Properties.Content.columnName,
                                LocationMsgDao.Properties.Action.columnName, LocationMsgDao.Properties.Time.columnName,
                                LocationMsgDao.Properties.Lon.columnName, LocationMsgDao.Properties.Lat.columnName,
                                LocationMsgDao.Properties.Radius.columnName, LocationMsgDao.Properties.Province.columnName,
                                LocationMsgDao.Properties.City.columnName, LocationMsgDao.Properties.District.columnName,
                                LocationMsgDao.Properties.Street.columnName, LocationMsgDao.Properties.CityCode.columnName,
                                LocationMsgDao.Properties.DistrictCode.columnName, LocationMsgDao.Properties.BindId.columnName,
                                LocationMsgDao.Properties.Read.columnName
                        }, LocationMsgDao.Properties.Msgid.columnName + "=?", new String[] {
                            msgId
                        }, null, null, null);

        if (cursor.moveToFirst()) {
            // Cursor indexes follow the order of the projection above: index 0 is the row id, and
            // the message id is taken from the argument rather than read back. Read is stored as
            // an integer, and only 1 becomes true.
            location = new LocationMsg(cursor.getLong(0), msgId, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getFloat(8),
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getString(14), cursor.getString(15), cursor.getInt(16) == 1);
        }

        cursor.close();
        return location;
    }

    /**
     * Any query failure is swallowed and null is returned, so callers must handle null as well as
     * an empty list.
     */
    public List<LocationMsg> getLocationMsgs(String action) {
        List<LocationMsg> msgs = null;
        try {
            msgs = this.mDaoSession.getLocationMsgDao().queryRaw(
                    " WHERE " + LocationMsgDao.Properties.UId.columnName + "=? and " + LocationMsgDao.Properties.Action.columnName
                            + "=?  ORDER BY " + LocationMsgDao.Properties.Time.columnName + " DESC", this.mUserPreference.getId(),
                    action);
        } catch (Exception e) {
        }
        return msgs;
    }

    /**
     * Deletes every location message of the current user, across all actions.
     */
    public void clearDate() {
        this.mDaoSession.getDatabase().delete("f", LocationMsgDao.Properties.UId.columnName + "=?", new String[] {
            this.mUserPreference.getId()
        });
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Counts the current user's unread rows with the given action. If there are none, it returns
     * 0.
     */
    public int getNotReadMsgCount(String action) {
        int read = 0;
        Cursor cursor = this.mDaoSession
                .getDatabase()
                .rawQuery("SELECT COUNT(" + LocationMsgDao.Properties.Msgid.columnName + ") FROM f WHERE "
                        + LocationMsgDao.Properties.UId.columnName + "=? and " + LocationMsgDao.Properties.Read.columnName
                        + "=0 and " + LocationMsgDao.Properties.Action.columnName + "=?",
                        new String[] {
                            this.mUserPreference.getId(), String.valueOf(action)
                        });

        if (cursor.moveToFirst()) {
            read = cursor.getInt(0);
        }

        cursor.close();
        return read;
    }

    /**
     * Deletes the current user's rows with this action only. Rows with other actions stay.
     */
    public void clearMsgByAction(String action) {
        this.mDaoSession
                .getDatabase()
                .delete(
                        "f",
                        LocationMsgDao.Properties.UId.columnName + "=? and "
                                + LocationMsgDao.Properties.Action.columnName + "=?",
                        new String[] {
                                this.mUserPreference.getId(), action
                        });
        this.mMsgObservable.notifyLoadMsg();
    }

    public void deleteMsgByID(String msgId) {
        this.mDaoSession
                .getDatabase()
                .delete(
                        "f",
                        LocationMsgDao.Properties.UId.columnName + "=? and " + LocationMsgDao.Properties.Msgid.columnName + "=?",
                        new String[] {
                                this.mUserPreference.getId(), msgId
                        });
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Removes every location message from the friend fid for the current user. A failure is only
     * logged, and observers are notified either way.
     */
    public void deleteMsgByFID(String fid) {
        try {
            this.mDaoSession.getDatabase().delete(
                    "f",
                    LocationMsgDao.Properties.UId.columnName + "=? AND " + LocationMsgDao.Properties.FId.columnName + "=?",
                    new String[] {
                            this.mUserPreference.getId(), fid
                    });
        } catch (Exception e) {
            LogUtil.e(LTAG, "delete location msg ex");
        }
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Marks read by message id only, for any user, then notifies observers.
     */
    public void readMsgById(String msgId) {
        ContentValues values = new ContentValues();
        values.put(LocationMsgDao.Properties.Read.columnName, 1);
        String where = LocationMsgDao.Properties.Msgid.columnName + "=?";
        this.mDaoSession.getDatabase().update("f", values, where, new String[] {
            msgId
        });
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Returns the Time value of the current user's newest message with this action, chosen by
     * descending Time order. If there is no such row, it returns an empty string.
     */
    public String getMsgNewDate(String action) {
        String time = "";
        Cursor cursor = this.mDaoSession.getDatabase().rawQuery(
                "SELECT " + LocationMsgDao.Properties.Time.columnName + " FROM f WHERE "
                        + LocationMsgDao.Properties.UId.columnName + "=? and " + LocationMsgDao.Properties.Action.columnName
                        + "=? ORDER BY " + LocationMsgDao.Properties.Time.columnName + " DESC LIMIT 1",
                new String[] {
                    this.mUserPreference.getId(), String.valueOf(action)
                });

        if (cursor.moveToFirst()) {
            time = cursor.getString(0);
        }

        cursor.close();
        return time;
    }

    /**
     * Joins district then street with no separator, skipping empty parts. For example, district
     * "A" and street "B" give "AB", district only gives "A", and a null message gives "".
     */
    public static String fromAddr(LocationMsg msg) {
        String addr;
        if (msg == null) {
            addr = "";
        } else {
            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(msg.getDistrict())) {
                builder.append(msg.getDistrict());
            }

            if (!TextUtils.isEmpty(msg.getStreet())) {
                builder.append(msg.getStreet());
            }

            addr = builder.toString();

        }

        return addr;
    }

}
