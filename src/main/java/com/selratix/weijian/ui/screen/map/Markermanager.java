/*
 * Places markers on a Baidu map and keeps them in a list whose positions serve as handles and
 * z-order. Each create method builds an icon descriptor, adds the marker at the next list index
 * and returns that index for later getMarker calls. All create methods except the view-based one
 * then animate the camera to the new point. A shared instance is set through init or the
 * constructor and read with getInstance, and Destroy recycles the icons, removes every marker and
 * empties the list.
 */
package com.selratix.weijian.ui.screen.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class Markermanager 
{
	/**
	 * Read by getInstance, which returns null until init or the constructor has run.
	 */
	private static Markermanager markermanager = null;
	
    private BaiduMap map = null;
    
    private static final float ZOOM_LEVEL = 17;
    
    /**
     * A marker's position here equals its zIndex and the value returned when it was created,
     * because markers are only appended and only cleared all at once.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    
    public Markermanager(BaiduMap bdMap)
    {
    	map = bdMap;
    	// The constructor always replaces the shared instance. init() only creates one when none
    	// exists or the map has changed, so an instance built directly overrides one made by init().
    	markermanager = this;
    }
    
    public static void init(BaiduMap map)
    {
    	// Maps are compared by reference, so calling init again with the same BaiduMap keeps the
    	// existing instance and its markers.
    	if(markermanager == null || markermanager.map != map)
    	{
    		markermanager = new Markermanager(map);
    	}
    }
    
    public static Markermanager getInstance()
    {
    	return markermanager;
    }
    

    //生成marker
    public int createMarkerByView(View view, LatLng UserPos, int rotate)
    {
    	BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
    	// Read before the add, so the first marker gets index and zIndex 0 and the second gets 1,
    	// which draws later markers above earlier ones.
    	int layerIndex = markers.size();
    	OverlayOptions ooPosition = new MarkerOptions().position(UserPos).icon(mBitmapDescriptor).perspective(false)
    			.zIndex(layerIndex).rotate(rotate); 
    	markers.add((Marker)map.addOverlay(ooPosition));

    	return layerIndex;
    }
    
    //生成marker
    public int createMarkerByResource(int resourceId, LatLng UserPos, int rotate)
    {

    	BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
    	int layerIndex = markers.size();
    	OverlayOptions ooPosition = new MarkerOptions().position(UserPos).icon(mBitmapDescriptor).perspective(false)
    			.zIndex(layerIndex).rotate(rotate); 
    	markers.add((Marker)map.addOverlay(ooPosition));
    	
    	updateMapStatus(UserPos);
    	
    	return layerIndex;
    }

    //生成marker，图标无法加载时返回-1
    public int createMarkerByPath(String path, LatLng UserPos, int rotate)
    {
    	int layerIndex = -1;
    	BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromPath(path);
    	
    	// Returning here adds nothing, so the list and every existing index stay unchanged.
    	if(mBitmapDescriptor == null)
    		return -1;
    	
    	layerIndex = markers.size();
    	OverlayOptions ooPosition = new MarkerOptions().position(UserPos).icon(mBitmapDescriptor).perspective(false)
    			.zIndex(layerIndex).rotate(rotate);
    	markers.add((Marker)map.addOverlay(ooPosition));
    	
    	updateMapStatus(UserPos);
    	
    	return layerIndex;
    }
    
    //生成marker，图标无法加载时返回-1
    public int createMarkerByBitmap(Bitmap bitmap, LatLng UserPos, int rotate)
    {
    	int layerIndex = -1;
    	BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    	
    	if(mBitmapDescriptor == null)
    		return -1;
    	
    	layerIndex = markers.size();
    	OverlayOptions ooPosition = new MarkerOptions().position(UserPos).icon(mBitmapDescriptor).perspective(false)
    			.zIndex(layerIndex).rotate(rotate);
    	markers.add((Marker)map.addOverlay(ooPosition));
    	
    	updateMapStatus(UserPos);
    	
    	return layerIndex;
    }
   
    /**            
     * 将地图以动画移到当前点并缩放
     */
    private void updateMapStatus(LatLng latLng)
    {
    	if(map != null)
    	{
    		// Each call resets the zoom to ZOOM_LEVEL, whatever zoom the user had chosen.
    		map.animateMapStatus(
    			MapStatusUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL));
    	}
    }
    
    
  	public int getMarkerCount()
  	{
  		return markers.size();
  	}
  	
  	public final Marker getMarker(int layer)
  	{
  		// Throws IndexOutOfBoundsException for -1, for an out-of-range index, or for any index
  		// once Destroy has cleared the list.
  		return markers.get(layer);
  	}
  	
  	public LatLng getOffset(LatLng llpos)
  	{
  		//屏幕上偏移量
		Point pt = map.getProjection().toScreenLocation(llpos);
		// Moves the point 70 screen pixels down and converts it back, giving a coordinate just
		// below llpos; the distance in degrees shrinks as the zoom increases.
		pt.y += 70;
  		return map.getProjection().fromScreenLocation(pt);
  	}
  	
	//释放资源
	public void Destroy()
	{
		//图标必须调用回收并从地图中移除
		for( int i=0; i<markers.size(); i++ )
		{
			// The icon is recycled before the marker is removed from the map.
			markers.get(i).getIcon().recycle();
			markers.get(i).remove();
		}
		
		// After this, indices returned earlier point to nothing, and new markers start again at 0.
		markers.clear();
	}
	
	

}
