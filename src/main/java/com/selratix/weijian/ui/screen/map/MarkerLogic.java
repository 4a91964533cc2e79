/*
 * Routes marker clicks on a Baidu map to groups of markers that each belong to one user. Each
 * registered group reports whether the clicked marker is its point, head image or tip. The first
 * group that claims it has its user passed to the optional watching-point listener. MarkerCombins
 * builds such a group and creates its markers through the Markermanager singleton from a resource
 * or a view. The point must be set first, because the head image and tip take their position from
 * it.
 */
package com.selratix.weijian.ui.screen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.bean.UserBean;

import java.util.ArrayList;

/**
 * 地图 marker 逻辑 ；一个marker的相关事件处理集合成 marker组合
 */
public class MarkerLogic implements BaiduMap.OnMarkerClickListener {

	private BaiduMap mBaiduMap;
	private IWatchingPointClick mListener;
	/**
	 * Checked in registration order, so the first group that matches wins.
	 */
	private ArrayList<IMarkerCombinsOnClick> listeners = new ArrayList<IMarkerCombinsOnClick>();
	public MarkerLogic(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	/**
	 * Returns true, consuming the click, only when some group claims the marker. The user callback
	 * is skipped when none is set.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		for (int i = 0; i < listeners.size(); i++) {
			if(listeners.get(i).onClick(marker)){
				if(mListener != null)
					mListener.onClick(listeners.get(i).getUser());
				return true;
			}
		}
		return false;
	}

	public void regeidtMarkerClickListener(IMarkerCombinsOnClick combinsOnClick){
		this.listeners.add(combinsOnClick);
	}

	public void setWatchingPoingClick(IWatchingPointClick listener){
		mListener = listener;
	}

	public static interface IWatchingPointClick{
		public void onClick(UserBean user);
	}

	public static interface IMarkerCombinsOnClick{
		public boolean onClick(Marker marker);
		public UserBean getUser();
	}

	/**
	 * marker 自动 组合 ；给一个组合填充东西
	 */
	public static class MarkerCombins implements IMarkerCombinsOnClick{
		private UserBean mUser;
		public Marker point;//点图片
		public Marker headImage;//头像图片
		public Marker tips;//信息tips

		private View mV;
		private HeadImage mHeadImg;
		private int mResourceId;

		public MarkerCombins(UserBean user) {
			mUser = user;
		}

		@Override
		public UserBean getUser(){
			return mUser;
		}

		@Override
		public boolean onClick(Marker marker) {
			// Identity comparison against the group's own marker references. A null field never
			// matches a real marker.
			return point == marker || headImage == marker || tips == marker;
		}

		/**
		 * 设置点图片
		 *
		 */
		public void setPoint(int resoureceId, LatLng UserPos,int rotate){
			// Markermanager returns an index for the created marker, and that index is then used
			// to fetch the Marker itself.
			int index;
			index = Markermanager.getInstance().createMarkerByResource(resoureceId
					,UserPos,rotate);
			point = Markermanager.getInstance().getMarker(index);
		}

		/**
		 * 根据资源设置头像
		 *
		 */
		public void setHeadImage( int resourceId){
			mResourceId = resourceId;
		}

		/**
		 * 设置头像
		 *
		 */
		public void setHeadImage(Context context,Bitmap headImg,int resourceId){
			Matrix m = new Matrix();
			m.postScale(0.5f, 0.5f); //长和宽放大缩小的比例;
			// Wraps the bitmap in a HeadImage view for view-based markers and keeps the resource
			// id as a fallback.
			mHeadImg = new HeadImage(context);
			mHeadImg.setImageBitmap(headImg);
			mResourceId = resourceId;
		}

		/**
		 * 设置信息显示
		 *
		 */
		public void setTipView(View v){
			mV = v;
		}

		/**
		 * 点 重设
		 *
		 */
		public void resetPointMarker(){
		}

		/**
		 * tips 重设
		 *
		 */
		public void resetTipsMarker(){
		}

		/**
		 * Marker 重设
		 *
		 */
		public void resetHeadImageMarker(){
			// Places the head image 0.000208 degrees of latitude north of the point, about 23 m.
			// Each call creates a new marker, and an index of 0 or below from createMarkerByView
			// falls back to the resource.
			double height = 0.000208;
			LatLng pos = new LatLng(point.getPosition().latitude + height,point.getPosition().longitude);
			if(mHeadImg != null){
				int index = Markermanager.getInstance().createMarkerByView(mHeadImg,pos,0);
				if(index > 0){
					headImage = Markermanager.getInstance().getMarker(index);
				}else{
					index = Markermanager.getInstance().createMarkerByResource(mResourceId, pos,
							0);
					headImage = Markermanager.getInstance().getMarker(index);
				}
			}else{
				int index = Markermanager.getInstance().createMarkerByResource(mResourceId,pos
					,0);
				headImage = Markermanager.getInstance().getMarker(index);
			}
		}

		/**
		 * marker 设置
		 *
		 */
		public void setHeadImageVisible(boolean visible){
			// Without a resource id or a point, nothing happens. The first visible request creates
			// the head marker, and later calls only toggle its visibility. A hidden request before
			// creation creates nothing.
			if(mResourceId == 0 || point == null){
				return;
			}
			if(headImage == null){
				if(!visible){
					return ;
				}
				double height = 0.000208;
				LatLng pos = new LatLng(point.getPosition().latitude + height,point.getPosition().longitude);
				if(mHeadImg != null){
					int index = Markermanager.getInstance().createMarkerByView(mHeadImg,pos,0);
					if(index > 0){
						headImage = Markermanager.getInstance().getMarker(index);
					}else{
						index = Markermanager.getInstance().createMarkerByResource(mResourceId, pos,
								0);
						headImage = Markermanager.getInstance().getMarker(index);
					}
				}else{
					int index = Markermanager.getInstance().createMarkerByResource(mResourceId,pos
							,0);
					headImage = Markermanager.getInstance().getMarker(index);
				}
				return;
			}
			headImage.setVisible(visible);
		}

		/**
		 * 设置信息 tips 显示
		 *
		 */
		public void setTip(boolean visible){
			// The tip needs both a point and a head image. It is created on the first visible
			// request, at the point's own position, from the view set by setTipView.
			if(point == null || headImage == null){
				return ;
			}
			if(tips == null){
				if(!visible){
					return;
				}
				LatLng pos = new LatLng(point.getPosition().latitude,point.getPosition().longitude);
				int index = Markermanager.getInstance().createMarkerByView(mV,pos,0);
				tips = Markermanager.getInstance().getMarker(index);
				return;
			}
			tips.setVisible(visible);
		}

	}
}
