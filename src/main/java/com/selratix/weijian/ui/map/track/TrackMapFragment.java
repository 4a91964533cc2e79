/*
 * Draws one day's track of position records on an AMap map, with a marker per record, a dotted
 * polyline through them and a bottom info panel showing the selected record's street and times.
 * The record list and the selected index live in the host activity (mActivity), and each method
 * re-reads them from there. onDatasChanged clears the map, rebuilds the MarkerHolder slots through
 * resetMarkers and updateMarker, then selects the last record. onSelectChanged marks the old and
 * new holders stale so that updateMarker redraws only those two icons, then fills the panel.
 * Records tagged "2" get no position or icon and never move the camera or the panel.
 */
package com.selratix.weijian.ui.map.track;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.ui.map.nav.NavigationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TrackMapFragment extends TrackFragment implements View.OnClickListener {
	
	/**
	 * Page name shared by the analytics start and end calls in onResume and onPause, so the two
	 * stay paired.
	 */
	final private static String GUIDE_FTAG = "TrackMapFragment";
	private MapView mMapView;
	
	private AMap amap;
	
	/**
	 * Replaced from mActivity.getDatasList() before use; index i here matches markers.get(i).
	 */
	private List<PosOneDayData> mPosList = new ArrayList<PosOneDayData>();

	private ImageButton ibPre;
	private ImageButton ibNext;
	private ImageButton ibNavi;
	
	private BitmapCache<Integer> mBitmapCache;

	private RelativeLayout rlWindowInfo;
	
	private TextView tvAddr;
	private TextView tvTime;
	private TextView tvSTime;
	
	private String LTAG = TrackMapFragment.class.getName();
	
	/**
	 * One holder per record, in list order. It stays null until the first resetMarkers, which is
	 * how updateMarker and onSelectChanged tell that no data has been drawn yet.
	 */
	private List<MarkerHolder> markers;
	/**
	 * List size captured by resetMarkers; updateMarker loops up to it and gives index dataCount-1
	 * the end icon.
	 */
	private int dataCount;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_map, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mMapView = (MapView) view.findViewById(R.id.mv_map);
		
		ibPre = (ImageButton) view.findViewById(R.id.ib_pre);
		ibNext = (ImageButton) view.findViewById(R.id.ib_next);
		ibNavi = (ImageButton) view.findViewById(R.id.ib_navi);
		
		rlWindowInfo = (RelativeLayout) view.findViewById(R.id.rl_window_info);
		tvAddr = (TextView) view.findViewById(R.id.tv_addr);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvSTime = (TextView) view.findViewById(R.id.tv_st_time);
		
		amap = mMapView.getMap();
		
		ibPre.setOnClickListener(this);
		ibNext.setOnClickListener(this);
		ibNavi.setOnClickListener(this);

		mBitmapCache = new BitmapCache<Integer>();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// MapView needs its host's lifecycle forwarded, and onCreate must run before the map
		// draws; the overrides below forward resume, pause, destroy and state saving.
		mMapView.onCreate(savedInstanceState);
		
		amap.getUiSettings().setZoomControlsEnabled(false);
		amap.setOnMarkerClickListener(mOnMarkerClickListener);
		amap.setOnMapClickListener(mOnMapClickListener);
		
		// First draw, using whatever list the activity already holds.
		onDatasChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(GUIDE_FTAG);
		mMapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(GUIDE_FTAG);
		mMapView.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_pre:
			animPre(null);
			break;
		case R.id.ib_next:
			animNext(null);
			break;
		case R.id.ib_navi:
			
			// start is passed as null, and end and endName stay null until some record has been
			// selected. endName joins city, district and street with no separator.
			LatLng start = null;
			String endName = null;
			LatLng end = null;
			
			if(markerPosOneDayData != null) {
				end = new LatLng(markerPosOneDayData.getLat(), markerPosOneDayData.getLon());
				endName = markerPosOneDayData.getCity() + markerPosOneDayData.getDistrict()
						+ markerPosOneDayData.getStreet();
			}
			
			// Casting to TrackActivity to read fid means the host activity must be a
			// TrackActivity.
			NavigationActivity.startActivity(mActivity, ((TrackActivity)mActivity).fid, start, end, endName);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Record the navigation button targets, set by animIndex, by the marker click listener and by
	 * updateInfo.
	 */
	private PosOneDayData markerPosOneDayData = null;

	
	/**
	 * Steps the selection forward. With no selection (-1) it jumps to the last index; otherwise it
	 * adds one, and at the last index it shows a toast and stops. Example with 5 records: select 3
	 * gives 4, and select 4 gives the toast.
	 */
	private void animNext(AMap.CancelableCallback callback) {
		mPosList = mActivity.getDatasList();
		
		if (mPosList != null && !mPosList.isEmpty()) {
			int posSize = mPosList.size();
			int select = mActivity.getSelect();
			
			if(select == -1) {
				select = posSize - 1;
			} else if (select < posSize - 1) {
				select++;
			} else if (select == posSize - 1){
				ToastUtil.showToast(mActivity, "已是最后一点");
				return;
			}
			
			animIndex(select, callback);
		}
	}

	/**
	 * Steps the selection back. Index 0 shows a toast; a negative index or one past the end resets
	 * to 0; otherwise it subtracts one. Example with 5 records: 4 gives 3, and -1 gives 0.
	 */
	private void animPre(AMap.CancelableCallback callback) {
		mPosList = mActivity.getDatasList();
		
		if (mPosList != null && !mPosList.isEmpty()) {

			int posSize = mPosList.size();
			int select = mActivity.getSelect();

			if (select == 0) {
				ToastUtil.showToast(mActivity, "已是第一点");
			} else {
				if (select < 0) {
					select = 0;
				} else if (select <= posSize - 1) {
					select--;
				} else {
					select = 0;
				}
				
				animIndex(select, callback);
			}
		}
	}

	private void animIndex(int index, AMap.CancelableCallback callback) {
		// The selection is stored first, with the anim flag set, and the record is then read back
		// from the activity's list.
		mActivity.setSelect(true, index);

		PosOneDayData data = (PosOneDayData) mActivity.getDatasList().get(index);
		// parseInt throws NumberFormatException if the tag is not numeric.
		int tag = Integer.parseInt(data.getTag());

		// A tag-2 record only changes the selection; the panel, the camera and the navigation
		// target keep their previous values.
		if (2 != tag) {
			tvAddr.setText(data.getStreet());
			// Tag 0 shows a single time and hides the duration line. Tag 1 shows a ctime-utime
			// range plus a duration computed from the two times.
			if (tag == 0) {
				tvSTime.setVisibility(View.GONE);
				tvTime.setText(TimeUtil.trackTime(data.getCtime()));
			} else if (1 == tag) {
				tvTime.setText(TimeUtil.trackTime(data.getCtime()) + "-"
						+ TimeUtil.trackTime(data.getUtime()));
				tvSTime.setVisibility(View.VISIBLE);
				tvSTime.setText(getString(R.string.track_list_item_tag1_time,
						TimeUtil.calculateUCTime(data.getCtime(), data.getUtime())));
			}

			CameraUpdate cameraanim = CameraUpdateFactory.newLatLngZoom(
					new LatLng(Double.valueOf(data.getLat()), Double.valueOf(data
							.getLon())), 20f);
			// When a callback is given it goes to animateCamera, so the caller hears when the
			// camera move finishes or is cancelled.
			if (callback == null) {
				amap.animateCamera(cameraanim);
			} else {
				amap.animateCamera(cameraanim, callback);
			}

			markerPosOneDayData = data;
		}
	}
	
	/**
	 * Returns null for tag 2. Otherwise the drawable depends only on tag (0 versus any other
	 * value) and big, and each call decodes a new bitmap.
	 */
	private Bitmap getMarkerStyle(int tag, boolean big, boolean self) {
		Bitmap marker = null;
		
		if (2 != tag) {
			Resources res = getResources();
			int id = -1;
			if (self) {
				if (big) {
					id = (0 == tag ? R.drawable.icon_sm_lt2
							: R.drawable.icon_sm_st2);
				} else {
					id = (0 == tag ? R.drawable.icon_sm_lt
							: R.drawable.icon_sm_st);
				}
			} else {
				if (big) {
					id = (0 == tag ? R.drawable.icon_sm_lt2
							: R.drawable.icon_sm_st2);
				} else {
					id = (0 == tag ? R.drawable.icon_sm_lt
							: R.drawable.icon_sm_st);
				}
			}
			marker = BitmapFactory.decodeResource(res, id);
		}
		
		return marker;
	}
	
	/**
	 * Returns null for tag 2. self selects icon_sm_st_un and otherwise icon_sm_lt_un. updateMarker
	 * passes self = (selectI != i), so with select 3, marker 3 gets lt_un and the other middle
	 * markers get st_un.
	 */
	public Bitmap getBg(int tag, boolean big, boolean self) {
		Bitmap back = null;

		if (2 != tag) {
			Resources res = getResources();
			int id = -1;
			if (self) {
				id = R.drawable.icon_sm_st_un;
			} else {
				id = (big?R.drawable.icon_sm_lt_un:R.drawable.icon_sm_lt_un);
			}
			back = BitmapFactory.decodeResource(res, id);
		}

		return back;
	}
	
	/**
	 * Redraws only holders whose isUpdate is false, then sets it to true. After resetMarkers every
	 * holder is redrawn; after onSelectChanged only the old and new selection are. A holder
	 * without a marker gets a new one, and an existing marker has its position and icon replaced.
	 */
	private void updateMarker() {
		if(markers != null) {
			mPosList = mActivity.getDatasList();
			
			int selectI = mActivity.getSelect();
			
			for (int i = 0; i < dataCount; i++) {
				MarkerHolder markerHolder = markers.get(i);
				if(markerHolder.isUpdate)
					continue;
				
				PosOneDayData data = mPosList.get(i);
				markerHolder.i = i;
				markerHolder.data = data;
				// The previous descriptor is recycled before a new one is assigned.
				if(markerHolder.icon != null) {
					markerHolder.icon.recycle();
				}
				
				int tag = Integer.valueOf(data.getTag());
				
				if(markerHolder.marker == null) {
					MarkerOptions markerOptions = new MarkerOptions();
					// A tag-2 record still gets a marker and a holder, but with no position or
					// icon.
					if(2 != tag) {
						markerOptions.position(new LatLng(Double.valueOf(data.getLat()), Double.valueOf(data.getLon())));

						// The first and last indexes take the start and end icons whatever their
						// tag or selection; middle records use getBg.
						if(i == 0) {
							markerHolder.icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sm_start));
						} else if(i == dataCount-1) {
							markerHolder.icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sm_end));
						} else if(1 == tag) {
							markerHolder.icon = BitmapDescriptorFactory.fromBitmap(getBg(tag, selectI == i, selectI != i));
						} else if(0 == tag){
							markerHolder.icon = BitmapDescriptorFactory.fromBitmap(getBg(tag, selectI == i, selectI != i));
						}
						
						markerOptions.icon(markerHolder.icon);
					}
					markerOptions.anchor(0.5f, 0.5f);
					markerOptions.draggable(false);
					markerHolder.marker = amap.addMarker(markerOptions);
					// Links the marker back to its holder so the click listener can recover the
					// index and the record.
					markerHolder.marker.setObject(markerHolder);
				} else {
					if (2 != tag) {
						markerHolder.marker.setPosition(new LatLng(Double
								.valueOf(data.getLat()), Double.valueOf(data
								.getLon())));
						if (i == 0) {
							markerHolder.icon = BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.icon_sm_start));
						} else if (i == dataCount - 1) {
							markerHolder.icon = BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.icon_sm_end));
						} else if (1 == tag) {
							markerHolder.icon = BitmapDescriptorFactory
									.fromBitmap(getBg(tag, selectI == i,
											selectI != i));
						} else if (0 == tag) {
							markerHolder.icon = BitmapDescriptorFactory
									.fromBitmap(getBg(tag, selectI == i,
											selectI != i));
						}
						markerHolder.marker.setIcon(markerHolder.icon);
					}
				}
				
				// Draws the selected marker above any neighbours it overlaps.
				if(selectI == i) {
					markerHolder.marker.setToTop();
				}
				
				// Keeps this holder from being redrawn until onSelectChanged or resetMarkers
				// clears the flag.
				markerHolder.isUpdate = true;
				
			}
			
			
			// Path in list order that skips tag-2 records. It needs at least two points, and a
			// polyline is added on each call.
			List<LatLng> latLngList = new ArrayList<LatLng>();
			for(MarkerHolder holder : markers) {
				if(holder.data != null && !holder.data.getTag().equals("2")){
					latLngList.add(new LatLng(Double.valueOf(holder.data.getLat()), Double.valueOf(holder.data.getLon())));
				}
			}
			if (latLngList.size() > 1) {

				amap.addPolyline(new PolylineOptions().addAll(
						latLngList).width(6).setDottedLine(true).geodesic(true)
						.color(getResources().getColor(R.color.blue)));
			}
		}
	}
	
	/**
	 * Resizes markers to the current list with fresh holders, then draws them all. A null or empty
	 * list leaves markers empty but not null.
	 */
	private void resetMarkers() {
		if(markers == null) {
			markers = new ArrayList<>();
		}
		
		dataCount = (mPosList == null?0:mPosList.size());

		markers.clear();
		for(int i = 0; i < dataCount; i++) {
			markers.add(new MarkerHolder());
		}
		
		for(MarkerHolder mh : markers) {
			if(mh != null) {
				mh.isUpdate = false;
			}
		}
		
		updateMarker();
	}
	
	/**
	 * Tapping empty map slides the info panel away.
	 */
	private AMap.OnMapClickListener mOnMapClickListener = new AMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			animCloseInfoWindow();
		}
	};
	
	private AMap.OnMarkerClickListener mOnMarkerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves a tap on a marker with no holder to the map's default
			// handling, while true consumes the tap.
			if(marker.getObject() == null) {
				return false;
			}
			
			if(!(marker.getObject() instanceof MarkerHolder)) {
				return false;
			}
			
			MarkerHolder markerHolder = (MarkerHolder) marker.getObject();
			
			((TrackActivity)mActivity).setSelect(false, markerHolder.i);
			markerPosOneDayData = markerHolder.data;

			return true;
		}
	};
	
	@Override
	public void onSelectChanged(boolean anim, int oldSelect) {
		if (mActivity != null && markers != null) {

			animOpenInfoWindow();
			
			if(oldSelect != -1 && markers.size() > oldSelect) {
				MarkerHolder markHolder = markers.get(oldSelect);
				if(markHolder != null) {
					markHolder.isUpdate = false;
				}
			}
			
			int select = mActivity.getSelect();
			if(select != -1 && markers.size() > select) {
				MarkerHolder markHolder = markers.get(select);
				if(markHolder != null) {
					markHolder.isUpdate = false;
				}
			}
			
			updateMarker();

			updateInfo(select);
		}
	}

	/**
	 * Centres the camera on the holder's marker position, compares tags as strings, and leaves the
	 * panel and camera alone for tag 2.
	 */
	private void updateInfo(int select) {
		if(select != -1 && markers.size() > select) {
			MarkerHolder markHolder = markers.get(select);
			
			PosOneDayData data = markHolder.data;
			
			if(!"2".equals(data.getTag())) {
				CameraUpdate cameraanim = CameraUpdateFactory.newLatLngZoom(markHolder.marker.getPosition(), 20f);
				amap.animateCamera(cameraanim);
				markerPosOneDayData = data;
				tvAddr.setText(data.getStreet());
				if ("1".equals(data.getTag())) {
					tvTime.setText(TimeUtil.trackTime(data.getCtime())
							+ "-"
							+ TimeUtil.trackTime(data.getUtime()));
					tvSTime.setVisibility(View.VISIBLE);
					tvSTime.setText(getString(
							R.string.track_list_item_tag1_time,
							TimeUtil.calculateUCTime(data.getCtime(),
									data.getUtime())));
				} else if ("0".equals(data.getTag())) {
					tvSTime.setVisibility(View.GONE);
					tvTime.setText(TimeUtil.trackTime(data.getCtime()));
				}
			}
			
		}
	}

	@Override
	public void onDatasChanged() {
		if (mActivity != null) {
			// Clearing removes every overlay, so resetMarkers draws from scratch.
			amap.clear();
			mPosList = mActivity.getDatasList();
			resetMarkers();
			if(markers == null || markers.isEmpty()){
				return;
			}
			
			// markers was sized from mPosList, so this index is the last record.
			PosOneDayData data = mPosList.get(markers.size()-1);
			
			if(!"2".equals(data.getTag())){
				// 定位到最后一个
				CameraUpdate cameraanim = CameraUpdateFactory.newLatLngZoom(
						new LatLng(Double.valueOf(data.getLat()), Double.valueOf(data
								.getLon())), 20f);
				amap.animateCamera(cameraanim);
			}
			
			// Runs after resetMarkers, because onSelectChanged reads markers; an empty list
			// returned earlier and leaves no selection.
			mActivity.setSelect(false, markers.size()-1);
		}
	}
	
	/**
	 * Needs markers to be non-null. With fewer than two markers both buttons are disabled. With 5
	 * markers, select 4 disables ibPre and select 0 disables ibNext; with no valid selection both
	 * are enabled.
	 */
	private void ckSetBottomBt() {
		if (mActivity != null) {
			int select = mActivity.getSelect();

			if (ibPre != null) {
				if (markers.size() < 2) {
					ibPre.setEnabled(false);
					ibNext.setEnabled(false);
				} else if (select != -1 && markers.size() > select) {
					ibPre.setEnabled(select != (markers.size() - 1));
					ibNext.setEnabled(select == 0 ? false : true);
				} else {
					ibPre.setEnabled(true);
					ibNext.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * The _ING states are in effect while mInfoAnim runs, and onAnimationEnd commits them to OPEN
	 * or CLOSE.
	 */
	private static final int WINDOW_STATE_OPEN = 0;
	private static final int WINDOW_STATE_CLOSE = 1;
	private static final int WINDOW_STATE_OPEN_ING = 2;
	private static final int WINDOW_STATE_CLOSE_ING = 3;
	
	/**
	 * Running forward closes the panel (translationY 0 to toogleHeight) and running in reverse
	 * opens it. It is created on first use.
	 */
	ValueAnimator mInfoAnim;
	
	float toogleHeight;
	int bottomWindowState = WINDOW_STATE_OPEN;
	
	private void initInfoWindowAnim() {
	
		// Pixel distance the panel slides down when it closes.
		toogleHeight = getResources().getDimensionPixelSize(R.dimen.main_map_window_toogle_height);
		
		//底部窗口动画
		mInfoAnim = new ValueAnimator();
		mInfoAnim.setValues(
				PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
				PropertyValuesHolder.ofFloat("translationY", 0f, toogleHeight));
		mInfoAnim.setDuration(300);
		mInfoAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Only the translationY value is applied to the panel.
				rlWindowInfo.setTranslationY((Float) animation.getAnimatedValue("translationY"));
			}
		});
		// The panel pulls back slightly before it slides.
		mInfoAnim.setInterpolator(new AnticipateInterpolator());
		mInfoAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible at the start so that an opening slide can be seen.
				rlWindowInfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(WINDOW_STATE_OPEN_ING == bottomWindowState) {
					bottomWindowState = WINDOW_STATE_OPEN;
					rlWindowInfo.setVisibility(View.VISIBLE);
				} else if(WINDOW_STATE_CLOSE_ING == bottomWindowState) {
					bottomWindowState = WINDOW_STATE_CLOSE;
					// INVISIBLE keeps the panel's layout space.
					rlWindowInfo.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel is handled as an end, so the state never stays in a transitional value.
				onAnimationEnd(animation);
			}
			
		});
	}
	
	/**
	 * Open or opening leads to close; closed or closing leads to open.
	 */
	private void animToogleInfoWindow() {
		if(WINDOW_STATE_OPEN == bottomWindowState || WINDOW_STATE_OPEN_ING == bottomWindowState){
			animCloseInfoWindow();
		} else {
			animOpenInfoWindow();
		}
	}
	private void animCloseInfoWindow() {
		if(mInfoAnim == null) {
			initInfoWindowAnim();
		}
		
		if(WINDOW_STATE_CLOSE == bottomWindowState || WINDOW_STATE_CLOSE_ING == bottomWindowState) {
			return;
		}
		
		// While opening, reverse turns the running animation round from its current point; from
		// fully open, start plays forward from 0.
		if (WINDOW_STATE_OPEN_ING == bottomWindowState) {
			bottomWindowState = WINDOW_STATE_CLOSE_ING;
			mInfoAnim.reverse();
		} else {
			bottomWindowState = WINDOW_STATE_CLOSE_ING;
			mInfoAnim.start();
		}
	}
	
	private void animOpenInfoWindow() {
		if(mInfoAnim == null) {
			initInfoWindowAnim();
		}
		
		if(WINDOW_STATE_OPEN == bottomWindowState || WINDOW_STATE_OPEN_ING == bottomWindowState){
			return;
		}
		
		if (WINDOW_STATE_CLOSE_ING == bottomWindowState) {
			bottomWindowState = WINDOW_STATE_OPEN_ING;
			mInfoAnim.reverse();
		} else {
			bottomWindowState = WINDOW_STATE_OPEN_ING;
			// end() snaps the animator to its closed-end value, so the reverse that follows plays
			// the full slide from toogleHeight back to 0.
			mInfoAnim.end();
			mInfoAnim.reverse();
		}
	}
	
	/**
	 * Joins a map marker to its record. isUpdate false means the next updateMarker will redraw it.
	 */
	static class MarkerHolder {
		Marker marker;
		PosOneDayData data;
		BitmapDescriptor icon;
		/**
		 * Index into both mPosList and markers, which the click listener passes to setSelect.
		 */
		int i;
		boolean isUpdate = false;
	}

}
