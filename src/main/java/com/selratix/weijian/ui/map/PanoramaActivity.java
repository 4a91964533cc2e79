package com.selratix.weijian.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.ui.me.BaseMeActivity;

/**
 * 全景：以街道级的地图近景显示所选好友（或自己）最后的位置及其地址。
 */
public class PanoramaActivity extends BaseMeActivity {

	private MapView mMapView;

	public static void startActivity(Context context, String friendId) {
		context.startActivity(new Intent(context, PanoramaActivity.class).putExtra("friendId", friendId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String friendId = getIntent().getStringExtra("friendId");
		getLayoutInflater().inflate(R.layout.activity_place, rlBody, true);
		tvTitle.setText(R.string.panorama_title);
		TextView tvName = (TextView) findViewById(R.id.tv_place_name);
		TextView tvAddr = (TextView) findViewById(R.id.tv_place_addr);

		String name;
		String addr;
		double lat, lon;
		// A null or absent friendId never equals the own id, so it takes the friend branch.
		if (mUserPreference.getId().equals(friendId)) {
			name = mUserPreference.getName();
			addr = mUserPreference.getLocAddress();
			lat = mUserPreference.getLocLat();
			lon = mUserPreference.getLocLon();
		} else {
			Friend friend = mFriendController.getByFriendId(friendId);
			// A friend missing from the list gives an empty name. A missing position gives 0,0,
			// which below counts as no position.
			name = friend == null ? "" : FriendController.getFriendRemark(friend);
			Pos pos = PosController.getInstance(getApplicationContext()).getPosByFriendId(friendId);
			addr = pos == null ? "" : PosController.fromAddr(pos);
			lat = pos == null ? 0 : pos.getLat();
			lon = pos == null ? 0 : pos.getLon();
		}
		tvName.setText(name);

		// Built in code and added at index 0, so it is drawn beneath the other children of
		// map_cont.
		mMapView = new MapView(this);
		((FrameLayout) findViewById(R.id.map_cont)).addView(mMapView, 0);
		mMapView.onCreate(savedInstanceState);
		// 经纬度为 0 表示还没有位置
		if (lat == 0 || lon == 0) {
			tvAddr.setText(R.string.panorama_no_pos);
		} else {
			tvAddr.setText(addr);
			AMap aMap = mMapView.getMap();
			LatLng latLng = new LatLng(lat, lon);
			aMap.addMarker(new MarkerOptions().position(latLng).title(name)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_marker)));
			// Zoom 19 gives the street-level close-up.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
		}
	}

	@Override
	protected void onPreview() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate always creates mMapView, with no early return, so these lifecycle calls never
		// see null.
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
