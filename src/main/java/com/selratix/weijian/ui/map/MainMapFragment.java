/*
 * Shows the user and their friends as avatar markers on a map, with a sliding bottom window of
 * details for the selected person and buttons that open the track, fence, navigation, panorama and
 * help screens. The host activity owns the current mode and the selected id. onModelChanged and
 * onSelectIdChanged respond by rebuilding the holders list, whose first entry is the user and the
 * rest are friends, then redrawing markers and reloading the window. Observers registered in
 * onAttach and removed in onDestroyView post user, friend, position and image changes to the UI
 * thread, where they patch holders and redraw stale markers. Avatars come from the image cache or
 * an async download and are drawn onto a blue or green background. A one-shot location request
 * hands each good fix to the bound upload service.
 */
package com.selratix.weijian.ui.map;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.DistanceUtil;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageObserver;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.controller.pos.PosDataObserver;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.controller.user.UserDataObserver;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.MainFragment;
import com.selratix.weijian.ui.map.nav.NavigationActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.map.urgent.UrgentHelpActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;
import com.selratix.weijian.xg.XGPushService;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图界面
 */
public class MainMapFragment extends MainFragment implements View.OnClickListener, AMap.OnMarkerClickListener {
    /**
     * LTAG is also this page's tag for analytics, and onFragmentChanged compares the incoming
     * fragment name against it to tell that the map page became current.
     */
    private static final String LTAG = "MainMapFragment";
    private static final String GUIDE_FLAG = "MainMapFragment";

    // 页面元素
    // 顶部标题栏、地图栏
    private TitleMapFragment mTitleMapFragment;
    // 地图
    private MapView mapView = null;
    /**
     * Map controller taken from mapView in onViewCreated; every map call in this class depends on
     * that having run.
     */
    private AMap aMap;

    // 按钮
    private ImageButton ibQz;
    /**
     * Toggle container slid down by toogleHeight when the bottom window closes and back to 0 when
     * it opens, driven by the animator or the direct open and close methods.
     */
    private RelativeLayout rlBottomAnimToogle;
    private ImageButton ibLoc;

    // 窗口
    private RelativeLayout rlBottomWindow;
    // 窗口标题
    private TextView tvMapWindowTitle;
    // 窗口半径
    private TextView tvMapWindowR;
    // 窗口坐标描述地址
    private TextView tvMapWindowAddr;
    // 窗口坐标上报时间
    private TextView tvMapWindowTime;
    // 窗口坐标状态
    private TextView tvMapWindowStatus;
    // 窗口电池层
    private LinearLayout llBattery;
    // 窗口电池百分比
    private TextView tvBattery;
    // 窗口电池图标
    private ImageView ivBattery;
    // 窗口按钮
    private RelativeLayout rlMapWindowTrack;
    private RelativeLayout rlMapWindowRegion;
    private RelativeLayout rlMapWindowNavigation;
    private RelativeLayout rlMapWindowPanorama;

    // 无坐标提示框
    private AlertDialog errDialog;

    // 上次刷新好友信息的时间
    private long changedTime;

    // 数据
    private UserPreference mUserPreference;
    // 数据层
    private UserController mUserController;
    private FriendController mFriendController;
    private PosController mPosController;
    private ImageController mImageController;

    /**
     * Id of the person last centered or selected on the map, empty until the first selection or
     * mode change. The locate button prefers it over the current selection. The user-data observer
     * uses it to decide whether a new own location should move the camera and refill the window.
     */
    private String lastSelectId = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Context context = mActivity.getApplicationContext();
        mUserController = UserController.getInstance(context);
        mUserPreference = UserPreference.getInstance(context);
        mFriendController = FriendController.getInstance(context);
        mPosController = PosController.getInstance(context);
        mImageController = ImageController.getInstance(context);

        // Each of these four registrations, and the two service bindings below, is undone in
        // onDestroyView, so attach and destroy-view must stay paired or observers will keep
        // calling into a dead view.
        mImageController.registerObserver(mImageObserver);
        mUserController.registerObserver(mUserDataObserver);
        mFriendController.registerObserver(mFriendDataObserver);
        mPosController.registerObserver(mPosDataObserver);

        // Binding is asynchronous: mAMapLocationPutService stays null until onServiceConnected
        // runs. Until then the location listener only logs a good fix instead of handing it to the
        // service.
        activity.bindService(new Intent(mActivity, AMapLocationPutService.class), mLocationPutServiceConn, Context.BIND_AUTO_CREATE);

        activity.bindService(new Intent(mActivity, XGPushService.class), mXgPushServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_main, container, false);

        // The title bar is a separate fragment placed into rl_map_title with the tag
        // "TitleMapFragment". onModelChanged falls back to looking it up by that container id when
        // this field is null.
        mTitleMapFragment = new TitleMapFragment();
        getFragmentManager().beginTransaction().replace(R.id.rl_map_title, mTitleMapFragment, "TitleMapFragment").commit();

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // 地图
        mapView = (MapView) v.findViewById(R.id.map_main);
        // aMap is taken here, before mapView.onCreate runs in onActivityCreated; the map settings
        // below turn off the built-in zoom buttons and keep the scale bar.
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);

        // 按钮
        ibQz = (ImageButton) v.findViewById(R.id.ib_qz);
        rlBottomAnimToogle = (RelativeLayout) v.findViewById(R.id.rl_bottom_anim_toogle);
        ibLoc = (ImageButton) v.findViewById(R.id.ib_loc);

        // 窗口
        rlBottomWindow = (RelativeLayout) v.findViewById(R.id.rl_bottom_window);
        // 窗口标题
        tvMapWindowTitle = (TextView) v.findViewById(R.id.tv_map_window_title);
        // 窗口半径
        tvMapWindowR = (TextView) v.findViewById(R.id.tv_map_window_r);
        // 窗口坐标描述地址
        tvMapWindowAddr = (TextView) v.findViewById(R.id.tv_map_window_addr);
        // 窗口坐标上报时间
        tvMapWindowTime = (TextView) v.findViewById(R.id.tv_map_window_time);
        // 窗口坐标状态
        tvMapWindowStatus = (TextView) v.findViewById(R.id.tv_map_window_status);
        // 窗口电池层
        llBattery = (LinearLayout) v.findViewById(R.id.ll_battery);
        // 窗口电池百分比
        tvBattery = (TextView) v.findViewById(R.id.tv_battery);
        // 窗口电池图标
        ivBattery = (ImageView) v.findViewById(R.id.iv_battery);
        // 窗口按钮
        rlMapWindowTrack = (RelativeLayout) v.findViewById(R.id.rl_map_window_track);
        rlMapWindowRegion = (RelativeLayout) v.findViewById(R.id.rl_map_window_region);
        rlMapWindowNavigation = (RelativeLayout) v.findViewById(R.id.rl_map_window_navigation);
        rlMapWindowPanorama = (RelativeLayout) v.findViewById(R.id.rl_map_window_panorama);

        v.findViewById(R.id.ib_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom zoom buttons step one level in or out over 300 ms with no completion
                // callback.
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 300, null);
            }
        });
        v.findViewById(R.id.ib_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 300, null);
            }
        });
        // Requests all friend info with a null callback, so nothing here waits on or reacts to the
        // result directly.
        mFriendController.allInfo(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Forwards saved state to the map view; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward the matching lifecycle calls the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        initLocate();

        // init must run before closeBottomWindow, because it reads toogleHeight, which
        // closeBottomWindow uses as the hidden offset for the toggle container.
        init();

        // bottomWindowState starts as WINDOW_STATE_OPEN, so this forces the window hidden and
        // brings the state in line before any selection exists.
        closeBottomWindow();

        // Mode 0 with the user's own id is the mode that onModelChanged maps to changeMapMe.
        mActivity.setModel(0, mUserPreference.getId());
    }

    @Override
    public void onDestroyView() {
        Log.i(LTAG, "MainMapFragmentonDestroyView");

        super.onDestroyView();

        // Undoes the bindService calls and observer registrations made in onAttach, in the same
        // set of services and controllers.
        mActivity.unbindService(mLocationPutServiceConn);

        mActivity.unbindService(mXgPushServiceConn);

        mapView.onDestroy();

        mImageController.unRegisterObserver(mImageObserver);
        mUserController.unRegisterObserver(mUserDataObserver);
        mFriendController.unregisterObserver(mFriendDataObserver);
        mPosController.unRegisterObserver(mPosDataObserver);
    }

    private void initLocate() {
        // One location client per activity creation, released in onDestroy. The options make each
        // startLocation call produce a single high-accuracy fix that prefers GPS and includes an
        // address.
        aMapLocationClient = new AMapLocationClient(mActivity);

        aMapLocationClient.setLocationListener(mAMapLocationListener);

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setGpsFirst(true);

        aMapLocationClient.setLocationOption(option);
    }

    /**
     * 初始化
     */
    private void init() {
        initMap();

        // Every view registered here is told apart in onClick by identity comparison against the
        // stored fields.
        ibQz.setOnClickListener(this);
        ibLoc.setOnClickListener(this);
        rlMapWindowTrack.setOnClickListener(this);
        rlMapWindowRegion.setOnClickListener(this);
        rlMapWindowNavigation.setOnClickListener(this);
        rlMapWindowPanorama.setOnClickListener(this);

        // Pixel height of the toggle area, used as the slide distance when the bottom window
        // closes.
        toogleHeight = getResources().getDimensionPixelSize(R.dimen.main_map_window_toogle_height);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(LTAG, "MainMapFragmentonResume");
        MobclickAgent.onPageStart(LTAG); //统计页面
        mapView.onResume(); //在activity执行onResume时必须调用mMapView. onResume ()

        // If the fragment paused mid-animation, the window snaps straight to the state it was
        // moving toward instead of resuming the animation.
        pauseAnimBottomWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LTAG);
        mapView.onPause(); //在activity执行onPause时必须调用mMapView. onPause ()
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client may be null if onActivityCreated never ran. It is nulled after release so a
        // second call skips it.
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }

        mapView.onDestroy(); //在activity执行onDestroy时必须调用mMapView.onDestroy()
    }

    @Override
    public void onModelChanged() {
        // Mode 0 shows only the user, mode 2 shows the user and every friend, and any other value
        // centers on the selected friend.
        int model = mActivity.getModel();

        if (null == mTitleMapFragment) {
            try {
                // Recovers the title fragment by its container id if the field was lost; any
                // lookup failure is swallowed and the field stays null, which the later calls
                // check.
                mTitleMapFragment = (TitleMapFragment) getFragmentManager().findFragmentById(R.id.rl_map_title);
            } catch (Exception e) {
            }
        }

        // Without a map, the mode change is dropped and nothing is queued for later.
        if (null != aMap) {
            if (0 == model) {
                changeMapMe();
            } else if (2 == model) {
                changeMapAll();
            } else {
                changeMapFriend();
            }
        }
    }

    @Override
    public void onSelectIdChanged(String oldSelectId) {
        // The previously selected marker is marked stale and redrawn so that getStyle now gives it
        // the blue background. A holder whose marker isn't drawn yet is skipped and takes its
        // style when its own pending draw finishes.
        MarkerHolder holder = holders.getItemByKey("id", oldSelectId);
        if (null != holder && holder.isUpdated) {
            holder.isUpdated = false;
            updateAnMarker(holder);
        }

        // The new selection is redrawn with the green background and raised above overlapping
        // markers.
        holder = holders.getItemByKey("id", mActivity.getSelectId());
        if (null != holder && holder.isUpdated) {
            holder.isUpdated = false;
            updateAnMarker(holder);

            if (null != holder.marker) {
                holder.marker.setToTop();
            }
        }
        // Refills the bottom window for the new selection; an empty selection leaves it closing.
        loadWindowData();

        if (null != mTitleMapFragment) {
            mTitleMapFragment.onSelectIdChanged();
        }
    }

    @Override
    public void onFragmentChanged(String fag) {
        // Refreshes all friend info at most once per 10 s when this page becomes current.
        // changedTime starts at 0, so the first call always fires; a call 4000 ms after that is
        // skipped because 4000 is not over 10000.
        if (null != fag && fag.equals(LTAG) && System.currentTimeMillis() - changedTime > 10000) {
            changedTime = System.currentTimeMillis();
            LogUtil.d(LTAG, "update all info");
            mFriendController.allInfo(null);
        }
    }

    @Override
    public void onFriendsRefresh(boolean isRefresh) {
        if (isRefresh) {
            // The web callback may complete off the UI thread, so all of its UI work is posted to
            // the activity.
            mFriendController.allInfo(new WebCallback<List<Map<String, String>>>() {
                @Override
                public void onConnect(AsyncHttpResponse resp) {
                }

                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                }

                @Override
                public void onCompleted(final Exception e, final AsyncHttpResponse resp, final int ret, final List<Map<String, String>> data) {
                    if (null != mActivity) {
                        ((MainActivity) mActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The success toast needs both no exception and ret 0. The title's
                                // refresh animation is stopped in every case, including failure.
                                if (null == e && ret == 0) {
                                    ToastUtil.showToast(getActivity(), getActivity().getString(R.string.update_all_friend_info_success));
                                }

                                if (null != mTitleMapFragment) {
                                    mTitleMapFragment.onFriendRefreshAnim(false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 按钮点击监听
     */
    @Override
    public void onClick(View v) {
        if (v == ibLoc) {// 定位
            // Target id is the selection, else the user's own id, but a non-empty lastSelectId
            // overrides both. With selection "" and lastSelectId "f1", for example, the button
            // centers on f1.
            String id = mActivity.getSelectId();
            if (null == id || id.equals("")) {
                id = mUserPreference.getId();
            }

            if (!lastSelectId.equals("")) {
                id = lastSelectId;
            }

            MarkerHolder h = null;
            if (null != holders) {
                h = (MarkerHolder) holders.getItemByKey("id", id);
                // The camera moves to zoom 18 only when the holder has a position with both
                // coordinates non-zero.
                if (null != h && null != h.latLng && ckLatlng(h.latLng)) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(h.latLng, 18));
                }
            }

            if (null != h) {
                // Reuses the marker click path, so the target also becomes the selection and the
                // window updates. If h.marker is still null because the marker isn't drawn,
                // onMarkerClick returns false and nothing changes.
                onMarkerClick(h.marker);
            }

            // A fresh fix is requested only for the user's own id. isLocationing blocks a second
            // start until the listener clears it on a non-null result.
            if (mUserPreference.getId().equals(id)) {
                LogUtil.d(LTAG, String.format("amap location client is %s", (aMapLocationClient.isStarted() ? "started" : "no start")));
                if (!isLocationing) {
                    isLocationing = true;
                    LogUtil.d(LTAG, "req location me");
                    aMapLocationClient.startLocation();
                }
            }
        } else if (v == rlMapWindowTrack) {// 轨迹
            TrackActivity.startActivity(mActivity, mActivity.getSelectId());
        } else if (v == rlMapWindowRegion) {// 围栏
            ActivitySafeRegionDetail2.startActivity(mActivity, mActivity.getSelectId());
        } else if (v == rlMapWindowNavigation) {// 导航
            NavigationActivity.startActivity(mActivity, mActivity.getSelectId());
        } else if (v == ibQz) {// 求救
            UrgentHelpActivity.startActivity(mActivity);
        } else if (v == rlMapWindowPanorama) {// 全景
            String id = mActivity.getSelectId();
            // Panorama needs a selected person; an empty selection shows a toast instead of
            // opening the screen.
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showToast(mActivity,"请选择一个好友");
            } else {
                PanoramaActivity.startActivity(mActivity,id);
            }
        } else {
            // Any other view that uses this fragment as its click listener toggles the bottom
            // window.
            animToogleBottomWindow();
        }
    }

    /**
     * Rejects a point if either coordinate is exactly 0, so (0, 116.3) fails just like (0, 0).
     */
    private boolean ckLatlng(LatLng latLng) {
        return latLng.latitude != 0 && latLng.longitude != 0;
    }

    private void initMap() {
        // Background and default head bitmaps are decoded once here and reused for every marker.
        // getMarkerBackgroupBitmap decodes again only when these fields are null.
        blueBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue);
        greenBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_green);
        defaultHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);

        aMap.setOnMarkerClickListener(this);

        // 地图点击
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            // Tapping empty map sets the selection to the empty string, which loadWindowData
            // treats as nothing selected and answers by closing the window.
            @Override
            public void onMapClick(LatLng latLng) {
                ((MainActivity) mActivity).setSelectId("");
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean result = false;
        // Only markers that carry a MarkerHolder through setObject are handled; any other marker
        // makes this return false.
        if (null != marker && null != marker.getObject() && marker.getObject() instanceof MarkerHolder) {
            MarkerHolder holder = (MarkerHolder) marker.getObject();

            // 通知左上角更改
            mActivity.setSelectModel(holder.id.equals(mUserPreference.getId()) ? 0 : 1);

            // 显示窗口
            if (holder.id.equals(mActivity.getSelectId())) {
            } else {
                // Tapping the marker that is already selected changes only the select model. A
                // different marker becomes both the selection and lastSelectId.
                mActivity.setSelectId(holder.id);
                lastSelectId = holder.id;
            }

            // Returning true tells the map the click was consumed.
            result = true;
        }

        return result;
    }

    /**
     * 修改数据以及地图
     */
    private void changeMapFriend() {
        // From the cleared state the user's own holder is added first, which keeps index 0 as the
        // user in every mode; the observers rely on this by starting their loops at 1.
        if (mapState == MAP_STATUS_CLEAR) {
            holders.add(createMarkerHolder(mUserPreference.getId()));
        }

        Pos pos = mPosController.getPosByFriendId(mActivity.getSelectId());
        // A missing or zero position for the selected friend shows a reused tip dialog, created
        // once, and leaves mapState and the markers untouched.
        if (null == pos || pos.getLat() == 0 || pos.getLon() == 0) {
            if (null == errDialog) {
                errDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.tips)).setMessage(R.string.the_selected_user_non_pos).setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            }

            errDialog.show();
        } else {
            if (mapState != MAP_STATUS_ALL || mapState != MAP_STATUS_FRIEND) {
                MarkerHolder remove;
                // Drops every holder except index 0, removing each one's marker and cancelling its
                // download. It then adds one fresh holder per friend in the friend controller's
                // order.
                while (holders.size() != 1) {
                    remove = holders.remove(1);
                    removeMapMarker(remove);
                }

                // 修改数据 上面已经加了自己
                for (int i = 0, len = mFriendController.getCount(); i < len; i++) {
                    holders.add(createMarkerHolder(mFriendController.get(i).getFriendId()));
                }

                mapState = MAP_STATUS_FRIEND;
            }
            // 显示marker
            showAllMarker();

            // The camera moves to the selected friend's stored position at zoom 18, and that
            // friend becomes lastSelectId.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos.getLat(), pos.getLon()), 18));
            lastSelectId = mActivity.getSelectId();
        }
    }

    private void changeMapAll() {
        if (mapState == MAP_STATUS_CLEAR) {
            holders.add(createMarkerHolder(mUserPreference.getId()));
        }

        MarkerHolder remove;
        // The friend holders are rebuilt only when entering this mode from another one; staying in
        // it reuses the existing holders and markers.
        if (mapState != MAP_STATUS_ALL) {
            while (holders.size() != 1) {
                remove = holders.remove(1);
                removeMapMarker(remove);
            }

            // 上面已经加了自己
            for (int i = 0, len = mFriendController.getCount(); i < len; i++) {
                holders.add(createMarkerHolder(mFriendController.get(i).getFriendId()));
            }
            mapState = MAP_STATUS_ALL;
        }

        // 显示marker
        showAllMarker();

        // Fits the camera around every holder that has a position, with 12 px padding; holders
        // with a null latLng are left out of the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0, len = holders.size(); i < len; i++) {
            if (null != holders.get(i).latLng) {
                builder.include(holders.get(i).latLng);
            }
        }

        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 12));
        // In this mode lastSelectId becomes the user's own id, so the locate button returns to the
        // user.
        lastSelectId = mUserPreference.getId();
    }

    private void changeMapMe() {
        if (mapState == MAP_STATUS_CLEAR) {
            holders.add(createMarkerHolder(mUserPreference.getId()));
        }

        MarkerHolder remove;
        // Leaving another mode removes all friend holders, so only the user's marker remains on
        // the map.
        if (mapState != MAP_STATUS_ME) {
            while (holders.size() != 1) {
                remove = holders.remove(1);
                removeMapMarker(remove);
            }
        }

        mapState = MAP_STATUS_ME;

        // 显示marker
        showAllMarker();

        // 调整地图位置
        MarkerHolder me = holders.get(0);
        if (null == me) {
            LogUtil.e(LTAG, "changeMapMe , me is null");
        } else if (null == me.latLng || me.latLng.latitude == 0) {
            LogUtil.d(LTAG, "changeMapMe , me latlng is null");
            ibLoc.callOnClick();
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(me.latLng, 18));
            lastSelectId = me.id;
        }
    }

    private void showAllMarker() {
        // Walks holders in order and draws each stale one, either from cached avatar bytes or by
        // starting a download. Fresh holders, with isUpdated set, are left as they are.
        for (int i = 0, len = holders.size(); i < len; i++) {
            final MarkerHolder holder = holders.get(i);
            if (null == holder) {
                Log.e(LTAG, "showAllMarker error data, data is null,i=" + i);
                continue;
            }

            // Cancels any earlier download for this holder first, so at most one avatar request
            // per holder is pending at a time.
            if (null != holder.future) {
                holder.future.cancel();
                holder.future = null;
            }

            if (!holder.isUpdated) {
                // Cached avatar bytes; null or empty means the avatar must be downloaded.
                byte[] buf = mImageController.getImage(holder.imgId);
                if (null == buf || buf.length == 0) {
                    SimpleFuture<ByteBufferList> future = mImageController.simpleImgContent(holder.imgId, new WebCallback<ByteBufferList>() {
                        @Override
                        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                        }

                        @Override
                        public void onConnect(AsyncHttpResponse resp) {
                        }

                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, ByteBufferList data) {
                            // A failed request, meaning ret is not 0 or there is no data, and
                            // bytes that don't decode both fall back to the default head image.
                            if (0 == ret && data != null) {
                                byte[] buf = data.getAllByteArray();
                                Bitmap img = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                                if (null == img) {
                                    img = defaultHeadBitmap;
                                }
                                holder.descriptor = headBitmapFromDesc(img, getStyle(holder));
                            } else {
                                holder.descriptor = headBitmapFromDesc(defaultHeadBitmap, getStyle(holder));
                            }

                            // Marker changes run on the UI thread and only if a holder with this
                            // id is still indexed, so a holder removed while downloading doesn't
                            // add a stray marker.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != holders.getItemByKey("id", holder.id)) {

                                        if (null != holder.marker) {
                                            holder.marker.setIcon(holder.descriptor);
                                            holder.marker.setPosition(holder.latLng);
                                            holder.marker.setToTop();
                                        } else {
                                            MarkerOptions markerOptions = new MarkerOptions();
                                            // MARKER_X2 and MARKER_Y3 are the anchor fractions
                                            // that decide which point of the icon sits on the
                                            // position.
                                            markerOptions.anchor(MARKER_X2, MARKER_Y3);
                                            markerOptions.draggable(false);
                                            markerOptions.position(holder.latLng);
                                            markerOptions.icon(holder.descriptor);
                                            holder.marker = aMap.addMarker(markerOptions);
                                        }

                                        holder.marker.setObject(holder);
                                        // isUpdated true means the drawn icon and position match
                                        // the holder. setObject links the marker back to its
                                        // holder for onMarkerClick.
                                        holder.isUpdated = true;
                                    }
                                }
                            });
                        }
                    });

                    if (null != holder.future) {
                        holder.future.cancel();
                        holder.future = null;
                    }
                    // Keeps the handle so a later pass or removeMapMarker can cancel the download.
                    // The return that follows ends this pass, so holders after this one are drawn
                    // only on a later call; the download callback draws this holder alone.
                    holder.future = future;
                    // 头像下载中，结束本次遍历
                    return;
                } else {

                    if (null != holder.future) {
                        holder.future.cancel();
                        holder.future = null;
                    }

                    // Cache hit: the icon is built and the marker is created or moved right away
                    // on the calling thread.
                    holder.descriptor = headBitmapFromDesc(BitmapFactory.decodeByteArray(buf, 0, buf.length), getStyle(holder));

                    if (null != holder.marker) {
                        holder.marker.setIcon(holder.descriptor);
                        holder.marker.setPosition(holder.latLng);
                    } else {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.anchor(MARKER_X2, MARKER_Y3);
                        markerOptions.draggable(false);
                        markerOptions.position(holder.latLng);
                        markerOptions.icon(holder.descriptor);
                        holder.marker = aMap.addMarker(markerOptions);
                    }

                    holder.marker.setObject(holder);
                    holder.isUpdated = true;
                }
            }
        }
    }

    /**
     * Redraws a single holder the same way showAllMarker does and returns at once if it is already
     * current. Callers reset isUpdated to force a redraw, for example to switch its background
     * colour after a selection change.
     */
    private void updateAnMarker(final MarkerHolder holder) {
        if (null == holder || holder.isUpdated) {
            return;
        }

        if (null != holder.future) {
            holder.future.cancel();
            holder.future = null;
        }

        byte[] buf = mImageController.getImage(holder.imgId);
        if (null == buf || buf.length == 0) {
            SimpleFuture<ByteBufferList> future = mImageController.simpleImgContent(holder.imgId, new WebCallback<ByteBufferList>() {
                @Override
                public void onConnect(AsyncHttpResponse resp) {
                }

                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, ByteBufferList data) {
                    if (0 == ret && data != null) {
                        byte[] buf = data.getAllByteArray();
                        Bitmap img = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                        if (null == img) {
                            img = defaultHeadBitmap;
                        }
                        holder.descriptor = headBitmapFromDesc(img, getStyle(holder));
                    } else {
                        holder.descriptor = headBitmapFromDesc(defaultHeadBitmap, getStyle(holder));
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != holders.getItemByKey("id", holder.id)) {
                                if (null != holder.marker) {
                                    holder.marker.setIcon(holder.descriptor);
                                    holder.marker.setPosition(holder.latLng);
                                } else {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.anchor(MARKER_X2, MARKER_Y3);
                                    markerOptions.draggable(false);
                                    markerOptions.position(holder.latLng);
                                    markerOptions.icon(holder.descriptor);
                                    holder.marker = aMap.addMarker(markerOptions);
                                }

                                // After a download, the marker is raised above the others whether
                                // it was just created or already present.
                                holder.marker.setToTop();
                                holder.isUpdated = true;
                                holder.marker.setObject(holder);
                            }
                        }
                    });
                }
            });
            if (null != holder.future) {
                holder.future.cancel();
                holder.future = null;
            }
            holder.future = future;
        } else {
            // Cached path: any pending download is cancelled, since the cached bytes now win, and
            // the marker is drawn synchronously.
            if (null != holder.future) {
                holder.future.cancel();
                holder.future = null;
            }
            // 读缓存
            holder.descriptor = headBitmapFromDesc(BitmapFactory.decodeByteArray(buf, 0, buf.length), getStyle(holder));
            if (null != holder.marker) {
                holder.marker.setIcon(holder.descriptor);
                holder.marker.setPosition(holder.latLng);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(MARKER_X2, MARKER_Y3);
                markerOptions.draggable(false);
                markerOptions.position(holder.latLng);
                markerOptions.icon(holder.descriptor);
                holder.marker = aMap.addMarker(markerOptions);
            }

            holder.marker.setObject(holder);
            holder.isUpdated = true;
        }
    }

    /**
     * The selected holder gets the green style and all others get blue. With no activity the
     * result is 0, which equals MARKER_STYLE_BLUE.
     */
    private int getStyle(MarkerHolder holder) {
        return null == mActivity ? 0 : (holder.id.equals(mActivity.getSelectId()) ? MARKER_STYLE_GREEN : MARKER_STYLE_BLUE);
    }

    /**
     * X1, X3, Y1 and Y2 are passed to BitmapUtil.toRoundMarker in the order X1, X3, Y1, Y2. X2
     * with Y3 is the anchor every marker uses.
     */
    public static final float MARKER_X1 = 0.049169F;
    public static final float MARKER_Y1 = 0.025972F;
    public static final float MARKER_X2 = 0.5F;
    public static final float MARKER_Y2 = 0.97443F;
    public static final float MARKER_X3 = 0.95129F;
    public static final float MARKER_Y3 = 0.91282F; // 基准值

    /**
     * Combines the avatar with the chosen background through BitmapUtil and wraps the result as a
     * map icon descriptor.
     */
    private BitmapDescriptor headBitmapFromDesc(Bitmap headImg, int style) {
        return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(headImg, getMarkerBackgroupBitmap(style), MARKER_X1, MARKER_X3, MARKER_Y1, MARKER_Y2));
    }

    /**
     * Blue style uses the blue background and any other style the green one. Each falls back to
     * decoding its drawable when the cached field is null.
     */
    private Bitmap getMarkerBackgroupBitmap(int style) {
        return (MARKER_STYLE_BLUE == style ? (null == blueBackgroupBitmap ? BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue) : blueBackgroupBitmap) : (null == greenBackgroupBitmap ? BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_green) : greenBackgroupBitmap));
    }

    /**
     * Cancels the pending download and removes the marker from the map. The holder itself stays in
     * holders unless the caller also removes it.
     */
    private void removeMapMarker(final MarkerHolder holder) {
        if (null != holder.future) {
            holder.future.cancel();
            holder.future = null;
        }

        if (null != holder.marker) {
            holder.marker.remove();
            holder.marker = null;
        }
    }

    /**
     * The user's own holder reads its image id and location from preferences. A friend holder
     * reads them from the friend and position controllers, leaving friend, pos, imgId or latLng
     * null when missing. loadWindowData and reloadWindowPosIsFriend skip holders that lack friend
     * or pos.
     */
    private MarkerHolder createMarkerHolder(String id) {
        MarkerHolder holder = new MarkerHolder();
        holder.id = id;

        if (id.equals(mUserPreference.getId())) {
            holder.imgId = mUserPreference.getImgId();
            holder.latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
        } else {
            Friend f = mFriendController.getByFriendId(id);
            if (null != f) {
                holder.imgId = f.getImgId();
                holder.friend = f;
            }

            Pos p = mPosController.getPosByFriendId(id);
            if (null != p) {
                holder.latLng = new LatLng(p.getLat(), p.getLon());
                holder.pos = p;
            }
        }

        return holder;
    }

    /**
     * Returns false while the window is closed or closing, or when the selection is null.
     * Otherwise it sets the title only if the user is selected, but returns true either way.
     */
    private boolean reloadWindowTitleIsMe() {
        if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            return false;
        }

        String selId = mActivity.getSelectId();
        if (null == selId) {
            return false;
        }

        if (mUserPreference.getId().equals(selId)) {// 更改地图标题中的名称
            this.tvMapWindowTitle.setText(getString(R.string.main_map_window_title, mUserPreference.getName()));
        }

        return true;
    }

    /**
     * Returns true only after writing a friend's remark into the title. It returns false when
     * detached, when the window is closed or closing, when nothing or the user is selected, or
     * when the friend is unknown.
     */
    private boolean reloadWindowTitleIsFriend() {
        if (null == mActivity) {
            return false;
        }

        if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            return false;
        }

        String selId = mActivity.getSelectId();
        if (null == selId) {
            return false;
        }

        if (mUserPreference.getId().equals(selId)) {
            return false;
        }

        Friend friend = mFriendController.getByFriendId(selId);
        if (null == friend) {
            LogUtil.e(LTAG, "reloadWindowTitleIsFriend error, friend is null, id = " + selId);
            return false;
        }
        this.tvMapWindowTitle.setText(getString(R.string.main_map_window_title_friend, FriendController.getFriendRemark(friend)));

        return true;
    }

    /**
     * Refreshes radius, address and report time from the user's saved location without checking
     * that the user is selected; the caller checks lastSelectId first. The radius is truncated to
     * an int, so 35.8 shows as 35.
     */
    private boolean reloadWindowPosIsMe() {
        if (null == mActivity) {
            return false;
        }

        if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            return false;
        }

        String selId = mActivity.getSelectId();
        if (null == selId) {
            return false;
        }

        this.tvMapWindowR.setText(getString(R.string.main_map_window_r, (int) mUserPreference.getLocRadius()));

        String address = fromPosAddress(mUserPreference.getLoc());
        this.tvMapWindowAddr.setText(TextUtils.isEmpty(address) ? "" : address);

        this.tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(mUserPreference.getLocTime()));

        return true;
    }

    /**
     * Uses the current selection from the activity.
     */
    private boolean reloadWindowPosIsFriend() {
        return reloadWindowPosIsFriend(mActivity.getSelectId());
    }

    private boolean reloadWindowPosIsFriend(String selId) {

        if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            return false;
        }

        if (TextUtils.isEmpty(selId)) {
            return false;
        }

        if (mUserPreference.getId().equals(selId)) {
            return false;
        }

        // Needs an indexed holder that carries both pos and friend, as filled by
        // createMarkerHolder or the friend and position observers.
        MarkerHolder holder = holders.getItemByKey("id", selId);
        if (null == holder || null == holder.pos || null == holder.friend) {
            return false;
        }

        // This refresh shows the position's radius, while loadWindowData fills the same field with
        // the distance from the user.
        this.tvMapWindowR.setText(getString(R.string.main_map_window_r, holder.pos.getRadius().intValue()));

        this.tvMapWindowAddr.setText(fromPosAddress(holder.pos));

        this.tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(holder.pos.getUt()));

        String status = getString(R.string.map_window_status_0);
        // Unlocation values 0 to 3 pick a status string; any other value keeps the status_0 text
        // set just above.
        switch (holder.friend.getUnlocation()) {
            case 0:
                status = getString(R.string.map_window_status_0);
                break;

            case 1:
                status = getString(R.string.map_window_status_1);
                break;

            case 2:
                status = getString(R.string.map_window_status_2);
                break;

            case 3:
                status = getString(R.string.map_window_status_3);
                break;
        }

        this.tvMapWindowStatus.setText(getString(R.string.map_window_status, status));

        return true;
    }

    /**
     * 从 pos 中获取坐标信息
     */
    public String fromPosAddress(Pos mPos) {
        // Joins district and then street with no separator and skips empty parts. A district of
        // "D" with a street of "S" gives "DS", both empty give "", and a null Pos gives "".
        if (null == mPos) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mPos.getDistrict())) {
            sb.append(mPos.getDistrict());
        }
        if (!TextUtils.isEmpty(mPos.getStreet())) {
            sb.append(mPos.getStreet());
        }
        return sb.toString();
    }

    public String fromPosAddress(UserLocation mUserLoc) {
        // Same join as the Pos overload, applied to the user's own saved location.
        if (null == mUserLoc) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mUserLoc.getDistrict())) {
            sb.append(mUserLoc.getDistrict());
        }
        if (!TextUtils.isEmpty(mUserLoc.getStreet())) {
            sb.append(mUserLoc.getStreet());
        }
        return sb.toString();
    }

    private void loadWindowData() {
        // Returns quietly if called before onViewCreated has found the views.
        if (null == tvMapWindowTitle) {
            return;
        }

        String selId = mActivity.getSelectId();

        // Starts closing first. With no selection, or a friend holder lacking friend or pos data,
        // the method returns and the window finishes closing. When content is filled,
        // animOpenBottomWindow reverses this close at once.
        animCloseBottomWindow();

        if (TextUtils.isEmpty(selId)) {
            return;
        }

        // The user's own window hides navigation, panorama and battery, shows the fence button and
        // clears the status. A friend's window does the reverse.
        if (selId.equals(mUserPreference.getId())) {
            // 标题
            tvMapWindowTitle.setText(getString(R.string.main_map_window_title, mUserPreference.getName()));

            // 半径 坐标
            tvMapWindowR.setText(getString(R.string.main_map_window_r, (int) mUserPreference.getLocRadius()));
            String address = fromPosAddress(mUserPreference.getLoc());
            tvMapWindowAddr.setText(TextUtils.isEmpty(address) ? "" : address);

            // 导航 全景
            rlMapWindowNavigation.setVisibility(View.GONE);
            rlMapWindowPanorama.setVisibility(View.GONE);

            // 围栏
            rlMapWindowRegion.setVisibility(View.VISIBLE);

            // 电池
            llBattery.setVisibility(View.GONE);

            // 上报时间
            tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(mUserPreference.getLocTime()));

            // 状态
            tvMapWindowStatus.setText("");
        } else {
            // Friend data comes from the indexed holder. The distance line measures straight-line
            // meters from the user's saved location to the friend's position with
            // AMapUtils.calculateLineDistance and formats them with DistanceUtil.
            MarkerHolder holder = holders.getItemByKey("id", selId);
            if (null == holder || null == holder.friend || null == holder.pos) {
                return;
            }

            // 电池
            llBattery.setVisibility(View.VISIBLE);

            // 导航 全景
            rlMapWindowNavigation.setVisibility(View.VISIBLE);
            rlMapWindowPanorama.setVisibility(View.VISIBLE);

            // 围栏
            rlMapWindowRegion.setVisibility(View.GONE);

            // 标题
            tvMapWindowTitle.setText(getString(R.string.main_map_window_title_friend, FriendController.getFriendRemark(holder.friend)));

            // 距离
            tvMapWindowR.setText(getString(R.string.main_map_window_r_dis, DistanceUtil.formatDistanceMeter(AMapUtils.calculateLineDistance(new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon()), new LatLng(holder.pos.getLat(), holder.pos.getLon())))));
            // 描述地址
            tvMapWindowAddr.setText(fromPosAddress(holder.pos));

            // 上报时间
            tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(holder.pos.getUt()));

            // 状态
            String status = getString(R.string.map_window_status_0);
            // Same status mapping as reloadWindowPosIsFriend: values 0 to 3 pick a string, and
            // anything else keeps status_0.
            switch (holder.friend.getUnlocation()) {
                case 0:
                    status = getString(R.string.map_window_status_0);
                    break;

                case 1:
                    status = getString(R.string.map_window_status_1);
                    break;

                case 2:
                    status = getString(R.string.map_window_status_2);
                    break;

                case 3:
                    status = getString(R.string.map_window_status_3);
                    break;
            }
            tvMapWindowStatus.setText(getString(R.string.map_window_status, status));

            // 电量
            setBatteryStatus(holder.friend.getBattery());
        }

        // Reached only when content was filled, so an empty or incomplete selection leaves the
        // window closed.
        animOpenBottomWindow();
    }

    /**
     * A single animator drives both directions. Playing forward fades the window from alpha 1 to 0
     * and slides the toggle from 0 down to toogleHeight, which closes it; reverse plays the same
     * path back to open it. It is created lazily, after init has set toogleHeight.
     */
    private void initBottomWindowAnimator() {
        bottomWindowAnimator = new ValueAnimator();

        bottomWindowAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", 1f, 0f), PropertyValuesHolder
                .ofFloat("translationY", 0f, toogleHeight));
        bottomWindowAnimator.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rlBottomWindow.setAlpha((float) animation.getAnimatedValue("alpha"));
                rlBottomAnimToogle.setTranslationY((float) animation.getAnimatedValue("translationY"));
            }
        });
        bottomWindowAnimator.setInterpolator(new AnticipateInterpolator());
        bottomWindowAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The window becomes visible when either direction starts, so a closing window
                // stays visible until the end handler hides it.
                rlBottomWindow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end handler settles a transition: OPEN_ING becomes OPEN, and CLOSE_ING
                // becomes CLOSE and hides the window. Settled states are left unchanged.
                if (WINDOW_STATE_OPEN_ING == bottomWindowState) {
                    bottomWindowState = WINDOW_STATE_OPEN;
                    rlBottomWindow.setVisibility(View.VISIBLE);
                } else if (WINDOW_STATE_CLOSE_ING == bottomWindowState) {
                    bottomWindowState = WINDOW_STATE_CLOSE;
                    rlBottomWindow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is treated like end. Android's cancel also calls onAnimationEnd
                // afterwards, so this logic runs twice; the second run finds an already settled
                // state and changes nothing.
                onAnimationEnd(animation);
            }
        });
    }

    private void animToogleBottomWindow() {
        // Open and opening both count as open, so a tap during opening starts closing.
        if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
            animCloseBottomWindow();
        } else {
            animOpenBottomWindow();
        }
    }

    private void animOpenBottomWindow() {

        LogUtil.d(LTAG, "anim open bottom window");

        if (null == bottomWindowAnimator) {
            initBottomWindowAnimator();
        }

        // Already open or opening: nothing to do.
        if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {

        } else if (bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            bottomWindowState = WINDOW_STATE_OPEN_ING;
            // Mid-close, reverse turns the running animation back toward open from its current
            // point.
            bottomWindowAnimator.reverse();
        } else {
            bottomWindowState = WINDOW_STATE_OPEN_ING;
            // From closed, end() first puts the animator at its forward end, the closed values, so
            // reverse() then plays the full opening.
            bottomWindowAnimator.end();
            bottomWindowAnimator.reverse();
        }
    }

    private void animCloseBottomWindow() {
        LogUtil.d(LTAG, "anim close bottom window");

        if (null == bottomWindowAnimator) {
            initBottomWindowAnimator();
        }

        if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {

        } else if (bottomWindowState == WINDOW_STATE_OPEN_ING) {
            bottomWindowState = WINDOW_STATE_CLOSE_ING;
            // Mid-open, reverse turns the running animation back toward closed.
            bottomWindowAnimator.reverse();
        } else {
            bottomWindowState = WINDOW_STATE_CLOSE_ING;
            // From open, start() plays forward from the open values to the closed ones.
            bottomWindowAnimator.start();
        }
    }

    /**
     * A transition still in progress is finished at once in its own direction; settled states are
     * not touched.
     */
    private void pauseAnimBottomWindow() {
        if (bottomWindowState == WINDOW_STATE_CLOSE_ING) {
            closeBottomWindow();
        } else if (bottomWindowState == WINDOW_STATE_OPEN_ING) {
            openBottomWindow();
        }
    }

    private void openBottomWindow() {
        // Cancelling runs the end handler synchronously, and the assignments below then override
        // whatever it set, so the result is always the fully open state.
        if (null != bottomWindowAnimator && bottomWindowAnimator.isRunning()) {
            bottomWindowAnimator.cancel();
        }

        rlBottomAnimToogle.setTranslationY(0);
        rlBottomWindow.setAlpha(1);
        rlBottomWindow.setVisibility(View.VISIBLE);

        bottomWindowState = WINDOW_STATE_OPEN;
    }

    private void closeBottomWindow() {
        // Same as openBottomWindow: the end handler runs inside cancel, and the fully closed
        // values set below win.
        if (null != bottomWindowAnimator && bottomWindowAnimator.isRunning()) {
            bottomWindowAnimator.cancel();
        }

        rlBottomAnimToogle.setTranslationY(toogleHeight);
        rlBottomWindow.setAlpha(0);
        rlBottomWindow.setVisibility(View.INVISIBLE);
        bottomWindowState = WINDOW_STATE_CLOSE;
    }

    /**
     * Picks a zoom from the straight-line distance in meters. The index of the first zoomLevel
     * entry below the distance, plus 4, is the zoom. For 3000 m, entries down to 5000 are not
     * below it and 2000 at index 8 is, giving 12. 600000 m gives 4, 5 m or less passes every entry
     * and gives 21, and a latitude of exactly 0 on either point gives 14.
     */
    private float calculateZoomByDistance(LatLng latLng1, LatLng latLng2) {
        if (latLng1.latitude == 0 || latLng2.latitude == 0) {
            return 14;
        }

        int distance = (int) AMapUtils.calculateLineDistance(latLng1, latLng2);

        int level = 0;
        for (; level < 17; level++) {
            if (zoomLevel[level] < distance) {
                break;
            }
        }
        return level + 4;
    }


    /**
     * 设置电量状态
     */
    public void setBatteryStatus(String mBattery) {

        Bitmap batBm = null;
        // An empty battery string hides the battery layer and sets no icon or text.
        if (TextUtils.isEmpty(mBattery)) {
            BitmapFactory.decodeResource(getResources(), R.drawable.icon_bty_1);
            llBattery.setVisibility(View.GONE);
        } else {
            try {
                int battery = Integer.valueOf(mBattery);
                // -1 hides the layer and any other parsed value shows it. Text is red below 20 and
                // green otherwise. Icons are bty_5 below 5, bty_4 for 5 to 19, bty_2 for 20 to 59,
                // bty_1 for 60 to 79, and bty_3 from 80 up. "15" gives red with bty_4, and "70"
                // gives green with bty_1.
                llBattery.setVisibility(-1 != battery ? View.VISIBLE : View.GONE);
                tvBattery.setTextColor(getResources().getColor(battery < 20 ? R.color.red3 : R.color.green2));
                batBm = BitmapFactory.decodeResource(getResources(), battery < 20 ? (battery < 5 ? R.drawable.icon_bty_5 : R.drawable.icon_bty_4) : (battery < 60 ? R.drawable.icon_bty_2 : (battery >= 80 ? R.drawable.icon_bty_3 : R.drawable.icon_bty_1)));
            } catch (Exception e) {

            }

            // A value that doesn't parse leaves batBm null, so the icon is cleared while the raw
            // text still gets a percent sign, for example "abc%".
            ivBattery.setImageBitmap(batBm);
            tvBattery.setText(String.format("%s%%", mBattery));
        }

    }


    /**
     * Each observer posts its work to the activity's UI thread; a null activity means the fragment
     * is detached, and the event is dropped.
     */
    private UserDataObserver mUserDataObserver = new UserDataObserver() {
        @Override
        public void notifyLoginChanged() {

        }

        @Override
        public void notifyDataChanged(final int dataType) {
            final Activity act = mActivity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Type 1 reloads the user's own title. Type 2 handles a new own location: it
                    // refreshes the window if the user was last selected, then moves and redraws
                    // the user's marker.
                    if (1 == dataType) {
                        reloadWindowTitleIsMe();
                    } else if (2 == dataType) {
                        if (lastSelectId.equals(mUserPreference.getId())) {
                            reloadWindowPosIsMe();
                        }
                        if (null != holders && holders.size() >= 1) {
                            // Index 0 is the user's holder. Its position is refreshed from
                            // preferences and redrawn by resetting isUpdated.
                            MarkerHolder holder = holders.get(0);
                            if (!TextUtils.isEmpty(holder.id)) {
                                holder.latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
                                holder.isUpdated = false;
                                updateAnMarker(holder);

                                // The window and the camera follow the new location only if the
                                // user was last selected or nothing has been selected yet.
                                if (lastSelectId.equals(mUserPreference.getId()) || lastSelectId.equals("")) {
                                    loadWindowData();
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(holder.latLng, 18));
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void notifyAccountBindChanged() {

        }
    };

    private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {

        @Override
        public void notifyFriendRefresh() {

            final Activity act = mActivity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only modes that show friends react. In the user-only mode there are no
                    // friend holders to patch.
                    if (mapState == MAP_STATUS_FRIEND || mapState == MAP_STATUS_ALL) {
                        reloadWindowTitleIsFriend();

                        List<MarkerHolder> removeHolderArr = null;
                        MarkerHolder holder;
                        // Index 0, the user, is skipped. Friends that no longer exist are
                        // collected and removed after the loop, because removing inside this index
                        // loop would shift later items past len.
                        for (int i = 1, len = holders.size(); i < len; i++) {
                            holder = holders.get(i);
                            if (null == holder || TextUtils.isEmpty(holder.id)) {
                                continue;
                            }

                            Friend f = mFriendController.getByFriendId(holder.id);
                            if (null == f) {
                                if (null == removeHolderArr) {
                                    removeHolderArr = new ArrayList<MarkerHolder>();
                                }
                                removeHolderArr.add(holder);
                                continue;
                            }

                            // A changed avatar id marks the holder stale so showAllMarker below
                            // redraws it; a moved position alone only updates latLng and pos here.
                            if (!f.getImgId().equals(holder.imgId)) {
                                holder.isUpdated = false;
                            }
                            holder.imgId = f.getImgId();
                            holder.friend = f;

                            Pos p = mPosController.getPosByFriendId(holder.id);
                            if (null != p && (null == holder.latLng || p.getLat().doubleValue() != holder.latLng.latitude || p.getLon().doubleValue() != holder.latLng.longitude)) {
                                holder.latLng = new LatLng(p.getLat(), p.getLon());
                                holder.pos = p;
                            }

                            // The open window is refreshed only for the holder that is currently
                            // selected.
                            if (holder.id.equals(((MainActivity) mActivity).getSelectId())) {
                                reloadWindowPosIsFriend(holder.id);
                            }
                        }

                        if (null != removeHolderArr) {
                            for (int i = 0, len = removeHolderArr.size(); i < len; i++) {
                                holder = removeHolderArr.get(i);

                                removeMapMarker(holder);
                                holders.remove(holder);
                            }
                        }

                        // 显示marker
                        showAllMarker();
                    }
                }
            });
        }
    };

    private PosDataObserver mPosDataObserver = new PosDataObserver() {

        @Override
        public void notifyPosChanged(final String friendId) {
            final Activity act = mActivity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mapState == MAP_STATUS_FRIEND || mapState == MAP_STATUS_ALL) {
                        MarkerHolder holder = holders.getItemByKey("id", friendId);
                        if (null == holder || TextUtils.isEmpty(holder.id)) {
                            return;
                        }

                        Pos p = mPosController.getPosByFriendId(holder.id);
                        // Coordinates are compared one by one. Only a real change marks the holder
                        // stale and redraws it at once through updateAnMarker.
                        if (null != p && (null == holder.latLng || p.getLat().doubleValue() != holder.latLng.latitude || p.getLon().doubleValue() != holder.latLng.longitude)) {
                            holder.pos = p;
                            holder.latLng = new LatLng(p.getLat(), p.getLon());
                            holder.isUpdated = false;

                            updateAnMarker(holder);
                        }

                        // Refreshes the window for the current selection, which need not be
                        // friendId.
                        reloadWindowPosIsFriend();
                    }
                }
            });
        }

        @Override
        public void notifyPosAllChanged() {
            final Activity act = mActivity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // All positions changed: each friend holder is compared and marked stale if
                    // moved, then a single showAllMarker pass redraws them.
                    if (MAP_STATUS_FRIEND == mapState || MAP_STATUS_ALL == mapState) {
                        reloadWindowPosIsFriend();

                        for (int i = 1, len = holders.size(); i < len; i++) {
                            MarkerHolder holder = holders.get(i);
                            if (null == holder || TextUtils.isEmpty(holder.id)) {
                                continue;
                            }

                            Pos p = mPosController.getPosByFriendId(holder.id);
                            if (null != p && (null == holder.latLng || p.getLat().doubleValue() != holder.latLng.latitude || p.getLon().doubleValue() != holder.latLng.longitude)) {
                                holder.pos = p;
                                holder.latLng = new LatLng(p.getLat(), p.getLon());
                                holder.isUpdated = false;
                            }
                        }

                        // 显示marker
                        showAllMarker();
                    }
                }
            });
        }
    };

    private ImageObserver mImageObserver = new ImageObserver() {

        @Override
        public void notifyCachedImage(final String imgId) {
            final Activity act = mActivity;
            if (null == act) {
                return;
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only the user's own avatar is handled here, matched against the image id in
                    // preferences.
                    if (null != imgId && imgId.equals(mUserPreference.getImgId())) {
                        if (null != holders) {
                            MarkerHolder userMarker = (MarkerHolder) holders.getItemByKey("id", mUserPreference.getId());
                            if (null != userMarker) {
                                userMarker.imgId = mUserPreference.getImgId();
                                // The icon is swapped in place only for an existing marker whose
                                // bytes are cached. Bytes that don't decode fall back to the
                                // default head.
                                if (userMarker.marker != null) {
                                    byte[] buf = mImageController.getImage(imgId);
                                    if (buf != null) {
                                        Bitmap img = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                                        if (null == img) {
                                            img = defaultHeadBitmap;
                                        }
                                        userMarker.descriptor = headBitmapFromDesc(img, getStyle(userMarker));
                                        userMarker.marker.setIcon(userMarker.descriptor);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Per-person state linking one map marker to its data. marker stays null until drawn. future
     * is the pending avatar download, cancelled whenever a newer draw or a removal starts.
     * isUpdated is true once the marker reflects descriptor and latLng, and callers set it false
     * to force a redraw.
     */
    private static class MarkerHolder {
        Marker marker;
        String id;
        String imgId;
        Friend friend;
        Pos pos;
        LatLng latLng;
        BitmapDescriptor descriptor;
        SimpleFuture<ByteBufferList> future;
        boolean isUpdated;
    }

    /**
     * Values of mapState. 0 is the state before any mode has run, when holders is still empty.
     */
    private static final int MAP_STATUS_CLEAR = 0;
    private static final int MAP_STATUS_ME = 1;
    private static final int MAP_STATUS_ALL = 2;
    private static final int MAP_STATUS_FRIEND = 3;
    int mapState = 0;
    /**
     * Holders are indexed by id under the key name "id", which every getItemByKey lookup in this
     * class uses. After the first mode change, index 0 is the user.
     */
    IndexList<MarkerHolder> holders = new IndexList<MarkerHolder>(new IndexList.IndexInfo<MarkerHolder>("id") {

        @Override
        public String getFieldKey(MarkerHolder object) {
            return object.id;
        }
    });

    /**
     * OPEN_ING and CLOSE_ING mark that the animator is running toward the named end state.
     */
    private static final int WINDOW_STATE_OPEN = 0;
    private static final int WINDOW_STATE_CLOSE = 1;
    private static final int WINDOW_STATE_OPEN_ING = 2;
    private static final int WINDOW_STATE_CLOSE_ING = 3;

    ValueAnimator bottomWindowAnimator;
    /**
     * Starts as OPEN, but onActivityCreated forces the window closed before first use.
     */
    int bottomWindowState = WINDOW_STATE_OPEN;
    float toogleHeight;

    Bitmap blueBackgroupBitmap;
    Bitmap greenBackgroupBitmap;
    Bitmap defaultHeadBitmap;
    private static final int MARKER_STYLE_BLUE = 0;
    private static final int MARKER_STYLE_GREEN = 1;

    /**
     * Distance thresholds in meters, in descending order, for calculateZoomByDistance; the index
     * of the first entry below the distance, plus 4, is the zoom level.
     */
    static int[] zoomLevel = {500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};

    // 定位
    AMapLocationPutService mAMapLocationPutService;
    private AMapLocationClient aMapLocationClient;

    /**
     * True from startLocation until the listener receives the next non-null result; it guards
     * against starting a second request.
     */
    boolean isLocationing = false;

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LogUtil.d(LTAG, "onLocationChanged");

            // A null result returns before isLocationing is cleared, so the locate button cannot
            // start another request.
            if (null == amapLocation) {
                LogUtil.d(LTAG, "onLocationChanged location is null");
                return;
            }

            isLocationing = false;

            // Error code 0 is success: the fix and the current time go to the upload service. The
            // camera then recenters on the user's holder's stored latLng, not directly on this new
            // fix.
            if (amapLocation.getErrorCode() == 0) {
                // 存入上报线程
                if (null != mAMapLocationPutService) {
                    mAMapLocationPutService.putAMapLocation(amapLocation, System.currentTimeMillis());
                } else {
                    LogUtil.d(LTAG, "mAMapLocationPutService is null", new NullPointerException());
                }

                if (null != holders && holders.size() != 0) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(holders.get(0).latLng, 18));
                }
            } else {
                // On failure the upload flag in preferences is set to true and the error info is
                // logged.
                mUserPreference.setIsUpload(true);
                LogUtil.e(LTAG, String.format("location error %s", amapLocation.getErrorInfo()));
            }
        }
    };

    /**
     * Holds the upload service reference while bound; it is set on connect and cleared on
     * disconnect.
     */
    private ServiceConnection mLocationPutServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAMapLocationPutService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                // If the binder isn't of the expected type, the cast throws, the error is logged
                // and the field stays null.
                mAMapLocationPutService = ((AMapLocationPutService.AMapLocationPutBinder) service).getService();
            } catch (Exception e) {
                LogUtil.e(LTAG, "bindAMapLocationPutService error", e);
            }
        }
    };

    /**
     * Reference to the bound push service, set on connect and cleared on disconnect.
     */
    XGPushService mXgPushService;
    private ServiceConnection mXgPushServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A binder of the wrong type is logged and leaves the field null, as with the
                // location service.
                mXgPushService = ((XGPushService.XGPushBinder) service).getService();
            } catch (Exception e) {
                LogUtil.e(LTAG, "bindXGPushService error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXgPushService = null;
        }
    };
}
