/*
 * Shows the signed-in user and their friends as round-avatar markers on an AMap map, with a bottom
 * info window for whoever is selected. The user, friend, position and image controllers report
 * changes to observers here. Each observer moves to the UI thread, updates the matching
 * MarkerHolder entries in holders and redraws through showAllMarker, which downloads any avatar
 * that is not cached. The hosting activity's model and selected id decide whether the map shows
 * only me, me plus one friend, or everyone (onModelChanged, onSelectIdChanged). A timer asks for
 * all friend info every minute, and the locate button requests a fresh fix that is handed to a
 * bound upload service. One ValueAnimator and a four-value state field drive the opening and
 * closing of the bottom window.
 */
package com.selratix.weijian.ui.map;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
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
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.MainFragment;
import com.selratix.weijian.ui.map.nav.NavigationActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.map.urgent.UrgentHelpActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainMapFragment2 extends MainFragment implements View.OnClickListener, AMap.OnMarkerClickListener {

	/**
	 * Serves as both the analytics page name and the tag that onFragmentChanged compares against.
	 */
	private static final String GUIDE_FLAG = "MainMapFragment";
	private static final String TAG = GUIDE_FLAG;
	/**
	 * 定时请求全部信息的时间周期
	 */
	private static final long REQ_ALL_INFO_TIME = 60 * 1000;
	private static final String LTAG = MainMapFragment2.class.getSimpleName();
	/**
	 * OPEN and CLOSE are resting states; the _ING states mean bottomWindowAnimator is running
	 * toward that state, and its end listener turns them back into resting ones.
	 */
	private static final int WINDOW_STATE_OPEN = 0;
	private static final int WINDOW_STATE_CLOSE = 1;
	private static final int WINDOW_STATE_OPEN_ING = 2;
	private static final int WINDOW_STATE_CLOSE_ING = 3;

	/**
	 * Records which set of holders is on the map. CLEAR means holders is still empty, so the first
	 * change method that runs adds my own holder at index 0.
	 */
	private static final int MAP_STATUS_CLEAR = 0;
	private static final int MAP_STATUS_ME = 1;
	private static final int MAP_STATUS_ALL = 2;
	private static final int MAP_STATUS_FRIEND = 3;

	/**
	 * getStyle returns GREEN for the holder whose id is the activity's selected id and BLUE for
	 * all others; the style picks the pin background bitmap.
	 */
	private static final int MARKER_STYLE_BLUE = 0;
	private static final int MARKER_STYLE_GREEN = 1;

	
	/**
	 * Fractions of the pin background bitmap. X1/X3 and Y1/Y2 bound the area that
	 * BitmapUtil.toRoundMarker fills with the avatar, and (X2, Y3) is the marker anchor:
	 * horizontally centred and about 91% of the way down.
	 */
	public static final float MARKER_X1 = 0.13637f;
	public static final float MARKER_X2 = 0.5f;
	public static final float MARKER_X3 = 0.86365f;

	public static final float MARKER_Y1 = 0.09231f;
	public static final float MARKER_Y2 = 0.58462f;
	public static final float MARKER_Y3 = 0.91282f;

	/**
	 * Distance thresholds in meters, largest first (17 entries). calculateZoomByDistance counts
	 * how many are at least the distance between two points and adds 4 to get a zoom level.
	 */
	static int zoomLevel[] = new int[] { 500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500,
			200, 100, 50, 25, 10, 5, };

	private AMap aMap;
	private MapView mapView = null;
	private TitleMapFragment mTitleMapFragment;

	/**
	 * Created lazily by initBottomWindowAnimator on the first open or close request. Playing
	 * forward closes the window; reversing opens it.
	 */
	ValueAnimator bottomWindowAnimator;

	private ImageButton ibQz, ibLoc;

	private TextView tvMapWindowTitle, tvMapWindowR, tvMapWindowAddr, tvMapWindowTime;
	private ImageView ivBattery;
	private TextView tvBattery;
	private LinearLayout llBattery;
	private RelativeLayout rlMapWindowTrack, rlMapWindowRegion, rlMapWindowNavigation, rlMapWindowPanorama;
	private LocationManagerProxy mLocationManagerProxy;
	private UserPreference mUserPreference;
	private UserController mUserController;
	private FriendController mFriendController;
	private PosController mPosController;
	private ImageController mImageController;
	/**
	 * Id the user last picked explicitly, either by marker tap or by a map mode that centres on
	 * someone. An empty string means none yet. When it is non-empty, the locate button targets it
	 * ahead of the activity's selection.
	 */
	private String lastSelectId = "";
	/**
	 * Created in onViewCreated. Its only task is the periodic all-info request.
	 */
	private Timer mTimer;
	private MTimerTask mTimerTask;
	private RelativeLayout rlBottomWindow;
	private RelativeLayout rlBottomAnimToogle;

	/**
	 * Pixel distance the toggle container slides down when the window is closed. It is read in
	 * init and must be set before the animator is built, because the animator copies it as its end
	 * value.
	 */
	float toogleHeight;//锁定此值
	/**
	 * Decoded in initMap. getMarkerBackgroupBitmap decodes the pin backgrounds again if they are
	 * null.
	 */
	Bitmap blueBackgroupBitmap;
	Bitmap greenBackgroupBitmap;
	Bitmap defaultHeadBitmap;
	/**
	 * Controller callbacks may arrive off the main thread, so each one reposts to the UI thread
	 * and does nothing once the fragment has no activity.
	 */
	private UserDataObserver mUserDataObserver = new UserDataObserver() {

		@Override
		public void notifyDataChanged(int dataType) {
			Activity ac = mActivity;
			if (ac != null) {
				ac.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// dataType 1 only refreshes the window title. dataType 2 refreshes my
						// position text and moves my marker.
						if (1 == dataType) {
							// 刷新标题
							reloadWindowTitleIsMe();
						} else if (2 == dataType) {
							// 刷新我的位置
							if (lastSelectId.equals(mUserPreference.getId())) {
								reloadWindowPosIsMe();
							}

							// Holders stays empty until a map mode has been applied, so get(0)
							// below needs this guard.
							if (holders == null || holders.size() < 1) {
								return;
							}
							// Index 0 is my own holder, because every change method adds me first.
							MarkerHolder mh = holders.get(0);
							if (!TextUtils.isEmpty(mh.id)) {
								// Clearing isUpdate is what makes showAllMarker rebuild this
								// marker at the new coordinates from preferences.
								mh.latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
								mh.isUpdate = false;
								showAllMarker();
                                if(lastSelectId.equals(mUserPreference.getId())){
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mh.latLng,18));
                                }
							}
						}
					}
				});

			}
		}

		@Override
		public void notifyLoginChanged() {
		}

		@Override
		public void notifyAccountBindChanged() {
		}
	};

	/**
	 * 好友监听
	 */
	private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {

		// Reconciles the friend holders (index 1 onward) with the friend list. It picks up avatar
		// and position changes and drops holders whose friend no longer exists.
		@Override
		public void notifyFriendRefresh() {
			Activity ac = mActivity;
			if (ac != null) {
				ac.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With only me on the map there are no friend holders to reconcile.
						if (mapState == MAP_STATUS_FRIEND || mapState == MAP_STATUS_ALL) {
							reloadWindowTitleIsFriend();
							List<MarkerHolder> removeList = null;
							for (int i = 1; i < holders.size(); i++) {
								MarkerHolder mh = holders.get(i);
								if (mh != null && !TextUtils.isEmpty(mh.id)) {
									Friend f = mFriendController.getByFriendId(mh.id);
									if (f != null) {
										// A new avatar id forces a redraw. The position check
										// below does not clear isUpdate; it only updates latLng
										// and, for the selected friend, the window.
										if (!f.getImgId().equals(mh.imgId)) {
											mh.isUpdate = false;
										}
										mh.imgId = f.getImgId();

										// 判断经纬度是否改变
										Pos p = mPosController.getPosByFriendId(mh.id);
										if (p != null) {
											if ((p.getLat() != mh.latLng.latitude) || (p.getLon() != mh.latLng.longitude)) {
												mh.latLng = new LatLng(p.getLat(), p.getLon());
												if (mh.id.equals(mActivity.getSelectId())) {
													reloadWindowPosIsFriend(mh.id);
												}
											}
										}
									} else {
										// 好友被清空
										if (removeList == null) {
											removeList = new ArrayList<>();
										}
										removeList.add(mh);
									}
								}
							}

							// Removal waits until after the loop, because removing from holders
							// while walking it by index would shift later entries past the loop
							// counter.
							if (removeList != null) {
								for (int i = 0; i < removeList.size(); i++) {
									removeMapMarker(removeList.get(i));
									holders.remove(removeList.get(i));
								}
							}

							showAllMarker();
						}
					}
				});
			}
		}
	};

	/**
	 * Keeps friend marker coordinates in line with the position controller. A holder is redrawn
	 * only when its stored LatLng is missing or differs in latitude or longitude.
	 */
	private PosDataObserver mPosDataObserver = new PosDataObserver() {

		@Override
		public void notifyPosAllChanged() {
			Activity ac = mActivity;
			if (ac != null) {
				ac.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mapState == MAP_STATUS_FRIEND || mapState == MAP_STATUS_ALL) {
							reloadWindowPosIsFriend();
							// Starts at 1 so my own holder, fed from preferences, is left alone.
							for (int i = 1; i < holders.size(); i++) {
								MarkerHolder mh = holders.get(i);
								if (mh != null && !TextUtils.isEmpty(mh.id)) {
									Pos p = mPosController.getPosByFriendId(mh.id);
									// 判断是否一致
									if (p != null && (mh.latLng == null || (p.getLat() != mh.latLng.latitude) || (p.getLon() != mh.latLng.longitude))) {
										// Clearing isUpdate marks the holder for rebuild by
										// showAllMarker below.
										mh.latLng = new LatLng(p.getLat(), p.getLon());
										mh.isUpdate = false;
									}
								}
							}
							showAllMarker();
						}
					}
				});
			}
		}

		@Override
		public void notifyPosChanged(final String friendId) {
			Activity ac = mActivity;
			if (ac != null) {
				ac.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mapState == MAP_STATUS_FRIEND || mapState == MAP_STATUS_ALL) {
							reloadWindowPosIsFriend();
							// Uses the id index of holders, so only the changed friend is checked.
							// The redraw happens only when that friend's position really moved.
							MarkerHolder mh = holders.getItemByKey(HolderIdKey, friendId);
							if (mh != null && !TextUtils.isEmpty(mh.id)) {
								Pos p = mPosController.getPosByFriendId(mh.id);
								// 判断是否一致
								if (p != null && (mh.latLng == null || (p.getLat() != mh.latLng.latitude) || (p.getLon() != mh.latLng.longitude))) {
									mh.latLng = new LatLng(p.getLat(), p.getLon());
									mh.isUpdate = false;
									showAllMarker();
								}
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Reacts only when the newly cached image is my own avatar. My marker icon is rebuilt in place
	 * with the current selection style. Friend avatars are fetched by showAllMarker instead.
	 */
	private ImageObserver mImageObserver = new ImageObserver() {
		@Override
		public void notifyCachedImage(final String imgId) {
			Activity ac = mActivity;
			if (ac != null) {
				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (imgId != null && imgId.equals(mUserPreference.getImgId())) {
							if (holders != null) {
								MarkerHolder mh = holders.getItemByKey(HolderIdKey, mUserPreference.getId());
								if (mh != null) {
									mh.imgId = mUserPreference.getImgId();
									if (mh.marker != null) {
										byte[] image = mImageController.getImage(imgId);
										if (image != null) {
											Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
											// Bytes that do not decode fall back to the default
											// head, still framed in the blue or green pin.
											if (b == null) {
												mh.descriptor = headBitmapFromDesc(defaultHeadBitmap,getStyle(mh));
											} else {
												mh.descriptor = headBitmapFromDesc(b,getStyle(mh));
											}
											mh.marker.setIcon(mh.descriptor);
										}
									}
								}
							}
						}
					}
				});

			}
		}
	};

	/**
	 * Gets the controller and preference singletons with the application context and registers the
	 * four observers. onDestroyView unregisters them and unbinds the service.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Context ac = mActivity.getApplicationContext();
		mUserController = UserController.getInstance(ac);
		mUserPreference = UserPreference.getInstance(ac);
		mFriendController = FriendController.getInstance(ac);
		mPosController = PosController.getInstance(ac);
		mImageController = ImageController.getInstance(ac);
		mImageController.registerObserver(mImageObserver);
		mUserController.registerObserver(mUserDataObserver);
		mFriendController.registerObserver(mFriendDataObserver);
		mPosController.registerObserver(mPosDataObserver);

		// Binding is asynchronous: mAMapLocationPutService stays null until onServiceConnected
		// runs, and the location listener checks for that.
		activity.bindService(new Intent(mActivity, AMapLocationPutService.class), mConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 将我和选中的好友反应到地图上
	 */
	private void changeMapFriend() {
		// The result is exactly two holders: me at index 0 and the selected friend at index 1. Any
		// earlier friend markers are removed from the map first.
		if (mapState == MAP_STATUS_CLEAR) {
			holders.add(createMarkerHolder(mUserPreference.getId()));
		}
		while (holders.size() != 1) {
			MarkerHolder removeMarker = holders.remove(1);
			removeMapMarker(removeMarker);
		}
		// The new holder's marker does not exist yet; showAllMarker below creates it or starts its
		// avatar download.
		holders.add(createMarkerHolder(mActivity.getSelectId()));
		mapState = MAP_STATUS_FRIEND;
		showAllMarker();
		// 指定定位框并移动到好友的定位
		MarkerHolder mh = holders.get(1);
		if (mh == null) {
			Log.e(TAG, "changeMapFriend , friend is null");
			return;
		} else {
			// A latitude of 0.0 is treated as "no known position", so the camera stays where it
			// is.
			if (mh.latLng == null || mh.latLng.latitude == 0.0) {
				Log.d(TAG, "changeMapFriend , friend latlng is null");
			} else {
				// Zooms so that both me and the friend are likely in view. For example, a distance
				// of 3000 m gives zoom 12 (see calculateZoomByDistance).
				float zoom = calculateZoomByDistance(mh.latLng, holders.get(0).latLng);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mh.latLng, zoom));
				mActivity.setSelectId(mh.id);
				lastSelectId = mh.id;
			}
		}
	}

	/**
	 * 将我和我所有的好友都反应到地图上
	 */
	private void changeMapAll() {
		if (mapState == MAP_STATUS_CLEAR) {
			holders.add(createMarkerHolder(mUserPreference.getId()));
		}

		// The friend holders are rebuilt only when switching into ALL. Calling again while already
		// in ALL just redraws and refits the camera.
		if (mapState != MAP_STATUS_ALL) {
			// 清除好友标点
			while (holders.size() != 1) {
				MarkerHolder removeMarker = holders.remove(1);
				removeMapMarker(removeMarker);
			}
			int size = mFriendController.getCount();
			for (int i = 0; i < size; i++) {
				holders.add(createMarkerHolder(mFriendController.get(i).getFriendId()));
			}
			mapState = MAP_STATUS_ALL;
		}
		showAllMarker();
		// 移动地图
		LatLngBounds.Builder b = LatLngBounds.builder();
		// Holders without a LatLng are skipped. Entries with zero coordinates are still included.
		for (int i = 0; i < holders.size(); i++) {
			if (holders.get(i).latLng != null) {
				b.include(holders.get(i).latLng);
			}
		}
		// Fits every included marker with a 12-pixel padding.
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 12));
		// 选择指定id
		lastSelectId = mUserPreference.getId();
	}

	/**
	 * 将我反应到地图上、本地保持上次的缓存
	 */
	private void changeMapMe() {
		// Keeps only my holder, reusing its cached marker and position, and centres on it.
		if (mapState == MAP_STATUS_CLEAR) {
			holders.add(createMarkerHolder(mUserPreference.getId()));
		}
		if (mapState != MAP_STATUS_ME) {
			// 清除好友标点
			while (holders.size() != 1) {
				MarkerHolder removeMarker = holders.remove(1);
				removeMapMarker(removeMarker);
			}
		}
		mapState = MAP_STATUS_ME;
		showAllMarker();
		// 指定定位框并移动到我的定位
		MarkerHolder mh = holders.get(0);
		if (mh == null) {
			Log.e(TAG, "changeMapMe , me is null");
			return;
		} else {
			if (mh.latLng == null || mh.latLng.latitude == 0.0) {
				Log.d(TAG, "changeMapMe , me latlng is null");
				// With no cached fix, the locate button's handler runs as if tapped, which
				// requests a new location and selects my marker.
				ibLoc.callOnClick();
			} else {
				// Zoom 18 is the street-level zoom used throughout this class for a single person.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mh.latLng, 18));
				mActivity.setSelectId(mh.id);
				lastSelectId = mh.id;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The title fragment is placed into the rl_map_title container of this layout.
		// onModelChanged looks it up again by that id if the field is lost.
		View v = inflater.inflate(R.layout.fragment_map_main, container, false);
		mTitleMapFragment = new TitleMapFragment();
		getFragmentManager().beginTransaction().replace(R.id.rl_map_title, mTitleMapFragment, "TitleMapFragment")
				.commit();
		return v;
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// getMap is valid here, but the MapView lifecycle starts only in onActivityCreated through
		// mapView.onCreate.
		mapView = (MapView) v.findViewById(R.id.map_main);
		aMap = mapView.getMap();// 初始化地图控制器对象

		UiSettings uiSettings = aMap.getUiSettings();
		// Built-in zoom controls are replaced by the ib_zoom_in / ib_zoom_out buttons wired below.
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScaleControlsEnabled(true);

		ibQz = (ImageButton) v.findViewById(R.id.ib_qz);

		rlBottomAnimToogle = (RelativeLayout) v.findViewById(R.id.rl_bottom_anim_toogle);
		ibLoc = (ImageButton) v.findViewById(R.id.ib_loc);

		rlBottomWindow = (RelativeLayout) v.findViewById(R.id.rl_bottom_window);
		tvMapWindowTitle = (TextView) v.findViewById(R.id.tv_map_window_title);
		tvMapWindowR = (TextView) v.findViewById(R.id.tv_map_window_r);
		tvMapWindowAddr = (TextView) v.findViewById(R.id.tv_map_window_addr);
		tvMapWindowTime = (TextView) v.findViewById(R.id.tv_map_window_time);
		llBattery = (LinearLayout) v.findViewById(R.id.ll_battery);
		tvBattery = (TextView) v.findViewById(R.id.tv_battery);
		ivBattery = (ImageView) v.findViewById(R.id.iv_battery);
		
		rlMapWindowTrack = (RelativeLayout) v.findViewById(R.id.rl_map_window_track);
		rlMapWindowRegion = (RelativeLayout) v.findViewById(R.id.rl_map_window_region);
		rlMapWindowNavigation = (RelativeLayout) v.findViewById(R.id.rl_map_window_navigation);
		rlMapWindowPanorama = (RelativeLayout) v.findViewById(R.id.rl_map_window_panorama);
		// Each zoom button step animates over 300 ms with no completion callback.
		v.findViewById(R.id.ib_zoom_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn(), 300, null);
			}
		});

		v.findViewById(R.id.ib_zoom_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut(), 300, null);
			}
		});

        // The task is scheduled with no delay, so an all-info request goes out as soon as the view
        // is created, then once a minute.
        mTimer = new Timer();
        registeAllInfoTask();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The MapView must receive onCreate before its markers or camera are used. That is why
		// init and onModelChanged come after it.
		mapView.onCreate(savedInstanceState);
		mLocationManagerProxy = LocationManagerProxy.getInstance(mActivity);
		mLocationManagerProxy.setGpsEnable(true);
		init();
		// Starts with the window closed and its toggle shifted down, without animation. The window
		// opens only when a selection loads window data.
		closeBottomWindow();
		onModelChanged();
	}

	@Override
	public void onDestroyView() {
		// Mirrors onAttach: it unbinds the upload service and unregisters every observer so
		// controller callbacks stop reaching this view.
		Log.i(TAG, "MainMapFragmentonDestroyView");
		super.onDestroyView();
		mActivity.unbindService(mConn);
		mapView.onDestroy();
		mImageController.unRegisterObserver(mImageObserver);
		mUserController.unRegisterObserver(mUserDataObserver);
		mFriendController.unregisterObserver(mFriendDataObserver);
		mPosController.unRegisterObserver(mPosDataObserver);
	}

	/**
	 * Must run after onViewCreated has looked up the views, since it attaches listeners to them
	 * and reads the toggle height.
	 */
	private void init() {
		initMap();

		ibQz.setOnClickListener(this);
		ibLoc.setOnClickListener(this);
		rlMapWindowTrack.setOnClickListener(this);
		rlMapWindowRegion.setOnClickListener(this);
		rlMapWindowNavigation.setOnClickListener(this);
		rlMapWindowPanorama.setOnClickListener(this);
		
		toogleHeight = getResources().getDimensionPixelSize(R.dimen.main_map_window_toogle_height);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "MainMapFragmentonResume");
		// Page start and end are paired across onResume and onPause under the GUIDE_FLAG name.
		MobclickAgent.onPageStart(GUIDE_FLAG);
		mapView.onResume();
		// A window animation interrupted by the pause is snapped to its target state instead of
		// resuming midway.
		pauseAnimBottomWindow();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(GUIDE_FLAG);
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location proxy and cancels the periodic all-info task.
		mLocationManagerProxy.destroy();
		mapView.onDestroy();
		unregisteAllInfoTask();
	}

	@Override
	public void onModelChanged() { // 模式改变时都需要更新地图
		int model = mActivity.getModel();
		if (mTitleMapFragment == null) {
			try {
				mTitleMapFragment = (TitleMapFragment) getFragmentManager().findFragmentById(R.id.rl_map_title);
			} catch (Exception e) {
			}
		}
		// aMap is null until onViewCreated, so a model change before that is ignored.
		if (null != aMap) {
			if (model == 0) {
				changeMapMe();
			} else if (model == 2) {
				changeMapAll();
			} else {
				changeMapFriend();
			}
		}
	}

	@Override
	public void onSelectIdChanged(String oldSelectId) {
		MarkerHolder h = holders.getItemByKey(HolderIdKey, oldSelectId);
		if (h != null) {
			if (h.isUpdate) {
				h.isUpdate = false;
				showAllMarker();// 更新为默认头像
			}
		}
		h = holders.getItemByKey(HolderIdKey, mActivity.getSelectId());
		if (h != null && h.isUpdate) {
			h.isUpdate = false;
			showAllMarker();// 更新为选择的头像
		}

		// Reloading the window also animates it closed and, when data is found, open again.
		loadWindowData();

		if (mTitleMapFragment != null) {
			mTitleMapFragment.onSelectIdChanged();
		}
	}

	@Override
	public void onFragmentChanged(String fag) {
		if (fag != null && fag.equals(GUIDE_FLAG)) {
			LogUtil.d(LTAG, "update all info");
			mFriendController.allInfo(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibLoc) { // 地图中央的定位
			String id = mActivity.getSelectId();
			if (id == null) {
				id = mUserPreference.getId();
			}
			if (!lastSelectId.equals("")) {
				id = lastSelectId;
			}

			// 移动地图到指定位置
			MarkerHolder mh = null;
			if (holders != null) {
				mh = holders.getItemByKey(HolderIdKey, id);
				// Recentres only on a non-zero cached coordinate. A fresh position is requested
				// below either way.
				if (mh != null && mh.latLng != null && ckLatlng(mh.latLng)) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mh.latLng, 18));
				}
			}
			if (mh != null) {
				// Reuses the marker tap path so the target becomes the selection. onMarkerClick
				// returns at once if the marker has not been created yet.
				onMarkerClick(mh.marker);
			}

			// 重新请求最新的位置
			if (mUserPreference.getId().equals(id)) {
				// 我
				if (!isLocationing) {
					// isLocationing blocks overlapping location requests until
					// mAMapLocationListener reports a result.
					isLocationing = true;
					LogUtil.d(LTAG, "req location me");
					mLocationManagerProxy.requestLocationData("lbs", -1, 10, mAMapLocationListener);
				}
			} else {
				// 其它人
				final Pos p = mPosController.getPosByFriendId(id);
				if (p != null) {
					final String fid = id;
					mPosController.reqLookOneFriend(id, "", new LooperWebArrCallback<JSONObject>(Looper.getMainLooper()) {

						@Override
						public void onMainConnect(AsyncHttpResponse response) {
						}

						@Override
						public void onMainProgress(AsyncHttpResponse response, long downloaded, long total) {
						}

						@Override
						public void onMainCompleted(Exception e, AsyncHttpResponse response, int resultCode,
								JSONObject arr) {
							if (holders != null) {
								Pos p = mPosController.getPosByFriendId(fid);
								if (p != null) {
									aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLat(), p.getLon()), 18));
								}
							}
						}
					});
				}
			}
		} else if (v == rlMapWindowTrack) {// 地图底部点击事件
			// The track, safe-region and navigation screens are opened for the activity's current
			// selection, which may be empty.
			TrackActivity.startActivity(mActivity, mActivity.getSelectId());
		} else if (v == rlMapWindowRegion) {
			ActivitySafeRegionDetail2.startActivity(mActivity, mActivity.getSelectId());
		} else if (v == rlMapWindowNavigation) {
			NavigationActivity.startActivity(mActivity, mActivity.getSelectId());
		} else if (v == ibQz) {
			UrgentHelpActivity.startActivity(mActivity);
		} else if (v == rlMapWindowPanorama) {
			String id = mActivity.getSelectId();
			// Panorama needs a selected person; otherwise a toast asks the user to pick a friend.
			if (TextUtils.isEmpty(id)) {
				ToastUtil.showToast(mActivity, "请选择一个好友");
			} else {
				PanoramaActivity.startActivity(mActivity, id);
			}
		} else {
			// Any other view that routes clicks here toggles the bottom window.
			animToogleBottomWindow();
		}
	}

	/**
	 * A zero latitude or zero longitude counts as "no position".
	 */
	private boolean ckLatlng(LatLng latLng) {
		return latLng.latitude != 0 && latLng.longitude != 0;
	}
	/**
	 * 注册定时器
	 */
	private void registeAllInfoTask(){
        if(mTimerTask == null){
            mTimerTask = new MTimerTask();
            mTimer.schedule(mTimerTask, 0, REQ_ALL_INFO_TIME);
        }
	}
	/**
	 * 取消定时器
	 */
	private void unregisteAllInfoTask(){
		if(mTimerTask != null){
			mTimerTask.cancel();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		blueBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue);
		greenBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_green);
		defaultHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);

		// 点击事件
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				((MainActivity) mActivity).setSelectId("");
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if(marker == null){
			return false;
		}
		if (marker.getObject() != null && marker.getObject() instanceof MarkerHolder) {
			MarkerHolder mh = (MarkerHolder) marker.getObject();
			// 0: 选择我, 1: 选择好友
			if (mh.id.equals(mUserPreference.getId())) {
				mActivity.setSelectModel(0);
			} else {
				mActivity.setSelectModel(1);
			}
			if (mh.id.equals(mActivity.getSelectId())) {
				return true;
			}
			mActivity.setSelectId(mh.id);
			lastSelectId = mh.id;
			return true;
		}
		return false;
	}


	/**
	 * Brings every holder with isUpdate false onto the map. A cached avatar is drawn
	 * synchronously. A missing one starts a download and the method returns right away, so later
	 * holders in the list wait for the next call.
	 */
	private void showAllMarker() {
		long currTime = System.currentTimeMillis();
		for (int i = 0; i < holders.size(); i++) {
			MarkerHolder mh = holders.get(i);
			if (mh == null) {
				Log.e(TAG, "showAllMarker error data, data is null,i=" + i);
			} else {

				// Any pending avatar download is cancelled first, even for holders that are
				// already up to date, so an older request cannot overwrite a newer icon.
				if(mh.future != null){
					mh.future.cancel();
					mh.future = null;
				}

				if (!mh.isUpdate) {
					byte[] image = mImageController.getImage(mh.imgId);
					// An empty or missing cache entry triggers a download. On failure the default
					// head is used, so the marker still appears.
					if (image == null || image.length == 0) {// 若头像为null，则重新请求，失败时显示默认头像
						final MarkerHolder holder = mh;
						SimpleFuture<ByteBufferList> f = mImageController.simpleImgContent(mh.imgId, new WebCallback<ByteBufferList>() {

							@Override
							public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
							}

							@Override
							public void onConnect(AsyncHttpResponse response) {
							}

							@Override
							public void onCompleted(Exception e, AsyncHttpResponse response, int resultCode,
									ByteBufferList arr) {
								// Only resultCode 0 with a body is treated as success. Undecodable
								// bytes fall back to the default head.
								if (resultCode == 0 && arr != null) {
									byte[] bs = arr.getAllByteArray();
									Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
									holder.descriptor = headBitmapFromDesc(
											bmp == null ? defaultHeadBitmap : bmp, getStyle(holder));
								} else {
									holder.descriptor = headBitmapFromDesc(
											defaultHeadBitmap,getStyle(holder));
								}
								// The download can finish after the fragment is detached. In that
								// case the descriptor is kept on the holder but nothing is drawn.
								Activity act = getActivity();
								if (act == null) {
									return;
								}
								act.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The holder may have been removed from holders while the
										// download ran. Checking the id index stops a removed
										// person's marker from being recreated.
										if (holders.getItemByKey(HolderIdKey, holder.id) != null) {
											if (holder.marker != null) {
												holder.marker.setIcon(holder.descriptor);
												holder.marker.setPosition(holder.latLng);
												holder.marker.setToTop();
											} else {
												MarkerOptions mo = new MarkerOptions();
												// Anchoring at (X2, Y3) places the pin's tip, not
												// its centre, on the coordinate.
												mo.anchor(MARKER_X2, MARKER_Y3);
												mo.draggable(false);
												mo.position(holder.latLng);
												mo.icon(holder.descriptor);
												holder.marker = aMap.addMarker(mo);
											}
											// Linking the marker back to its holder lets
											// onMarkerClick recover the person's id.
											holder.marker.setObject(holder);
											holder.isUpdate = true;
										}
									}
								});
							}
						});
						if(mh.future != null){
							mh.future.cancel();
							mh.future = null;
						}
						mh.future = f;
						// Ends the whole pass: holders after this one stay pending until the next
						// call.
						return;
					} else {
						if(mh.future != null){
							mh.future.cancel();
							mh.future = null;
						}
						// 直接显示头像
						mh.descriptor = headBitmapFromDesc(
								BitmapFactory.decodeByteArray(image, 0, image.length), getStyle(mh));
						// An existing marker is updated in place; otherwise a new one is added and
						// kept on the holder.
						if (mh.marker != null) {
							mh.marker.setIcon(mh.descriptor);
							mh.marker.setPosition(mh.latLng);
						} else {
							MarkerOptions mo = new MarkerOptions();
							mo.anchor(MARKER_X2, MARKER_Y3);
							mo.draggable(false);
							mo.position(mh.latLng);
							mo.icon(mh.descriptor);
							mh.marker = aMap.addMarker(mo);
						}
						mh.marker.setObject(mh);
						mh.isUpdate = true;
					}
				}
			}
		}

		LogUtil.d(LTAG,
				"invoke map fragment show all markers:" + (System.currentTimeMillis() - currTime) + "ms");
	}

	/**
	 * Same flow as showAllMarker, but results go into MarkerOptions kept on each holder and
	 * collected in markerOptionses, not into live map markers.
	 */
	private void createAllMarker() {
		long currTime = System.currentTimeMillis();
		int holderSize = holders.size();
		for (int i = 0; i < holderSize; i++) {
			MarkerHolder mh = holders.get(i);
			if (mh != null) {

				if(mh.future != null){
					mh.future.cancel();
					mh.future = null;
				}

				if (!mh.isUpdate) {
					byte[] image = mImageController.getImage(mh.imgId);
					if (image == null || image.length == 0) {// 若头像为null，则重新请求，失败时显示默认头像
						final MarkerHolder holder = mh;
						SimpleFuture<ByteBufferList> f = mImageController.simpleImgContent(mh.imgId, new WebCallback<ByteBufferList>() {

							@Override
							public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
							}

							@Override
							public void onConnect(AsyncHttpResponse response) {
							}

							@Override
							public void onCompleted(Exception e, AsyncHttpResponse response, int resultCode,
													ByteBufferList arr) {
								if (resultCode == 0 && arr != null) {
									byte[] bs = arr.getAllByteArray();
									Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
									holder.descriptor = headBitmapFromDesc(
											bmp == null ? defaultHeadBitmap : bmp, getStyle(holder));
								} else {
									holder.descriptor = headBitmapFromDesc(
											defaultHeadBitmap,getStyle(holder));
								}
								// Unlike showAllMarker, this reads getActivity() without a null
								// check.
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (holders.getItemByKey(HolderIdKey, holder.id) != null) {
											if (holder.markerOptions != null) {
												holder.markerOptions.icon(holder.descriptor);
												holder.markerOptions.position(holder.latLng);
											} else {
												MarkerOptions mo = new MarkerOptions();
												mo.anchor(MARKER_X2, MARKER_Y3);
												mo.draggable(false);
												mo.position(holder.latLng);
												mo.icon(holder.descriptor);
												markerOptionses.add(mo);
												holder.markerOptions = mo;
											}
											holder.isUpdate = true;
										}
									}
								});
							}
						});
						if(mh.future != null){
							mh.future.cancel();
							mh.future = null;
						}
						mh.future = f;
						return;
					} else {
						if(mh.future != null){
							mh.future.cancel();
							mh.future = null;
						}
						// 直接显示头像
						mh.descriptor = headBitmapFromDesc(
								BitmapFactory.decodeByteArray(image, 0, image.length), getStyle(mh));
						if (mh.markerOptions != null) {
							mh.markerOptions.icon(mh.descriptor);
							mh.markerOptions.position(mh.latLng);
						} else {
							MarkerOptions mo = new MarkerOptions();
							mo.anchor(MARKER_X2, MARKER_Y3);
							mo.draggable(false);
							mo.position(mh.latLng);
							mo.icon(mh.descriptor);
							markerOptionses.add(mo);
							mh.markerOptions = mo;
						}
						mh.isUpdate = true;
					}
				}
			}
		}
		LogUtil.d(LTAG,
				"invoke map fragment show all markers:" + (System.currentTimeMillis() - currTime) + "ms");
	}

	/**
	 * A null activity falls back to BLUE. For example, with selection "f1", holder "f1" gets GREEN
	 * and every other holder gets BLUE.
	 */
	private int getStyle(MarkerHolder mh){
		return mActivity != null ? mh.id.equals(mActivity.getSelectId()) ? MARKER_STYLE_GREEN :
				MARKER_STYLE_BLUE :MARKER_STYLE_BLUE;
	}
	
	/**
	 * Crops the avatar into the round area of the style's pin background and wraps the result for
	 * use as an AMap marker icon.
	 */
	private BitmapDescriptor headBitmapFromDesc(Bitmap headBitmap, int style) {
		headBitmap = BitmapUtil.toRoundMarker(headBitmap, getMarkerBackgroupBitmap(style),
				MARKER_X1, MARKER_X3, MARKER_Y1, MARKER_Y2);
		return BitmapDescriptorFactory.fromBitmap(headBitmap);
	}

	/**
	 * Any style other than BLUE gets the green background. A bitmap cleared to null is decoded
	 * again on demand.
	 */
	private Bitmap getMarkerBackgroupBitmap(int style){
		if(style == MARKER_STYLE_BLUE){
			if(blueBackgroupBitmap == null){
				blueBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue);
			}
			return blueBackgroupBitmap;
		}
		if(greenBackgroupBitmap == null){
			greenBackgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_green);
		}
		return greenBackgroupBitmap;
	}
	/**
	 * 删除地图上没用的标点
	 */
	private void removeMapMarker(MarkerHolder mh) {
		if(mh.future != null){
			mh.future.cancel();
			mh.future = null;
		}

		if (mh.marker != null) {
			mh.marker.remove();
			mh.marker = null;
		}
	}

	/**
	 * Runs on the Timer thread. Results come back through the controller observers, which move to
	 * the UI thread themselves.
	 */
	private class MTimerTask extends TimerTask {

		@Override
		public void run() {
			mFriendController.allInfo(null);
		}
	}

	/**
	 * Per-person map state. marker stays null until the first successful draw, and future is the
	 * avatar download still in flight.
	 */
	private static class MarkerHolder {
		String id;
		String imgId;
		Marker marker;
		BitmapDescriptor descriptor;
		LatLng latLng;

        MarkerOptions markerOptions;

		/**
		 * True once the marker shows the current avatar, position and style. Clearing it is how
		 * callers ask showAllMarker to redraw.
		 */
		boolean isUpdate = false;
		SimpleFuture<ByteBufferList> future;
	}

	/**
	 * Name of the id index on holders. getItemByKey lookups must pass this same key.
	 */
	private static final String HolderIdKey = "id";

	/**
	 * 当前地图的状态
	 */
	int mapState = MAP_STATUS_CLEAR;
	/**
	 * Filled only by createAllMarker, one entry per newly built MarkerOptions.
	 */
	private ArrayList<MarkerOptions> markerOptionses = new ArrayList<>();

	/**
	 * 底窗口的状态
	 */
	int bottomWindowState = WINDOW_STATE_OPEN;

	/**
	 * List of holders with a lookup index on MarkerHolder.id. Index 0 is me and friends follow.
	 */
	IndexList<MarkerHolder> holders = new IndexList<MarkerHolder>(new IndexList.IndexInfo[] {
			new IndexList.IndexInfo<MainMapFragment2.MarkerHolder>(HolderIdKey) {

				@Override
				public String getFieldKey(MarkerHolder object) {
					return object.id;
				}
			} });

	/**
	 * Set when the locate button requests my location and cleared on every result, success or
	 * error.
	 */
	boolean isLocationing = false;

	/**
	 * My holder takes its avatar and position from preferences. A friend's comes from the friend
	 * and position controllers, so an unknown friend or missing position leaves imgId or latLng
	 * null.
	 */
	private MarkerHolder createMarkerHolder(String id) {
		MarkerHolder mo = new MarkerHolder();
		mo.id = id;
		if (id.equals(mUserPreference.getId())) {
			mo.imgId = mUserPreference.getImgId();
			mo.latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
		} else {
			Friend f = mFriendController.getByFriendId(id);
			if (f != null) {
				mo.imgId = f.getImgId();
			}
			Pos pos = mPosController.getPosByFriendId(id);
			if (pos != null) {
				mo.latLng = new LatLng(pos.getLat(), pos.getLon());
			}
		}
		return mo;
	}

	/**
	 * Returns true whenever the window is open or opening and some id is selected. The title is
	 * rewritten only when that id is mine.
	 */
	private boolean reloadWindowTitleIsMe() {
		String id = mActivity.getSelectId();
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			if (id == null) {
				return false;
			}
			if (mUserPreference.getId().equals(id)) {
				tvMapWindowTitle.setText(getString(R.string.main_map_window_title, mUserPreference.getName()));
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns true only after writing a friend's title. It returns false for a closed window, no
	 * selection, my own id or an unknown friend.
	 */
	private boolean reloadWindowTitleIsFriend() {
		if (mActivity == null) {
			return false;
		}
		String id = mActivity.getSelectId();
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			if (id == null) {
				return false;
			}
			if (!mUserPreference.getId().equals(id)) {
				// 做普通人的状态
				Friend f = mFriendController.getByFriendId(id);
				if (f == null) {
					Log.e(TAG, "reloadWindowTitleIsFriend error, friend is null, id = " + id);
					return false;
				}
				tvMapWindowTitle.setText(getString(R.string.main_map_window_title, FriendController.getFriendRemark(f)));
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Does not check who is selected, so callers check that the selection is me before calling.
	 * The radius is shown truncated to an int.
	 */
	private boolean reloadWindowPosIsMe() {
		if (mActivity == null) {
			return false;
		}
		String id = mActivity.getSelectId();
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			if (id == null) {
				return false;
			}
			tvMapWindowR.setText(getString(R.string.main_map_window_r, (int) mUserPreference.getLocRadius()));
			String addr = fromPosAddr(mUserPreference.getLoc());
			if (TextUtils.isEmpty(addr)) {
				tvMapWindowAddr.setText("");
			} else {
				tvMapWindowAddr.setText(addr);
			}
			tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(mUserPreference.getLocTime()));
			return true;
		}
		return false;
	}

	/**
	 * The friend path runs only when reloadWindowPosIsMe returns false, that is, when the window
	 * is closed or nothing is selected.
	 */
	private void reloadWindowPos() {
		if (reloadWindowPosIsMe()) {
			return;
		}
		reloadWindowPosIsFriend();
	}

	/**
	 * Same result rules as reloadWindowPosIsMe, but for the selected friend. It returns false for
	 * my own id or a friend with no stored position.
	 */
	private boolean reloadWindowPosIsFriend() {
		String id = mActivity.getSelectId();
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			if (id == null) {
				return false;
			}
			if (!mUserPreference.getId().equals(id)) {
				// 做普通人的状态
				Pos p = mPosController.getPosByFriendId(id);
				if (p == null) {
					Log.e(TAG, "reloadWindowPosIsFriend error, pos is null, id = " + id);
					return false;
				}
				tvMapWindowR.setText(getString(R.string.main_map_window_r, p.getRadius().intValue()));
				tvMapWindowAddr.setText(fromPosAddr(p));
				tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(p.getUt()));
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Same as the no-argument version, but for an explicit id, so a friend that moved can be
	 * refreshed without reading the selection again.
	 */
	private boolean reloadWindowPosIsFriend(String id) {
		if (id != null && (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING)) {
			if (!mUserPreference.getId().equals(id)) {
				// 做普通人的状态
				Pos p = mPosController.getPosByFriendId(id);
				if (p == null) {
					Log.e(TAG, "reloadWindowPosIsFriend' id error, pos is null, id = " + id);
					return false;
				}
				tvMapWindowR.setText(getString(R.string.main_map_window_r, p.getRadius().intValue()));
				tvMapWindowAddr.setText(fromPosAddr(p));
				tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(p.getUt()));
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins district and street with no separator and skips empty parts. For example, district "A"
	 * and street "B" give "AB", and a null Pos gives "".
	 */
	public String fromPosAddr(Pos p) {
		if (p == null) {
			return "";
		}
		StringBuilder sBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(p.getDistrict())) {
			sBuilder.append(p.getDistrict());
		}
		if (!TextUtils.isEmpty(p.getStreet())) {
			sBuilder.append(p.getStreet());
		}
		return sBuilder.toString();
	}

	/**
	 * Same joining rule as the Pos overload, applied to my cached location.
	 */
	public String fromPosAddr(UserLocation p) {
		if (p == null) {
			return "";
		}
		StringBuilder sBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(p.getDistrict())) {
			sBuilder.append(p.getDistrict());
		}
		if (!TextUtils.isEmpty(p.getStreet())) {
			sBuilder.append(p.getStreet());
		}
		return sBuilder.toString();
	}

	/**
	 * 加载窗口数据，会开启底窗口并根据最新selectID加载数据，该窗口如果是开启状态会先关闭
	 */
	private void loadWindowData(){
		if (tvMapWindowTitle == null) {
			return;
		}
		String id = mActivity.getSelectId();
		animCloseBottomWindow();
		if (TextUtils.isEmpty(id)) {
			if (bottomWindowState == WINDOW_STATE_OPEN) {
				id = lastSelectId;
			} else {
				// 不加载数据
				return;
			}
		}
		// My own window hides navigation, panorama and battery and shows the safe-region entry.
		// The friend branch shows the opposite set.
		if (id.equals(mUserPreference.getId())) {// 我的位置
			tvMapWindowTitle.setText(getString(R.string.main_map_window_title, mUserPreference.getName()));
			tvMapWindowR.setText(getString(R.string.main_map_window_r, (int) mUserPreference.getLocRadius()));
			String address = fromPosAddr(mUserPreference.getLoc());
			tvMapWindowAddr.setText(TextUtils.isEmpty(address) ? "" : address);
			rlMapWindowNavigation.setVisibility(View.GONE);
			rlMapWindowPanorama.setVisibility(View.GONE);
			rlMapWindowRegion.setVisibility(View.VISIBLE);
			llBattery.setVisibility(View.GONE);
			tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(mUserPreference.getLocTime()));
		} else {// 好友位置
			Friend f = mFriendController.getByFriendId(id);
			Pos p = mPosController.getPosByFriendId(id);
			if (f == null) {
				LogUtil.e(TAG, "loadWindowDataById error, friend is null, id = " + id);
				return;
			}
			if (p == null) {
				LogUtil.e(TAG, "loadWindowDataById error, pos is null, id = " + id);
				return;
			}
			llBattery.setVisibility(View.VISIBLE);
			rlMapWindowNavigation.setVisibility(View.VISIBLE);
			rlMapWindowPanorama.setVisibility(View.VISIBLE);
			rlMapWindowRegion.setVisibility(View.GONE);
			tvMapWindowTitle.setText(getString(R.string.main_map_window_title, FriendController.getFriendRemark(f)));
			tvMapWindowR.setText(getString(R.string.main_map_window_r, p.getRadius().intValue()));
			tvMapWindowAddr.setText(fromPosAddr(p));
			tvMapWindowTime.setText(TimeUtil.mapWindowFormatDateTime(p.getUt()));
			setBatteryStatus(f.getBattery());
		}

		// The open animation starts from wherever the close animation just started, so the window
		// visibly dips and comes back with the new content.
		animOpenBottomWindow();
	}

	/**
	 * The forward direction closes the window: the window fades from alpha 1 to 0 while the toggle
	 * slides down by toogleHeight. reverse() plays the opening. The AnticipateInterpolator pulls
	 * back slightly before each move.
	 */
	private void initBottomWindowAnimator(){
		float start = 0;
		float end = toogleHeight;
		bottomWindowAnimator = new ValueAnimator();
		bottomWindowAnimator.setValues(
				PropertyValuesHolder.ofFloat("alpha", 1.0f, 0),
				PropertyValuesHolder.ofFloat("translationY", start, end));
		bottomWindowAnimator.setDuration(300).addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						rlBottomWindow.setAlpha((Float) animation.getAnimatedValue("alpha"));
						rlBottomAnimToogle.setTranslationY((Float) animation.getAnimatedValue("translationY"));
					}
				});
		bottomWindowAnimator.setInterpolator(new AnticipateInterpolator());
		bottomWindowAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// The window is made visible at the start of both directions, so a fade-out begins
				// from a visible view.
				rlBottomWindow.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Completion turns the _ING state into its resting state. A close also sets the
				// window INVISIBLE so it stops taking touches.
				if(WINDOW_STATE_OPEN_ING == bottomWindowState){
					bottomWindowState = WINDOW_STATE_OPEN;
					rlBottomWindow.setVisibility(View.VISIBLE);
				}else if(WINDOW_STATE_CLOSE_ING == bottomWindowState){
					bottomWindowState = WINDOW_STATE_CLOSE;
					rlBottomWindow.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancel goes through the same state resolution, so a cancelled animation never
				// leaves an _ING state behind.
				onAnimationEnd(animation);
			}
		});
		
	}
	/**
	 * 动画切换底窗口
	 */
	private void animToogleBottomWindow() {
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			animCloseBottomWindow();
		} else {
			animOpenBottomWindow();
		}
	}

	/**
	 * 动画打开底窗口
	 */
	private void animOpenBottomWindow() {
		if(bottomWindowAnimator == null){
			initBottomWindowAnimator();
		}
		if (bottomWindowState == WINDOW_STATE_OPEN || bottomWindowState == WINDOW_STATE_OPEN_ING) {
			return;
		}
		if(bottomWindowState == WINDOW_STATE_CLOSE_ING){
			bottomWindowState = WINDOW_STATE_OPEN_ING;
			bottomWindowAnimator.reverse();
		} else {
			bottomWindowState = WINDOW_STATE_OPEN_ING;
			bottomWindowAnimator.end();
			bottomWindowAnimator.reverse();
		}
	}

	/**
	 * 动画化关闭底窗口
	 */
	private void animCloseBottomWindow() {
		if(bottomWindowAnimator == null){
			initBottomWindowAnimator();
		}
		if (bottomWindowState == WINDOW_STATE_CLOSE || bottomWindowState == WINDOW_STATE_CLOSE_ING) {
			return;
		}
		if(bottomWindowState == WINDOW_STATE_OPEN_ING){
			bottomWindowState = WINDOW_STATE_CLOSE_ING;
			bottomWindowAnimator.reverse();
		} else {
			bottomWindowState = WINDOW_STATE_CLOSE_ING;
			bottomWindowAnimator.start();
		}
	}

	/**
	 * 如果当前状态是关闭动画中直接关闭，打开动画中直接打开
	 */
	private void pauseAnimBottomWindow(){
		if (bottomWindowState == WINDOW_STATE_CLOSE_ING) {
			closeBottomWindow();
		}else if (bottomWindowState == WINDOW_STATE_OPEN_ING) {
			openBottomWindow();
		}
	}
	/**
	 * 打开底窗口
	 */
	private void openBottomWindow() {
		if(bottomWindowAnimator != null && bottomWindowAnimator.isRunning()){
			bottomWindowAnimator.cancel();
		}
		rlBottomAnimToogle.setTranslationY(0);
		rlBottomWindow.setAlpha(1.0f);
		rlBottomWindow.setVisibility(View.VISIBLE);
		bottomWindowState = WINDOW_STATE_OPEN;
	}

	/**
	 * 关闭底窗口
	 */
	private void closeBottomWindow(){
		if(bottomWindowAnimator != null && bottomWindowAnimator.isRunning()){
			bottomWindowAnimator.cancel();
		}
		rlBottomAnimToogle.setTranslationY(toogleHeight);
		rlBottomWindow.setAlpha(0f);
		rlBottomWindow.setVisibility(View.INVISIBLE);
		bottomWindowState = WINDOW_STATE_CLOSE;
		
	}
	
	/**
	 * Holds the upload service only while it is bound. onServiceDisconnected clears it so the
	 * location listener falls back to logging.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAMapLocationPutService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// A binder of another type fails the cast. The error is logged and the service
				// reference stays null.
				mAMapLocationPutService = ((AMapLocationPutService.AMapLocationPutBinder) service).getService();
			} catch (Exception e) {
				Log.e(TAG, "bindAMapLocationPutService error", e);
			}
		}
	};
	AMapLocationPutService mAMapLocationPutService;
	/**
	 * Only the AMapLocation callback does any work; the plain Location and provider callbacks are
	 * empty.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Cleared before the error check so the locate button can request again after a
			// failure.
			isLocationing = false;
			// Error code 0 means a valid fix, which is passed to the upload service with the
			// current time.
			if (location.getAMapException().getErrorCode() == 0) {
				if (mAMapLocationPutService != null) {
					mAMapLocationPutService.putAMapLocation(location, System.currentTimeMillis());
				} else {
					LogUtil.d(TAG, "mAMapLocationPutService is null", new NullPointerException());
				}
				// 移动到我的位置
				if (holders != null && holders.size() != 0) {
					// Recentres on my holder's stored coordinates, not on the new location object.
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(holders.get(0).latLng, 18));
				}
			} else {
				// A failed fix sets the upload flag in preferences and logs the location error.
				mUserPreference.setIsUpload(true);
				LogUtil.e(TAG, "location error", location.getAMapException());
			}
		}
	};

	/**
	 * 根据地图上选择选中的和未选中的两个MARKER来计算理想的ZOOM 存入两点的距离,输出合适的地图大小
	 * 
	 * @param latLng1
	 * @param latLng2
	 */
	private float calculateZoomByDistance(LatLng latLng1, LatLng latLng2) {
		if (latLng1.latitude == 0 || latLng2.latitude == 0) {
			return 14;
		}
		int distance = (int) AMapUtils.calculateLineDistance(latLng1, latLng2);
		int size = 17;
		int index = 0;
		for (; index < size && zoomLevel[index] >= distance; index++) {
		}
		return index + 4;
	}

	/**
	 * An empty value hides the battery row. For a number, -1 hides the row, values below 20 use
	 * red text and others green. The icon is bty_5 below 5, bty_4 below 20, bty_2 below 60, bty_1
	 * below 80 and bty_3 otherwise.
	 */
	public void setBatteryStatus(String per) {
		if (TextUtils.isEmpty(per)) {
			BitmapFactory.decodeResource(getResources(), R.drawable.icon_bty_1);
			llBattery.setVisibility(View.GONE);
		} else {
			Bitmap b = null;
			try {
				int num = Integer.valueOf(per);
				llBattery.setVisibility(num == -1 ? View.GONE : View.VISIBLE);
				tvBattery.setTextColor(getResources().getColor(num < 20 ? R.color.red3 : R.color.green2));
				Resources r = getResources();
				b = BitmapFactory.decodeResource(r,
						num < 20 ? (num < 5 ? R.drawable.icon_bty_5 : R.drawable.icon_bty_4)
								: (num < 60 ? R.drawable.icon_bty_2 : (num < 80 ? R.drawable.icon_bty_1
										: R.drawable.icon_bty_3)));
			} catch (Exception e) {
			}
			// For a value that is not a number, parsing fails, b stays null and the icon is
			// cleared, while the raw text is still shown with "%".
			ivBattery.setImageBitmap(b);
			tvBattery.setText(per + "%");
		}
	}

}
