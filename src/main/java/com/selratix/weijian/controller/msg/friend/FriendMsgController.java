/*
 * Stores and manages friend messages for the signed-in user on top of the shared MsgController
 * base, which is constructed with operation code OPER. Incoming messages arrive as string maps and
 * msgFromStr turns them into FriendMsg objects. loopMsg then writes the ones whose message id is
 * not yet stored, inside one transaction. The other methods read, count, mark read, update and
 * delete rows in table "e", and most of them are limited to the current user id from
 * mUserPreference. The delete methods and readMsgAll then call mMsgObservable.notifyLoadMsg so
 * observers reload.
 */
package com.selratix.weijian.controller.msg.friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.msg.MsgController;
import com.selratix.weijian.dao.FriendMsgDao;
import com.selratix.weijian.dao.LocationMsgDao;
import com.selratix.weijian.dbmodel.FriendMsg;

import java.util.List;
import java.util.Map;

public class FriendMsgController extends MsgController<FriendMsg> {
    public static final String OPER = "0";
    private static final String LTAG = FriendMsgController.class.getName();

    private static FriendMsgController mInstance = null;

    /**
     * Creates the controller lazily on the first call and returns the same stored instance
     * afterwards. The lock and the second null check are there so that two threads making the
     * first call together do not each construct one.
     */
    public static final FriendMsgController getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (FriendMsgController.class) {
                if (mInstance == null) {
                    mInstance = new FriendMsgController(context);
                }
            }
            return mInstance;
        }
    }

    public FriendMsgController(Context context) {
        super(context, OPER);
    }

    /**
     * Copies the server keys onto FriendMsg fields. "Action" must be a decimal integer string; if
     * it is missing or not numeric, parseInt throws and the exception leaves this method. The
     * message is always stored unread and owned by the current user, whatever the map holds.
     */
    @Override
    protected FriendMsg msgFromStr(Map<String, String> map) {
        FriendMsg msg = new FriendMsg();
        msg.setMsgid(map.get("_id"));
        msg.setFId(map.get("ID"));
        msg.setContent(map.get("Content"));
        msg.setAction(Integer.parseInt(map.get("Action")));
        msg.setTime(map.get("Time"));
        msg.setFName(map.get("Name"));
        msg.setFImgId(map.get("ImgID"));
        msg.setUId(this.mUserPreference.getId());
        msg.setRead(false);
        return msg;
    }

    @Override
    protected void loopMsg(List<FriendMsg> msgList) {
        // Wrapping the batch in one transaction means either all new rows are committed together
        // or, if an insert throws, none are, because setTransactionSuccessful is then skipped.
        this.mDaoSession.getDatabase().beginTransaction();
        try {

            for (int i = 0; i < msgList.size(); i++) {
                FriendMsg msg = msgList.get(i);
                // The duplicate check runs on the same connection inside the transaction, so a
                // message id repeated within one batch is inserted only once.
                if (this.queryMsgId(msg.getMsgid()).size() == 0) {
                    // insert returns the new row id, which is written back onto the object so
                    // callers holding the list see it.
                    msgList.get(i).setId(this.mDaoSession.insert(msgList.get(i)));
                }
            }

            this.mDaoSession.getDatabase().setTransactionSuccessful();
        } finally {
            this.mDaoSession.getDatabase().endTransaction();
        }
    }

    /**
     * Matches on message id alone, not on user, so an id stored for any user counts as already
     * present.
     */
    public List<FriendMsg> queryMsgId(String msgId) {
        return this.mDaoSession.getFriendMsgDao().queryRaw(" WHERE " + FriendMsgDao.Properties.Msgid.columnName + "=?", msgId);
    }

    public List<FriendMsg> getFriendMsgs() {
        return this.mDaoSession
                .getFriendMsgDao()
                .queryRaw(
                        " WHERE " + FriendMsgDao.Properties.UId.columnName + "=? ORDER BY "
                                + FriendMsgDao.Properties.Time.columnName + " DESC",
                        this.mUserPreference.getId());
    }

    /**
     * Counts the current user's rows whose Read column is 0. An empty result leaves the count at
     * 0.
     */
    public int getNotReadMsgCount() {
        int read = 0;
        Cursor cursor = this.mDaoSession
                .getDatabase()
                .rawQuery("SELECT COUNT(" + FriendMsgDao.Properties.Msgid.columnName + ") FROM e WHERE "
                        + FriendMsgDao.Properties.UId.columnName + "=? and " + FriendMsgDao.Properties.Read.columnName + "=0",
                        new String[] {
                            this.mUserPreference.getId()
                        });

        if (cursor.moveToFirst()) {
            read = cursor.getInt(0);
        }

        cursor.close();
        return read;
    }

    /**
     * Marks rows by message id only, for any user. Unlike readMsgAll, it sends no load
     * notification.
     */
    public void readMsgById(String msgId) {
        ContentValues values = new ContentValues();
        values.put(FriendMsgDao.Properties.Read.columnName, 1);
        String where = FriendMsgDao.Properties.Msgid.columnName + "=?";
        this.mDaoSession.getDatabase().update("e", values, where, new String[] {
            msgId
        });
    }

    public void readMsgAll() {
        ContentValues values = new ContentValues();
        values.put(FriendMsgDao.Properties.Read.columnName, 1);
        // Only the current user's unread rows are touched, so already-read rows are not rewritten.
        String where = FriendMsgDao.Properties.UId.columnName + "=? and " + FriendMsgDao.Properties.Read.columnName + "=0";
        this.mDaoSession.getDatabase().update("e", values, where, new String[] {
            this.mUserPreference.getId()
        });

        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Only the friend id of the given message is used, so every message from that friend to the
     * current user gets the new action, not just this one.
     */
    public void updateActionFriendMsgs(FriendMsg msgs, int action) {
        ContentValues values = new ContentValues();
        values.put(FriendMsgDao.Properties.Action.columnName, action);
        this.mDaoSession.getDatabase().update("e", values,
                FriendMsgDao.Properties.UId.columnName + "=? AND " + FriendMsgDao.Properties.FId.columnName + "=?",
                new String[] {
                        this.mUserPreference.getId(), msgs.getFId()
                });
    }

    /**
     * Returns the current user's messages with the given action value, newest first by time.
     */
    public List<FriendMsg> getFriendMsgs(String action) {
        return this.mDaoSession
                .getFriendMsgDao()
                .queryRaw(
                        " WHERE " + FriendMsgDao.Properties.UId.columnName + "=? AND " + FriendMsgDao.Properties.Action.columnName
                                + "=? ORDER BY " + LocationMsgDao.Properties.Time.columnName + " DESC", this.mUserPreference.getId(),
                        action);
    }

    public void deleteMsgByID(String msgId) {
        this.mDaoSession
                .getDatabase()
                .delete(
                        "e",
                        FriendMsgDao.Properties.UId.columnName + "=? and " + FriendMsgDao.Properties.Msgid.columnName + "=?",
                        new String[] {
                                this.mUserPreference.getId(), msgId
                        });
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * The argument is compared with the FId column, so this removes every message from that friend
     * for the current user.
     */
    public void deleteMsgByFID(String msgId) {
        // A failed delete is only logged. Observers are still notified afterwards.
        try {
            this.mDaoSession.getDatabase().delete("e",
                    FriendMsgDao.Properties.UId.columnName + "=? AND " + FriendMsgDao.Properties.FId.columnName + "=?",
                    new String[] {
                            this.mUserPreference.getId(), msgId
                    });
        } catch (Exception e) {
            LogUtil.e(LTAG, "delete friend msg ex");
        }
        this.mMsgObservable.notifyLoadMsg();
    }

    /**
     * Removes only the current user's friend messages. Other users' rows stay in the table.
     */
    public void cleanAllMsgs() {
        this.mDaoSession.getDatabase().delete("e", FriendMsgDao.Properties.UId.columnName + "=?", new String[] {
            this.mUserPreference.getId()
        });
        this.mMsgObservable.notifyLoadMsg();
    }

}
