/*
 * Keeps the signed-in user's friend and location messages in the local database, fetches new ones
 * from the server, and tells registered observers when the stored set changes. friend() and pos()
 * are the two fetch paths. Each one parses the reply, inserts rows tagged with the current user
 * id, and passes the new messages to observers. Each then sends the server a comma-separated list
 * of the received message ids. The other methods count, mark read, update or delete rows, most of
 * them scoped by the user id from UserPreference, and most that change rows end with notifyLoadMsg
 * so observers reload.
 */
package com.selratix.weijian.controller.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dao.FriendMsgDao;
import com.selratix.weijian.dao.LocationMsgDao;
import com.selratix.weijian.dbmodel.FriendMsg;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.MsgNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNewController extends SupperController {

    /**
     * One observable per controller instance; every observer registered here receives the notify
     * calls made through this instance.
     */
    protected final MsgObservable mMsgObservable = new MsgObservable();

    protected UserPreference mUserPreference;

    private MsgNetworkHelp mMsgNetworkHelp = null;

    private FriendController mFriendController = null;

    /**
     * Shared instance created on the first getInstance call; the public constructor can still
     * build separate instances, each with its own observable.
     */
    private static MsgNewController mInstance = null;

    /**
     * Returns the shared instance, creating it under a class lock on first use; only the first
     * call's Context is used to build it.
     */
    public static MsgNewController getInstance(Context mContext) {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (MsgNewController.class) {
            if (mInstance == null) {
                mInstance = new MsgNewController(mContext);
            }
            return mInstance;
        }
    }

    private static final String TAG = "MsgNewController";

    /**
     * Looks up the network, preference and friend controller singletons once; the user id is read
     * from the preference on each query, so a change of user applies to later calls.
     */
    public MsgNewController(Context mContext) {
        super(mContext);
        mMsgNetworkHelp = MsgNetworkHelp.getInstance(mContext);
        mUserPreference = UserPreference.getInstance(mContext);
        mFriendController = FriendController.getInstance(mContext);
    }

    /**
     * 开始监听推送消息
     * 
     * @param observer
     */
    public void registerMsgObserver(MsgObserver observer) {
        mMsgObservable.registerObserver(observer);

    }

    public void unRegisterMsgObserver(MsgObserver observer) {
        mMsgObservable.unregisterObserver(observer);
    }

    /**
     * Public forwarders to the observable, letting other code fire the same notifications.
     */
    public void notifyLoopMsg(List list) {
        mMsgObservable.notifyLoopMsg(list);
    }

    public void notifyLoadMsg() {
        mMsgObservable.notifyLoadMsg();
    }

    public void notifyDeleteMsg() {
        mMsgObservable.notifyDeleteMsg();
    }

    /**
     * Current user's friend messages, newest first by the stored Time column.
     */
    public List getFriendMsgs() {
        return mDaoSession
                .getFriendMsgDao()
                .queryBuilder()
                .where(FriendMsgDao.Properties.UId.eq(mUserPreference.getId()))
                .orderDesc(FriendMsgDao.Properties.Time).list();
    }

    /**
     * Counts the current user's friend messages whose Read column is 0 with a raw COUNT query on
     * the table named in the string; returns 0 if the cursor has no row, and closes the cursor
     * before returning.
     */
    public int getFriendNotReadMsgCount() {
        int count = 0;
        Cursor cursor = mDaoSession
                .getDatabase()
                .rawQuery(
                        "SELECT COUNT("
                                + FriendMsgDao.Properties.Msgid.columnName
                                + ") FROM "
                                + "e"
                                + " WHERE "
                                + FriendMsgDao.Properties.UId.columnName
                                + "=?"
                                + " and "
                                + FriendMsgDao.Properties.Read.columnName
                                + "=0",
                        new String[] { mUserPreference.getId() });
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;

    }

    /**
     * Same count as getFriendNotReadMsgCount, for location messages.
     */
    public int getPosNotReadMsgCount() {
        int count = 0;
        Cursor cursor = mDaoSession
                .getDatabase()
                .rawQuery(
                        "SELECT COUNT("
                                + LocationMsgDao.Properties.Msgid.columnName
                                + ") FROM "
                                + "f"
                                + " WHERE "
                                + LocationMsgDao.Properties.UId.columnName
                                + "=?"
                                + " and "
                                + LocationMsgDao.Properties.Read.columnName
                                + "=0",
                        new String[] { mUserPreference.getId() });
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;

    }

    /**
     * Sets Read to 1 on every unread friend message of the current user in one UPDATE, then tells
     * observers to reload.
     */
    public void readFriendMsgAll() {
        ContentValues values = new ContentValues();
        values.put(FriendMsgDao.Properties.Read.columnName, 1);
        mDaoSession.getDatabase().update(
                "e",
                values,
                FriendMsgDao.Properties.UId.columnName + "=?" + " and "
                        + FriendMsgDao.Properties.Read.columnName + "=0",
                new String[] { mUserPreference.getId() });
        notifyLoadMsg();

    }

    /**
     * Bulk-deletes every friend message of the current user; entities already loaded in the DAO
     * session are not detached, then observers reload.
     */
    public void cleanFriendAllMsgs(){
        mDaoSession.getFriendMsgDao().queryBuilder().where(
                FriendMsgDao.Properties.UId.eq(mUserPreference.getId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        notifyLoadMsg();
    }

    /**
     * Writes action onto every row of the current user with the same friend id as msg, not only
     * onto msg itself; observers are not notified here.
     */
    public void updateActionFriendMsgs(FriendMsg msg,int action) {
        ContentValues values = new ContentValues();
        values.put(FriendMsgDao.Properties.Action.columnName, action);
        mDaoSession.getDatabase().update(
                "e",
                values,
                FriendMsgDao.Properties.UId.columnName + "=? AND " + FriendMsgDao.Properties.FId.columnName + "=?",
                new String[] { mUserPreference.getId(),msg.getFId() });
        
    }
    
    /**
     * Deletes this entity's row through the DAO, then asks observers to reload.
     */
    public void deleteFriendMsg(FriendMsg msg) {
        mDaoSession.getFriendMsgDao().delete(msg);
        notifyLoadMsg();
    }

    /**
     * Removes all friend messages between the current user and friend fid, then asks observers to
     * reload.
     */
    public void deleteFriendMsgById(String fid) {
        mDaoSession.getFriendMsgDao().queryBuilder().
            where(FriendMsgDao.Properties.UId.eq(mUserPreference.getId()),
                    FriendMsgDao.Properties.FId.eq(fid)).buildDelete().executeDeleteWithoutDetachingEntities();
        mMsgObservable.notifyLoadMsg();
    }

    /**
     * Removes all location messages from friend fid for the current user, then asks observers to
     * reload.
     */
    public void deleteLocationMsgByID(String fid) {
        mDaoSession.getLocationMsgDao().queryBuilder().
                    where(LocationMsgDao.Properties.UId.eq(mUserPreference.getId()),
                            LocationMsgDao.Properties.FId.eq(fid)).buildDelete().executeDeleteWithoutDetachingEntities();
        mMsgObservable.notifyLoadMsg();
    }

    /**
     * Fetches pending friend messages, stores each row, acknowledges them to the server, and then
     * calls callback1 with the raw rows. The returned future first follows the fetch request and,
     * once rows arrive, is re-parented to the acknowledgement request. Synchronized so that two
     * calls on this instance do not start the request at the same moment; the callbacks run later,
     * outside the lock.
     */
    public synchronized SimpleFuture friend(final WebCallback<List<Map<String, String>>> callback1) {
        final SimpleFuture result = new SimpleFuture();

        final SimpleFuture future = mMsgNetworkHelp.friend("WebJSONRespParser",
                new RequestCallbackBridge<List<Map<String, String>>>(callback1) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            final List<Map<String, String>> data) {
                        // A nonzero ret or empty data reaches callback1 with null data, and no
                        // acknowledgement is sent.
                        if (ret == 0) {
                            if (data == null || data.size() == 0) {
                                callback1.onCompleted(e, resp, ret, null);
                                return;
                            }
                            String uid = mUserPreference.getId();
                            List<String> list = new ArrayList<String>();
                            List<FriendMsg> mslist = new ArrayList<FriendMsg>();
                            // One bad row, such as a non-numeric "Action", is skipped and not
                            // stored; the acknowledgement below still covers every row in data.
                            try {
                                for (Map<String, String> map : data) {
                                  try {
                                    FriendMsg msg = new FriendMsg();
                                    String msgId = map.get("_id");
                                    msg.setMsgid(msgId);
                                    list.add(msgId);
                                    msg.setFId(map.get("UFID"));
                                    msg.setContent(map.get("Content"));
                                    int action = Integer.parseInt(map.get("Action"));
                                    msg.setAction(action);
                                    if(action==2){
                                        //解除好友关系时清楚聊天记录
                                        EMChatManager.getInstance().clearConversation(map.get("UFID"));
                                    }
                                    msg.setTime(map.get("Time"));
                                    msg.setFName(map.get("Name"));
                                    msg.setFImgId(map.get("ImgID"));
                                    msg.setUId(uid);
                                    msg.setRead(false);
                                    // insert returns the new row id, which is copied back so
                                    // observers get messages with their keys set.
                                    long id = mDaoSession.insert(msg);
                                    msg.setId(id);
                                    mslist.add(msg);
                                  } catch (Exception e2) {
                                    e2.printStackTrace();
                                  }
                                }
                                // Refreshes friend data through FriendController once per batch,
                                // with no callback.
                                mFriendController.allInfo(null);
                                
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Groups the rows by Oper value; getMsgId then collects every row's
                            // _id from the groups for the acknowledgement.
                            HashMap<String, List<Map<String, String>>> lpMsg = lpMsg(data);

                            if (lpMsg.isEmpty()) {
                                callback1.onCompleted(e, resp, ret, null);
                            } else {

                                // The acknowledgement lists the ids of all rows in data. callback1
                                // gets the original rows only after the server answers, whatever
                                // the outcome, and an error is only logged.
                                SimpleFuture<JSONObject> markReceived = markReceived(
                                        getMsgId(lpMsg), new WebCallback<JSONObject>() {

                                            @Override
                                            public void onConnect(AsyncHttpResponse resp) {
                                            }

                                            @Override
                                            public void onProgress(AsyncHttpResponse resp,
                                                    long downloaded, long total) {

                                            }

                                            @Override
                                            public void onCompleted(Exception e,
                                                    AsyncHttpResponse source, int ret,
                                                    JSONObject response) {
                                                callback1.onCompleted(e, source, ret,
                                                        data);
                                                if (e != null) {
                                                    LogUtil.e(TAG, "markReceived error", e);
                                                }
                                            }

                                        });
                                // Observers see the stored messages right away, before the
                                // acknowledgement returns.
                                notifyLoopMsg(mslist);
                                // Re-points the returned future to the acknowledgement request, so
                                // a cancel on it reaches that request.
                                result.setParent(markReceived);
                            }
                        } else {
                            callback1.onCompleted(e, resp, ret, null);
                        }
                    }
                });
        // Links the returned future to the fetch request until the acknowledgement replaces it.
        result.setParent(future);
        return result;
    }

    /**
     * Fetches location messages, then stores and broadcasts them through ckLoopMsg, passes the
     * reply on through the bridge, and acknowledges the received ids. The returned future covers
     * only the fetch; the acknowledgement's result is just logged.
     */
    public SimpleFuture<JSONObject> pos(final WebCallback<JSONObject> callback1) {
        final SimpleFuture<JSONObject> future = mMsgNetworkHelp.pos("WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback1) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data) {
                        // Only a zero ret with data stores and broadcasts messages; the bridge
                        // call and acknowledgement below run for every reply.
                        if (ret == 0) {
                            if (data != null) {
                                notifyLoopMsg(data);
                            }
                        }
                        super.onCompleted(e, resp, ret, data);
                        // Ids come from the same data array that ckLoopMsg parsed, joined by
                        // commas.
                        markReceived(getMsgId(data),
                                new WebCallback<JSONObject>() {

                                    @Override
                                    public void onConnect(AsyncHttpResponse resp) {

                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded,
                                            long total) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e,
                                            AsyncHttpResponse source, int ret, JSONObject data) {
                                        Log.i("MainMsgFragment2", "成功");
                                    }

                                });
                    }
                });
        return future;
    }

    /**
     * Sends the comma-separated ids to the server as received, wrapping callback in a bridge with
     * the simple JSON parser name.
     */
    private SimpleFuture<JSONObject> markReceived(String msgids,
            WebCallback<JSONObject> callback) {
        return mMsgNetworkHelp.markReceived(msgids, "WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * Private overload for raw JSON: parses, stores and broadcasts through ckLoopMsg, whose result
     * is ignored.
     */
    private void notifyLoopMsg(JSONObject data) {
        ckLoopMsg(data);
    }
    
    /**
     * Turns the "data" array into unsaved LocationMsg objects for the current user. Oper 3 adds an
     * area name; Oper 2 adds a bound place and radius. An item with a JSON error is skipped
     * silently; other errors end parsing and return the messages parsed so far, possibly an empty
     * list.
     */
    public List<LocationMsg> msgFromStr(JSONObject data) {
        List<LocationMsg> messageList = new ArrayList<LocationMsg>();
        try {
            // A null data throws here, and the outer catch then returns the empty list.
            Log.i(TAG, data.toString());
            if (data.has("data")) {
                JSONArray jsonArray = data.optJSONArray("data");
                if (jsonArray != null) {
                    messageList.clear();
                    // 对新的消息进行标记
                    JSONObject item = null;
                    LocationMsg msg = null;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                      try {
                        msg = new LocationMsg();
                        item = jsonArray.getJSONObject(i);
                        // getInt and getDouble also accept numeric strings; a missing key or
                        // unconvertible value throws JSONException and skips only this item.
                        int oper = item.getInt("Oper");
                        msg.setOper(oper);
                        msg.setMsgid(item.getString("_id"));
                        msg.setStreet(item.getString("Str"));
                        msg.setDistrict(item.getString("Dist"));
                        msg.setImgId(item.getString("ImgID"));
                        msg.setFname(item.getString("Name"));
                        msg.setTime(item.getString("Time"));
                        msg.setLat(item.getDouble("Lat"));
                        msg.setLon(item.getDouble("Lon"));
                        msg.setFId(item.getString("UFID"));
                        msg.setAddr(item.getString("Addr"));
                        msg.setUId(mUserPreference.getId());
                        if (oper == 3) {
                            msg.setAreaName(item.getString("AreaName"));
                        }
                        if (oper == 2) {
                            msg.setAction(item.getInt("Action"));
                            msg.setBname(item.getString("BName"));
                            msg.setBlat(item.getDouble("BLat"));
                            msg.setBlon(item.getDouble("BLon"));
                            msg.setBindId(item.getString("BindID"));
                            // BRadius passes through its string form to a float, e.g. 150.0
                            // becomes "150.0" and then 150.0f.
                            String bradius = item.getDouble("BRadius") + "";
                            msg.setBradius(Float.parseFloat(bradius));
                        }
                        msg.setRead(false);
                        msg.setIsEmpty(false);
                        messageList.add(msg);
                      } catch (JSONException e1) {
                      }
                    }
                }
            }
        } catch (Exception e) {
        }
        return messageList;
    }

    // 处理返回的数据,保存在数据库中
    public boolean ckLoopMsg(JSONObject datas) {
        List<LocationMsg> postMsgList = new ArrayList<LocationMsg>();
        postMsgList = msgFromStr(datas);
        if (postMsgList.isEmpty()) {
            return true;
        } else {
            loopMsg(postMsgList);
            notifyLoopMsg(postMsgList);
            return true;
        }

    }

    /**
     * Inserts each message whose msgid has no row yet and copies the new row id back into it;
     * messages already stored are left as they are and not updated. The msgid lookup is not
     * limited to the current user.
     */
    protected void loopMsg(List<LocationMsg> postMsgList) {
        
        List<LocationMsg> list = null;
        LocationMsg msg = null;
        for (int i = 0; i < postMsgList.size(); i++) {
            msg = postMsgList.get(i);
            list = queryMsgId(msg.getMsgid());
            if (list.size() == 0) {
                long id = mDaoSession.insert(postMsgList.get(i));
                postMsgList.get(i).setId(id);
            }
        }
    }

    /**
     * Groups rows by their Oper string, keeping row order within each group; rows without Oper
     * share the null key. E.g. Oper values 1, 2, 1 give {"1": [row1, row3], "2": [row2]}.
     */
    private HashMap<String, List<Map<String, String>>> lpMsg(List<Map<String, String>> data) {

        HashMap<String, List<Map<String, String>>> parserResult = new HashMap<String, List<Map<String, String>>>();
        int len = data.size();
        for (int i = 0; i < len; i++) {
            Map<String, String> maps = data.get(i);
            String oper = maps.get("Oper");
            List<Map<String, String>> dataLists = parserResult.get(oper);
            if (dataLists == null) {
                dataLists = new ArrayList<Map<String, String>>();
                parserResult.put(oper, dataLists);
            }
            dataLists.add(maps);
            if (dataLists.isEmpty()) {
                parserResult.remove(oper);
            }
        }
        return parserResult;
    }

    /**
     * All location messages with this msgid, from any user; an empty list when none match.
     */
    public List<LocationMsg> queryMsgId(String msgid) {
        List<LocationMsg> list = mDaoSession.getLocationMsgDao().queryBuilder()
                .where(LocationMsgDao.Properties.Msgid.eq(msgid)).list();
        return list;
    }

    // 获取回执的MsgID
    private String getMsgId(JSONObject data) {
        // Joins the _id of each item in the "data" array with commas, e.g. ids 7 and 9 give "7,9".
        // A null data gives an empty string, a data without a "data" key gives null, and items
        // lacking _id are skipped.
        StringBuilder ret = new StringBuilder();
        if (data == null || data.has("data")) {
            JSONArray optJSONArray = null;
            if (data != null)
                optJSONArray = data.optJSONArray("data");
            if (optJSONArray != null) {
                int len = optJSONArray.length();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject jsonObject = optJSONArray.getJSONObject(i);
                        String msgid = jsonObject.getString("_id");
                        ret.append(msgid).append(",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Drops the trailing comma left by the loop.
            if (ret.length() != 0) {
                ret.deleteCharAt(ret.length() - 1);
            }
            return ret.toString();
        }

        return null;
    }

    /**
     * Same comma join for the grouped rows; ids follow HashMap group order, not the server's
     * order, and a row without _id adds the text null.
     */
    private String getMsgId(HashMap<String, List<Map<String, String>>> data) {
        StringBuilder ret = new StringBuilder();
        Collection<List<Map<String, String>>> values = data.values();
        Iterator<List<Map<String, String>>> iterator = values.iterator();
        while (iterator.hasNext()) {
            List<Map<String, String>> next = iterator.next();
            for (Map<String, String> m : next) {
                String mid = m.get("_id");
                ret.append(mid).append(",");
            }
        }
        if (ret.length() != 0) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    /**
     * 根据消息id查询该条位置消息
     * 
     * @param msgid
     * @return
     */
    public LocationMsg findLocationMsgById(String msgid) {
        // 根据消息id去查找。如果返回null，
        // 表示没有查到。
        LocationMsgDao tripThumbDao = mDaoSession.getLocationMsgDao();
        // Matches msgid for any user; if several rows share it, the first in query order is
        // returned.
        List<LocationMsg> list = tripThumbDao.queryBuilder()
                .where(LocationMsgDao.Properties.Msgid.eq(msgid)).list();

        LocationMsg user = null;

        if (list != null && list.size() > 0) {
            user = list.get(0);
        }

        return user;
    }

    /**
     * Marks read every location row with this msgid, whatever its user, then asks observers to
     * reload.
     */
    public void readPosMsgById(String msgid) {
        ContentValues values = new ContentValues();
        values.put(LocationMsgDao.Properties.Read.columnName, 1);
        mDaoSession.getDatabase().update("f", values,
                LocationMsgDao.Properties.Msgid.columnName + "=?", new String[] { msgid });
        notifyLoadMsg();
    }

    /**
     * Deletes all location messages of the current user, whatever their action, then asks
     * observers to reload.
     */
    public void clearMsgByAction() {
        mDaoSession.getDatabase().delete("f",
                LocationMsgDao.Properties.UId.columnName + "=?",
                new String[] { mUserPreference.getId() });

        notifyLoadMsg();
    }

    /**
     * Deletes the current user's location message with this msgid and asks observers to reload.
     */
    public void deleteMsgByID(String msgid) {
        mDaoSession.getDatabase().delete("f",
                LocationMsgDao.Properties.UId.columnName + "=?" + " and "
                        + LocationMsgDao.Properties.Msgid.columnName + "=?",
                new String[] { mUserPreference.getId(), msgid });
        mMsgObservable.notifyLoadMsg();
    }

    /**
     * Current user's location messages, newest first by Time; returns null if the raw query
     * throws.
     */
    public List<LocationMsg> getLocationMsgs() {
        List list = null;
        try {
            list = mDaoSession
                    .getLocationMsgDao()
                    .queryRaw(
                            " WHERE "
                                    + LocationMsgDao.Properties.UId.columnName
                                    + "=?"
                                    + " "
                                    + " ORDER BY " + LocationMsgDao.Properties.Time.columnName
                                    + " DESC", mUserPreference.getId());
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Concatenates district then street with no separator, skipping empty parts; e.g. district "A"
     * and street "B" give "AB", and a null location gives an empty string.
     */
    public static String fromAddress(LocationMsg location) {

        if (location == null) {
            return "";
        }

        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(location.getDistrict())) {
            str.append(location.getDistrict());
        }
        if (!TextUtils.isEmpty(location.getStreet())) {
            str.append(location.getStreet());
        }

        return str.toString();
    }

    /**
     * Sends a help request and returns its future; semCallback gets the reply through the bridge.
     */
    public SimpleFuture sendHelp(WebCallback<JSONObject> semCallback) {
        return mMsgNetworkHelp.sendHelp("WebJSONSimpleRespParser",
                new RequestCallbackBridge<JSONObject>(semCallback));
    }
}
