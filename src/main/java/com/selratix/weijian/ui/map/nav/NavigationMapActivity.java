package com.selratix.weijian.ui.map.nav;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.ui.me.BaseMeActivity;

/**
 * 在地图上点选一个位置：点击地图放下标记并逆地理编码，“确定”后以 RESULT_OK 把它作为 "position"
 * （CollectPosition）返回给调用者。
 */
public class NavigationMapActivity extends BaseMeActivity implements AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private MapView mMapView;
	private AMap aMap;
	private Marker mMarker;
	private TextView tvAddr;
	private GeocodeSearch mGeocodeSearch;
	/** 已选的点及其地址；逆地理编码返回前为 null */
	private CollectPosition position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_place, rlBody, true);
		tvTitle.setText(R.string.nav_map_title);
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.nav_map_ok);
		((TextView) findViewById(R.id.tv_place_name)).setText(R.string.nav_map_hint);
		tvAddr = (TextView) findViewById(R.id.tv_place_addr);

		mMapView = new MapView(this);
		((FrameLayout) findViewById(R.id.map_cont)).addView(mMapView, 0);
		// The MapView receives each activity lifecycle call: here, and in onResume, onPause,
		// onDestroy and onSaveInstanceState.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.setOnMapClickListener(this);
		// With no stored location, this centres on latitude 0, longitude 0.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon()), 15));

		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (mMarker == null) {
			mMarker = aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_place)));
		} else {
			mMarker.setPosition(latLng);
		}
		// Cleared so that "OK" cannot return the previous point while the new lookup is pending.
		position = null;
		tvAddr.setText("");
		// Searches within 500 m of the tapped point, in AMap coordinates.
		mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
				new LatLonPoint(latLng.latitude, latLng.longitude), 500f, GeocodeSearch.AMAP));
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode != 0 || result == null || result.getRegeocodeAddress() == null) {
			ToastUtil.showToast(this, getString(R.string.nav_map_regeo_fail));
			return;
		}
		LatLng point = mMarker.getPosition();
		RegeocodeAddress addr = result.getRegeocodeAddress();
		String name = addr.getFormatAddress();
		// 没有地址时以坐标作名称
		if (TextUtils.isEmpty(name)) {
			// For example, latitude 1.5 and longitude 2.25 give "1.500000,2.250000".
			name = String.format("%.6f,%.6f", point.latitude, point.longitude);
		}
		// The constructor takes longitude before latitude.
		position = new CollectPosition(point.longitude, point.latitude, addr.getProvince(),
				addr.getCity(), addr.getDistrict(), AMapLocationPutService.formStreet(addr), name, null);
		tvAddr.setText(name);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	protected void onPreview() {
		// Stays null until a tap has been reverse-geocoded successfully.
		if (position == null) {
			ToastUtil.showToast(this, getString(R.string.nav_map_hint));
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
