/*
 * Shows a friend's route for one day on a Baidu map. onCreate builds the screen and turns off the
 * tilt gesture, and the activity passes its lifecycle calls on to the MapView. A position lookup
 * for an id and a date replaces mRouteList with the returned steps. initOverlay then puts one
 * marker on the map for each step.
 */
package com.selratix.weijian.ui.screen;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.RouteMapStepBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class LookFriendRouteMapActivity extends BaseActivity {
	
	private TextView txtId;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private List<RouteMapStepBean> mRouteList = new ArrayList<RouteMapStepBean>();
	
	private List<LatLng> latLngs = new ArrayList<LatLng>();
	private List<Marker> mMarkerList = new ArrayList<Marker>();
	/**
	 * One icon is created when the activity is constructed and shared by every marker.
	 */
	private BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_look_friend_route_map);
		
		txtId = (TextView) ViewUtils.findViewById(this, R.id.tv_title_id);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 不允许俯视（3D）手势
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView keeps its own lifecycle, so each activity callback is passed on to it: it
		// resumes after the superclass and is paused or destroyed before it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	// 批量添加覆盖物
	private void initOverlay() {
		// With three steps, three markers are added and the map is centred three times, ending on
		// the third step; an empty list adds nothing and leaves the view where it was.
		int size = mRouteList.size();
		for (int i = 0; i < size; i++) {
			RouteMapStepBean bean = mRouteList.get(i);
			LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
			OverlayOptions olo = new MarkerOptions().position(latLng).icon(mMarkerIcon).draggable(false);
			mBaiduMap.addOverlay(olo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		}
	}
	
	private void getPosLookOneDay(String id, String date) {
		// Returns nothing; the result arrives later through posLookOneDayResponse.
		XCloudApiUtil.Pos.lookOneDayPos(id, date, posLookOneDayResponse);
	}

	JSONArrayBeanXCloudResponseHandlerInterface<RouteMapStepBean> posLookOneDayResponse = new JSONArrayBeanXCloudResponseHandlerInterface<RouteMapStepBean>() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				IXCloudApiBean<List<RouteMapStepBean>> responseBody) {
			// A null body leaves the previous route list in place.
			if(responseBody != null) {
				mRouteList = responseBody.getData();
			}
		}

		// A failure also leaves mRouteList unchanged.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error,
				IXCloudApiBean<List<RouteMapStepBean>> errorResponse) {

		}
		@Override
		public RouteMapStepBean getResponseDataItem(JSONObject object)
				throws Throwable {
			return null;
		}
		
	};

}
