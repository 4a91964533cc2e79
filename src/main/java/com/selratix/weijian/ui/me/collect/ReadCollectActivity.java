package com.selratix.weijian.ui.me.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.ui.me.BaseMeActivity;

/**
 * 查看一个收藏的位置：名称、地址和地图上的标记；右上角“编辑”进入 AddCollectActivity 修改它。
 */
public class ReadCollectActivity extends BaseMeActivity {

	private CollectPosition info;
	private MapView mMapView;

	public static void startActivity(Context context, CollectPosition info) {
		context.startActivity(new Intent(context, ReadCollectActivity.class).putExtra("collect", info));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = getIntent().getParcelableExtra("collect");
		// Finishes before anything is inflated, so mMapView stays null; the lifecycle methods
		// below check for that.
		if (info == null) {
			finish();
			return;
		}
		getLayoutInflater().inflate(R.layout.activity_place, rlBody, true);
		tvTitle.setText(info.getName());
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.read_collect_edit);
		((TextView) findViewById(R.id.tv_place_name)).setText(info.getName());
		((TextView) findViewById(R.id.tv_place_addr)).setText(info.getPro() + info.getCity() + info.getDist() + info.getStr());

		mMapView = new MapView(this);
		((FrameLayout) findViewById(R.id.map_cont)).addView(mMapView, 0);
		mMapView.onCreate(savedInstanceState);
		AMap aMap = mMapView.getMap();
		// LatLng takes latitude first.
		LatLng latLng = new LatLng(info.getLat(), info.getLon());
		aMap.addMarker(new MarkerOptions().position(latLng).title(info.getName())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_place)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onPreview() {
		// onActivityResult below closes this screen when that edit returns RESULT_OK under
		// REQUEST_CODE_READ.
		AddCollectActivity.startActivity(this, info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改已保存：收藏列表会重新加载，这里的内容已过时
		if (requestCode == AddCollectActivity.REQUEST_CODE_READ && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mMapView is null when onCreate finished early.
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null)
			mMapView.onSaveInstanceState(outState);
	}
}
