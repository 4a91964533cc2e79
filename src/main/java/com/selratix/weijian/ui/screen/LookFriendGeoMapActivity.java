/*
 * Shows on a Baidu map the positions returned for a friend passed in the launching intent, with
 * that friend's avatar and name. onCreate builds the views and wires the map listeners, then
 * onStart reads the FriendBean and requests positions. The success callback hands the list to
 * bindData, which adds one marker per position and records it in mMarkerMap. A marker tap looks
 * the marker up there to fill and show the info bubble, and a tap on the map hides it. The
 * activity forwards its resume, pause and destroy calls to the MapView.
 */
package com.selratix.weijian.ui.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.bean.LookFriendsBean;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.util.JsonParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LookFriendGeoMapActivity extends BaseActivity implements View.OnClickListener {

    protected static final String LTAG = LookFriendGeoMapActivity.class.getName();

    /**
     * Intent extra key that onStart reads the FriendBean from; it is the class name.
     */
    public static final String IDENTIFY = LTAG;


    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private static final float ZOOM_LEVEL = 19;

    /**
     * Inflated once in initView and reused for every InfoWindow; only its two text fields change
     * between taps.
     */
    private View mPosBubble;
    private TextView bubbleSiteAddress;
    private TextView bubbleSiteTime;
    private InfoWindow mInfoWindow;
    private ImageView imgAvatar;
    private TextView userId;
    private GeoCoder mGeoSearch;
    private List<LatLng> mNodeList = new ArrayList<LatLng>();
    private List<LookFriendsBean> mLookGeoList;
    /**
     * Links each marker added by bindData to its bean, so the click listener can read that
     * position's address and time.
     */
    private Map<Marker, LookFriendsBean> mMarkerMap = new HashMap<Marker, LookFriendsBean>();
    /**
     * One descriptor shared by every marker this activity adds.
     */
    private final BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Holds the last marker added by bindData or the last one tapped.
     */
    Marker currMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_look_friend_geo_map);
        // Must follow setContentView, since initView looks up views in that layout.
        initView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mBaiduMap.setOnMapClickListener(mOnMapClickListener);
        //设置俯视效果
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mGeoSearch = GeoCoder.newInstance();
    }

    private void initView() {
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(this);
        userId = (TextView) findViewById(R.id.userid);
        // Inflated with no parent, so it is not part of the screen layout and is only seen through
        // an InfoWindow.
        mPosBubble = this.getLayoutInflater().inflate(R.layout.home_bubble_share_new, null);
        bubbleSiteAddress = (TextView) mPosBubble.findViewById(R.id.home_bubble_site_name);
        bubbleSiteTime = (TextView) mPosBubble.findViewById(R.id.home_bubble_time);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Without this extra nothing is requested, and the map stays empty apart from its default
        // view.
        FriendBean friendBean = getIntent().getParcelableExtra(IDENTIFY);
        // onStart runs each time the activity becomes visible again, so the request and the marker
        // adding run again too.
        if (friendBean != null) {
            String id = friendBean.getFid();
            checkUserImage(imgAvatar, friendBean.getImgId());
            getLastLatLngByFid(id);
            String name = friendBean.getName();
            userId.setText(name);
        }
    }

    BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public boolean onMapPoiClick(MapPoi arg0) {

            // Returning false does not consume the POI tap.
            return false;
        }

        @Override
        public void onMapClick(LatLng arg0) {
            mBaiduMap.hideInfoWindow();
        }
    };

    BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (mMarkerMap.containsKey(marker)) {
                LookFriendsBean bean = mMarkerMap.get(marker);
                setPosBubble(
                        bean.getLatLngByLocation(),
                        bean.getAddress(),
                        bean.getcTime(), 0);
                currMarker = marker;
                animateToMarker(marker);
            }
            // The tap is consumed for every marker, even one not in mMarkerMap, which then shows
            // no bubble.
            return true;
        }
    };


    private void setPosBubble(LatLng latLng, String name, String time,
                              int index) {
        // The shared bubble's text is written first, so the InfoWindow built next shows the tapped
        // position's values.
        bubbleSiteAddress.setText(name);
        bubbleSiteTime.setText("最后更新：" + time);
        // The -45 y-offset places the bubble above the point rather than over the marker icon.
        mInfoWindow = new InfoWindow(mPosBubble, latLng, -45);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    private void animateToMarker(Marker marker) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), ZOOM_LEVEL));
    }

    /**
     * For each bean it adds a marker, records it and re-centres the map without animation. After
     * the loop it animates to the last marker at ZOOM_LEVEL. With three beans the centre jumps
     * three times and the map then zooms to the third. With an empty list no marker is added, and
     * there is no animation unless currMarker was already set.
     */
    private void bindData(String fid, List<LookFriendsBean> mLookGeoList) {
        for (LookFriendsBean bean : mLookGeoList) {
            OverlayOptions olo = new MarkerOptions().position(bean.getLatLngByLocation()).icon(mMarkerIcon).draggable(false);
            Marker marker = (Marker) mBaiduMap.addOverlay(olo);
            mMarkerMap.put(marker, bean);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(bean.getLatLngByLocation()));
            currMarker = marker;
        }
        if (currMarker != null) {
            animateToMarker(currMarker);
        }
    }

    private void getLastLatLngByFid(final String id) {

        // Each item of the JSON array response is turned into a bean by getResponseDataItem before
        // onSuccess receives the list.
        XCloudApiUtil.Pos.lookFriends(id, "", "", "", new JSONArrayBeanXCloudResponseHandlerInterface<LookFriendsBean>() {

            @Override
            public LookFriendsBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                return JsonParseUtils.json2Look(jsonItem);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LookFriendsBean>> bean) {

                // With null data, or on failure (the empty onFailure), the map is left as it was.
                if (bean.getData() != null) {
                    mLookGeoList = bean.getData();
                    bindData(id, mLookGeoList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  IXCloudApiBean<List<LookFriendsBean>> bean) {

            }
        });
    }

    private void checkUserImage(final ImageView img, String imgID) {
        // Loads the avatar into the given ImageView from the image id through the shared cache
        // manager.
        XCloudImageCacheManager.getInstance(this).displayImg(img, imgID, null, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity's own onPause, and destroyed before its
        // onDestroy.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Adds a marker at the location of a reverse geocoding result and centres on it. This marker
     * is not put in mMarkerMap, so tapping it shows no bubble.
     */
    private void setMapView(ReverseGeoCodeResult result) {
        LatLng ptCenter = result.getLocation();
        OverlayOptions olo = new MarkerOptions().position(ptCenter).icon(mMarkerIcon).draggable(false);
        mBaiduMap.addOverlay(olo);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ptCenter));
    }

}
