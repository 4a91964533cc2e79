/*
 * Picks a point on an AMap map and saves it with a short remark as a collected position, either
 * new or editing the CollectPosition passed as the "collect" extra. The centre starts at the
 * edited position or the stored last location. Once the map loads, and after each camera stop more
 * than 10 m away, the centre moves and a reverse-geocode lookup is requested. onRegeocodeSearched
 * keeps only a result for the current centre, and saveCollection needs that result to build the
 * CollectPosition sent through setKeepPos. Taps outside a focused EditText hide the soft keyboard.
 */
package com.selratix.weijian.ui.me.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.FenceRadiusImageView;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;

import org.json.JSONObject;

public class AddCollectActivity extends BaseActivity implements AMap.OnMapLoadedListener,AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener{
    private static final String TAG = "AddCollectActivity";
    private EditText et_remark;
    private MapView mMapView;
    private TextView tv_posshow;
    private RelativeLayout rl_map;
    private AMap mAmap;
    /**
     * Latest reverse-geocode result for mapStatuLatlng. It is cleared whenever the centre moves,
     * so a save cannot use an earlier point's address.
     */
    private RegeocodeResult regeoRes = null;

    private CollectPosition info;
    /**
     * Current chosen centre. Lookups are built from its coordinates, and onRegeocodeSearched
     * compares each answer's query point against it.
     */
    private LatLng mapStatuLatlng;
    private GeocodeSearch mGeocodeSearch;
    private UserController mUserController;
    private UserPreference mUserPreference;
    /**
     * Set when a "collect" extra is present; saveCollection then copies the edited entry's posId
     * onto the new object.
     */
    private boolean isEditt = false;
    /**
     * Request code used by startActivity; after a successful save the caller receives RESULT_OK.
     */
    public static int REQUEST_CODE_READ = 0x02;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_collect_position);
        rl_map = (RelativeLayout)findViewById(R.id.map_cont);
        // The MapView is built in code with zoom controls off and inserted at index 0 of map_cont,
        // so the container's other children draw over it. Passing savedInstanceState lets it
        // restore what onSaveInstanceState stored.
        AMapOptions options = new AMapOptions();
        options.zoomControlsEnabled(false);
        mMapView = new MapView(this,options);
        rl_map.addView(mMapView,0);
        mMapView.onCreate(savedInstanceState);

        // init must run first because it sets mapStatuLatlng, which onMapLoaded uses as the
        // starting centre.
        init();
        initMap();
    }

    private void init() {
        mUserPreference = UserPreference.getInstance(getApplicationContext());
        mUserController = UserController.getInstance(getApplicationContext());

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
        et_remark = (EditText)findViewById(R.id.et_remark);
        tv_posshow = (TextView)findViewById(R.id.tv_posshow);

        Intent intent = getIntent();
        if (intent != null) {
            info = intent.getParcelableExtra("collect");
            if (info != null){// is edit collect pos info
                isEditt = true;
                mapStatuLatlng = new LatLng(info.getLat(), info.getLon());

                // 设置标题
                TextView tv_title = (TextView) findViewById(R.id.tv_title_center);
                tv_title.setText(getResources().getString(R.string.main_col_pos_edit));
                et_remark.setText(info.getName());
            }else {
                // A new position starts from the location stored in UserPreference.
                mapStatuLatlng = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
            }
        }

        // Puts the cursor after any prefilled remark.
        et_remark.setSelection(et_remark.getText().length());
    }

    private void initMap() {
        if (mAmap == null){
            mAmap = mMapView.getMap();
        }

        mAmap.getUiSettings().setScaleControlsEnabled(false);
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.getUiSettings().setMyLocationButtonEnabled(false);
        mAmap.setOnMapLoadedListener(this);

        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        FenceRadiusImageView regionView = new FenceRadiusImageView(this);
        MarkerOptions regionMarkerOptions = new MarkerOptions();
        regionMarkerOptions.icon(BitmapDescriptorFactory.fromView(regionView));
    }

    /**
     * context is cast to Activity for startActivityForResult, so any other Context throws
     * ClassCastException. A null info opens the screen for a new position.
     */
    public static void startActivity(Context context,CollectPosition info){
        Intent intent = new Intent(context,AddCollectActivity.class);
        if (info != null){
            intent.putExtra("collect", info);
        }
        ((Activity)context).startActivityForResult(intent,AddCollectActivity.REQUEST_CODE_READ);
    }

    /**
     * MapView needs the host's lifecycle events; this and the next three overrides forward them
     * after the super call.
     */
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

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mapStatusChangeRadius(cameraPosition);
    }

    private void mapStatusChangeRadius(CameraPosition position){
        // Moves of 10 m or less are ignored, so the centre and stored result stay and a save uses
        // the previous centre, not the exact camera target. For example, a 25 m drag sends a
        // lookup with a 500 m radius, makes the camera target the centre and clears regeoRes until
        // the matching answer arrives.
        if(AMapUtils.calculateLineDistance(mapStatuLatlng, position.target) > 10){
            LatLonPoint latLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
            mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP));
            // set new target
            mapStatuLatlng = position.target;
            regeoRes = null;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_complete:
                saveCollection();
                break;
        }
    }

    private void saveCollection(){
        // Saving needs a finished reverse-geocode result for the current centre. Until one
        // arrives, a tap on complete only logs an error.
        if (mapStatuLatlng == null || regeoRes == null ){
            LogUtil.e(TAG,"save fence error");
            return;
        }

        // 备注验证
        String remark = et_remark.getText().toString().trim();
        if (TextUtils.isEmpty(remark)){
            ToastUtil.showToast(AddCollectActivity.this,"备注不能为空");
            et_remark.requestFocus();
            showInputMethod(et_remark);
            return;
        }

        if (remark.length() > 8){
            ToastUtil.showToast(AddCollectActivity.this,"备注内容过长");
            et_remark.requestFocus();
            return;
        }

        RegeocodeAddress regeoAddr = regeoRes.getRegeocodeAddress();
        // The constructor takes longitude before latitude. The street text comes from
        // AMapLocationPutService.formStreet, the same text shown in tv_posshow.
        final CollectPosition collectPosition = new CollectPosition(mapStatuLatlng.longitude,
                                        mapStatuLatlng.latitude,
                                        regeoAddr.getProvince(),
                                        regeoAddr.getCity(),regeoAddr.getDistrict(),
                                        AMapLocationPutService.formStreet(regeoAddr),
                                        remark,
                                        null);

        if (isEditt){
            collectPosition.setPosId(info.getPosId());
        }

        //保存数据到服务
        mUserController.setKeepPos(collectPosition, new WebCallback<JSONObject>(){

            @Override
            public void onConnect(AsyncHttpResponse resp) {

            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override
            public void onCompleted(final Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data) {

                AddCollectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null exception is only logged. ret 0 sets RESULT_OK and closes the
                        // screen. ret -1 shows the URL-decoded "err" header, or a generic failure
                        // toast if reading or decoding it throws. Other ret values show nothing.
                        if (e == null) {
                            if (ret == 0){
                                ToastUtil.showToast(AddCollectActivity.this,"位置收藏成功");
                                AddCollectActivity.this.setResult(RESULT_OK);
                                AddCollectActivity.this.finish();
                            }else if (ret == -1) {
                                LogUtil.d(TAG, "ret -2");
                                try {
                                    String err = URLDecoder.decode(
                                            resp.headers().get("err"), "UTF-8");
                                    ToastUtil.showToast(AddCollectActivity.this,err);
                                } catch (Exception ex) {
                                    ToastUtil.showToast(AddCollectActivity.this,"位置收藏失败");
                                }

                            }
                        } else {
                            LogUtil.e(TAG, "addCollect completed exception -->" + e);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 0 with a formatted address for the current centre is stored. A failed lookup
        // leaves no result, so saving waits for a later one.
        if (rCode == 0) {
            // Exact double comparison works because every query point is built from the same
            // values then stored in mapStatuLatlng. An answer for an earlier centre that arrives
            // after the map moved fails here and is dropped, as is one without a formatted
            // address.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
                    && regeocodeResult.getRegeocodeQuery() != null && mapStatuLatlng != null
                    && regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() == mapStatuLatlng.latitude
                    && regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() == mapStatuLatlng.longitude) {
                regeoRes = regeocodeResult;
                tv_posshow.setText(AMapLocationPutService.formStreet(regeocodeResult.getRegeocodeAddress()));
            }else {
                LogUtil.d(TAG,"regeocoder no result");
            }
        }else {
            LogUtil.d(TAG,"regeocoder error");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onMapLoaded() {
        // The camera listener is attached only after loading, so earlier camera moves request
        // nothing. The animation below ends on the centre itself, so its finish does not trigger a
        // second lookup.
        mAmap.setOnCameraChangeListener(this);

        LatLonPoint latLonPoint ;
        // Without a starting centre, the camera's current target becomes the centre, so the lookup
        // and later distance checks have a point.
        if (mapStatuLatlng != null){
            latLonPoint = new LatLonPoint(mapStatuLatlng.latitude,mapStatuLatlng.longitude);
        }else {
            latLonPoint = new LatLonPoint(mAmap.getCameraPosition().target.latitude,
                    mAmap.getCameraPosition().target.longitude);
            mapStatuLatlng = mAmap.getCameraPosition().target;
        }
        mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapStatuLatlng, 15));
        mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP));
    }
    /**
     * 当点击到输入法以外的地方时。隐藏软键盘和光标
     * 当触摸的区域不是输入法区域时，则隐藏输入法和光标
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event always goes on to super so the
        // touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v,ev)){
                hideSoftInput(v.getWindowToken());
            }

        }
        return super.dispatchTouchEvent(ev);
    }
    /**
    * 当前触摸区域是否不在EditText区域
    * */
    private boolean isShouldHideInput(View v, MotionEvent event){
        if (v != null && (v instanceof EditText)){
            // Bounds come from getLocationInWindow and are compared with the event's x and y. For
            // example, an EditText at (40, 300) sized 200 by 50 keeps the keyboard for a touch at
            // (100, 320) and hides it for (100, 400). Points on the edges count as outside.
            int []location = {0,0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left+v.getWidth();
            if (event.getX() > left && event.getX()<right && event.getY()>top && event.getY()<bottom){
                return false;
            }else {
                return true;
            }
        }
        // When nothing or a non-EditText has focus, the keyboard is left alone.
        return false;
    }
    /**
    * 隐藏软键盘
    * */
    private void hideSoftInput(IBinder token){
        // A view not attached to a window has a null token, and then nothing is hidden.
        if (token != null){
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
