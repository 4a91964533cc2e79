/*
 * Lets the user pick a circular fence area on a Baidu map and saves it as a new or edited Fence.
 * The fence center is always the map's current center, and the radius comes from a seek bar in 300
 * m steps. Map movement and seek bar changes both convert that radius in meters to screen pixels
 * and redraw the circle overlay. When the center moves, a reverse geocode fills in the address
 * label. The save button sends the center, radius and shown address to the fence manager, and the
 * activity finishes after either success or failure.
 */
package com.selratix.weijian.ui.screen.map.fence;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selratix.weijian.R;
import com.selratix.weijian.ui.view.FenceRadiusImageView;
import com.selratix.weijian.manager.FriendNewPositionManager;
import com.selratix.weijian.manager.Manager2Listener;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.screen_global_select_fence_area)
public class GlobalSelectFenceAreaActivity extends GlobalFenceActivity  implements BaiduMap.OnMapLoadedCallback,OnGetGeoCoderResultListener{
	
	private final static String LTAG = GlobalSelectFenceAreaActivity.class.getName();
	
	/**
	 * Radius step in meters: the radius is (progress + 1) * 300, so progress 0 gives 300 m and
	 * progress 2 gives 900 m.
	 */
	private static int sRadiusSpace = 300;
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	UiSettings mUiSettings;
	GeoCoder mMapGeoCoder;
	
	@ViewInject(R.id.map_container) 
	private FrameLayout mapFrameLayout;
	
	@ViewInject(R.id.fence_area_info_bar)
	private View fenceAreaInfoView;
	@ViewInject(R.id.fence_seek_bar)
	private View fenceSeekBarView;
	
	private TextView tvFenceAddress;
	private LinearLayout llSetFence;
	@ViewInject(R.id.img_fence_radius)
	private FenceRadiusImageView radiusView;
	@ViewInject(R.id.fencte_radius_seek_bar)
	private SeekBar mSeekBar;	
	private TextView tvCurrnetRadius;

	@ViewInject(R.id.rlTitlePre)
	private RelativeLayout rlTitlePre;
	@ViewInject(R.id.tvTitlePre)
	private TextView tvTitlePre;
	@ViewInject(R.id.tvTitleCenter)
	TextView tvTitleCenter;
	
	private Fence modifyFence;
	private FriendNewPositionManager mFriendNewPositionManager;
	private MapStatusRadiusRunnable mapStatusRadiusRunnable = new MapStatusRadiusRunnable();
	/**
	 * Last map target checked for an address lookup; mapStatusChangeRadius uses it to skip
	 * geocoding when the center moves 10 m or less.
	 */
	private LatLng mapStatuLatLng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tvFenceAddress = (TextView) fenceAreaInfoView.findViewById(R.id.txtFenceAddress);
		llSetFence = (LinearLayout) fenceAreaInfoView.findViewById(R.id.btnSetFence);
		llSetFence.setOnClickListener(setFenceOnClickListener);
		tvCurrnetRadius = (TextView) fenceSeekBarView.findViewById(R.id.cureen_radius);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		
		tvTitleCenter.setText(R.string.add_fence);
		tvTitlePre.setText(R.string.back);
		rlTitlePre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		init();
	}
	
	/**
	 * The id argument is not put into the intent; only fenceId is passed, and onStart reads it
	 * back.
	 */
	public static void modifyFence(Context context , Integer id , String fenceId){
		Intent intent = new Intent(context,GlobalSelectFenceAreaActivity.class);
		intent.putExtra("fenceId", fenceId);
		context.startActivity(intent);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the fence on every start; onMapLoaded relies on this value to decide between
		// edit mode and add mode.
		modifyFence = mFenceManager.findByFenceId(getIntent().getStringExtra("fenceId"));
	}
	
	@Override
    protected void onDestroy() {
        // Tears down the map view and the geocoder before super so no map or geocode callbacks
        // reach a destroyed activity.
        mMapView.onDestroy();
        mMapGeoCoder.destroy();
        super.onDestroy();
    }
	
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }
	
	private void init(){
		initMap();
	}
	
	private void initMap(){
		BaiduMapOptions options = new BaiduMapOptions();
		options.zoomControlsEnabled(false);
		mMapView = new MapView(this,options);
		// Index 0 puts the map beneath the frame's other children, so the radius circle and the
		// info bar draw on top of it.
		mapFrameLayout.addView(mMapView, 0);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		
		mMapGeoCoder = GeoCoder.newInstance();
		mMapGeoCoder.setOnGetGeoCodeResultListener(this);
	}
	
	private int getSeekRadius(){
		return sRadiusSpace + mSeekBar.getProgress() * sRadiusSpace;
	}
	
	// Converts a radius in meters around the target into screen pixels
	private int convertRadius(LatLng latLng,double seekRadius){
		Projection projection = mBaiduMap.getProjection();
		double sim = 0.01;
		double distance = DistanceUtil.getDistance(latLng, new LatLng(latLng.latitude + sim,latLng.longitude));
		double latOffset = sim * seekRadius / distance;
		Point center = projection.toScreenLocation(latLng);
		Point edge = projection.toScreenLocation(new LatLng(latLng.latitude + latOffset, latLng.longitude));
		return Math.abs(center.y - edge.y);
		
	}
	
	/**
	 * Falls back to findViewById if injection left radiusView unset.
	 */
	private void setRadiusView(int radius){
		if(radiusView == null){
			radiusView = (FenceRadiusImageView)findViewById(R.id.img_fence_radius);
		}
		
		radiusView.setRadius(radius);
	}
	
	/**
	 * Runs synchronously from the seek bar listener to redraw the circle for the current map
	 * target with the new radius. The overlay is left unchanged when the pixel value equals the
	 * meter value.
	 */
	private class MapStatusRadiusRunnable implements Runnable{
		@Override
		public void run() {
			MapStatus mapStatus = mBaiduMap.getMapStatus();			
	    	int newRadius = convertRadius(mapStatus.target, getSeekRadius());
	    	if(newRadius != getSeekRadius()){
	    		setRadiusView(newRadius);
	    	}
		}
	}
	
	public void fenceRadiusSubtractOnClick(View view){
		LogUtil.d(LTAG,"fenceRadiusSubtractOnClick");
		int progress = mSeekBar.getProgress();
		// Clamped at 0; setProgress fires onProgressChanged, which updates the label and the
		// circle.
		if(progress > 0){
			mSeekBar.setProgress(progress - 1);	
		}
	}
	
	public void fenceRadiusPlusOnClick(View view){
		LogUtil.d(LTAG,"fenceRadiusPlusOnClick");
		int progress = mSeekBar.getProgress();
		// Clamped at the seek bar max; changing the value goes through the same listener path as a
		// drag.
		if(progress < mSeekBar.getMax()){
			mSeekBar.setProgress(progress + 1);
		}
	}

	@Override
	public void onMapLoaded() {
		LatLng mCurrentLatLng;
		if(this.modifyFence != null){
			tvTitleCenter.setText(R.string.modify_fence);
			mCurrentLatLng = new LatLng(Double.valueOf(modifyFence.getLat()),Double.valueOf(modifyFence.getLon()));
			// Inverts getSeekRadius: 900 m gives 900/300 - 1 = 2. A radius that is not a multiple
			// of 300 is truncated, so 1000 m shows as 900 m.
			mSeekBar.setProgress(Integer.parseInt(modifyFence.getRadius()) / sRadiusSpace - 1);
			tvFenceAddress.setText(modifyFence.getAddress());
		}else{
			// With no fence to edit, the map opens on this fixed point, and its address is
			// geocoded right away.
			mCurrentLatLng = new LatLng(23.161792,113.321622);
			mMapGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mCurrentLatLng));
		}
		
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLatLng, 15));
		// Seeding this with the start point keeps the status change at the end of the animation
		// from geocoding the same spot again.
		mapStatuLatLng = mCurrentLatLng;
	};
	
	private View.OnClickListener setFenceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d(LTAG, "setFenceOnclick");

			// The fence center is the map center at the moment of the click, not the point the map
			// opened on.
			LatLng mapLatLng = mBaiduMap.getMapStatus().target;
			if(modifyFence != null){
				modifyFence.setRadius(String.valueOf(getSeekRadius()));
				modifyFence.setLat(String.valueOf(mapLatLng.latitude));
				modifyFence.setLon(String.valueOf(mapLatLng.longitude));
				// The address is whatever the label last showed: the stored address, or the most
				// recent successful reverse geocode.
				modifyFence.setAddress(tvFenceAddress.getText().toString());
				mFenceManager.modifyFence(modifyFence, mFenceManagerListener);
				
			}else{
				Fence fence = new Fence();
				fence.setLat(String.valueOf(mapLatLng.latitude));
				fence.setLon(String.valueOf(mapLatLng.longitude));
				fence.setRadius(String.valueOf(getSeekRadius()));
				fence.setAddress(tvFenceAddress.getText().toString());
				mFenceManager.addFence(fence, mFenceManagerListener);
			}
		}
	};
	
	
	/**
	 * Shared by add and modify, so both show the same adding and success/failure messages; each
	 * outcome closes the screen.
	 */
	private Manager2Listener mFenceManagerListener = new Manager2Listener() {
		@Override
		public void onStart() {
			showWaitingDialog(false, R.string.adding);
		}
		@Override
		public void onFinish() {
			hideWaitingDialog();
		}
		@Override
		public void onProgress(int progress, int total) {

		}
		@Override
		public void onSuccess() {
			ToastUtil.showToast(GlobalSelectFenceAreaActivity.this, R.string.add_success);
			finish();
		}
		@Override
		public void onFailure(Throwable throwable) {
			ToastUtil.showToast(GlobalSelectFenceAreaActivity.this, R.string.add_failure);
			finish();
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Reads the radius through getSeekRadius rather than from progress, so the label
			// always matches the value that will be saved.
			tvCurrnetRadius.setText(getSeekRadius() + "米");
			mapStatusRadiusRunnable.run();
		}
	};
	
	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

	    private void mapStatusChangeRadius(MapStatus mapStatus) {
	    	setRadiusView(convertRadius(mapStatus.target, getSeekRadius()));
	    	// Geocodes on the first change or after a move of more than 10 m. The stored target is
	    	// updated either way, so small moves do not add up to a lookup.
	    	if(mapStatuLatLng == null || DistanceUtil.getDistance(mapStatuLatLng, mapStatus.target) > 10){
	    		 mMapGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
	    	}
	    	mapStatuLatLng = mapStatus.target;
	    }
		
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			mapStatusChangeRadius(mapStatus);
		}
		
	    @Override
	    public void onMapStatusChange(MapStatus mapStatus) {
	    	// During a drag, only the circle is redrawn; address lookups wait for the start and
	    	// finish callbacks.
	    	setRadiusView(convertRadius(mapStatus.target, getSeekRadius()));
	    }
	    @Override
	    public void onMapStatusChangeFinish(MapStatus mapStatus) {   
	    	mapStatusChangeRadius(mapStatus);
	    }
	    
	};
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed result leaves the previous address in place, and that address is what
        // gets saved.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }else{
        	tvFenceAddress.setText(result.getAddress());
        } 
	}
	
	
	
}
