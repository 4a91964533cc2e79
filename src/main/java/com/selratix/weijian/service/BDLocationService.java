package com.selratix.weijian.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selratix.weijian.bean.UserLocation;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.NullDataJsonXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.util.LogUtil;

import org.apache.http.Header;

/**
 * 百度定位服务（旧版界面）：按 UserPreferences 的定位间隔（分钟）定位，也接收界面送来的定位结果；
 * 保存自己的位置，移动超过设定距离（米）时上传位置（pos/upload），否则只报闲置（pos/idle），
 * 然后广播 ACTION 通知界面位置已更新。
 */
public class BDLocationService extends Service implements BDLocationListener {
	private static final String LTAG = "BDLocationService";
	public static final String ACTION = "com.xcloud.a.weijian.service.BDLocationService";

	private final IBinder binder = new LocationBinder();

	private LocationClient mLocationClient;
	private UserPreferences mUserPreferences;
	private UserLocation mUploadLocation;

	public class LocationBinder extends Binder {

		public BDLocationService getLocationService() {
			return BDLocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mUserPreferences = UserPreferences.getInstance();
		mUploadLocation = mUserPreferences.getUserLocation();

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setProdName("weijian");
		option.setOpenGps(true);
		option.setScanSpan(Integer.parseInt(mUserPreferences.getPosScanspan()) * 60 * 1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
	}

	/**
	 * 最近一次保存的自己的位置，没有时为 null
	 */
	public UserLocation getLocation() {
		return mUserPreferences.getUserLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || !isFix(location.getLocType())) {
			LogUtil.d(LTAG, "no location, type " + (location == null ? "null" : location.getLocType()));
			return;
		}

		UserLocation last = mUploadLocation;
		boolean moved = true;
		if (last != null) {
			float[] distance = new float[1];
			Location.distanceBetween(last.getLatitude(), last.getLongitude(),
					location.getLatitude(), location.getLongitude(), distance);
			moved = distance[0] >= Float.parseFloat(mUserPreferences.getPosDistance());
		}

		UserLocation userLocation = new UserLocation();
		userLocation.setLatitude(location.getLatitude());
		userLocation.setLongitude(location.getLongitude());
		userLocation.setRadius(location.getRadius());
		userLocation.setTime(location.getTime());
		userLocation.setAddrStr(location.getAddrStr());
		mUserPreferences.setUserLocation(userLocation);

		if (moved) {
			mUploadLocation = userLocation;
			XCloudApiUtil.Pos.put(location, location.getTime(), new PutResponseHandler("upload"));
		} else {
			XCloudApiUtil.Pos.putIdle(new PutResponseHandler("idle"));
		}

		sendBroadcast(new Intent(ACTION));
	}

	/**
	 * 61 GPS、161 网络、66 离线定位是有效位置，其余类型是定位失败
	 */
	private static boolean isFix(int locType) {
		return locType == 61 || locType == BDLocation.TypeNetWorkLocation || locType == 66;
	}

	private static class PutResponseHandler extends NullDataJsonXCloudResponseHandlerInterface {
		private final String type;

		PutResponseHandler(String type) {
			super(Looper.getMainLooper());
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<Void> response) {
			LogUtil.d(LTAG, "pos " + type + " success");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, IXCloudApiBean<Void> response) {
			LogUtil.w(LTAG, "pos " + type + " fail " + statusCode, error);
		}
	}
}
