/*
 * Handles device operations. Local Device rows are read and written through the DAO session, and
 * server actions go through DeviceNetworkHelp with a RequestCallbackBridge that passes the outcome
 * to the caller's WebCallback. Several actions react to a successful response before the caller's
 * callback runs: they reload friend info through FriendController or notify observers registered
 * on the DeviceObservable. Voice files are fetched through getAmrFileContent, which lets all
 * callers asking for the same file id share one request, tracked in a list guarded by a lock.
 * Pushed voice messages are fetched by amrInfo, stored as Device rows and then reported back to
 * the server as received.
 */
package com.selratix.weijian.controller.device;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dao.DeviceDao;
import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.manager.CacheManager;
import com.selratix.weijian.network.core.callback.MultiWebArrCallback;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.network.help.DeviceNetworkHelp;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceController extends SupperController {

    /**
     * Log tag; used by the upload completion log in uploadAppAmr.
     */
    private static final String LTAG = DeviceController.class.getName();

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static DeviceController mInstance = null;

    private DeviceNetworkHelp mDeviceNetworkHelp = null;

    private final FriendController mFriendController;

    private final UserPreference mUserPreference;

    private CacheManager mCacheManager = null;

    // 设备模块观察者
    private DeviceObservable mDeviceObservable = new DeviceObservable();

    // 当前正在下载的声音文件集合
    private ReadWriteLock mDownAmrLock = new ReentrantReadWriteLock();
    /**
     * Supplies the key field name for lookups in mSimpleAmrFileDownInfos; getAmrFileContent passes
     * getFieldName() with a file id to find a download that is still running.
     */
    private AmrFileIdIndexInfo amrFileIdIndexInfo = new AmrFileIdIndexInfo();
    /**
     * Running voice downloads, one record per file id. The list is read and changed only while
     * mDownAmrLock's write lock is held, and a record is removed as soon as its download
     * completes.
     */
    private IndexList<SimpleAmrFileDownInfo> mSimpleAmrFileDownInfos = new IndexList<>(amrFileIdIndexInfo);

    /**
     * Double-checked lazy creation. The first check skips the lock once an instance exists. The
     * second check, inside the class lock, stops two threads that both saw null from each building
     * an instance.
     */
    public static DeviceController getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (DeviceController.class) {
            if (mInstance == null) {
                mInstance = new DeviceController(context);
            }
        }
        return mInstance;
    }

    /**
     * Takes the network helper, friend controller, user preferences and cache as their shared
     * instances; the Context is also passed to the superclass.
     */
    public DeviceController(Context c) {
        super(c);

        mDeviceNetworkHelp = DeviceNetworkHelp.getInstance(c);

        mFriendController = FriendController.getInstance(c);
        mUserPreference = UserPreference.getInstance(c);
        mCacheManager = CacheManager.getInstance(c);
    }

    public void registerObserver(DeviceObservable.DeviceDataObserver deviceDataObserver) {
        this.mDeviceObservable.registerObserver(deviceDataObserver);
    }

    public void unregisterObserver(DeviceObservable.DeviceDataObserver deviceDataObserver) {
        this.mDeviceObservable.unregisterObserver(deviceDataObserver);
    }

    /**
     * The notify methods only forward to the observable. The network callbacks below call them
     * after a successful response and before the caller's own callback.
     */
    public void notifyFamilyChange() {
        this.mDeviceObservable.notifyFamilyChange();
    }

    public void notifyFamilyAdd(int status) {
        this.mDeviceObservable.notifyFamilyAdd(status);
    }

    public void notifyBindStatus(int status) {
        this.mDeviceObservable.notifyBindStatus(status);
    }

    public void notifyAmrInfos(List amrInfos) {
        this.mDeviceObservable.notifyAmrInfos(amrInfos);
    }

    public void notifyDevice() {
        this.mDeviceObservable.notifyDevice();
    }

    /**
     * 根据用户id,好友id获取所有设备 调用前请启动线程
     *
     * @param userId
     * @param toChatUserId
     * @return
     */
    public List<Device> getAllDeviceEntityListsByUserId(String userId, String toChatUserId) {
        // Runs the query synchronously on the calling thread. Rows must match both the user id and
        // the SendId, and they come back oldest first by Time. When no rows match, the list is
        // empty.
        List<Device> users = mDaoSession.getDeviceDao()
                .queryBuilder()
                .where(DeviceDao.Properties.UserId.eq(userId),
                        DeviceDao.Properties.SendId.eq(toChatUserId))
                .orderAsc(DeviceDao.Properties.Time).list();

        return users;
    }

    /**
     * 保存单个设备到数据库 调用前请启动线程
     *
     * @param device
     */
    public void insertDeviceEntityToDB(Device device) {
        // Writes synchronously on the calling thread, like the other DAO methods here.
        mDaoSession.getDeviceDao().insert(device);
    }

    /**
     * 更新数据库中设备 调用前请启动线程
     *
     * @param device
     */
    public void updateDeviceEntity(Device device) {
        // The row to overwrite is matched by the entity's key, so the Device must already be
        // stored.
        mDaoSession.getDeviceDao().update(device);
    }

    /**
     * 删除所有设备
     *
     * @param toChatUserId
     */
    public void deleteAllDeviceEntityByChatUserId(String toChatUserId) {
        // Scoped to the signed-in user's id from preferences, so rows for the same chat id under
        // other users are kept. The delete runs without detaching entities, so Device objects
        // already loaded in the session cache stay there after their rows are gone.
        mDaoSession.getDeviceDao()
                .queryBuilder()
                .where(DeviceDao.Properties.UserId.eq(
                                mUserPreference.getId()),
                        DeviceDao.Properties.SendId.eq(toChatUserId)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除单个设备
     *
     * @param device
     */
    public void deleteDeviceEntity(Device device) {
        mDaoSession.getDeviceDao().delete(device);
    }

    /**
     * 检查设备绑定
     *
     * @param imei : 设备编号
     */
    public SimpleFuture checkBind(@NonNull String imei, WebCallback<JSONObject> callback) {
        // The override only calls super, so the caller's callback receives the response unchanged.
        return mDeviceNetworkHelp.checkBind(imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                super.onCompleted(e,source,code,result);
            }
        });
    }

    /**
     * 验证
     *
     * @param imei
     */
    public SimpleFuture identified(@NonNull String imei, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.identified(imei, "WebJSONSimpleRespParser",new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // Only a successful, non-null response is inspected. Status 0 notifies bind status
                // 0 and reloads friend info, status 4 notifies 4, and any other status sends no
                // notification.
                if(e == null && code == 0 && result != null) {
                    try {
                        switch (result.getInt("status")) {
                            case 0: {
                                notifyBindStatus(0);
                                mFriendController.allInfo(null);
                                break;
                            }
                            case 4: {
                                notifyBindStatus(4);
                                break;
                            }
                        }
                    } catch (JSONException e1) {
                        // A missing or non-integer status is only printed, and the caller's
                        // callback below still runs.
                        e1.printStackTrace();
                    }
                }
                // Runs after the notifications, so observers learn the bind status before the
                // caller's callback fires.
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 设置步数限额
     *
     * @param imei
     * @param count
     */
    public SimpleFuture stepInfo(@NonNull String imei, int count, int type, String notice, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.stepInfo(imei, count, type, notice, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 设置-3个页面
     * @param imei
     */
    public SimpleFuture setting(@NonNull String imei, WebCallback<JSONObject> callback) {
        // A plain pass-through; the response is not inspected here.
        return mDeviceNetworkHelp.setting(imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 上报步数
     *
     * @param imei
     */
    public SimpleFuture step(@NonNull String imei, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.step(imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 关机
     *
     * @param imei
     */
    public SimpleFuture shutDown(@NonNull String imei, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.shutdown(imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 修改SIM卡号
     *
     * @param imei
     * @param iccId SIM卡ID
     */
    public SimpleFuture setSim(@NonNull String imei, @NonNull String iccId, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.setSim(imei, iccId, "WebJSONSimpleRespParser",new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // Only a response with no exception and code 0 triggers the family-change notice;
                // no status field is read.
                if (e == null && code == 0) {
                    notifyFamilyChange();
                }
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 获取SIM卡明细
     *
     * @param imei
     */
    public SimpleFuture simList(@NonNull String imei, WebCallback<List<Map<String, String>>> callback) {
        return mDeviceNetworkHelp.simList(imei, "WebJSONRespParser", new RequestCallbackBridge<List<Map<String, String>>>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, List<Map<String, String>> result) {
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 增加附加SIM卡
     *
     * @param imei
     * @param iccId
     * @param imsi
     */
    public SimpleFuture addFamilySim(@NonNull String imei, @NonNull String iccId, String imsi, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.addFamilySIM(imei, iccId, imsi, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // Only status 0 tells observers that a family SIM was added; any other status
                // passes to the caller without a notice.
                if (e == null && code == 0 && result != null) {
                    try {
                        switch (result.getInt("status")) {
                            case 0: {
                                notifyFamilyAdd(0);
                                break;
                            }
                        }
                    } catch (JSONException e1) {
                        // A missing status is printed, and the caller still gets the response.
                        e1.printStackTrace();
                    }
                }
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 删除SIM卡
     *
     * @param imei  设备编号
     * @param iccId 待删除的SIM卡编号
     */
    public SimpleFuture deleteFamilySim(@NonNull String imei, @NonNull String iccId, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.delFamilySIM(imei, iccId, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 绑定设备
     *
     * @param imei: 设备id
     * @param bindCode:绑定码
     */
    public SimpleFuture bind(@NonNull String imei, @NonNull String bindCode, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.bind(imei, bindCode, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // Success here means no exception and code 0; the response body is not read.
                if (e == null && code == 0) {
                    // 绑定成功,重新获取好友列表信息
                    mFriendController.allInfo(null);

                    // 绑定成功通知UI
                    notifyBindStatus(0);
                }
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 解绑定设备
     *
     * @param imei : 设备id
     */
    public SimpleFuture unbind(@NonNull final String imei, WebCallback<JSONObject> callback) {
        // imei is final because the completion handler uses it to remove the friend entry.
        return mDeviceNetworkHelp.unbind(imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                if (e == null && code == 0) {
                    // The device id doubles as the friend id, so the unbound device's friend entry
                    // is removed locally before friend views are told to refresh.
                    mFriendController.deleteFriendById(imei);
                    mFriendController.notifyFriendRefresh();
                }
                super.onCompleted(e, source, code, result);
            }
        });
    }

    /**
     * 监听设备
     *
     * @param imei
     * @param mobile
     */
    public SimpleFuture listen(@NonNull String imei, @NonNull String mobile, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.listen(imei, mobile, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 转交管理员
     *
     * @param imei
     * @param userId
     */
    public SimpleFuture handoverAdmin(@NonNull String imei, @NonNull String userId, WebCallback<JSONObject> callback) {
        // The helper takes the user id first and the device id second, the reverse of this
        // method's parameter order.
        return mDeviceNetworkHelp.handoverAdmin(userId, imei, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * The Device row itself is not sent; only params and file are uploaded, and the row is then
     * updated with the outcome.
     */
    public SimpleFuture uploadAppAmr(final Device device, Map<String, String> params, @NonNull File file, WebCallback<JSONObject> callback) {
         // With this parser the result can be null even on success, hence the separate null check
         // before reading FileID.
         return mDeviceNetworkHelp.uploadAppAmr(params, file, "WebJSONNullRespParser", new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                if(e == null && code == 0){
                    if(result != null) {
                        if(result.has("FileID")){
                            try {
                                device.setFileId(result.getString("FileID"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // Any success marks the row as sent, with or without a FileID; any failure
                    // marks it -1.
                    device.setIsSendSuccess(1);
                } else {
                    device.setIsSendSuccess(-1);
                }
                // The row is saved and observers are notified on both outcomes, so a view watching
                // them can show either the sent state or the failed state.
                updateDeviceEntity(device);
                notifyDevice();
                LogUtil.d(LTAG, "invoke notify device voice upload amr callback");
                super.onCompleted(e, source, code, result);
            }
        });
    }

    public SimpleFuture fileAmr(String id, WebCallback<ByteBufferList> callback) {
        // Returns the raw response bytes as a ByteBufferList.
        return mDeviceNetworkHelp.file(id, "ByteBufferListParser", new RequestCallbackBridge<ByteBufferList>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, ByteBufferList result) {
                super.onCompleted(e,source, code, result);
            }
        });
    }

    /**
     * 获取声音文件内容
     * @param fileId
     * @return
     */
    public SimpleFuture<ByteBufferList> getAmrFileContent(String fileId, WebCallback<ByteBufferList> callback) {
        // Each caller gets its own future, completed by its own wrapper callback below, even when
        // the download is shared.
        final SimpleFuture<ByteBufferList> result = new SimpleFuture<ByteBufferList>();
        // One write-lock hold covers lookup, creation and callback registration, so two callers
        // asking for the same id cannot both start a download.
        mDownAmrLock.writeLock().lock();
        try {
            SimpleAmrFileDownInfo amrFileDownInfo = mSimpleAmrFileDownInfos.getItemByKey(
                    amrFileIdIndexInfo.getFieldName(), fileId);
            // No running record exists for this id. One is created and added to the list before
            // the request starts, so later callers find it.
            if(amrFileDownInfo == null) {
                amrFileDownInfo = new SimpleAmrFileDownInfo();
                mSimpleAmrFileDownInfos.add(amrFileDownInfo);
                amrFileDownInfo.fileId = fileId;
                // A fan-out callback that passes the one download result to every callback added
                // to it.
                amrFileDownInfo.callbacks = new MultiWebArrCallback<ByteBufferList>(mDownAmrLock) {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, int code, ByteBufferList result) {
                        // Dispatch and removal happen under one write-lock hold. A caller in
                        // getAmrFileContent therefore either registers before dispatch and is
                        // served, or arrives after removal and starts a new download; it can never
                        // join a finished record. The write lock of ReentrantReadWriteLock is
                        // reentrant, so this still works if completion arrives on the thread that
                        // already holds the lock.
                        mDownAmrLock.writeLock().lock();
                        try {
                            super.onCompleted(e, source, code, result);
                            // The record is looked up again by file id rather than captured, then
                            // dropped so the next request for this id downloads again.
                            mSimpleAmrFileDownInfos.remove(mSimpleAmrFileDownInfos.getItemByKey(
                                    amrFileIdIndexInfo.getFieldName(), fileId));
                        } finally {
                            mDownAmrLock.writeLock().unlock();
                        }
                    }
                };
                // The download starts while the lock is still held, so the record is complete
                // before any other caller can see it.
                amrFileDownInfo.future = fileAmr(fileId, amrFileDownInfo.callbacks);
            }
            // Wraps the caller's callback. On success with data, the returned future completes
            // with the bytes; otherwise it completes with the exception. The same values are then
            // passed on to the caller.
            WebCallbackWrapper<ByteBufferList> wrapperCallback = new WebCallbackWrapper<ByteBufferList>(callback) {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, int code, ByteBufferList data) {
                    if(e == null && data != null) {
                        result.setComplete(data);
                    } else {
                        result.setComplete(e);
                    }
                    super.onCompleted(e, source, code, data);
                }
            };
            // Example: two calls for the same id made during one download add two wrappers to one
            // fan-out and share a single request; both futures complete from that one response.
            amrFileDownInfo.callbacks.addCallback(wrapperCallback);
            // Cancelling the returned future is routed to an AmrFileDownCallback built from this
            // record, this caller's wrapper and the shared lock.
            result.setParent(new AmrFileDownCallback(amrFileDownInfo, wrapperCallback, mDownAmrLock));
        }catch (Exception e) {
            // An exception here is only printed; the future is still returned.
            e.printStackTrace();
        } finally {
            mDownAmrLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * 获取语音推送信息
     * @return
     */
    public synchronized SimpleFuture amrInfo(final WebCallback<List<Map<String, String>>> callback) {
        // The returned future's parent is the list request at first, and becomes the mark request
        // once marking starts.
        final SimpleFuture result = new SimpleFuture();
        SimpleFuture amrinfo = mDeviceNetworkHelp.amrInfo("WebJSONRespParser"
                , new RequestCallbackBridge<List<Map<String, String>>>(callback) {

            // The handler does not call super; each branch below calls the caller's callback
            // itself.
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, final List<Map<String, String>> data) {
                if (e == null && code == 0) {
                    if (data != null) {
                        List<String> list = new ArrayList<String>();
                        List<com.selratix.weijian.dbmodel.Device> amrList = new ArrayList<com.selratix.weijian.dbmodel.Device>();
                            // Each entry becomes an unsent, unread Device row of type 0 for the
                            // signed-in user. The row is inserted at once, and the row id returned
                            // by insert is stored back on the entity.
                            for (Map<String, String> map : data) {
                              try {

                                com.selratix.weijian.dbmodel.Device amr = new com.selratix.weijian.dbmodel.Device();
                                String _id = map.get("_id");
                                amr.setMsgId(_id);
                                amr.setSendId(map.get("SendID"));
                                amr.setSImgId(map.get("ImgID"));
                                amr.setSName(map.get("Name"));
                                amr.setFileId(map.get("FileID"));
                                // Time is parsed as a long, and Length as an int. A missing or
                                // non-numeric value throws, and that entry is skipped and left
                                // unmarked while the remaining entries are still saved.
                                amr.setTime(TimeUtil.formatTime(Long.parseLong(map.get("Time"))));
                                amr.setLength(Integer.parseInt(map.get("Length")));
                                amr.setIsSend(0);
                                amr.setIsMarkReceive(0);
                                amr.setType(0);
                                amr.setIsReadStatus(0);

                                amr.setUserId(mUserPreference.getId());

                                amr.setId(mDaoSession.insert(amr));
                                // Only ids of entries that were stored are collected, so only
                                // those are marked as received.
                                list.add(_id);

                                amrList.add(amr);
                              }catch (Exception e2){

                              }
                            }

                        // Example: stored ids a and b give "a,b"; if nothing was stored, the
                        // result is null.
                        final String sIds = markReceived(list);
                        // When there are no ids, the caller's callback is invoked directly with
                        // the received list.
                        if(sIds != null){
                            // The handler's parameters shadow the outer ones, so the caller
                            // receives the mark request's exception, response and code together
                            // with the fetched list data.
                            SimpleFuture markReceived = markReceived(sIds, new WebCallback<JSONObject>() {
                                @Override
                                public void onConnect(AsyncHttpResponse response) {
                                }

                                @Override
                                public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                                }

                                @Override
                                public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                                    callback.onCompleted(e, source, code, data);
                                }
                            });
                            // Observers receive only the rows stored in this batch. They are
                            // notified as soon as the mark request starts, not when it completes.
                            notifyAmrInfos(amrList);
                            result.setParent(markReceived);
                        } else {
                            callback.onCompleted(e, source, code, data);
                            result.setComplete(data);
                        }
                    } else {
                        callback.onCompleted(e, source, code, data);
                        result.setComplete(data);
                    }
                } else {
                    // On failure the caller gets null data, and the returned future is not
                    // completed here.
                    callback.onCompleted(e, source, code, null);
                }
            }
        });
        result.setParent(amrinfo);
        return result;
    }

    /**
     * Joins the ids with commas; for example, a, b and c give "a,b,c". An empty list gives null,
     * which amrInfo uses to skip the mark request.
     */
    private String markReceived(List<String> list) {
        String sIds = null;
        if(list.size()==0){
            return sIds;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append(str).append(",");
        }
        if (builder.length() != 0) {
            // Removes the trailing comma left by the loop.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 标记语音信息已经收到
     * @param ids
     * @return
     */
    public SimpleFuture markReceived(@NonNull String ids, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.markReceived(ids, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
    }

    /**
     * 设置设备名称
     * @param imei
     * @param deviceName
     * @return
     */
    public SimpleFuture setDeviceName(@NonNull String imei, String deviceName, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.setDeviceName(imei, deviceName, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // Only the code is checked, not the exception. On code 0 friend info is reloaded
                // so that the new name shows up there.
                if (code == 0) {
                    mFriendController.allInfo(null);
                }
                super.onCompleted(e,source,code,result);
            }
        });
    }

    /**
     * 设置设备标签
     * @param imei
     * @param tag
     * @return
     */
    public SimpleFuture setDeviceTag(@NonNull String imei, String tag, WebCallback<JSONObject> callback) {
        return mDeviceNetworkHelp.setDeviceTag(imei, tag, "WebJSONSimpleRespParser",  new RequestCallbackBridge<JSONObject>(callback){

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                // As in setDeviceName, only code 0 is checked before friend info is reloaded to
                // pick up the new tag.
                if (code == 0) {
                    mFriendController.allInfo(null);
                }
                super.onCompleted(e,source,code,result);
            }
        });
    }

    public SimpleFuture setDeviceImg(final String devceId, final byte[] bytesImg,  WebCallback<JSONObject> callback) {

        return mDeviceNetworkHelp.setDeviceImg(devceId, bytesImg, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int code, JSONObject result) {
                if (e == null && code == 0) {
                    String imgId = "";
                    try {
                        // If ImgID is missing, the lookup error is ignored and the bytes are still
                        // cached.
                        imgId = result.getString("ImgID");
                    } catch (JSONException e1) {
                    }
                    // The uploaded bytes are cached under "img" followed by the server's image id,
                    // then friend info is reloaded.
                    mCacheManager.put("img" + imgId, bytesImg);
                    mFriendController.allInfo(null);
                }
                super.onCompleted(e,source,code,result);
            }
        });

    }

}
