/*
 * Sends a help request for the current user and shows its progress. onCreate binds
 * AMapLocationPutService, starts a one-shot location fix, centres the map on the user's stored
 * location and sends the request through MsgNewController.sendHelp. The shared callback switches
 * between three panels: progress, failure and success. On success it shows the stored time and
 * address and drops an avatar marker. Any fresh location fix is handed to the bound service.
 * Tapping the failure panel cancels any pending request and sends a new one with the same
 * callback. onDestroy unbinds the service and destroys the location client.
 */
package com.selratix.weijian.ui.map.urgent;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class UrgentHelp2Activity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "UrgentHelp2Activity";
	
	/**
	 * Singleton controllers, all obtained from the application context in onCreate.
	 */
	MsgNewController mMsgController;
	ImageController mImageController;
	UserPreference mUserPreference;
	PosController mPosController;
	
	/**
	 * One panel is visible at a time: rlPro while a request runs, rlFail when ret is non-zero,
	 * llOk when ret is 0.
	 */
	RelativeLayout rlPro, rlFail;
	LinearLayout llOk;

	MapView mapView;
	private AMap mAmap;
	/**
	 * Built once in onCreate from the avatar and reused for the marker on each successful send.
	 */
	BitmapDescriptor descriptor;

	/**
	 * Handle to the request in flight. A retry cancels it before sending again.
	 */
	private SimpleFuture sendHelp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_urgent_help2);
		// Binding completes asynchronously. Until onServiceConnected runs, mAMapLocationPutService
		// is null, so a location fix that arrives earlier is only logged.
		bindService(new Intent(this, AMapLocationPutService.class), mConn, Service.BIND_AUTO_CREATE);
		
		initLocation();

		mUserPreference = UserPreference.getInstance(this.getApplicationContext());
		mMsgController = MsgNewController.getInstance(this.getApplicationContext());
		mImageController = ImageController.getInstance(this.getApplicationContext());
		mPosController = PosController.getInstance(this.getApplicationContext());
		
		rlPro = (RelativeLayout) findViewById(R.id.rl_pro);
		rlFail = (RelativeLayout) findViewById(R.id.rl_fail);
		llOk = (LinearLayout) findViewById(R.id.ll_ok);

		mapView = (MapView) findViewById(R.id.map);
		mAmap = mapView.getMap();
		mapView.onCreate(savedInstanceState);
		mAmap.getUiSettings().setZoomControlsEnabled(false);
	    
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.bt_call2).setOnClickListener(this);
		findViewById(R.id.ll_fail_click).setOnClickListener(this);
		
		// Starts in the progress state. The line below picks the message text by whether the
		// friend count is zero.
		rlPro.setVisibility(View.VISIBLE);
		rlFail.setVisibility(View.GONE);
		llOk.setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.tv_urgent_text)).setText(
				FriendController.getInstance(this).getCount() == 0
				? R.string.urgent_2_not_friend : R.string.urgent_2_ok);
		
		// load map info
		byte[] headbys = mImageController.getImage(mUserPreference.getImgId());
		Bitmap bitmap = null;
		if (headbys != null) {
			bitmap = BitmapFactory.decodeByteArray(headbys, 0, headbys.length);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_default_head);
		}
		descriptor = headBitmapFromDesc(bitmap);
        // changeLatLng moves the centre but keeps the current zoom. Zoom 18 is applied only after
        // a successful send, and the request is sent right after this step.
        LatLng latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        
        // 发起求救请求
        sendHelp = mMsgController.sendHelp(mCallback);
	}
	
	/**
	 * onMainConnect resets to the progress panel, so a retry shows progress again. onMainCompleted
	 * hides progress and branches on ret alone.
	 */
	private WebCallback<JSONObject> mCallback = new LooperWebArrCallback<JSONObject>() {

		@Override
		public void onMainConnect(AsyncHttpResponse resp) {
			rlPro.setVisibility(View.VISIBLE);
			rlFail.setVisibility(View.GONE);
			llOk.setVisibility(View.GONE);
		}

		@Override
		public void onMainProgress(AsyncHttpResponse resp,
				long downloaded, long total) {
		}

		@Override
		public void onMainCompleted(Exception e,
				AsyncHttpResponse resp, int ret,
				JSONObject data) {
			rlPro.setVisibility(View.GONE);
			// The address, the time and the marker position all come from UserPreference's stored
			// location, not from the fix requested in initLocation.
			if (ret == 0) {
				rlFail.setVisibility(View.GONE);
				llOk.setVisibility(View.VISIBLE);
				
				((TextView) findViewById(R.id.tv_time)).setText(
						TimeUtil.simple1TimeToString(mUserPreference.getLocTime()));
				((TextView) findViewById(R.id.tv_addr)).setText(
						mUserPreference.getLoc().fromAddress());
				
				MarkerOptions ops = new MarkerOptions();
				ops.anchor(0.5f, 0.91282f);
				ops.draggable(false);
				LatLng latLng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
				ops.position(latLng);
				ops.icon(descriptor);
				mAmap.addMarker(ops);
				// Animates from the current zoom to 18 on the user's position.
				mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
			} else {
				rlFail.setVisibility(View.VISIBLE);
				llOk.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Undoes onCreate's setup: unbinding pairs with bindService, and destroying the location
	 * client stops it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		unbindService(mConn);
		if (aMapLocationClient != null) {
			aMapLocationClient.onDestroy();
		}
	}
	
	private AMapLocationClient aMapLocationClient;
	/**
	 * Requests a single high-accuracy fix with an address, prefers network over GPS, and allows
	 * HTTP calls up to 15000 ms.
	 */
	private void initLocation(){
		aMapLocationClient = new AMapLocationClient(this);
		aMapLocationClient.setLocationListener(mAMapLocationListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		option.setGpsFirst(false);
		option.setHttpTimeOut(15000);
		aMapLocationClient.setLocationOption(option);
		aMapLocationClient.startLocation();
	}

	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Error code 0 marks a valid fix, which is forwarded with the current wall-clock time
			// in milliseconds.
			if (aMapLocation.getErrorCode() == 0) {
				if (mAMapLocationPutService != null) {
					mAMapLocationPutService.putAMapLocation(aMapLocation, System.currentTimeMillis());
				} else {
					// The new exception only supplies a stack trace for the log. Nothing throws
					// it.
					LogUtil.d(TAG, "mAMapLocationPutService is null", new NullPointerException());
				}
			} else {
				LogUtil.e(TAG, aMapLocation.getErrorInfo());
			}
		}
	};


	AMapLocationPutService mAMapLocationPutService;
	/**
	 * If the binder cannot be cast to AMapLocationPutBinder, the exception is caught and logged,
	 * and the service reference stays null.
	 */
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAMapLocationPutService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mAMapLocationPutService = ((AMapLocationPutService.AMapLocationPutBinder) service).getService();
			} catch (Exception e) {
				Log.e(TAG, "bindAMapLocationPutService error", e);
			}
		}
	};
	
	/**
	 * Decodes the blue background on every call. onCreate calls it once.
	 */
	private BitmapDescriptor headBitmapFromDesc(Bitmap bitmap) {
		return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(bitmap,
				BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marker_bg_blue),
				0.049169f, 0.95129f, 0.025972f, 0.97443f));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.bt_call2:
			// Dials immediately through ACTION_CALL, which needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:110"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.ll_fail_click:
			// Cancels any pending request before resending, so two requests never report into the
			// shared callback at once.
			if (sendHelp != null) {
				sendHelp.cancel();
				sendHelp = null;
			}
			sendHelp = mMsgController.sendHelp(mCallback);
			break;
		}
	}
}
