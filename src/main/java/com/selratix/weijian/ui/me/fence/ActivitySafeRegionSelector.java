package com.selratix.weijian.ui.me.fence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;

import org.json.JSONObject;

/**
 * 新建或修改一个围栏：点击地图定圆心，拖动选半径，“保存”时 bindId 为空则 fence/add，否则
 * fence/modBindInfo。结果经 FenceController 的观察者（notifyAddFence、notifyModBindFence）回到调用的页面。
 * type: "1" 家，"2" 学校，"3" 其他（名称可编辑）。
 */
public class ActivitySafeRegionSelector extends BaseMeActivity implements AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Seek bar progress 0 maps to MIN_RADIUS. For example, a progress of 400 gives a 500 m radius.
	 */
	private static final int MIN_RADIUS = 100;
	private static final int DEFAULT_RADIUS = 500;

	private String fid;
	private String type;
	/** 修改时的围栏；新建时为 null */
	private Fence editFence;

	private MapView mMapView;
	private AMap aMap;
	private Circle mCircle;
	private EditText etName;
	private TextView tvAddr;
	private TextView tvRadius;
	private SeekBar sbRadius;
	private GeocodeSearch mGeocodeSearch;

	private LatLng center;
	private RegeocodeAddress address;
	private boolean saving = false;

	public static void startActivity(Context context, String fid, String type, String bindId) {
		Intent intent = new Intent(context, ActivitySafeRegionSelector.class);
		intent.putExtra("fid", fid);
		intent.putExtra("type", type);
		intent.putExtra("bindId", bindId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fid = getIntent().getStringExtra("fid");
		type = getIntent().getStringExtra("type");
		String bindId = getIntent().getStringExtra("bindId");
		// A non-null bindId means editing. If no stored fence has that id, the screen closes.
		if (bindId != null) {
			editFence = mFenceController.findFenceById(bindId);
			if (editFence == null) {
				finish();
				return;
			}
			// When editing, the stored fence's type overrides the intent's type.
			type = editFence.getType();
		}
		getLayoutInflater().inflate(R.layout.activity_safe_region_selector, rlBody, true);
		tvTitle.setText(editFence == null ? R.string.add_fence : R.string.modify_fence);
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.fence_selector_save);
		etName = (EditText) findViewById(R.id.et_fence_name);
		tvAddr = (TextView) findViewById(R.id.tv_fence_addr);
		tvRadius = (TextView) findViewById(R.id.tv_fence_radius);
		sbRadius = (SeekBar) findViewById(R.id.sb_fence_radius);

		int radius = DEFAULT_RADIUS;
		if (editFence != null) {
			etName.setText(editFence.getName());
			tvAddr.setText(FenceController.fromAddr(editFence));
			center = new LatLng(editFence.getLat(), editFence.getLon());
			// Truncates toward zero, so 250.7 becomes 250.
			radius = editFence.getRadius().intValue();
		} else {
			if ("1".equals(type)) {
				etName.setText("家");
			} else if ("2".equals(type)) {
				etName.setText("学校");
			}
			// 新建时先以好友（或自己）当前位置为圆心
			Pos pos = PosController.getInstance(getApplicationContext()).getPosByFriendId(fid);
			center = pos != null ? new LatLng(pos.getLat(), pos.getLon())
					: new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
		}
		// 家和学校的名称固定
		etName.setEnabled("3".equals(type));
		// A radius below MIN_RADIUS is shown and saved as MIN_RADIUS.
		sbRadius.setProgress(Math.max(0, radius - MIN_RADIUS));
		tvRadius.setText(getString(R.string.safe_region_con, radius));
		sbRadius.setOnSeekBarChangeListener(this);

		mMapView = new MapView(this);
		((FrameLayout) findViewById(R.id.map_cont)).addView(mMapView, 0);
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.setOnMapClickListener(this);
		mCircle = aMap.addCircle(new CircleOptions().center(center).radius(radius)
				.fillColor(getResources().getColor(R.color.fence_border_content_color))
				.strokeColor(getResources().getColor(R.color.fence_border_color)).strokeWidth(2));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));

		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(this);
		// An edited fence keeps its stored address until the centre moves.
		if (editFence == null) {
			regeocode();
		}
	}

	private int getRadius() {
		return sbRadius.getProgress() + MIN_RADIUS;
	}

	private void regeocode() {
		// Cleared so that saving waits for the address of the new centre.
		address = null;
		mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
				new LatLonPoint(center.latitude, center.longitude), 500f, GeocodeSearch.AMAP));
	}

	@Override
	public void onMapClick(LatLng latLng) {
		center = latLng;
		mCircle.setCenter(latLng);
		tvAddr.setText("");
		regeocode();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On failure, address stays null, so a new or moved fence cannot be saved until a later
		// tap resolves.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
			address = result.getRegeocodeAddress();
			tvAddr.setText(address.getFormatAddress());
		} else {
			ToastUtil.showToast(this, getString(R.string.nav_map_regeo_fail));
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// getRadius() equals progress + MIN_RADIUS, so the circle and the label always agree.
		mCircle.setRadius(getRadius());
		tvRadius.setText(getString(R.string.safe_region_con, getRadius()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onPreview() {
		// Blocks repeat taps until the request callback clears the flag.
		if (saving) {
			return;
		}
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, getString(R.string.fence_selector_name_empty));
			etName.requestFocus();
			return;
		}
		// 新建或移动过圆心时，需等地址返回
		if (address == null && (editFence == null || editFence.getLat() != center.latitude
				|| editFence.getLon() != center.longitude)) {
			ToastUtil.showToast(this, getString(R.string.fence_selector_wait_addr));
			return;
		}
		Fence fence = new Fence();
		fence.setFriendId(fid);
		fence.setType(type);
		fence.setName(name);
		fence.setLat(center.latitude);
		fence.setLon(center.longitude);
		fence.setRadius((float) getRadius());
		if (address != null) {
			fence.setProvince(address.getProvince());
			fence.setCity(address.getCity());
			fence.setDistrict(address.getDistrict());
			fence.setStreet(AMapLocationPutService.formStreet(address));
			fence.setAddr(address.getFormatAddress());
		} else {
			fence.setProvince(editFence.getProvince());
			fence.setCity(editFence.getCity());
			fence.setDistrict(editFence.getDistrict());
			fence.setStreet(editFence.getStreet());
			fence.setAddr(editFence.getAddr());
			fence.setCityCode(editFence.getCityCode());
			fence.setDistrictCode(editFence.getDistrictCode());
		}
		LooperWebArrCallback<JSONObject> callback = new LooperWebArrCallback<JSONObject>() {
			@Override
			public void onMainCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
				// Cleared on both success and failure, so a failed save can be retried.
				saving = false;
				if (e == null && ret == 0) {
					ToastUtil.showToast(ActivitySafeRegionSelector.this, getString(R.string.fence_selector_saved));
					finish();
				} else {
					ToastUtil.showToast(ActivitySafeRegionSelector.this, getString(R.string.connection_network_error));
				}
			}
		};
		// Set before the request so that a tap during the request is ignored.
		saving = true;
		if (editFence == null) {
			// 新围栏默认提醒进入和离开，不提醒停留
			fence.setDay("1");
			fence.setTime("1");
			fence.setDura("0");
			mFenceController.reqAdd(fence, callback);
		} else {
			// The identity fields and reminder settings come from the stored fence. friendId
			// replaces the fid set above.
			fence.setId(editFence.getId());
			fence.setBindId(editFence.getBindId());
			fence.setUserId(editFence.getUserId());
			fence.setFriendId(editFence.getFriendId());
			fence.setDay(editFence.getDay());
			fence.setTime(editFence.getTime());
			fence.setDura(editFence.getDura());
			mFenceController.reqModBindInfo(fence, callback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
