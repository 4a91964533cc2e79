/*
 * Shows one route carried in a parcelable RouteObject: a map with the drawn route, a live position
 * marker, and a collapsible list of step rows. onCreate takes the route from saved state or the
 * Intent, then sets up the orientation sensor, the map, location updates, the header and the step
 * list. onMapLoaded draws the route overlay. Location fixes move the marker and an accuracy
 * circle, and sensor events rotate the marker. Tapping a row or a station moves the camera there
 * and toggles the list. Lifecycle calls are forwarded to the MapView, and onDestroy releases the
 * sensor and location client.
 */
package com.selratix.weijian.ui.map.nav;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.DistanceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.model.RouteObject;
import com.selratix.weijian.ui.common.BaseActivity;

import java.util.List;

/**
 * The activity is its own click, map, sensor and location listener, so the shared onClick below
 * tells sources apart by view id.
 */
public class NavigationRouteActivity extends BaseActivity
		implements AMap.OnMapLoadedListener, View.OnClickListener, AMap.OnMapClickListener, SensorEventListener, AMapLocationListener {

	private static final String LTAG = "NavigationRouteActivity";

	/**
	 * Key used for the Intent extra, the saved-state entry and the static starter, so all three
	 * must stay the same string.
	 */
	private static final String SROUTETAG = "NavigationRouteActivity:route";

	/**
	 * Set once in onCreate and read by every builder and click handler, so nothing past the null
	 * check guards against null.
	 */
	private RouteObject route = null;

	private MapView mapView;

	private RelativeLayout rlHead;

	AMap aMap;

	private ImageView ivArr;

	private LinearLayout routeCont;

	private ScrollView svRouteCont;

	private FrameLayout mapCont;

	LayoutInflater inflate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is read first, so a route restored after recreation wins over the launching
		// Intent's extra.
		if (savedInstanceState != null && savedInstanceState.containsKey(SROUTETAG))
			route = savedInstanceState.getParcelable(SROUTETAG);

		if (route == null)
			route = getIntent().getParcelableExtra(SROUTETAG);

		// With no route the activity finishes without inflating a layout or creating the map.
		if (route == null) {
			finish();
			LogUtil.e(LTAG, "route path is null");
		} else {
			// The content view must be set before init, initMap and the findViewById calls below,
			// because they all look up views in this layout.
			setContentView(R.layout.activity_route_navigation);

			// init registers the sensor before initMap creates mAnnoMarker, which is why
			// onSensorChanged null-checks the marker.
			init();

			initMap(savedInstanceState);

			findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivArr = (ImageView) findViewById(R.id.iv_arr);

			rlHead = (RelativeLayout) findViewById(R.id.rl_head);

			svRouteCont = (ScrollView) findViewById(R.id.sv_route_cont);

			routeCont = (LinearLayout) findViewById(R.id.route_cont);

			ivArr.setOnClickListener(this);
			rlHead.setOnClickListener(this);

			// Header info is filled first; generateRouteView then inserts the step list at index 0
			// of routeCont.
			initRouteInfo();

			generateRouteView();
		}
	}

	/**
	 * 生成地图包含的view
	 */
	private void generateRouteView() {
		// Picks the step-list builder by route type; each builder casts getRoutePath() to the
		// matching path class.
		switch (route.getType()) {
			case BUS:
				initRouteBusView();
				break;
			case DRIVE:
				initRouteDriveView();
				break;
			// METRO builds no step list.
			case METRO:
				break;
			case WALK:
				initRouteWalkView();
				break;
		}
	}

	/**
	 * The MapView is created in code and added at index 0 of map_cont, so it sits under any views
	 * the layout puts in that container.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = new MapView(this);
		mapView.onCreate(savedInstanceState);
		mapCont = (FrameLayout) findViewById(R.id.map_cont);
		mapCont.addView(mapView, 0);

		aMap = mapView.getMap();

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScaleControlsEnabled(true);

		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		// The position marker is created with no position; the first successful location fix
		// places it. Its centered anchor keeps rotation about the icon's middle.
		mAnnoMarker = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_marker)).anchor(0.5f, 0.5f));

		initLocation();
	}

	private SensorManager mSensorManager;
	private Sensor mSensor;

	private void init() {
		inflate = LayoutInflater.from(this);

		// TYPE_ORIENTATION delivers azimuth in values[0], which onSensorChanged reads as DATA_X.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		registerSensorListener();
	}

	private void initLocation() {
		// Continuous high-accuracy updates every 2000 ms with a 15000 ms network timeout, not
		// GPS-first; results arrive in onLocationChanged.
		aMapLocationClient = new AMapLocationClient(this);
		aMapLocationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		option.setGpsFirst(false);
		option.setInterval(2000);
		option.setHttpTimeOut(15000);
		aMapLocationClient.setLocationOption(option);
		aMapLocationClient.startLocation();
	}

	/**
	 * Registers at the fastest rate; onSensorChanged throttles by time and angle itself.
	 */
	public void registerSensorListener() {
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * Unregisters this listener from every sensor; onDestroy calls it.
	 */
	public void unRegisterSensorListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	private Marker mAnnoMarker;

	/**
	 * Accuracy circle around the current position; created lazily on the first good fix.
	 */
	private Circle mCircleMarker;

	private AMapLocationClient aMapLocationClient;

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// An error code of 0 is a successful fix; any other code is ignored, leaving marker
			// and circle where they were.
			if (aMapLocation.getErrorCode() == 0) {
				LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				mAnnoMarker.setPosition(latLng);

				// The first fix adds the circle, and later fixes only move and resize it, so one
				// circle exists at most.
				if (mCircleMarker == null) {
					mCircleMarker = aMap.addCircle(new CircleOptions().center(latLng)
							.strokeWidth(2)
							.strokeColor(getResources().getColor(R.color.route_navi_sensor_stoke_color))
							.fillColor(getResources().getColor(R.color.route_navi_sensor_fiil_color))
							.radius(aMapLocation.getAccuracy()));
				} else {
					mCircleMarker.setCenter(latLng);
					// The radius follows the reported accuracy, so the circle grows as the fix
					// gets worse.
					mCircleMarker.setRadius(aMapLocation.getAccuracy());
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Time of the last accepted rotation; events within TIME_SENSOR ms of it are dropped.
	 */
	private long lastTime = 0;

	/**
	 * Last applied heading in degrees, kept in the range -180..180.
	 */
	private float mAngle;

	private final long TIME_SENSOR = 100;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Throttle: only events at least 100 ms after the last accepted rotation are processed.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR)
			return;

		switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float x = event.values[SensorManager.DATA_X];
				// Adds the display rotation so the heading matches the screen. Example: azimuth
				// 350 with ROTATION_90 gives 440, which becomes 80 after the modulo.
				x += getScreenRotationOnPhone(this);
				x %= 360.0F;
				// Folds into -180..180. Example: 300 becomes -60, and -200 becomes 160.
				if (x > 180.0F)
					x -= 360.0F;
				else if (x < -180.0F)
					x += 360.0F;
				// Changes under 5 degrees return without touching lastTime, so the next event is
				// evaluated again at once.
				if (Math.abs(mAngle - x) < 5) {
					return;
				}
				mAngle = x;
				// The marker gets the negated heading, since the map rotates markers the opposite
				// way from compass azimuth.
				if (mAnnoMarker != null)
					mAnnoMarker.setRotateAngle(-mAngle);
				lastTime = System.currentTimeMillis();
				break;
		}
	}

	/**
	 * Maps the display's Surface rotation constant to degrees; any unmatched value yields 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = 0;
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;

			case Surface.ROTATION_90:
				rotation = 90;
				break;

			case Surface.ROTATION_180:
				rotation = 180;
				break;

			case Surface.ROTATION_270:
				// ROTATION_270 is returned as -90 rather than 270, which gives the same heading
				// after the modulo-and-fold in onSensorChanged.
				rotation = -90;
				break;
		}
		return rotation;
	}

	/**
	 * 初始化路线
	 */
	private void initRoutePath() {
		// Only BusPath, DrivePath and WalkPath get an overlay; any other path type leaves the map
		// without a route.
		Path path = route.getRoutePath();
		if (path instanceof BusPath) {
			MBusRouteOverlay routeOverlay = new MBusRouteOverlay(this, aMap, (BusPath) path, route.getStartPoint(), route.getTargetPoint());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			// zoomToSpan runs after addToMap so the camera fits the drawn route's bounds.
			routeOverlay.zoomToSpan();
		} else if (path instanceof DrivePath) {
			MDrivingRouteOverlay routeOverlay = new MDrivingRouteOverlay(this, aMap, (DrivePath) path, route.getStartPoint(), route.getTargetPoint());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		} else if (path instanceof WalkPath) {
			MWalkRouteOverlay routeOverlay = new MWalkRouteOverlay(this, aMap, (WalkPath) path, route.getStartPoint(), route.getTargetPoint());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		}
	}

	/**
	 * Fills the header from the route. ib_self_navi is made visible only for DRIVE and WALK, the
	 * two types that offer the external navigation button.
	 */
	private void initRouteInfo() {
		((TextView) findViewById(R.id.tv_title)).setText(route.getTitle());
		((TextView) findViewById(R.id.tv_cont)).setText(route.getContent());
		ImageView iv = (ImageView) findViewById(R.id.iv_type);
		ImageButton ibSelf = (ImageButton) findViewById(R.id.ib_self_navi);
		ibSelf.setOnClickListener(this);

		switch (route.getType()) {
			case BUS:
				iv.setImageResource(R.drawable.icon_i_bus);
				break;
			case DRIVE:
				iv.setImageResource(R.drawable.icon_i_drive);
				ibSelf.setVisibility(View.VISIBLE);
				break;
			case METRO:
				iv.setImageResource(R.drawable.icon_i_sub);
				break;
			case WALK:
				ibSelf.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.icon_i_walk);
				break;
		}
	}

	private void initRouteWalkView() {
		// Shared shell layout with start row, end row and a step container; the end row's flag
		// icon is swapped to the end icon.
		View view = inflate.inflate(R.layout.route_navi_walk, null, false);
		view.findViewById(R.id.navi_item_start).setOnClickListener(this);
		View ev = view.findViewById(R.id.navi_item_end);
		((ImageView) ev.findViewById(R.id.iv_flag)).setImageResource(R.drawable.icon_r_end);
		ev.setOnClickListener(this);
		LinearLayout containerView = (LinearLayout) view.findViewById(R.id.ll_route_navi_walk_cont);
		// One row per walk step, with instruction text and a direction icon from
		// returnDirectionResId.
		for (final WalkStep step : ((WalkPath) route.getRoutePath()).getSteps()) {
			View contItem = inflate.inflate(R.layout.route_navi_item_walk_cont, null, false);
			((TextView) contItem.findViewById(R.id.tv_r_msg)).setText(step.getInstruction());
			((ImageView) contItem.findViewById(R.id.iv_r_type)).setImageResource(returnDirectionResId(step.getAction()));

			contItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(LTAG, "step click");
					// Centers on the first point of the step's polyline; an empty polyline would
					// throw from get(0).
					setOnClickAnimPoly(step.getPolyline().get(0));
				}
			});
			containerView.addView(contItem);
		}
		// Inserted at index 0 so the list comes before anything already in routeCont.
		routeCont.addView(view, 0);
	}

	private void initRouteDriveView() {
		// Reuses the walk shell layout; only the step row layout differs.
		View view = inflate.inflate(R.layout.route_navi_walk, null, false);
		view.findViewById(R.id.navi_item_start).setOnClickListener(this);
		View ev = view.findViewById(R.id.navi_item_end);
		((ImageView) ev.findViewById(R.id.iv_flag)).setImageResource(R.drawable.icon_r_end);
		ev.setOnClickListener(this);
		LinearLayout containerView = (LinearLayout) view.findViewById(R.id.ll_route_navi_walk_cont);
		for (final DriveStep step : ((DrivePath) route.getRoutePath()).getSteps()) {
			View contItem = inflate.inflate(R.layout.route_navi_item_drive_cont, null, false);
			((TextView) contItem.findViewById(R.id.tv_r_title)).setText(getString(R.string.route_navi_item_drive_cont_title, step.getRoad(), DistanceUtil.formatDistance(step.getDistance())));
			((TextView) contItem.findViewById(R.id.tv_r_msg)).setText(step.getInstruction());
			((ImageView) contItem.findViewById(R.id.iv_r_type)).setImageResource(returnDirectionResId(step.getAction()));
			contItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(LTAG, "step click");
					setOnClickAnimPoly(step.getPolyline().get(0));
				}
			});
			containerView.addView(contItem);
		}
		routeCont.addView(view, 0);
	}

	private void initRouteBusView() {
		View view = inflate.inflate(R.layout.route_navi_walk, null, false);
		view.findViewById(R.id.navi_item_start).setOnClickListener(this);
		View ev = view.findViewById(R.id.navi_item_end);
		((ImageView) ev.findViewById(R.id.iv_flag)).setImageResource(R.drawable.icon_r_end);
		ev.setOnClickListener(this);
		LinearLayout containerView = (LinearLayout) view.findViewById(R.id.ll_route_navi_walk_cont);
		// Each BusStep may carry a walk segment, a bus line, or both; rows are built by comparing
		// each step with its neighbours.
		List<BusStep> busSteps = ((BusPath) route.getRoutePath()).getSteps();

		final int len = busSteps.size();
		for (int i = 0; i < len; i++) {
			BusStep step = busSteps.get(i);
			RouteBusLineItem busLineItem = step.getBusLine();
			final RouteBusWalkItem busWalkItem = step.getWalk();
			// Previous and next items stay null at the list ends, and later branches use that null
			// to detect the first and last steps.
			RouteBusLineItem lastBusLineItem = null;
			if (i != 0) {
				lastBusLineItem = busSteps.get(i - 1).getBusLine();
			}
			RouteBusLineItem nextBusLineItem = null;
			RouteBusWalkItem nextBusWalkItem = null;
			if (i < len - 1) {
				nextBusLineItem = busSteps.get(i + 1).getBusLine();
				nextBusWalkItem = busSteps.get(i + 1).getWalk();
			}

			// Decides whether to show a walk row. The first step, or a step without a line on
			// either side, always shows it. Between lines of the same type, only walks of 150 or
			// more are shown. Example: same type and walk 120, no row; walk 200, a row appears.
			// Lines of different types always show the walk.
			if (busWalkItem != null) {
				boolean isDrawWalk = false;
				if (i == 0) {
					isDrawWalk = true;
				} else if (busLineItem == null || lastBusLineItem == null) {
					isDrawWalk = true;
				} else {
					if (busLineItem.getBusLineType().equals(lastBusLineItem.getBusLineType())) {
						if (busWalkItem.getDistance() >= 150) {
							isDrawWalk = true;
						} else {
							isDrawWalk = false;
						}
					} else {
						isDrawWalk = true;
					}
				}
				if (isDrawWalk) {
					final View walkView = inflate.inflate(R.layout.route_navi_item_bus_cont, null, false);
					((ImageView) walkView.findViewById(R.id.iv_r_type)).setImageResource(R.drawable.icon_i_walk);
					((TextView) walkView.findViewById(R.id.tv_r_msg)).setText("步行" + DistanceUtil.formatDistance(busWalkItem.getDistance()));
					walkView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.d(LTAG, "step click");
							// Tapping a walk row centers on the walk segment's origin point.
							setOnClickAnimPoly(busWalkItem.getOrigin());
						}
					});
					containerView.addView(walkView);
				}
			}

			if (busLineItem != null) {
				final int passStationNum = busLineItem.getPassStationNum();
				final BusStationItem departureBusStation = busLineItem.getDepartureBusStation();
				final BusStationItem arrivaBusStation = busLineItem.getArrivalBusStation();
				View busStationView = null;
				// A station row is built only when passStationNum is non-negative; otherwise this
				// line adds no row.
				if (passStationNum >= 0) {
					busStationView = inflate.inflate(R.layout.route_navi_item_bus_cont2, null, false);
					TextView station = (TextView) busStationView.findViewById(R.id.tv_r_cont_left);
					station.setWidth(DeviceUtil.dip2px(this, 65));

					final TextView descHead = (TextView) busStationView.findViewById(R.id.tv_r_cont_right);
					final TextView descPce = (TextView) busStationView.findViewById(R.id.tv_r_cont_right2);
					final TextView descEnd = (TextView) busStationView.findViewById(R.id.tv_r_cont_right3);
					String type = busLineItem.getBusLineType();
					// Any line type other than the two ordinary bus type literals gets the metro
					// colours on the title and body.
					if (!type.equals("普通公交线路") && !type.equals("公交线路")) {
						station.setBackgroundColor(getResources().getColor(R.color.route_navi_item_bus_cont_metro_title));
						busStationView.findViewById(R.id.tv_r_cont_right_main).setBackgroundColor(getResources().getColor(R.color.route_navi_item_bus_cont_metro_cont));
					}
					station.setText(ValidateUtil.formatBusLineName(busLineItem.getBusLineName()));
					// The boarding and alighting labels depend on whether the next step's line has
					// the same type as this one, so a change within one mode reads as a transfer.
					if (nextBusLineItem != null) {
						if (busLineItem.getBusLineType().equals(nextBusLineItem.getBusLineType())) {
							if (i == 0) {
								descHead.setText(departureBusStation.getBusStationName() + "上车");
								// On the first step, the arrival suffix is "get off" if the next
								// walk is 150 or more, otherwise "transfer".
								descEnd.setText(arrivaBusStation.getBusStationName() + ((nextBusWalkItem != null && nextBusWalkItem.getDistance() >= 150) ? "下车" : "（换乘）"));
							} else {
								// 换乘站,下车站
								descHead.setVisibility((busWalkItem != null && busWalkItem.getDistance() >= 150) ? View.VISIBLE : View.GONE);
								descHead.setText(departureBusStation.getBusStationName() + "上车");
								// The suffix depends on whether the whole route has a single step.
								descEnd.setText(arrivaBusStation.getBusStationName() + ((busSteps.size() - 1 == 0) ? "下车" : "（换乘）"));
							}
						} else {
							// The next line is a different type, so this line is shown with full
							// boarding and alighting labels.
							descHead.setText(departureBusStation.getBusStationName() + "上车");
							descEnd.setText(arrivaBusStation.getBusStationName() + "下车");
						}
					} else {
						// 终点,无下一站
						if (lastBusLineItem != null) {
							// Last step: boarding is shown after a walk of 150 or more, or after a
							// change of line type, and hidden for a short same-type transfer.
							if (busWalkItem != null && busWalkItem.getDistance() >= 150) {
								descHead.setText(departureBusStation.getBusStationName() + "上车");
							} else {
								if (busLineItem.getBusLineType().equals(lastBusLineItem.getBusLineType())) {
									descHead.setVisibility(View.GONE);
								} else {
									descHead.setText(departureBusStation.getBusStationName() + "上车");
								}
							}
						} else {
							// 只有一步时候
							descHead.setText(departureBusStation.getBusStationName() + "上车");
						}
						// The last line always ends with the alighting label.
						descEnd.setText(arrivaBusStation.getBusStationName() + "下车");
					}

					// Boarding and alighting labels center on their station's point; the row body
					// centers on the first polyline point.
					descHead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setOnClickAnimPoly(departureBusStation.getLatLonPoint());
						}
					});
					// Middle text is the line's end name from ValidateUtil, then the direction
					// word and the count of stations passed.
					descPce.setText(ValidateUtil.formatBusLineEndName(busLineItem.getBusLineName()) + "方向，共" + passStationNum + "站");
					descEnd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setOnClickAnimPoly(arrivaBusStation.getLatLonPoint());
						}
					});

					busStationView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.d(LTAG, "step click");
							setOnClickAnimPoly(busLineItem.getPolyline().get(0));
						}
					});
				}
				if (busStationView != null)
					containerView.addView(busStationView);
			}
		}
		// Same index-0 insertion as the other builders.
		routeCont.addView(view, 0);
	}

	/**
	 * Shared by every row and label tap. A null point is only logged; otherwise the camera
	 * animates to zoom level 20 and the list is toggled so the map is visible.
	 */
	private void setOnClickAnimPoly(LatLonPoint point) {
		if (point == null) {
			LogUtil.e(LTAG, "set onclick  anima poly is null");
		} else {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(point.getLatitude(), point.getLongitude()),
					20));
			toogleArr();
		}
	}

	private void callNaviMap() {
		String amapPN = "com.autonavi.minimap";
		// Launches only if the package named by amapPN is installed; otherwise a toast asks the
		// user to install it.
		if (DeviceUtil.isCompletePackage(this, amapPN)) {
			try {
				Intent intent = new Intent();
				intent.setPackage(amapPN);
				// The navigation URI carries the target point's latitude and longitude, formatted
				// with %s.
				String uri = String.format("androidamap://navi?sourceApplication=weijian&lat=%s&lon=%s&dev=0&style=0",
						route.getTargetPoint().getLatitude(),
						route.getTargetPoint().getLongitude());
				intent.setType("android.intent.category.DEFAULT");
				intent.setData(Uri.parse(uri));
				// Any exception from building or starting the Intent is caught and shown as a
				// toast.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showToast(this, "调用高德导航失败");
			}
		} else {
			ToastUtil.showToast(this, "请安装高德地图");
		}
	}

	/**
	 * Icon categories for step actions; TURNLEFT and TURNRIGHT currently share the forward icon.
	 */
	enum DirectionAction {
		LEFT,
		RIGHT,
		FORWARD,

		TURNRIGHT,
		TURNLEFT
	}

	/**
	 * Unknown action strings fall back to FORWARD. A null action throws NullPointerException from
	 * the string switch.
	 */
	private DirectionAction matchAction(String action) {
		DirectionAction direction = DirectionAction.FORWARD;
		switch (action) {
			case "左转":
				direction = DirectionAction.LEFT;
				break;
			case "右转":
			case "靠右":
				direction = DirectionAction.RIGHT;
				break;
			case "向右前方行驶":
				direction = DirectionAction.TURNRIGHT;
				break;
			case "靠左":
				direction = DirectionAction.TURNLEFT;
				break;
		}
		return direction;
	}

	/**
	 * Every DirectionAction is covered, so the 0 default is never returned for a matched action.
	 */
	private int returnDirectionResId(String action) {
		int resId = 0;
		switch (matchAction(action)) {
			case LEFT:
				resId = R.drawable.icon_r_rl;
				break;
			case RIGHT:
				resId = R.drawable.icon_r_rr;
				break;
			case TURNLEFT:
			case TURNRIGHT:
			case FORWARD:
				resId = R.drawable.icon_r_up;
				break;
		}
		return resId;
	}

	/**
	 * The three overlay subclasses only replace the segment icon and the start and end marker
	 * icons; drawing and camera fitting stay with the library base classes.
	 */
	private class MBusRouteOverlay extends BusRouteOverlay {
		public MBusRouteOverlay(Context context, AMap aMap, BusPath busPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
			super(context, aMap, busPath, latLonPoint, latLonPoint1);
		}

		@Override
		protected BitmapDescriptor getBusBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_r_s_b);
		}

		@Override
		protected void addStartAndEndMarker() {
			// startMarker, endMarker, startPoint and endPoint are inherited from the overlay base
			// class; the markers are added to the activity's aMap.
			startMarker = aMap.addMarker(new MarkerOptions()
					.position(startPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_sp))
					.title("起点"));
			endMarker = aMap.addMarker(new MarkerOptions()
					.position(endPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_ep))
					.title("终点"));
		}
	}

	/**
	 * Same marker override as the bus overlay, with the driving segment icon.
	 */
	private class MDrivingRouteOverlay extends DrivingRouteOverlay {

		public MDrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
			super(context, aMap, drivePath, latLonPoint, latLonPoint1);
		}

		@Override
		protected BitmapDescriptor getDriveBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_r_s_d);
		}

		@Override
		protected void addStartAndEndMarker() {
			startMarker = aMap.addMarker(new MarkerOptions()
					.position(startPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_sp))
					.title("起点"));
			endMarker = aMap.addMarker(new MarkerOptions()
					.position(endPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_ep))
					.title("终点"));
		}
	}

	/**
	 * Same marker override, with the walking segment icon.
	 */
	private class MWalkRouteOverlay extends WalkRouteOverlay {
		public MWalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
			super(context, aMap, walkPath, latLonPoint, latLonPoint1);
		}

		@Override
		protected void addStartAndEndMarker() {
			startMarker = aMap.addMarker(new MarkerOptions()
					.position(startPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_sp))
					.title("起点"));
			endMarker = aMap.addMarker(new MarkerOptions()
					.position(endPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r_ep))
					.title("终点"));
		}

		@Override
		protected BitmapDescriptor getWalkBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_r_s_w);
		}
	}

	/**
	 * Toggles the step list. The arrow icon is chosen from arr before it flips, and the scroll
	 * view's visibility is flipped on its own, so the two stay in step only when changed together
	 * here.
	 */
	private void toogleArr() {
		ivArr.setImageResource(arr == 0 ? R.drawable.icon_r_arr_up : R.drawable.icon_r_arr_down);
		arr = arr == 0 ? 1 : 0;
		svRouteCont.setVisibility(svRouteCont.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Static starter that adds FLAG_ACTIVITY_NEW_TASK so a non-Activity context can launch it, and
	 * puts the route under SROUTETAG for onCreate to read.
	 */
	static void startActivity(Context context, final RouteObject obj) {
		context.startActivity(new Intent(context, NavigationRouteActivity.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				putExtra(SROUTETAG, obj);
			}
		});
	}

	/**
	 * Arrow state for toogleArr: 0 selects the up icon on the next toggle, 1 the down icon.
	 */
	private int arr = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// mapView is used here without a null check; it exists only when onCreate built the views.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sensor, map and location client are released here; the location client is stopped before
		// it is destroyed.
		unRegisterSensorListener();
		if (mapView != null)
			mapView.onDestroy();
		if (aMapLocationClient != null) {
			aMapLocationClient.stopLocation();
			aMapLocationClient.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		// Saves the route under the key onCreate checks first, so a recreated activity shows the
		// same route.
		outState.putParcelable(SROUTETAG, route);
	}

	@Override
	public void onMapLoaded() {
		// The overlay is drawn only after the map reports it has loaded.
		initRoutePath();
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// The header and the arrow both toggle the list; start and end rows center on the
			// route's endpoints.
			case R.id.rl_head:
			case R.id.iv_arr:
				toogleArr();
				break;
			case R.id.ib_self_navi:
				callNaviMap();
				break;
			case R.id.navi_item_start:
				setOnClickAnimPoly(route.getStartPoint());
				break;
			case R.id.navi_item_end:
				setOnClickAnimPoly(route.getTargetPoint());
				break;
		}
	}
}
