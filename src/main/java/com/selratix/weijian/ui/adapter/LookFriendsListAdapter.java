/*
 * Shows a list of friends' location records, each row with an id, a time, an address and a small
 * Baidu map centred on the record's coordinates. getView builds or reuses a ViewHolder, fills it
 * through bindViewData and hooks the row's head area to onClick, which opens
 * LookFriendGeoMapActivity for that record. Each row's live map is drawn with a marker and then
 * snapshotted, and the holder itself receives the bitmap and swaps the MapView for a static image.
 * setScrollState gates all data binding, so rows fetched while it is false keep whatever they
 * showed before.
 */
package com.selratix.weijian.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.LookFriendsBean;
import com.selratix.weijian.ui.screen.LookFriendGeoMapActivity;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;

import java.util.List;

public class LookFriendsListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Zoom level used when centring each row's map on its record.
	 */
	private static final float ZOOM_LEVEL = 18f;
	
	private List<LookFriendsBean> list;
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	private BaiduMap mBaiduMap;
	/**
	 * One marker icon shared by the maps of all rows.
	 */
	private BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	
	/**
	 * While false, bindViewData leaves recycled rows untouched; it starts true so the first rows
	 * get filled.
	 */
	private boolean isScroll = true;
	public LookFriendsListAdapter(Context context, ListView listView, List<LookFriendsBean> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listView = listView;
		
		this.list = list;
	}
	
	public void setScrollState(boolean isScroll){
		this.isScroll = isScroll;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a holder tag is treated as new, so an untagged view is never cast to
		// ViewHolder.
		if (convertView == null || convertView.getTag() == null)
		{ 
			convertView = initLayout(parent);
			holder = buildeHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		bindViewData(holder, position);
		// The adapter itself is the listener for every row, so onClick has to work out the row
		// from the clicked view rather than from captured state.
		bindOnTouchListener(holder);
		return convertView;
	} 
	
	private void bindViewData(ViewHolder holder, int position) {
		if(isScroll == true){
		
			holder.look = list.get(position);
			String id = holder.look.getId();
			String address = holder.look.getAddress();
			
			holder.position = position;
			holder.imgAavtar.setImageResource(R.drawable.ic_launcher);
			holder.tId.setText(id);
			holder.tTime.setText("时间："+holder.look.getcTime());
			
			
			if (address != null) {
				holder.tAddress.setText(address);
			}
			
			LatLng latlng = holder.look.getLatLngByLocation();
			// A record without usable coordinates gets a toast instead of a map, and the row's map
			// area keeps its previous content.
			if(latlng != null){
				setMapView(holder);
				
			}else{
				ToastUtil.showToast(context, "经纬度参数错误！");
			}
		}
	}
	
	private void bindOnTouchListener(ViewHolder holder) {
		holder.head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// The clicked head is mapped back to its row index in listView; a result of -1 opens
		// nothing.
		int position = ViewUtils.getPositionByView(v, listView);
		
		if(position != -1){
			LookFriendsBean bean = list.get(position);
			Intent intent = new Intent(context,LookFriendGeoMapActivity.class);
			
			Bundle bundle = new Bundle();
			// The key is the bean's class name, so the receiving screen must read the extra with
			// that same key.
			bundle.putSerializable(LookFriendsBean.class.getName(), bean);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
	

	private ViewHolder buildeHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.head = ViewUtils.findViewById(convertView,R.id.item_look_friend_head);
		holder.imgAavtar = ViewUtils.findViewById(convertView, R.id.imgAvatar);
		holder.tId = ViewUtils.findViewById(convertView, R.id.txtId);
		holder.tTime = ViewUtils.findViewById(convertView, R.id.txtTime);
		holder.tAddress = ViewUtils.findViewById(convertView, R.id.txtAddress);
		holder.imgMap = ViewUtils.findViewById(convertView, R.id.bMapImg);
		holder.mMapView = ViewUtils.findViewById(convertView, R.id.bmapView);
		holder.mMapView.showZoomControls(false);
		// Every new holder overwrites this field; setMapView points it again at the map of the
		// row being bound.
		mBaiduMap = holder.mMapView.getMap();
		// Gestures are off so the small row map cannot be panned or zoomed inside the list.
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);

		return holder;
	}

	private View initLayout(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.screen_item_look_friends,parent, false);
		return convertView;
	}
	 /**
	 * 设置地图View
	 *
	 */
	private void setMapView(ViewHolder holder){
		 mBaiduMap = holder.mMapView.getMap();
		 mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(holder.look.getLatLngByLocation())
			.icon(mMarkerIcon));
			
		 mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(holder.look.getLatLngByLocation(), ZOOM_LEVEL));
		 // The holder is the snapshot callback, so the bitmap lands in the row that asked for it.
		 mBaiduMap.snapshot(holder);
	 }
	 
	static class ViewHolder implements BaiduMap.SnapshotReadyCallback{
		int position;
		GridLayout head;
		ImageView imgAavtar;
		TextView tId;
		TextView tAddress;
		TextView tTime;
		ImageView imgMap;
		public LookFriendsBean look;
		MapView mMapView;
		

		
		@Override
		public void onSnapshotReady(Bitmap bitmap) {
			// A null bitmap leaves the live MapView showing.
			if(bitmap != null){
				imgMap.setImageBitmap(bitmap);
				imgMap.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
			}
			
		}
	}

}
