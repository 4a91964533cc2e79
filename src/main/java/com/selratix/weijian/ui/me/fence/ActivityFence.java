/*
 * Shows one saved fence on a map, looked up by the id passed in the launch intent or restored from
 * saved state. onCreate loads the fence and picks an avatar image id: the user's own if the fence
 * belongs to the user, otherwise the matching friend's. It then fills the text fields and
 * switches, draws the fence circle, and places a round, white-bordered avatar marker at the
 * centre. The lifecycle overrides forward to the MapView, which the AMap view needs, and
 * onSaveInstanceState keeps the fence id across recreation.
 */
package com.selratix.weijian.ui.me.fence;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.SlideSwitchView;

public class ActivityFence extends BaseMeActivity {
	private static final String TAG = "ActivityFence";
	/**
	 * Side length passed to BitmapUtil.resizeBitmap for the avatar before it is rounded and
	 * framed.
	 */
	protected static final int MARKER_SIZE = 80;
	String fenceId;
	private SlideSwitchView ss_enter;
	private SlideSwitchView ss_leave;
	private SlideSwitchView ss_stay;
	MapView map;
	AMap aMap;
	TextView tv_name;
	TextView tv_radius;
	TextView tv_position;
	String imgId;
	private Bitmap markerBitmap;

	/**
	 * The id is stored under "fenceId", the key onCreate reads when there is no saved state.
	 */
	public static void startActivity(Context context, String fenceId) {
		Intent intent = new Intent(context, ActivityFence.class);
		intent.putExtra("fenceId", fenceId);
		context.startActivity(intent);
	}

	@Override
	// 初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved id takes priority over the intent extra, so a recreated activity reopens the
		// same fence.
		fenceId = null;
		if (null != savedInstanceState) {
			fenceId = savedInstanceState.getString("ActivityFence:fenceId");
		}
		if (null == fenceId) {
			fenceId = getIntent().getStringExtra("fenceId");
		}
		// Without an id there is nothing to show, so the activity closes before any layout is
		// inflated; map stays null, which is why onDestroy checks it.
		if (null == fenceId) {
			Log.e(TAG, "init error with fence is null");
			finish();
			return;
		}
		final ImageController mImageController = ImageController
				.getInstance(getApplicationContext());
		final Fence fence = mFenceController.findFenceById(fenceId);
		if (fence == null) {
			Log.e(TAG, "init error with fence is null");
			finish();
			return;
		} else {
			// The avatar comes from the user preference when the fence is the user's own,
			// otherwise from the friend record with that id.
			if (mUserPreference.getId().equals(fence.getFriendId())) {
				imgId = mUserPreference.getImgId();
			} else {
				Friend friend = mFriendController.getByFriendId(fence
						.getFriendId());
				imgId = friend.getImgId();
			}
		}
		getLayoutInflater().inflate(R.layout.activity_fence2, rlBody, true);
		// 控件初始化
		map = (MapView) findViewById(R.id.map);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_radius = (TextView) findViewById(R.id.tv_radius);
		tv_position = (TextView) findViewById(R.id.tv_position);
		ss_enter = (SlideSwitchView) findViewById(R.id.in_slideSwitch);
		ss_leave = (SlideSwitchView) findViewById(R.id.out_slideSwitch);
		ss_stay = (SlideSwitchView) findViewById(R.id.stay_slideSwitch);
		// 设置滑动开关
		ss_enter.setChecked(fence.getDay().equals("1"));
		ss_leave.setChecked(fence.getTime().equals("1"));
		ss_stay.setChecked(fence.getDura().equals("1"));
		// 初始化
		aMap = map.getMap();
		// The MapView must receive onCreate with the saved state before it is used, just as the
		// later lifecycle overrides forward onPause, onResume and onDestroy.
		map.onCreate(savedInstanceState);
		tv_position.setText(getString(R.string.safe_region_pos,
				FenceController.fromAddr(fence)));
		tv_radius.setText(getString(R.string.safe_region_con,
				fence.getRadius().intValue()));
		tvTitle.setText(fence.getName());
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText("编辑");
		// The header button opens the selector on this fence and closes this screen, so after
		// editing the user does not come back to stale data here.
		tvPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySafeRegionSelector.startActivity(ActivityFence.this,
						fence.getFriendId(), "3", fenceId);
				finish();
			}
		});
		tv_name.setText(fence.getName());
		// 停留提醒标题中的部分文字使用较小字号
		SpannableString msp = new SpannableString(getResources().getString(
				R.string.remind_region_stay));
		// Characters 9 to 16 of the string are shown at 12 dp; the string resource must be at
		// least 17 characters long or setSpan throws.
		msp.setSpan(new AbsoluteSizeSpan(12, true), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tv_stay = (TextView) findViewById(R.id.tv_stay_title);
		tv_stay.setText(msp);
		// With no image id the default head is used, so the marker icon below always has a
		// bitmap.
		if (imgId != null) {
			byte[] mapbyte = mImageController.getImage(imgId);
			if (mapbyte == null) // 图片没下载到
			{
				markerBitmap = BitmapUtil.resizeBitmap(
						BitmapFactory
								.decodeResource(getResources(), R.drawable.icon_default_head), MARKER_SIZE);
				setHeadImg(markerBitmap);
			} else // 有图片资源
			{
				markerBitmap = BitmapUtil.resizeBitmap(BitmapFactory
						.decodeByteArray(mapbyte, 0, mapbyte.length), MARKER_SIZE);
				setHeadImg(markerBitmap);
			}
		} else {
			markerBitmap = BitmapUtil.resizeBitmap(
					BitmapFactory
							.decodeResource(getResources(), R.drawable.icon_default_head), MARKER_SIZE);
			setHeadImg(markerBitmap);
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// Clears anything already on the map before the single circle and marker are added.
		aMap.clear();
		LogUtil.i(TAG, fence.getLat() + "lon" + fence.getLon());
			final LatLng center = new LatLng(fence.getLat(), fence.getLon());// 圆心位置
		// 圆形区域
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(center); // center表示的是经纬度
		circleOptions.radius(fence.getRadius().floatValue()); // 以米为单位
		circleOptions.fillColor(getResources().getColor(R.color.fence_border_content_color));
		circleOptions.strokeColor(getResources().getColor(R.color.fence_border_color));
		circleOptions.strokeWidth(2);
		aMap.addCircle(circleOptions);
		// marker标记
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(markerBitmap)); // 设置Marker的图标
		markerOptions.position(center); // 设置Marker的位置
		// Anchoring at the icon's centre puts the avatar's middle on the fence centre rather than
		// its bottom edge.
		markerOptions.anchor(0.5f, 0.5f);
		aMap.addMarker(markerOptions);
		// Zoom level 15 is fixed and does not depend on the fence radius.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 15.0f));
	}

	@Override
	protected void onPreview() {

	}

	/**
	 * 保存onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
		// Same key that onCreate reads first on recreation.
		outState.putString("ActivityFence:fenceId", fenceId);
	}

	@Override
	// 重写mMapView的方法
	protected void onPause() {
		super.onPause();
		map.onPause();
	}

	@Override
	// 重写mMapView的方法
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	// 重写mMapView的方法
	protected void onDestroy() {
		super.onDestroy();
		// map is still null when onCreate finished early because the fence was missing.
		if (map != null) {
			map.onDestroy();
		}
	}
	/**
	 * @param bitmap
	 * 设置地图头像，大头针位置bitmap
	 */
	private void setHeadImg(Bitmap bitmap){
		Bitmap round=BitmapUtil.toRoundBitmap(bitmap);
		Bitmap mBitmap=Bitmap.createBitmap(round.getWidth(),round.getHeight(),Bitmap.Config.ARGB_8888);
		// Half the shorter side, so the white circle fits inside a non-square bitmap.
		int radius=(round.getWidth()>round.getHeight())?round.getHeight()/2 : round.getWidth()/2;
		Canvas mCanvas=new Canvas(mBitmap);
		Paint mPaint=new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mCanvas.drawCircle(round.getWidth()/2, round.getHeight()/2, radius, mPaint);
		// Resets the white fill colour so the avatar is drawn with a default paint.
		mPaint.reset();
		Bitmap bitmap2=BitmapUtil.resizeBitmap(round, round.getWidth()-10);
		mCanvas.drawBitmap(bitmap2, round.getWidth()/2-bitmap2.getWidth()/2, round.getHeight()/2-bitmap2.getHeight()/2, mPaint);
		markerBitmap=mBitmap;
	}
}
