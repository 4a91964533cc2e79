/*
 * Polls the server every ten seconds for unread friend messages while a session cookie is stored,
 * acknowledges them, saves them locally and raises one notification. onStartCommand and preference
 * changes start or stop a single TimerTask on a named Timer. Each tick runs msgRead on the timer
 * thread, which calls markReaded before writing to the database, then checkIsUpdateFriend to
 * refresh the friend list when needed. Repeated cookie-invalid replies are counted in checkNum;
 * past the limit, the session is cleared and every tracked activity is routed to LoginActivity
 * through the main thread. Bound clients reach the instance through FriendMessageBinder.
 */
package com.selratix.weijian.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.manager.FriendManager;
import com.selratix.weijian.network.xcloud.ParseException;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.sync.JsonArrayRespCallback;
import com.selratix.weijian.network.xcloud.callback.sync.JsonRespCallback;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendMessageTable;
import com.selratix.weijian.ui.user.LoginActivity;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMessageService extends Service implements PreferenceListener {
	
	private static final String LTAG = "FriendMessageService";
	
	/**
	 * Request code passed to FriendManager.getFriendsData when a polled message calls for a
	 * friend-list refresh.
	 */
	private static final int REQ_FRIENDMESSAGESERVICE = 300;
	
	/**
	 * Poll period in milliseconds; the first poll runs with no delay.
	 */
	private static final int SLEEP_TIME = 10000;
	/**
	 * Number of consecutive -2 replies tolerated before the session is cleared; msgRead traces the
	 * count.
	 */
	private static final int MAX_CHECK_NUM = 3;
	
	/**
	 * <code>int</code> check cookie invalid num
	 */
	private int checkNum = 0;
	
	/**
	 * A fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFY_ID = 100;
	NotificationCompat.Builder mBuilder;
	NotificationManager notificationManager;
	
	/**
	 * Single background thread that runs every poll; it is cancelled in onDestroy and cannot be
	 * used after that.
	 */
	Timer timer;
	/**
	 * The currently scheduled poll, or null when stopped; kept so startLoopMsg can cancel it and
	 * never leave two polls running.
	 */
	TimerTask mTimerTask;
	FriendManager friendManager;
	
	private final IBinder binder = new FriendMessageBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.v(LTAG, "FriendMessageService oncreate");
		timer = new Timer(LTAG);
		// Registered so onValueChange can start or stop polling when the stored session changes;
		// unregistered in onDestroy.
		UserPreferences.getInstance().registerPreferenceListener(this);
		friendManager = FriendManager.getInstance(getBaseContext());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initNotify();
	}
	
	@SuppressLint("InlinedApi")
	private void initNotify(){    
		// Built once, so setWhen holds the service's creation time and every later notification
		// shows that same time.
		mBuilder =new NotificationCompat.Builder(this);
		// Tapping sends a broadcast with the GOTO_MAIN_MSG action rather than opening an activity,
		// and auto-cancel removes the notification after the tap.
		mBuilder
		        .setContentTitle("微见")
		        .setContentText("您有新的消息点击查看")
		        .setContentIntent(PendingIntent.getBroadcast(getBaseContext(), 1, new Intent("com.selratix.weijian.GOTO_MAIN_MSG"), PendingIntent.FLAG_UPDATE_CURRENT))
		        .setTicker("您有新的消息点击查看")
		        .setWhen(System.currentTimeMillis())
		        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
		        .setAutoCancel(true)
		        .setOngoing(false)
		        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
		        .setSmallIcon(R.drawable.ic_launcher);
	} 

	private void showNotify() {
		notificationManager.notify(NOTIFY_ID, mBuilder.build());
	}
	
	public void cancelNotify() {
		notificationManager.cancel(NOTIFY_ID);
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so each restart cancels the old task and
	 * schedules a fresh instance.
	 */
	private void startLoopMsg() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		LogUtil.d(LTAG, "start loop msg");
		mTimerTask = new MTimerTask();
		timer.schedule(mTimerTask, 0, SLEEP_TIME);
	}

	private class MTimerTask extends TimerTask {
		@Override
		public void run() {
			msgRead();
		}
	}

	/**
	 * Runs on the timer thread; the OnSync calls block until the reply is parsed.
	 */
	private void msgRead() {
		// Each poll also starts the location service; if it is already running, this only delivers
		// another onStartCommand to it.
		startService(new Intent(this, BDLocationService.class));
		IXCloudApiBean<List<FriendMessageTable>> resp = XCloudApiUtil
				.fromResp(XCloudApiUtil.Msg.msgReadOnSync(), new JsonArrayRespCallback<FriendMessageTable>() {

					@Override
					protected FriendMessageTable getResponseDataItem(JSONObject jsonData) throws JSONException,
							ParseException {
						FriendMessageTable friendMessage = JsonParseUtils.json2Msg(jsonData);
						// Every item parsed from this reply is flagged new before it is stored.
						friendMessage.setNew(true);
						return friendMessage;
					}
				});
		if (resp.getStatus() == 0) {
			// A success resets the cookie-failure streak.
			checkNum = 0;
			LogUtil.d(LTAG, "loopmsg success");
			if (resp.getData().size() != 0) {
				// Messages are stored, flagged and notified only after the server accepts the read
				// mark; if marking fails, nothing from this poll is saved.
				if (markReaded(resp.getData())) {
					XCloudDBUtil.getInstance(getBaseContext()).getFriendMessageDAO()
							.insertAll(UserPreferences.getInstance().getUserPhone(), resp.getData());
					UserPreferences.getInstance().setNewFriendMsg(true);
					showNotify();
					checkIsUpdateFriend(resp.getData());
				}
			} else {
				LogUtil.d(LTAG, "loopmsg success not msg");
			}
		} else {
			// -2: cookie invalid
			if (resp.getStatus() == -2) {
				// With MAX_CHECK_NUM 3, consecutive -2 replies move checkNum from 0 to 1, 2 and 3,
				// and the fourth finds it equal to 3 and logs out; other non-zero statuses leave
				// the count unchanged.
				if (checkNum == MAX_CHECK_NUM) {
					// clean cookie
					XCloudApiUtil.clearCookie();
					UserPreferences.getInstance().remove("myDB");
					cookieErrorToLogin();
					checkNum = 0;
				} else {
					checkNum++;
				}
			}
			LogUtil.d(LTAG, "loopMsg error status:[" + resp.getStatus() + "] data:[" + resp.getData() + "] desc:["
					+ resp.getDesc() + "]");
		}
	}
	
	/**
	 * Called from the timer thread, so all activity work is posted to the main thread. It gathers
	 * the tracked activities from every group in App and launches LoginActivity with the
	 * CookieInvalid extra from the first one whose status is not 3. It then finishes every tracked
	 * activity that is not a LoginActivity.
	 */
	private void cookieErrorToLogin(){
		App app = App.self();
		
		List<App.ActivityInfo> allActiviries = new ArrayList<App.ActivityInfo>();
		App.ActivityInfo activity = null;
		for (Map<Activity, App.ActivityInfo> value : app.getActivityInfoGroupMap().values()) {
			allActiviries.addAll(value.values());
		}
		
		for (App.ActivityInfo info : allActiviries){
			if(info.getStatus() != 3){
				activity = info;
				break;
			}
		}
		
		//If exist a activity.
		if(activity != null){
			// Launching from an activity keeps its task, and CLEAR_TOP clears any activities above
			// an existing LoginActivity in that task.
			final Activity a = activity.getActivity();
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					a.startActivity(new Intent(a, LoginActivity.class){{
						addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						putExtra("CookieInvalid", true);
					}});
					
					cancelNotify();
				}
			});
		}else{
			// With no suitable activity, the application context is used, which requires
			// FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK empties that task first.
			final Context context = app.getApplicationContext();
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(new Intent(context, LoginActivity.class){{
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						putExtra("CookieInvalid", true);
					}});
					
					cancelNotify();
				}
			});
		}
		
		// Both the login launch and these finish calls are only queued on the main thread, with
		// the launch queued first.
		for (App.ActivityInfo info : allActiviries){
			final Activity tmp = info.getActivity();
			if(tmp.getClass() != LoginActivity.class){
				tmp.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						tmp.finish();
						
						cancelNotify();
					}
					
				});
			}
		}
	}
	

	/**
	 * Makes at most one friend-list request, and only if some message has action 1 or 2; other
	 * actions make none.
	 */
	private void checkIsUpdateFriend(List<FriendMessageTable> datas) {

		boolean isUpdateFriend = false;
		for (int i = 0; i < datas.size(); i++) {
			int tmpFlag = datas.get(i).getAction();
			if (tmpFlag == 1 || tmpFlag == 2) {
				isUpdateFriend = true;
				break;
			}
		}
		if (isUpdateFriend) {
			friendManager.getFriendsData(REQ_FRIENDMESSAGESERVICE);
		}

	}
	
	/**
	 * Joins the message ids with commas (ids 7, 8 and 9 give "7,8,9") and returns whether the
	 * server accepted them. The list must not be empty, because deleteCharAt(-1) throws on an
	 * empty builder; msgRead only calls this when the data size is nonzero.
	 */
	private boolean markReaded(List<FriendMessageTable> msgs){
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < msgs.size(); i++) {
			ids.append(msgs.get(i).getMsgId()).append(',');
		}
		ids.deleteCharAt(ids.length()-1);
		
		IXCloudApiBean<Void> resp = XCloudApiUtil
				.fromResp(XCloudApiUtil.Msg.markReadedOnSync(ids.toString()), JsonRespCallback.NULL_DATA);
		
		if (resp.getStatus() == 0) {
			LogUtil.d(LTAG, "loopmsg markReaded success");
			return true;
		} else {
			LogUtil.d(LTAG, "loopMsg markReaded error status:[" + resp.getStatus() + "] data:[" + resp.getData() + "] desc:["
					+ resp.getDesc() + "]");
			return false;
		}
	}
	
	/**
	 * Clearing the field lets a later startLoopMsg skip the cancel; the Timer thread itself stays
	 * alive.
	 */
	private void stopLoopMsg() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread and any scheduled task; this instance never creates a new Timer,
		// so polling cannot resume on it.
		timer.cancel();
		UserPreferences.getInstance().unRegisterPreferenceListener(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder ;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Polls only when a cookie ID is stored. START_STICKY makes the system recreate the
		// service after it is killed and call this again with a null intent, which the code never
		// reads.
		if (!UserPreferences.getInstance().getCookieID().isEmpty()) {
			startLoopMsg();
		}
		return START_STICKY;
	}
	
	@Override
	public void onValueChange(String key, String value) {
		// Only the myDB key matters: an empty or null value stops polling, and any other value
		// restarts it.
		if (key == "myDB") {
			if (TextUtils.isEmpty(value)) {
				stopLoopMsg();
			} else {
				startLoopMsg();
			}
		}
	}
	
	/**
	 * Returned from onBind so a bound component can call public methods such as cancelNotify.
	 */
	public class FriendMessageBinder extends Binder{
		public FriendMessageService getFriendMessageService(){
			return FriendMessageService.this;
		}
	}
	
}
