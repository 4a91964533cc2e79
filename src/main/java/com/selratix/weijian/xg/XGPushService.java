/*
 * Keeps the device registered for XG push, reports the push token to the server and turns incoming
 * push messages into status-bar notifications. A connectivity receiver calls registerPush while no
 * token is held; the registration result stores the token and calls ckPutUserId, which uploads it
 * once per login through UserController, guarded by isPutUserId and the pending pushIDFuture.
 * Login changes reset that guard and upload again. Each text message carries a type code T in its
 * custom JSON; notifyLoop fetches the matching data and, on success, notifyCalling posts a
 * notification whose tap opens the relevant screen above MainActivity.
 */
package com.selratix.weijian.xg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.controller.user.UserDataObserver;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.SysNotifyActivity;
import com.selratix.weijian.ui.relation.device.IMDeviceVoiceActivity;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushService extends Service {
    public final static String LTAG = XGPushService.class.getName();

    // 绑定
    private final IBinder binder = new XGPushBinder();
    // 接收推送消息
    private final XGMsgReceiver mXGMsgReceiver = new XGMsgReceiver();
    // 监听网络状态变化
    private final NetworkReceiver mNetworkReceiver = new NetworkReceiver();
    // 监听登陆状态变化，做注册推送逻辑
    private final MUserDataObserver mUserDataObserver = new MUserDataObserver();

    // 通知管理
    NotificationManager mNotificationManager;
    // 网络连接管理
    private ConnectivityManager mConnManager;
    // 关联接口控制对象
    private MsgNewController mMsgNewController;
    private UserController mUserController;
    private UserPreference mUserPreference;
    private DeviceController mDeviceController;

    // 注册推送返回的ID
    private String mChannelId;
    // 是否已将注册推送返回ID提交到服务器
    private boolean isPutUserId;

    // 最新一条语音消息的会话（设备 id），语音通知点开后进入它
    private String mVoiceSendId;
    // 提交推送ID的异步网络访问结果
    SimpleFuture pushIDFuture;

    /**
     * Local binder: a client bound in the same process gets this service instance directly through
     * getService.
     */
    public class XGPushBinder extends Binder {

        public XGPushService getService() {
            return XGPushService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * True only when an active network exists and reports itself available; a null active network
     * counts as offline.
     */
    private boolean isNetwork() {
        NetworkInfo activeInfo = mConnManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isAvailable();
    }

    /**
     * Uploads the current token at most once per login. The check outside the lock skips locking
     * once the token is sent; inside the lock it also requires a token, a logged-in user and no
     * request in flight, and it assigns pushIDFuture under the same lock, so concurrent callers
     * start at most one request.
     */
    private void ckPutUserId() {
        LogUtil.d(LTAG, "check xg push user id");
        if (isPutUserId) {
            return;
        }
        synchronized (this) {
            if (isPutUserId || mChannelId == null || !mUserController.isLogin()
                    || pushIDFuture != null) {
                return;
            }
            pushIDFuture = mUserController.updatePushID(mChannelId,
                    new WebCallback<JSONObject>() {

                        @Override
                        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                        }

                        @Override
                        public void onConnect(AsyncHttpResponse resp) {
                        }

                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                                JSONObject data) {
                            // Only ret 0 marks the token as sent; any other result leaves the flag
                            // false, so a later call from onStartCommand, a new registration or a
                            // login change retries.
                            if (ret == 0) {
                                LogUtil.i(LTAG, "push id success");
                                isPutUserId = true;
                            }
                            // Clearing the future on every completion, failures included, lets the
                            // next ckPutUserId start a new request.
                            pushIDFuture = null;
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Cancels an in-flight token upload and clears the future so it no longer blocks ckPutUserId.
     */
    private void stopPush() {
        if (pushIDFuture != null) {
            pushIDFuture.cancel();
            pushIDFuture = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(LTAG, "on create");

        isPutUserId = false;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 初始化接口请求对象
        mMsgNewController = MsgNewController.getInstance(getApplicationContext());
        mUserController = UserController.getInstance(getApplicationContext());
        mUserPreference = UserPreference.getInstance(getApplicationContext());
        mDeviceController = DeviceController.getInstance(getApplicationContext());

        // Registers the observer so that login changes reset the sent flag and upload the token
        // for the new state.
        mUserController.registerObserver(mUserDataObserver);
        // 注册监听推送消息
        IntentFilter filter = new IntentFilter();
        // The XG receiver is registered at runtime for push-message and feedback broadcasts, so it
        // only receives them while this service is alive.
        filter.addAction("com.tencent.android.tpush.action.PUSH_MESSAGE");
        filter.addAction("com.tencent.android.tpush.action.FEEDBACK");
        registerReceiver(mXGMsgReceiver, filter);
        // 注册监听网络状态变化
        IntentFilter filter1 = new IntentFilter();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering here delivers the current
        // state at once; NetworkReceiver is the only caller of registerPush in this class.
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter1);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(LTAG, "xgpush service onDestroy");
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mXGMsgReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(LTAG, "on start command");
        // Every start command retries the upload; START_STICKY asks the system to recreate the
        // service after it is killed.
        ckPutUserId();
        return START_STICKY;
    }

    private void registerPush() {
        LogUtil.d(LTAG, "register xg push user id");
        // A logged-in user registers with the id from UserPreference as the account; otherwise the
        // device registers without an account.
        if (mUserController.isLogin()) {
            XGPushManager.registerPush(this, mUserPreference.getId());
        } else {
            XGPushManager.registerPush(this);
        }
    }

    // 接收推送消息
    private class XGMsgReceiver extends XGPushBaseReceiver {

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult notifyShowedRlt) {
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
            // A successful unregistration drops the token and the sent flag, so the next
            // connectivity change registers again.
            if (errorCode == XGPushBaseReceiver.SUCCESS) {
                mChannelId = null;
                isPutUserId = false;
            }
        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String tagName) {
        }

        @Override
        public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        }

        // 注册的结果
        @Override
        public void onRegisterResult(Context context, int errorCode,
                XGPushRegisterResult registerMessage) {
            // 获取返回的ID
            if (errorCode == XGPushBaseReceiver.SUCCESS) {
                LogUtil.d(LTAG, "register result success");
                mChannelId = registerMessage.getToken();
                // A new token has never been uploaded, so the flag is reset before ckPutUserId
                // runs.
                isPutUserId = false;
                ckPutUserId();
            }
        }

        // 监听推送消息
        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            if (context == null || message == null) { // 非空判断
                return;
            }

            String text = message.getContent(); // 推送消息内容

            try {
                // The custom content must be JSON holding an integer T; a JSONException is printed
                // and the message dropped. For example T 3 fetches voice info and posts
                // notification id 3.
                JSONObject json = new JSONObject(message.getCustomContent()); // 消息类型
                notifyLoop(text, json.getInt("T"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 监控登陆状态变化，做注册推送相关动作
    private class MUserDataObserver implements UserDataObserver {

        @Override
        public void notifyLoginChanged() {
            // Order matters: resetting the flag and cancelling any upload for the old account
            // first lets ckPutUserId send the token again; after a logout it does nothing, because
            // it requires a login.
            isPutUserId = false;
            stopPush();
            ckPutUserId();
        }

        @Override
        public void notifyAccountBindChanged() {
        }

        @Override
        public void notifyDataChanged(int type) {
        }
    }

    // 接收网络连接状态变化广播监听器
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registration is attempted only when connected and no token is held, so once a token
            // arrives further connectivity changes do nothing.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && isNetwork()
                    && mChannelId == null) {
                registerPush();
            }
        }
    }

    /*********************** 创建系统通知 *********************/
    private void notifyCalling(int id, String title, String content) {
        // The id doubles as the notification id, so a new message of the same type replaces the
        // earlier notification instead of stacking.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        // Auto-cancel removes the notification from the status bar when it is tapped.
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // Nofification使用默认振动效果
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        builder.setContentTitle(title);
        builder.setContentText(content);

        // Ids other than 1, 2 and 3 match no case, so nothing is posted.
        switch (id) {
            // All three cases use request code 0 with FLAG_CANCEL_CURRENT, so each new
            // notification cancels the earlier pending intent and the latest extras, such as
            // mVoiceSendId, take effect.
            case 1:
                // 所有系统消息
                builder.setContentIntent(PendingIntent.getActivities(this, 0,
                        intentStack(getApplicationContext(), "SysNotify"),
                        PendingIntent.FLAG_CANCEL_CURRENT));
                builder.build();
                mNotificationManager.notify(id, builder.build());
                break;
            case 2:
                // 好友聊天消息，回复
                builder.setContentIntent(PendingIntent.getActivities(this, 0,
                        intentStack(getApplicationContext(), "MsgNotify"),
                        PendingIntent.FLAG_CANCEL_CURRENT));
                builder.build();
                mNotificationManager.notify(id, builder.build());
                break;
            case 3:
                // 语音消息，回复
                builder.setContentIntent(PendingIntent.getActivities(this, 0,
                        intentStack(getApplicationContext(), "VoiceNotify"),
                        PendingIntent.FLAG_CANCEL_CURRENT));
                builder.build();
                mNotificationManager.notify(id, builder.build());
                break;
        }
    }

    /**
     * Builds a two-entry back stack: MainActivity restarting the task at the bottom and the target
     * screen on top; for an unknown key the second slot stays null.
     */
    private Intent[] intentStack(Context context, String intent) {
        Intent[] mIntent = new Intent[2];
        // 以MainActivity重启任务栈
        mIntent[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        if ("SysNotify".equals(intent)) {
            mIntent[1] = new Intent(context, SysNotifyActivity.class);
        } else if ("MsgNotify".equals(intent)) {
            // 位置消息列表 MainSafeFragment 在 MainActivity 的消息页中，由 onNewIntent 读 ftag 切换
            mIntent[1] = new Intent(context, MainActivity.class).putExtra("ftag", MainActivity.F_TAG_MAIN_MSG);
        } else if ("VoiceNotify".equals(intent)) {
            // Reads mVoiceSendId when the stack is built; notifyLoop sets it just before posting a
            // voice notification.
            mIntent[1] = new Intent(context, IMDeviceVoiceActivity.class)
                    .putExtra("toChatUserId", mVoiceSendId); // 回复语音界面
        }
        // FLAG_ACTIVITY_CLEAR_TOP：要启动的Activity已经在当前的Task中运行时，
        // 该Activity之上的Activity都将被关闭。
        // FLAG_ACTIVITY_SINGLE_TOP：要启动的Activity已经在栈顶运行时，不再启动新实例，
        // 而是调用它的onNewIntent，传递intent
        if (mIntent[1] != null) {
            mIntent[1].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return mIntent;
    }

    /**
     * 接收推送后请求对应数据，成功时向系统状态栏发送通知
     */
    public void notifyLoop(final String content, final int type) {

        // Types 1 to 3 each fetch their data first and post only when the request returns ret 0
        // with usable data; any other type does nothing. The error log and the notify check are
        // separate, so a failure is logged and nothing is posted.
        switch (type) {
            case 1:
                // 请求系统消息数据
                mMsgNewController.friend(new WebCallback<List<Map<String, String>>>() {

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                    }

                    @Override
                    public void onConnect(AsyncHttpResponse resp) {
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            List<Map<String, String>> data) {
                        if (e != null || ret != 0) {
                            LogUtil.e(LTAG, "read msg error", e);
                        }
                        // Friend messages need a non-empty list; an empty list posts nothing.
                        if (ret == 0 && data != null && !data.isEmpty()) {
                            notifyCalling(type, "好友消息", content);
                        }
                    }
                });
                break;
            case 2:
                // 请求位置消息数据
                mMsgNewController.pos(new WebCallback<JSONObject>() {

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                    }

                    @Override
                    public void onConnect(AsyncHttpResponse resp) {
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            JSONObject data) {
                        if (e != null || ret != 0) {
                            LogUtil.e(LTAG, "read msg error", e);
                        }
                        // Position messages only need a non-null JSON object.
                        if (ret == 0 && data != null) {
                            notifyCalling(type, "位置消息", content);
                        }
                    }
                });
                break;
            case 3:
                mDeviceController.amrInfo(new WebCallback<List<Map<String, String>>>() {

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                    }

                    @Override
                    public void onConnect(AsyncHttpResponse resp) {
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                            List<Map<String, String>> data) {
                        if (e != null || ret != 0) {
                            LogUtil.e(LTAG, "voice msg error", e);
                        }
                        // The last entry's SendID becomes the reply target; with three entries,
                        // index 2 is used. An empty list still posts the notification and keeps
                        // the previous mVoiceSendId.
                        if (ret == 0 && data != null) {
                            if (!data.isEmpty()) {
                                mVoiceSendId = data.get(data.size() - 1).get("SendID");
                            }
                            notifyCalling(type, "语音消息", content);
                        }
                    }
                });
                break;
        }
    }
}
