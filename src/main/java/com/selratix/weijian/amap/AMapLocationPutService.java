package com.selratix.weijian.amap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.pref.UserPreference;

import org.json.JSONObject;

/**
 * 我的位置上报服务：按设置的上报间隔（UserPreference.getPutLocTime）自己定位，也接收地图和求救页面
 * 送来的定位结果；每个定位交给 PosController，由它按 UserLocation.UploadMode 决定上传位置
 * （pos/upload，同时补传离线缓存的 pos/cachePos）还是只报闲置（pos/idle）。
 */
public class AMapLocationPutService extends Service {
    private static final String LTAG = "AMapLocationPutService";

    /**
     * Bound clients get the service itself and pass in their own fixes through putAMapLocation.
     */
    private final IBinder binder = new AMapLocationPutBinder();

    private UserPreference mUserPreference;
    private PosController mPosController;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mOption;

    public class AMapLocationPutBinder extends Binder {

        public AMapLocationPutService getService() {
            return AMapLocationPutService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUserPreference = UserPreference.getInstance(getApplicationContext());
        mPosController = PosController.getInstance(getApplicationContext());

        mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setNeedAddress(true);
        // Locates continuously at the interval below, not just once.
        mOption.setOnceLocation(false);
        // Starts at the stored report interval. Each fix re-reads the setting, so a changed
        // interval applies to the next request.
        mOption.setInterval(mUserPreference.getPutLocTime());

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationOption(mOption);
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is created in onCreate, so it is not null here.
        mLocationClient.onDestroy();
    }

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // 定位模式（上报间隔）可能已在设置中修改，下一次定位按新间隔
            mOption.setInterval(mUserPreference.getPutLocTime());

            // The AMap SDK uses error code 0 for a successful fix. Any other code means nothing is
            // reported.
            if (amapLocation.getErrorCode() == 0) {
                // Stamped with the device clock at delivery time.
                putAMapLocation(amapLocation, System.currentTimeMillis());
            } else {
                // 定位失败后，下一个定位要完整上传
                mUserPreference.setIsUpload(true);
                LogUtil.e(LTAG, String.format("location error %s", amapLocation.getErrorInfo()));
            }
        }
    };

    /**
     * 上报一次定位结果
     *
     * @param time 定位时间（毫秒）
     */
    public void putAMapLocation(AMapLocation amapLocation, long time) {
        // The time is formatted as "yyyy-MM-dd HH:mm:ss", and the SDK error code is passed through
        // unchanged.
        final UserLocation location = new UserLocation(amapLocation.getLatitude(), amapLocation.getLongitude(),
                amapLocation.getAccuracy(), TimeUtil.formatTime(time),
                amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict(),
                amapLocation.getStreet(), amapLocation.getCityCode(), amapLocation.getAdCode(),
                amapLocation.getAddress(), "", 0, amapLocation.getErrorCode());

        // 地址不全时 PosController 不上报，返回 null
        if (null == mPosController.reqPosIdleOrUpload(location, new WebCallbackWrapper<JSONObject>(null) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                // The result is only logged. Nothing here retries a failed upload.
                if (null != e) {
                    LogUtil.e(LTAG, "put location " + location.getUploadMode() + " error", e);
                } else {
                    LogUtil.d(LTAG, "put location " + location.getUploadMode() + " ret " + ret);
                }
            }
        })) {
            LogUtil.d(LTAG, "location has no address, not put");
        }
    }

    /**
     * 逆地理结果中省、市、区之后的部分（街道、门牌等）
     */
    public static String formStreet(RegeocodeAddress address) {
        // Without a formatted address the result is "", not null.
        String street = address.getFormatAddress();
        if (null == street) {
            return "";
        }
        // Each prefix is stripped in order, and only while it sits at the current start. Example:
        // province "A省", city "B市", district "C区" and "A省B市C区D路1号" give "D路1号". An empty part is
        // skipped.
        String[] prefixes = {address.getProvince(), address.getCity(), address.getDistrict()};
        for (String prefix : prefixes) {
            if (!TextUtils.isEmpty(prefix) && street.startsWith(prefix)) {
                street = street.substring(prefix.length());
            }
        }
        return street;
    }
}
