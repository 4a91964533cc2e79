/*
 * Keeps a logged-in user's friend, position and message data loaded in the background, and ends
 * the session when the server reports an expired token. onCreate wires the singleton controllers,
 * registers as login and friend-message observer, starts the loads through checkData and listens
 * for connectivity changes. Three flags record which load has finished with ret 0, so checkData
 * repeats only the others; resetData clears them on a login and on network loss. Responses
 * reported to the NetWorkManager callback go through checkLogin, which posts message -2 to a
 * main-looper handler that logs out and finishes the tracked activities. checkData and ckFriendMsg
 * share the service's monitor.
 */
package com.selratix.weijian.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.msg.MsgLoopController;
import com.selratix.weijian.controller.msg.MsgObserver;
import com.selratix.weijian.controller.msg.friend.FriendMsgController;
import com.selratix.weijian.controller.msg.pos.PosMsgController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.controller.pos.day.PosDayController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.controller.user.UserDataObserver;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.FriendMsg;
import com.selratix.weijian.network.core.NetWorkManager;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.CachePreference;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.Welcome2Activity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DataLoadService extends Service {

    private static final String TAG = "DataLoadService";
    ActivityManager activityManager;
    //系统服务
    ConnectivityManager mConnManager;

    App app;

    /**
     * Bound to the main looper, so the logout work in MHandlerCallback, which finishes activities
     * and shows a toast, runs on the UI thread whichever thread checkLogin was called from.
     */
    private Handler mHandler;

    /**
     * Set true only by mFriendWebCallback on ret 0; checkData skips the friend load while it is
     * true and resetData clears it. newPosData and msgData follow the same rule with
     * mPosWebCallback and mMsgLoopCallback.
     */
    boolean friendData;

    boolean newPosData;

    boolean msgData;

    /**
     * Time of the last login change; it stays 0 until the first one, so the 5000 ms window in
     * checkLogin and checkCookie only suppresses errors that follow a login during this service's
     * life.
     */
    long loginTime;

    FriendController mFriendController;
    UserController mUserController;
    MsgLoopController mMsgLoopController;
    PosController mPosController;
    PosDayController mPosDayController;
    ImageController mImageController;
    FenceController mFenceController;
    FriendMsgController mFriendMsgController;
    PosMsgController mPosMsgController;
    NetWorkManager mNetWorkManager;
    UserPreference mUserPreference;
    CachePreference mCachePreference;

    /**
     * onCreate sets isCreated true and a network loss clears it, so the receiver skips the
     * connectivity broadcasts while the network has stayed up since onCreate, and calls
     * checkData() again when the network comes back after a loss.
     */
    private boolean isChecked = true;
    private boolean isCreated = true;

    private WebCallback<List<Map<String, String>>> mFriendWebCallback = new WebCallback<List<Map<String, String>>>() {

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
        }

        @Override
        public void onConnect(AsyncHttpResponse resp) {
        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {
            // Any non-zero ret, including a failure with an exception, leaves the flag false, so
            // the next checkData call retries this load.
            if (ret == 0) {
                friendData = true;
            }
        }
    };

    private WebCallback<List<Map<String, String>>> mPosWebCallback = new WebCallback<List<Map<String, String>>>() {

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

        }

        @Override
        public void onConnect(AsyncHttpResponse resp) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {
            if (ret == 0) {
                newPosData = true;
            }
        }
    };

    private WebCallback<Map<String, List<Map<String, String>>>> mMsgLoopCallback = new WebCallback<Map<String, List<Map<String, String>>>>() {

        @Override
        public void onConnect(AsyncHttpResponse resp) {

        }

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                                Map<String, List<Map<String, String>>> data) {
            if (ret == 0) {
                msgData = true;
            }
        }
    };

    //观察者模式，注册FriendMsgController,收到好友消息时检查好友变化
    private MsgObserver<FriendMsg> mMsgObserver = new MsgObserver<FriendMsg>() {

        @Override
        public void notifyLoopMsg(List<FriendMsg> list) {
            // 检查消息
            ckFriendMsg(list);
        }

        @Override
        public void notifyLoadMsg() {

        }

        @Override
        public void notifyDeleteMsg() {

        }
    };

    //观察者模式，注册UserController,当用户登陆状态改变时，就从新获取好友列表
    private UserDataObserver mUserDataObserver = new UserDataObserver() {

        @Override
        public void notifyLoginChanged() {
            // A logout only notifies. The flags are reset and reloaded just on a login, and
            // loginTime is stamped after checkData so that the token-error window starts after the
            // new requests are issued.
            if (mUserController.isLogin()) {
                resetData();
                checkData();
                loginTime = System.currentTimeMillis();
            }
        }

        @Override
        public void notifyDataChanged(int dataType) {

        }

        @Override
        public void notifyAccountBindChanged() {

        }
    };

    //注册广播接收器，判断网络
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                //如果网络不可用
                if (!isNetwork()) {
                    ToastUtil.showToast(DataLoadService.this, R.string.connection_network_try_again);
                    // Clearing the flags here makes the reload after reconnection fetch friend,
                    // position and message data again, even if they had loaded before the loss.
                    isChecked = false;
                    isCreated = false;
                    resetData();
                } else {
                    //当前网络恢复正常时
                    if (isCreated) {
                        isChecked = true;
                    } else {
                        //当前有网络
                        isChecked = false;
                    }
                    //如果用户当前是登陆状态
                    if (mUserController.isLogin()) {
                        if (!isChecked) {
                            checkData();
                        }
                    }
                }
            }
        }
    };

    private NetWorkManager.INetWorkCallback mNetWorkCallback = new NetWorkManager.INetWorkCallback() {

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, Object data) {
            // Responses that ended with an exception are not inspected, so the ret header is read
            // only from completed requests.
            if (e == null) {
                checkLogin(resp);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is
        // ignored.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
        mHandler = new Handler(getMainLooper(), new MHandlerCallback());
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        //单例模式
        mUserController = UserController.getInstance(this);
        mFriendController = FriendController.getInstance(this);
        mMsgLoopController = MsgLoopController.getInstance(this);
        mPosController = PosController.getInstance(this);
        mPosDayController = PosDayController.getInstance(this);
        mImageController = ImageController.getInstance(this);
        mFenceController = FenceController.getInstance(this);
        mFriendMsgController = FriendMsgController.getInstance(this);
        mPosMsgController = PosMsgController.getInstance(this);
        mNetWorkManager = NetWorkManager.getInstance(this);
        mUserPreference = UserPreference.getInstance(this);
        mCachePreference = CachePreference.getInstance(this);

        // The controllers must be obtained before this point because the callback, the observers
        // and checkData below all use them.
        mNetWorkManager.setNetWorkCallback(mNetWorkCallback);

        mUserController.registerObserver(mUserDataObserver);
        mFriendMsgController.registerMsgObserver(mMsgObserver);

        // resetData also clears the fence controller's data. It runs before checkData so that each
        // load is attempted when a user is already logged in.
        resetData();
        checkData();//加载数据

        isCreated = true;

        // Assigned before registerReceiver because isNetwork, which the receiver calls,
        // dereferences it.
        mConnManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate so the singletons stop calling back into this
        // destroyed service.
        unregisterReceiver(mNetworkReceiver);
        mUserController.unRegisterObserver(mUserDataObserver);
        mFriendMsgController.unRegisterMsgObserver(mMsgObserver);
        mNetWorkManager.setNetWorkCallback(null);
    }

    private void resetData() {
        friendData = false;
        newPosData = false;
        msgData = false;
        mFenceController.resetData();
    }

    //检查数据状态以及加载数据
    private synchronized void checkData() {
        //判断是否登陆
        if (mUserController.isLogin()) {
            // This block and the next both call allInfo, each with its own callback, so the two
            // flags are set independently and either load can be retried alone.
            if (!friendData) {
                //先取本地数据
                mFriendController.loadDBFriend();
                //取好友数据（allInfo 同时带回好友及其位置）
                mFriendController.allInfo(mFriendWebCallback);
            }

            if (!newPosData) {
                //取本地好友位置
                mPosController.loadBD();
                //取最新好友位置（allInfo 同时带回好友及其位置）
                mFriendController.allInfo(mPosWebCallback);
            }

            // msgData is cleared again only by resetData, so one successful readMsg is not
            // repeated until the next login or network loss.
            if (!msgData) {
                mMsgLoopController.readMsg(mMsgLoopCallback);
            }
        }
    }

    /**
     * 检查消息
     */
    private synchronized void ckFriendMsg(List<FriendMsg> list) {
        // An empty list returns before the loop, so no refresh is sent.
        if (list.isEmpty()) {
            return;
        }
        boolean isNotify = false;
        // Walks from the last message to the first, so for a list [add X, delete X] the delete is
        // processed before the add.
        for (int i = list.size() - 1; i > -1; i--) {
            FriendMsg msg = list.get(i);
            //有好友添加过来
            if (msg.getAction().intValue() == 1) {
                try {
                    //查询本地好友，查看是否存在
                    Friend frd = mFriendController.getByFriendId(msg.getFId());
                    // 不在加入好友表，自动创建，可备注
                    if (frd == null) {
                        frd = new Friend();
                        frd.setFriendId(msg.getFId());
                        frd.setImgId(msg.getFImgId());
                        frd.setName(msg.getFName());
                        frd.setRemark(msg.getFName());
                        mFriendController.addSysFriend(frd);
                        // Only a newly created friend also gets a position request; an existing
                        // one is updated in place with the same fields and saved.
                        mPosController.reqLookOneFriend(frd.getFriendId(), "", null);
                    }
                    // 在则更新好友信息
                    else {
                        frd.setFriendId(msg.getFId());
                        frd.setImgId(msg.getFImgId());
                        frd.setName(msg.getFName());
                        frd.setRemark(msg.getFName());
                        mFriendController.saveToDb(frd);
                    }
                    isNotify = true;
                } catch (Exception e) {
                }
            } else if (msg.getAction().intValue() == 2) {//删除好友
                // 本地数据库更新好友
                isNotify = true;
                // Removes the friend and then its position messages by friend id; unlike the add
                // branch, nothing here is caught.
                mFriendController.deleteSysFriends(msg.getFId());
                mPosMsgController.deleteMsgByFID(msg.getFId());
            }
        }
        // One refresh is sent for the whole batch, however many messages changed friends.
        if (isNotify) {
            mFriendController.notifyFriendRefresh();
        }
    }

    /**
     * 检查网络是否有效
     * 返回值:true可用
     */
    private boolean isNetwork() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    private void checkLogin(AsyncHttpResponse resp) {
        try {
            // A missing or non-numeric ret header makes parseInt throw; the catch logs it and
            // nothing is posted.
            int ret = Integer.parseInt(resp.headers().get("ret"));
            // -2: 登陆token失效
            if (ret == -2) {
                Log.e(TAG, "login Token error:" + resp.getRequest().toString());
                // Example: a -2 arriving 3000 ms after a login is ignored, while one arriving 6000
                // ms after, or any before the first login change when loginTime is 0, posts
                // message -2.
                if (System.currentTimeMillis() - loginTime > 5000) {
                    mHandler.sendEmptyMessage(-2);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkLogin error", e);
        }
    }

    /**
     * Same parsing and 5000 ms window as checkLogin, but it reacts to ret -1 and posts message -1.
     */
    private void checkCookie(AsyncHttpResponse resp) {
        try {
            int ret = Integer.parseInt(resp.headers().get("ret"));
            // -1: 登陆cookie失效
            if (ret == -1) {
                Log.e(TAG, "login cookie error:" + resp.getRequest().toString());
                if (System.currentTimeMillis() - loginTime > 5000) {
                    mHandler.sendEmptyMessage(-1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCookie error", e);
        }
    }

    private class MHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    if (mUserController.isLogin()) {
                        // Drops any further -2 messages that other failing responses have already
                        // queued, so this logout work is not repeated for them.
                        mHandler.removeMessages(-2);
                        // 清除登陆信息
                        mUserController.clearLoginData();
                        mUserController.notifyLoginChanged();
                        //结束所有的得Activity
                        Iterator<Entry<Class, Map<Activity, App.ActivityInfo>>> it = app.getActivityInfoGroupMap().entrySet()
                                .iterator();
                        Activity activity = null;
                        while (it.hasNext()) {
                            Entry<Class, Map<Activity, App.ActivityInfo>> entry = it.next();
                            Iterator<Entry<Activity, App.ActivityInfo>> it_a = entry.getValue().entrySet().iterator();
                            while (it_a.hasNext()) {
                                Entry<Activity, App.ActivityInfo> entry_a = it_a.next();
                                // Every tracked activity is finished; the last one met whose
                                // status is 2, 3 or 4 is kept as the context for the error screen.
                                int visibility = entry_a.getValue().getStatus();
                                entry_a.getKey().finish();
                                if (visibility == 2
                                        || visibility == 3
                                        || visibility == 4) {
                                    activity = entry_a.getKey();
                                }
                            }
                        }
                        // With no such activity, the service itself is the context for
                        // errorLoginToActivity.
                        if (activity == null) {
                            Welcome2Activity.errorLoginToActivity(DataLoadService.this);
                        } else {
                            Welcome2Activity.errorLoginToActivity(activity);
                        }
                        ToastUtil.showToast(DataLoadService.this, "您的登陆状态已失效");
                    }
                    // -2 is reported handled even when no user is logged in; any other what
                    // returns false.
                    return true;
            }
            return false;
        }
    }
}
