/*
 * Shows the user's own position and friends' latest positions as avatar markers on a Baidu map
 * inside the main activity. A bound location service supplies the user's own fix. The fragment's
 * LocationClient hands raw fixes to that service, and a broadcast with the service's action then
 * triggers redrawing the self marker. Friend positions are requested from a shared manager at once
 * and then every minute by a timer; each success or failure callback rebuilds all friend markers
 * on the UI thread and re-centres according to the current show type. Selecting a marker fills an
 * info window and binds the bottom bar's history, fence and report-safety buttons to that person.
 */
package com.selratix.weijian.ui.screen.map;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.bean.UserLocation;
import com.selratix.weijian.cache.DrawableCallback;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseFragment;
import com.selratix.weijian.manager.BaseDataStatusListener;
import com.selratix.weijian.manager.DataStatusListener;
import com.selratix.weijian.manager.FriendNewPositionManager;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JsonAbsXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.service.BDLocationService;
import com.selratix.weijian.sqlite.table.FriendNewPosition;
import com.selratix.weijian.ui.fence.FriendFenceBinderActivity;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.me.menu.AddFriendsActivity;
import com.selratix.weijian.ui.screen.LookFriendTrackMapActivity;
import com.selratix.weijian.util.BitmapUtil;
import com.selratix.weijian.util.DeviceUtil;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fragment is its own BDLocationListener, so fixes from mLocationClient arrive in
 * onReceiveLocation.
 */
public class PosFragment2 extends BaseFragment<MainActivity> implements BDLocationListener {
	
    protected static final String LTAG = PosFragment2.class.getName();
    /**
     * Intent extra key under which the selected UserBean is passed to the track screen.
     */
    public static final String PARAM_USER_BEAN = "userBean";
    /**
     * Page name given to MobclickAgent at page start in onResume and page end in onPause.
     */
    public static final String GUIDE_FLAG = "PosFragment";

    /**
     * Period of the friend-position timer in milliseconds: 60 * 1000 = 60000, so one request a
     * minute.
     */
    public static final int REQ_GETALLFRIENDS_TIME = 60 * 1000;

    private MAvatarManager mAvatarManager;
    private UserPreferences mUserPreferences;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; methods check it and
     * either fall back to saved preferences or skip the work.
     */
    private BDLocationService mBDLocationService;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private ImageView nowPosition;
    private LocationClient mLocationClient;
    /**
     * Armed flag for the connectivity receiver. True means the next broadcast with an active
     * network should request friend positions and restart the timer, after which it is set false;
     * losing the network sets it true again. Because it starts true, the first connected broadcast
     * does a refresh.
     */
    private boolean sConnected = true;

    private MServiceConnection mConnection;
    private MReceiver mReceiver;

    private LinearLayout bottomBar;// 按钮栏地址信息
    private TextView tvAddress, tvTime;// 地址，时间
    private View gethistoryBtn, getFenceBtn, getSendSafe;
    private Animation bottomBarShowAnim, bottomBarHintAnim;// 按钮栏出现回收动画

    /**
     * Decides what the map follows after a friend-data refresh: the user, one chosen friend, or a
     * history view in which watchFriendsPosition2 moves nothing.
     */
    public enum ShowLocationType {
        MYSELFLOCATION, OneUserLocation, OneUserHistoryLocation
    }
    private ShowLocationType mShowUserType = ShowLocationType.MYSELFLOCATION;
    /**
     * Set only by watchFriendsPosition; while true, refreshes only switch the show type to
     * history.
     */
    private boolean isHistroy;// 是否是历史记录
    /**
     * Friend id of the current or requested selection; selectInfoWindow overwrites it with
     * whichever marker is shown.
     */
    private String fid;

    // 好友管理器
    private FriendNewPositionManager mManager;

    /**
     * Results of reqLookAllFriendsPosition come back here; only success and failure do work, and
     * both rebuild the markers the same way.
     */
    DataStatusListener dataStatusListener = new BaseDataStatusListener(){
        public void onStart(int reqCode, int token) {
            if(reqCode == 1) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        }

        public void onFinish(int reqCode, int token) {
            if(reqCode == 1) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onFailure(int reqCode, int token) {
            // Posting to the UI thread keeps marker and view changes on the main thread, whatever
            // thread the manager calls from; a failure still rebuilds from whatever items the
            // manager currently holds.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // 释放资源
                    mAvatarManager.unBindBeanData();
                    // 重新初始化
                    mAvatarManager.updateBeanData();
                    // Re-centres on the user or the chosen friend after the rebuild, since the old
                    // markers and the selection were removed.
                    watchFriendsPosition2();
                }
            });
        }

        @Override
        public void onSuccess(int reqCode, int token) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // 释放资源
                    mAvatarManager.unBindBeanData();
                    // 重新初始化
                    mAvatarManager.updateBeanData();
                    watchFriendsPosition2();
                }
            });
        }
    };

    /**
     * Redraws the self marker when the stored image id changes, so a new avatar picture replaces
     * the old one.
     */
    PreferenceListener preferenceListener = new PreferenceListener() {
        public void onValueChange(String key, String value) {
            if ("user_img_id".equals(key))
                updateMeAvater();
        }
    };

    /**
     * One timer thread for the fragment; mTimerTask holds the task currently scheduled on it, or
     * null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Builds the screen and starts the data flow: marker manager, location client, receiver,
     * service binding, then an immediate friend request plus the repeating timer. The
     * registrations made here are released in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(LTAG, "posfragment2 onCreateView");
        View view = inflater.inflate(R.layout.activity_main_map, container, false);
        mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        mUserPreferences = UserPreferences.getInstance();
        mUserPreferences.registerPreferenceListener(preferenceListener);// 注册数据更新监听器，当头像更新后更新自己的头像
        bottomBar = (LinearLayout) view.findViewById(R.id.bottombar);
        gethistoryBtn = bottomBar.findViewById(R.id.seehistory);
        getFenceBtn = bottomBar.findViewById(R.id.seeFence);
        getSendSafe = bottomBar.findViewById(R.id.sendSafe);
        nowPosition = (ImageView)view.findViewById(R.id.nowposition);
        nowPosition.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LogUtil.d(LTAG, "nowPosition onClick");
                if(mBDLocationService != null)
                    watchME();
            }
        });

        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The map view's built-in ZoomControls child is hidden by scanning its direct children;
        // INVISIBLE keeps its layout space.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // The manager must be built after mBaiduMap is known and before any marker is added,
        // because initManager stores the map, inflates the info view and installs the click
        // listeners.
        mAvatarManager = new MAvatarManager();
        mAvatarManager.initManager(mBaiduMap);
        // 定位初始化
        mLocationClient = new LocationClient(mActivity);
        LocationClientOption mOption = new LocationClientOption();
        // bd09ll is Baidu's latitude/longitude coordinate system, which the map uses for marker
        // positions.
        mOption.setCoorType("bd09ll");
        mOption.setIsNeedAddress(true);
        mOption.setProdName("weijian");
        mOption.setNeedDeviceDirect(false);
        mOption.setOpenGps(true);
        // Requests a fix every 10000 ms, that is every 10 seconds, while the client is started
        // between onResume and onPause.
        mOption.setScanSpan(10000);
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(this);
        // end 定位


        // 注册好友位置数据处理本地媒介
        mTimer = new Timer(LTAG);

        // Singleton manager; registering here routes its request callbacks to this fragment until
        // onDestroy unregisters them.
        mManager = FriendNewPositionManager.getInstance(mActivity);
        mManager.registerDataStatusListener(dataStatusListener);

        // 底部工具栏
        initAnim();
        // 注册BDService广播接收者，
        mReceiver = new MReceiver();
        // The custom action is the one the location service's broadcasts are filtered on;
        // connectivity changes share the same receiver.
        IntentFilter mFilter = new IntentFilter("com.xcloud.a.weijian.service.BDLocationService");// 添加百度定位service广播
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 添加CONNECTIVITY广播
        mActivity.registerReceiver(mReceiver, mFilter);
        // 切换到主界面后，启动服务，绑定到服务，开始定位
        mConnection = new MServiceConnection();
        // Starting the service as well as binding keeps it running apart from this binding, and
        // BIND_AUTO_CREATE creates it if needed. mBDLocationService stays null until
        // onServiceConnected fires.
        mActivity.startService(new Intent(mActivity, BDLocationService.class));
        mActivity.bindService(new Intent(mActivity, BDLocationService.class), mConnection, Context.BIND_AUTO_CREATE);

        // This request runs now; the timer's first run, with delay 0, sends another at once and
        // then one every 60 seconds.
        mManager.reqLookAllFriendsPosition(1);
        loadAllFriendsTask();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(LTAG, "Posfragment2 onActivityCreated");
    }

    /**
     * Loads the bar animations and ties visibility to them: the show animation leaves the bar
     * VISIBLE, and the hint animation keeps it VISIBLE while running and sets GONE when it ends.
     */
    void initAnim() {
        // 按钮显示动画
        bottomBarShowAnim = AnimationUtils
                .loadAnimation(mActivity, R.anim.anim_bottom_bar_show);
        bottomBarHintAnim = AnimationUtils.loadAnimation(mActivity,
                R.anim.anim_bottom_bar_hint);
        bottomBarShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        bottomBarHintAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(LTAG, "PosFragment2 onstart");
    }

    /**
     * MapView must receive the fragment's resume and pause; the location client runs only while
     * the fragment is resumed, so no fixes are requested in the background.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        mLocationClient.start();
        super.onResume();
        MobclickAgent.onPageStart(GUIDE_FLAG);
        LogUtil.d(LTAG, "PosFragment2 onresume");
    }

    @Override
    public void onPause() {
        mLocationClient.stop();
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(GUIDE_FLAG);
        LogUtil.d(LTAG, "PosFragment2 onPause");
    }

    /**
     * Releases in order: location updates, friend markers, map view, listeners, timer, service
     * binding and receiver. Once mTimer is cancelled it accepts no new tasks, so
     * loadAllFriendsTask cannot schedule on it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(LTAG, "PosFragment2 ondestroy");
        mLocationClient.stop();
        mAvatarManager.unBindBeanData();
        mMapView.onDestroy();
        mManager.unRegisterDataStatusListener(dataStatusListener);
        mUserPreferences.unRegisterPreferenceListener(preferenceListener);
        if (mTimer != null) {
            mTimer.cancel();
            unLoadAllFriendsTask();
        }
        // mConnection is set in onCreateView, so this unbinding pairs with that bindService.
        if (mConnection != null)
            mActivity.unbindService(mConnection);
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * 开始读取好友定位数据
     */
    private void loadAllFriendsTask() {
        // The field guard keeps at most one task scheduled on the timer. The field is cleared
        // when the task is cancelled, so this method can then schedule a new one.
        if (mTimerTask == null) {
            LogUtil.d(LTAG, "start loadAllFriendsTask");
            mTimerTask = new MTimerTask();
            mTimer.schedule(mTimerTask, 0, REQ_GETALLFRIENDS_TIME);
        }
    }

    /**
     * 停止读取好友定位数据
     */
    private void unLoadAllFriendsTask() {
        // Cancelling stops future runs but not one already executing; nulling the field lets
        // loadAllFriendsTask schedule a fresh task.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 获取当前的位置，服务未连接时取本地保存的位置
     */
    private UserLocation getUserLocation() {
        // The service's current fix is preferred when bound; otherwise the last location saved in
        // preferences is used, which may be null.
        UserLocation location;
        if (mBDLocationService != null) {
            location = mBDLocationService.getLocation();
        } else {
            location = mUserPreferences.getUserLocation();
        }
        return location;
    }

    /**
     * 地图显示是以自己为中心的
     */
    public void watchME() {
        // Flags the next move as animated, then redraws and selects the self marker.
        mAvatarManager.mIsAnimGoto = true;
        updateMeAvater();
    }

    /**
     * 更新自己的位置
     */
    private void updateMeAvater() {
        // Three outcomes: a location with the service bound redraws and selects the self marker; a
        // location only from preferences updates the activity's selected name and id but draws
        // nothing; no location with the service bound asks mLocationClient for a fresh fix,
        // delivered to onReceiveLocation.
        UserLocation userLocation = getUserLocation();

        if (userLocation != null) {
            mActivity.setSelectFriend(mUserPreferences.getUserName(), mUserPreferences.getUserId());
            // Reads the location from the service again rather than passing userLocation, which
            // came from that same service a moment earlier.
            if (mBDLocationService != null)
                mAvatarManager.selfLocation(mBDLocationService.getLocation());
        } else if (mBDLocationService != null)
            mLocationClient.requestLocation();
    }

    /**
     * 设置用户位置等信息，用于展示
     */
    public void watchFriendsPosition(UserBean userBean, boolean isHistroy) {
        // Either shows the friend at once or requests a refresh. In both cases the show type
        // becomes OneUserLocation, so unless isHistroy is true the refresh callback ends on this
        // friend through fid.
        fid = userBean.getId();
        this.isHistroy = isHistroy;
        // 判断该用户的头像是否已存在，是则显示他的位置
        if (mAvatarManager.isBind && mAvatarManager.isExistMAvatar(userBean)) {
            // The direct path is taken only while isBind is true and a marker for this id exists.
            mShowUserType = ShowLocationType.OneUserLocation;
            watchFriendsPosition2();
        } else {
            // 重新获取所有好友数据
            mShowUserType = ShowLocationType.OneUserLocation;
            // The friend has no marker or markers are not built; onSuccess or onFailure will
            // rebuild and then call watchFriendsPosition2, which selects fid.
            mManager.reqLookAllFriendsPosition(1);
        }
    }

    /**
     * 按当前显示类型显示位置
     */
    private void watchFriendsPosition2() {
        // In history mode the map is not moved. While isHistroy stays true, every refresh resets
        // the type to history, even after a marker click changed it.
        if (isHistroy) {
            mShowUserType = ShowLocationType.OneUserHistoryLocation;
        } else {
            switch (mShowUserType) {
                case MYSELFLOCATION:
                    // Goes through the button's listener, so nothing happens until the service is
                    // bound.
                    nowPosition.callOnClick();
                    break;
                case OneUserLocation:
                    // 选中某个好友
                    mShowUserType = ShowLocationType.OneUserLocation;
                    // A null or empty fid leaves the map as it is; a fid with no marker also
                    // selects nothing, since showMAvatar finds no match.
                    if (fid != null && !fid.equals("")) {
                        mAvatarManager.mIsAnimGoto = true;
                        mAvatarManager.showMAvatar(fid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface loadMeListener {
        public void onLoadMe();
    }

    /**
     * Raw fixes are handed to the bound service; a fix arriving while unbound is dropped.
     */
    @Override
    public void onReceiveLocation(BDLocation mLocation) {
        if (mBDLocationService != null)// 传递本地位置会服务
            mBDLocationService.onReceiveLocation(mLocation);
    }

    /**
     * Handles two broadcasts: the location service's update and system connectivity changes.
     */
    private class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xcloud.a.weijian.service.BDLocationService".equals(intent.getAction())) {
                // When a location exists and the user is being shown, the self marker is redrawn;
                // a friend being shown is left in place. With no location, a fresh fix is
                // requested if the service is bound.
                UserLocation location = getUserLocation();
                // 如果当前显示的是自己的位置，则需要更新数据
                if (location != null) {
                    if ((mShowUserType == ShowLocationType.MYSELFLOCATION)) {
                        updateMeAvater();
                    }
                } else {
                    if (mBDLocationService != null)
                        mLocationClient.requestLocation();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A non-null active network counts as connected. The refresh runs only on the
                // first connected broadcast after a disconnect, so repeated connected broadcasts
                // do not pile up requests.
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (sConnected) {
                        mManager.reqLookAllFriendsPosition(1);
                        sConnected = false;
                        loadAllFriendsTask();
                    }
                } else {
                    // Disconnected: rearm the flag, stop the periodic requests and tell the user.
                    sConnected = true;
                    unLoadAllFriendsTask();
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.connection_network_try_again));
                }
            }
        }
    }

    /**
     * The binder is cast to the service's LocationBinder, so this works only with a local bind to
     * BDLocationService.
     */
    private class MServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBDLocationService = ((BDLocationService.LocationBinder) service).getLocationService();
            // Centres on the user as soon as the service is available.
            watchME();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBDLocationService = null;
        }
    }

    /**
     * Owns the markers on the map: the friend markers in mAvatars, rebuilt from the manager, and a
     * separate self marker, plus the shared info window and the current selection. Each selection
     * raises the chosen marker by taking the next value of MARKER_AVATAR_SELECT_INDEX as its
     * z-index.
     */
    private class MAvatarManager {
        /**
         * Bundle key under which the self marker carries its MAvatar, used by the click listener
         * to recognise it.
         */
        private static final String FLAGS = "position";
        /**
         * Info window offset in dip, converted to pixels before use.
         */
        public static final int YOFFSET = -70;
        /**
         * Value stored as the self marker's position instead of a list index.
         */
        private static final int SELF_LOCATION_POSITION = 100;// 自己位置标识
        private static final float MARKER_WIDTH = 40;// 小图标的大小
        /**
         * Z-index counter starting at 200 and incremented on each use, so each newly selected or
         * newly added self marker draws above earlier ones: the first use gets 200, the next 201.
         */
        private int MARKER_AVATAR_SELECT_INDEX = 200;
        int selectPosition;
        /**
         * True only from updateBeanData building the friend markers until unBindBeanData removes
         * them.
         */
        boolean isBind = false;
        List<MAvatar> mAvatars = new ArrayList<MAvatar>();// 头像集合
        /**
         * mSelectAvatar is also the working object inside addMAvatar, so right after a rebuild it
         * refers to the last friend marker added, not to a user selection.
         */
        MAvatar mMyAvatar, mSelectAvatar;
        MarkerOptions markerOptions;
        private BaiduMap baiduMap;
        private float ZOOM_LEVEL = 18;
        /**
         * Decoded once per manager and reused as the default head and the marker background for
         * every marker.
         */
        private Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.me_head_landing); // 默认
        private Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.marker);// 默认背景
        private boolean mIsSelf = false;// 选中是否是自己
        private boolean mIsAnimGoto = false;// 地图定位是否需要动画移动
        /**
         * Single info window view, inflated once; its address and time text views are filled again
         * on each selection.
         */
        View infoView;

        private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeFinish(MapStatus status) {
            }

            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            public void onMapStatusChange(MapStatus arg0) {
            }
        };

        /**
         * Tapping empty map closes the info window and hides the bar; POI taps are not consumed.
         */
        private BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {

            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            public void onMapClick(LatLng latLng) {
                clearInfoWindow();
            }
        };

        /**
         * Friend markers are matched by identity against mAvatars; the self marker is not in that
         * list and is recognised by its extra-info bundle. Returning true consumes the click,
         * false leaves it to the map, and the show type set here decides what the next refresh
         * re-centres on.
         */
        private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LogUtil.d(LTAG, "marker onclick");
                // marker显示为好友信息
                for (MAvatar mAvatar : mAvatars) {
                    if (mAvatar.avatar == marker) {
                        selectInfoWindow(mAvatar);
                        mShowUserType = ShowLocationType.OneUserLocation;
                        return true;
                    }
                }
                // marker显示为自己
                Bundle data = marker.getExtraInfo();
                if (data != null && data.containsKey(FLAGS)) {
                    MAvatar mAvatar = (MAvatar) data.getSerializable(FLAGS);
                    selectInfoWindow(mAvatar);
                    mShowUserType = ShowLocationType.MYSELFLOCATION;
                    return true;
                }
                return false;
            }
        };

        /**
         * 初始化
         */
        public void initManager(BaiduMap baiduMap) {
            // Resets isBind, applies the normal map type and zoom 18, inflates the info view and
            // assigns the fragment's tvAddress and tvTime, which selectInfoWindow later fills.
            this.baiduMap = baiduMap;
            isBind = false;
            this.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            this.baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(ZOOM_LEVEL));
            infoView = mActivity.getLayoutInflater().inflate(
                    R.layout.screen_pos_point, null);
            // 地址
            tvAddress = (TextView) ViewUtils.findViewById(infoView, R.id.tvAddress);
            tvTime = (TextView) ViewUtils.findViewById(infoView, R.id.tvTime);

            this.baiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
            this.baiduMap.setOnMapClickListener(mOnMapClickListener);
            this.baiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
        }

        /**
         * Removes existing markers first, so repeated calls do not duplicate them, then adds one
         * marker per manager item in manager order.
         */
        private void updateBeanData() {
            unBindBeanData();
            for (int i = 0; i < mManager.getCount(); i++)
                mAvatars.add(addMAvatar(i));
            isBind = true;
        }

        /**
         * Creates the marker for manager item i. The coordinates come from string fields: a lat of
         * "39.9" and a lon of "116.4" become LatLng(39.9, 116.4); a non-numeric value throws
         * NumberFormatException and ends the rebuild.
         */
        private MAvatar addMAvatar(int i) {
            markerOptions = new MarkerOptions();
            mSelectAvatar = new MAvatar();
            mSelectAvatar.position = i;
            mSelectAvatar.bean = mManager.getItem(i);
            mSelectAvatar.latLng = new LatLng(Double.parseDouble(mSelectAvatar.bean
                    .getLat()), Double.parseDouble(mSelectAvatar.bean.getLon()));
            markerOptions.position(mSelectAvatar.latLng);
            markerOptions.title(mSelectAvatar.bean.getFriendId());
            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate, so the pin's
            // tip marks the position.
            markerOptions.anchor(0.5f, 1);
            markerOptions.draggable(false);
            // Always true for a new MAvatar. A cached bitmap is used at once; on a miss the
            // default head is shown and the real one is fetched asynchronously.
            if (mSelectAvatar.bitAvatar == null) {
                Bitmap bitmap = XCloudImageCacheManager.getInstance(mActivity).syncGetBitmapByImgId(
                        mSelectAvatar.bean.getImgId(), null);
                if (bitmap == null) {
                    mSelectAvatar.bitAvatar = getRoundBitmap2(defaultBitmap);// 默认
                    // 头像异步加载完成后更新的是本次添加的标记
                    final MAvatar addedAvatar = mSelectAvatar;
                    XCloudImageCacheManager.getInstance(mActivity).getBitmapByImgId(
                            mSelectAvatar.bean.getImgId(), new DrawableCallback() {
                        @Override
                        public void onCallback(String imgId, Bitmap bitmap) {
                            if (bitmap != null) {
                                BitmapDescriptor bitmapDescriptor = getRoundBitmap2(bitmap);
                                addedAvatar.avatar.setIcon(bitmapDescriptor);
                            }
                        }
                    }, null);
                } else
                    mSelectAvatar.bitAvatar = getRoundBitmap2(bitmap);

                markerOptions.icon(mSelectAvatar.bitAvatar);
            }

            // addOverlay's result is cast to Marker because the options passed are MarkerOptions.
            mSelectAvatar.avatar = (Marker) baiduMap.addOverlay(markerOptions);
            return mSelectAvatar;
        }

        /**
         * 显示参数fid指定的好友的头像
         */
        public void showMAvatar(String fid) {
            // Selects every marker whose friend id equals fid; with duplicates the last one stays
            // selected, and no match selects nothing.
            for (int i = 0; i < mAvatars.size(); i++)
                if (mAvatars.get(i).bean.getFriendId().equals(fid))
                    selectInfoWindow(mAvatars.get(i));
        }

        /**
         * 判断id代表的用户是否存在
         */
        public boolean isExistMAvatar(UserBean userBean) {
            // Compares the UserBean id with each marker's friend id; returns false for an empty
            // list.
            String id = userBean.getId();
            for (int i = 0; i < mAvatars.size(); i++)
                if (mAvatars.get(i).bean.getFriendId().equals(id))
                    return true;
            return false;
        }

        /**
         * 为头像添加背景
         */
        private BitmapDescriptor getRoundBitmap2(Bitmap bitmap) {
            // A null bitmap falls back to the default head before it is rounded onto the marker
            // background.
            bitmap = null != bitmap ? bitmap : defaultBitmap;
            return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(
                    mActivity, bitmap, backgroundBitmap));
        }

        /**
         * 设置自己的坐标，并将地图移动到自己的位置
         */
        private void selfLocation(UserLocation location) {
            // Replaces rather than moves the self marker: the old one is removed and its icon
            // descriptor recycled, then a new MAvatar is built from the fix and the stored
            // profile.
            baiduMap.hideInfoWindow();// 隐藏infowindow
            if (mMyAvatar != null && mMyAvatar.avatar != null) {
                mMyAvatar.avatar.remove();
                mMyAvatar.bitAvatar.recycle();
            }
            mShowUserType = ShowLocationType.MYSELFLOCATION;
            mMyAvatar = new MAvatar();
            markerOptions = new MarkerOptions();
            mMyAvatar.latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // 设置自己信息
            FriendNewPosition bean = new FriendNewPosition();
            bean.setFriendId(mUserPreferences.getUserPhone());
            bean.setAddr(location.getAddrStr());
            bean.setLat(String.valueOf(location.getLatitude()));
            bean.setLon(String.valueOf(location.getLongitude()));
            // Both ut and ct take the fix time; ut is what the info window shows as the time.
            bean.setUt(location.getTime());
            bean.setFriendId(mUserPreferences.getUserPhone());
            bean.setName(mUserPreferences.getUserName());
            bean.setImgId(mUserPreferences.getUserImgId());
            bean.setCt(location.getTime());
            bean.setRadius(String.valueOf(location.getRadius()));
            mMyAvatar.bean = bean;
            mMyAvatar.position = SELF_LOCATION_POSITION;

            markerOptions.position(mMyAvatar.latLng);
            markerOptions.title(mUserPreferences.getUserPhone());
            markerOptions.anchor(0.5f, 1);
            markerOptions.draggable(false);
            // Taking the next z-index keeps the self marker above markers raised earlier.
            markerOptions.zIndex(MARKER_AVATAR_SELECT_INDEX++);
            if (mMyAvatar.bitAvatar == null) {
                Bitmap bitmap = XCloudImageCacheManager.getInstance(mActivity).syncGetBitmapByImgId(
                        mUserPreferences.getUserImgId(), null);
                if (bitmap == null) {
                    mMyAvatar.bitAvatar = getRoundBitmap2(defaultBitmap);// 默认
                    XCloudImageCacheManager.getInstance(mActivity).getBitmapByImgId(
                            mUserPreferences.getUserImgId(), new DrawableCallback() {
                        @Override
                        public void onCallback(String imgId, Bitmap bitmap) {
                            if (bitmap != null) {
                                BitmapDescriptor bitmapDescriptor = getRoundBitmap2(bitmap);
                                // Reads the mMyAvatar field when the callback runs, so the icon
                                // lands on whichever self marker is current at that time.
                                mMyAvatar.avatar.setIcon(bitmapDescriptor);
                            }
                        }
                    }, null);
                } else
                    mMyAvatar.bitAvatar = getRoundBitmap2(bitmap);
                markerOptions.icon(mMyAvatar.bitAvatar);
            }

            mMyAvatar.avatar = (Marker) baiduMap.addOverlay(markerOptions);
            // The MAvatar is stored in the marker's bundle under FLAGS so onMarkerClick can find
            // it without a list lookup.
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(FLAGS, mMyAvatar);
            mMyAvatar.avatar.setExtraInfo(mBundle);
            // Selecting it sets fid to the user's phone, moves the map there and shows the bar.
            selectInfoWindow(mMyAvatar);
            mIsSelf = true;

        }

        /**
         * 显示选中头像的地址等信息和按钮栏
         */
        private void selectInfoWindow(final MAvatar mAvatar) {
            // A null avatar only shows an error toast and leaves the current selection unchanged.
            if (mAvatar == null) {
                ToastUtil.showToast(mActivity, R.string.error_wrong_friend_track);
                return;
            }
            // fid follows every selection, so later refreshes re-select this person.
            fid = mAvatar.bean.getFriendId();
            baiduMap.hideInfoWindow();// 隐藏infowindow
            mSelectAvatar = mAvatar;
            final FriendNewPosition bean = mAvatar.bean;
            ((MainActivity) mActivity).setSelectFriend(bean.getName(), bean.getFriendId());

            // Only the centre changes; the zoom stays wherever the user left it.
            baiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(mAvatar.latLng));// 动画移动到当前位置，缩放不变

            mAvatar.avatar.setZIndex(MARKER_AVATAR_SELECT_INDEX++);
            tvAddress.setText(bean.getAddr());
            tvTime.setText(bean.getUt());
            // The InfoWindow is anchored at the marker, with YOFFSET converted from dip to pixels
            // as its vertical offset.
            mBaiduMap.showInfoWindow(new InfoWindow(infoView, mAvatar.latLng,
                    DeviceUtil.dip2px(mActivity, YOFFSET)));
            // 显示按钮栏
            final UserBean user = new UserBean(bean.getFriendId(), bean.getName(),
                    bean.getImgId(), mAvatar.latLng);
            // Animates only from GONE, so reselecting while the bar is shown does not replay the
            // animation.
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.startAnimation(bottomBarShowAnim);
            }
            // The listeners are replaced on each selection, so they act on the most recent marker;
            // the history one captures the UserBean built just above.
            gethistoryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An anonymous Intent subclass whose initializer block adds the flag and the
                    // extra.
                    startActivity(new Intent(mActivity, LookFriendTrackMapActivity.class) {
                        {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            putExtra(PARAM_USER_BEAN, user);
                        }
                    });
                }
            });
            // 查看电子围栏
            getFenceBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, FriendFenceBinderActivity.class) {
                        {
                            putExtra("friendId", mAvatar.bean.getFriendId());
                            putExtra("address", bean.getAddr());
                        }
                    });
                }
            });

            getSendSafe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 没有好友时点击按钮跳转到好友管理添加页面
                    if (mAvatars != null && mAvatars.size() == 0) {
                        // An empty friend list offers a jump to adding friends instead of sending;
                        // otherwise the confirmation dialog opens for the selected bean.
                        AlertDialog.Builder mAlertDialogBuilder = DialogUtil.getAlertDialog(mActivity, "",
                                "暂无好友，点击添加");
                        mAlertDialogBuilder.setPositiveButton(R.string.add,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(mActivity, AddFriendsActivity.class));
                                    }
                                });
                        mAlertDialogBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        mAlertDialogBuilder.show();
                    } else
                        showReportSafetyDialog2(bean);
                }
            });
        }

        /**
         * 显示报平安对话框 对话框带输入框
         */
        private void showReportSafetyDialog(final FriendNewPosition bean) {
            // Free-text variant: the trimmed input, a newline and an address line built from
            // send_safety_msg_content are sent together. For input " ok " the message starts with
            // "ok", then a newline and the formatted address.
            final EditText editText = new EditText(mActivity);
            editText.setHeight(DeviceUtil.dip2px(mActivity, 80));
            editText.setHint("报平安");
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMinLines(4);
            String titleName;
            // A bean whose friend id equals the user id is addressed to all friends and sends an
            // empty friend id; otherwise the name, or the id when the name is null, appears in the
            // title.
            if (bean.getFriendId().equals(mUserPreferences.getUserId())) {
                titleName = "所有好友";
            } else {
                titleName = bean.getName() != null ? (bean.getName()) : bean
                        .getFriendId();
            }
            AlertDialog.Builder alertDialogBuilder = DialogUtil.getAlertDialog(mActivity,
                    String.format(getString(R.string.send_safety_msg_title), titleName), null, editText);
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setPositiveButton(getString(R.string.send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String content = editText.getText().toString().trim();
                            content = content + '\n'
                                    + String.format(getString(R.string.send_safety_msg_content), bean.getAddr());
                            String friendId = bean.getFriendId().equals(mUserPreferences.getUserId()) ? "" : bean.getFriendId();
                            XCloudApiUtil.Msg.msgsendSafe(
                                    friendId,
                                    content,
                                    new JsonAbsXCloudResponseHandlerInterface() {

                                        @Override
                                        public IXCloudApiBean getResponseXCloudApiBean(
                                                JSONObject responseJson) throws Throwable {
                                            return null;
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers, Throwable throwable,
                                                              IXCloudApiBean errorBean) {
                                            // A failure callback with status 200 is still reported
                                            // to the user as sent.
                                            if (statusCode == 200) {
                                                ToastUtil.showToast(mActivity, getString(R.string.send_success));
                                            } else {
                                                ToastUtil.showToast(mActivity, getString(R.string.send_failure));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers, IXCloudApiBean bean) {
                                            ToastUtil.showToast(mActivity, getString(R.string.send_success));
                                        }
                                    }
                            );
                            // The dialog closes right after the request starts, without waiting
                            // for its result.
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        }
        /**
         * 显示报平安确认对话框
         */
        private void showReportSafetyDialog2(final FriendNewPosition bean) {
            // Confirmation variant with no input: the message is only the address line from
            // send_safety_msg_content, sent to the selected friend or, with an empty id, to all
            // friends.
            final TextView textView = new TextView(mActivity);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            String titleName;
            if (bean.getFriendId().equals(mUserPreferences.getUserId())) {
                titleName = "所有好友";
            } else {
                titleName = bean.getName() != null ? (bean.getName()) : bean
                        .getFriendId();
            }
            textView.setText(String.format(getString(R.string.send_safety_msg_title), titleName)) ;
            AlertDialog.Builder alertDialogBuilder = DialogUtil.getAlertDialog(mActivity,
                    "报平安", null, textView);
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setPositiveButton(getString(R.string.send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String friendId = bean.getFriendId().equals(mUserPreferences.getUserId()) ? "" : bean.getFriendId();
                            String content = String.format(getString(R.string.send_safety_msg_content), bean.getAddr());
                            XCloudApiUtil.Msg.msgsendSafe(
                                    friendId,
                                    content,
                                    new JsonAbsXCloudResponseHandlerInterface() {

                                        @Override
                                        public IXCloudApiBean getResponseXCloudApiBean(
                                                JSONObject responseJson) throws Throwable {
                                            return null;
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers, Throwable throwable,
                                                              IXCloudApiBean errorBean) {
                                            // As in the free-text dialog, status 200 on the
                                            // failure path shows the success toast.
                                            if (statusCode == 200) {
                                                ToastUtil.showToast(mActivity, getString(R.string.send_success));
                                            } else {
                                                ToastUtil.showToast(mActivity, getString(R.string.send_failure));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers, IXCloudApiBean bean) {
                                            ToastUtil.showToast(mActivity, getString(R.string.send_success));
                                        }
                                    }
                            );
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        }
        /**
         * 隐藏信息窗口和按钮栏
         */
        private void clearInfoWindow() {
            // The window is always hidden; the bar hides only when something was selected, and the
            // selection is then cleared.
            mBaiduMap.hideInfoWindow();// 隐藏infowindow
            if (bottomBar.getVisibility() != View.GONE && mSelectAvatar != null) {
                bottomBar.startAnimation(bottomBarHintAnim);
                bottomBar.setVisibility(View.GONE);
            }
            mSelectAvatar = null;
            // Only the history button's listener is removed; the fence and report buttons keep
            // their last listeners.
            gethistoryBtn.setOnClickListener(null);
        }

        /**
         * 移除所有好友头像标记
         */
        public void unBindBeanData() {
            // Closes the window first, so no info window or bar stays tied to a marker that is
            // about to be removed.
            clearInfoWindow();
            if (mAvatars != null && mAvatars.size() > 0) {
                for (int i = 0; i < mAvatars.size(); i++) {
                    MAvatar mAvatar = mAvatars.get(i);
                    if (mAvatar != null && mAvatar.avatar != null) {
                        // Each descriptor is recycled and each marker removed; entries without a
                        // marker are skipped here but still dropped by clear().
                        mAvatar.bitAvatar.recycle();
                        mAvatar.avatar.remove();
                    }
                }
                mAvatars.clear();
            }
            isBind = false;
        }
    }

    /**
     * Links a manager bean to its map position, marker and icon descriptor; it is Serializable so
     * the self instance can be put into the marker's Bundle.
     */
    private static class MAvatar implements Serializable {
        private static final long serialVersionUID = 5787624577661182283L;
        /**
         * Manager index for friends, SELF_LOCATION_POSITION for the user.
         */
        int position;
        FriendNewPosition bean;
        LatLng latLng;
        Marker avatar;
        BitmapDescriptor bitAvatar;
    }

    /**
     * Runs on the timer's thread and only issues the request; the result comes back through
     * dataStatusListener, which moves the work to the UI thread.
     */
    private class MTimerTask extends TimerTask {

        @Override
        public void run() {
            mManager.reqLookAllFriendsPosition(1);
        }

    }
}
