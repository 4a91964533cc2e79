/*
 * Lets the user pick the centre and radius of a circular fence on a Baidu map and returns the
 * result to the caller. onCreate injects views, builds the map through initMap and reads the
 * "selectFence" and "friendId" extras. Once the map loads, onMapLoaded centres it from the fence
 * or the saved user location, draws the radius overlay and starts listening for map movement,
 * which reverse-geocodes the centre into the address label. A debounced search box feeds
 * suggestion and POI searches that move the map. The set-fence button copies the map centre,
 * radius and address into selectFence and finishes with RESULT_OK.
 */
package com.selratix.weijian.ui.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.UserLocation;
import com.selratix.weijian.global.IMMBaseActivity;
import com.selratix.weijian.manager.FenceManager;
import com.selratix.weijian.manager.FriendFenceBinderManager;
import com.selratix.weijian.manager.FriendFenceTimeManager;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.ui.view.FenceRadiusImageView;
import com.selratix.weijian.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加或修改 电子围栏
 */
@ContentView(R.layout.screen_global_select_fence_area)
public class FenceSelectActivity extends IMMBaseActivity implements
		OnMapLoadedCallback, OnGetGeoCoderResultListener {
	private static final String LTAG = FenceSelectActivity.class.getName();
	/**
	 * Radius step in metres: slider progress p gives 300 + p * 300, so progress 2 gives 900 m and
	 * progress 4 gives 1500 m.
	 */
	private static int sRadiusSpace = 300;
	FriendFenceTimeManager mTimeManager;
	FriendFenceBinderManager mBinderManager;
	FenceManager mFenceManager;
	BaiduMap mBaiduMap;
	MapView mMapView;
	UiSettings mUiSettings;
	@ViewInject(R.id.fence_area_info_bar)
	private View fenceAreaInfoView;
	@ViewInject(R.id.fence_seek_bar)
	private View fenceSeekBarView;
	@ViewInject(R.id.map_container)
	private FrameLayout mapFrameLayout;
	private TextView tvFenceAddress;
	private LinearLayout llSetFence;
	private TextView tvCurrnetRadius;
	private TextView tvSelectRadius;
	@ViewInject(R.id.img_fence_radius)
	private FenceRadiusImageView radiusView;

	@ViewInject(R.id.fencte_radius_seek_bar)
	private SeekBar mSeekBar;
	/**
	 * Last centre used for a reverse geocode or a programmatic move; a new map target within 10 m
	 * of it skips geocoding.
	 */
	private LatLng mapStatuLatLng;

	GeoCoder mMapGeoCoder;

	/**
	 * One shared instance, called directly (not posted) from the seek bar listener to redraw the
	 * overlay.
	 */
	private MapStatusRadiusRunnable mapStatusRadiusRunnable = new MapStatusRadiusRunnable();

	private Fence selectFence;
	private String friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAutoHintIMM(false);
		// Must run before the listeners below are attached, since lvSearch, mSeekBar, etc. are
		// filled in by injection.
		ViewUtils.inject(this);
		// Single background thread used only to delay suggestion searches; cancelled in onDestroy,
		// which stops pending tasks.
		mTimer = new Timer("FenceSeleteActivity");
		mSearchAdapter = new MSearchAdapter();
		lvSearch.setAdapter(mSearchAdapter);
		lvSearch.setOnItemClickListener(mSearchAdapter);
		mTimeManager = FriendFenceTimeManager.getInstance(this);
		mBinderManager = FriendFenceBinderManager.getInstance(this);
		mFenceManager = FenceManager.getInstance(this);
		tvFenceAddress = (TextView) fenceAreaInfoView
				.findViewById(R.id.txtFenceAddress);

		llSetFence = (LinearLayout) fenceAreaInfoView
				.findViewById(R.id.btnSetFence);
		llSetFence.setOnClickListener(setFenceOnClickListener);

		tvCurrnetRadius = (TextView) fenceSeekBarView
				.findViewById(R.id.cureen_radius);

		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		tvTitleCenter.setText(R.string.add_fence);
		tvTitlePre.setText(R.string.back);
		init();

		selectFence = getIntent().getParcelableExtra("selectFence");
		friendId = getIntent().getStringExtra("friendId");

		// A blank Fence stands in when no extra was passed, so later code can read and write
		// selectFence without null checks.
		if (selectFence == null) {
			selectFence = new Fence();
		}
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending search and clears the old suggestion list, so only
				// the last keystroke within 500 ms triggers a request.
				if (mSearchTimeTask != null) {
					mSearchTimeTask.cancel();
				}

				if (suggestions != null) {
					suggestions = null;
					mSearchAdapter.notifyDataSetChanged();
				}

				String keyword = s.toString();
				// Single characters start no search; for "ab" a task runs 500 ms later on the
				// timer thread unless another edit cancels it first.
				if (s.length() > 1) {
					mSearchTimeTask = new MSearchTimeTask(keyword);
					mTimer.schedule(mSearchTimeTask, 500);
				}

			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Depends on mBaiduMap having been created in onCreate, because changedViewBySelectFence
		// moves the map.
		selectFence = savedInstanceState
				.getParcelable("FenceSelectActivity:selectFence");
		friendId = savedInstanceState.getString("FenceSelectActivity:friendId");
		changedViewBySelectFence();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("FenceSelectActivity:selectFence", selectFence);
		outState.putString("FenceSelectActivity:friendId", friendId);
	}

	/**
	 * Does nothing when the fence lacks coordinates; otherwise an _id other than -1 marks an
	 * existing fence and switches the title to modify. Lat and Lon are strings parsed with
	 * Double.valueOf.
	 */
	private void changedViewBySelectFence() {
		if (selectFence == null || selectFence.getLat() == null
				|| selectFence.getLon() == null) {

		} else {
			if (selectFence.get_id() != -1) {
				tvTitleCenter.setText(R.string.modify_fence);
			} else {
				tvTitleCenter.setText(R.string.add_fence);
			}

			mapStatuLatLng = new LatLng(Double.valueOf(selectFence.getLat()),
					Double.valueOf(selectFence.getLon()));
			this.setSeekRadius(selectFence.getRadius());
			tvFenceAddress.setText(selectFence.getAddress());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					mapStatuLatLng, 15));
		}
	}

	private OnClickListener setFenceOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogUtil.d(LTAG, "setFenceOnclick");

			// Uses the live map centre rather than mapStatuLatLng, so the saved point is exactly
			// what is under the screen centre.
			LatLng latLng = mBaiduMap.getMapStatus().target;

			selectFence.setRadius(String.valueOf(getSeekRadius()));
			selectFence.setLat(String.valueOf(latLng.latitude));
			selectFence.setLon(String.valueOf(latLng.longitude));
			// Saves whatever the label shows, normally the latest reverse-geocode address or the
			// initial one.
			selectFence.setAddress(tvFenceAddress.getText().toString());

			// Anonymous Intent subclass whose instance initializer adds the "fence" extra the
			// caller reads in onActivityResult.
			setResult(RESULT_OK, new Intent() {
				{
					putExtra("fence", (Parcelable) selectFence);
				}
			});
			finish();

		}

	};

	/**
	 * Launches for a result with the fence under "selectFence"; no "friendId" extra is put here.
	 */
	public static void startActivity(Activity activity, int requesetCode,
			Fence fence) {
		Intent intent = new Intent(activity, FenceSelectActivity.class);
		intent.putExtra("selectFence", (Parcelable) fence);
		activity.startActivityForResult(intent, requesetCode);
	}

	private boolean isSearch = false;
	Timer mTimer;
	SuggestionSearch mSuggestionSearch;
	PoiSearch mPoiSearch;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		mMapView.onDestroy();
		mSuggestionSearch.destroy();
		mMapGeoCoder.destroy();
		mPoiSearch.destroy();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	private void init() {
		initMap();
	}

	private void initMap() {
		// 初始化一个BaiduMapOptions对象，并将缩放控件设置为隐藏
		BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
		baiduMapOptions.zoomControlsEnabled(false);

		// 构造百度地图view对象并加载到视图界面中
		mMapView = new MapView(this, baiduMapOptions);
		// Index 0 places the map beneath the frame layout's other children, so the overlay and
		// bars draw on top.
		mapFrameLayout.addView(mMapView, 0);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);

		// 禁用地图俯视手势
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);

		mMapGeoCoder = GeoCoder.newInstance();
		mMapGeoCoder.setOnGetGeoCodeResultListener(this);

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch
				.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

					@Override
					public void onGetSuggestionResult(SuggestionResult result) {
						// Ignores empty or failed suggestion responses and keeps the list as is.
						if (result == null || result.getAllSuggestions() == null) {
							return;
						}
						suggestions = result.getAllSuggestions();
						mSearchAdapter.notifyDataSetChanged();
					}
				});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// Only the first POI is used; the request in onItemClick asks for a single result
				// anyway.
				if (result.error == ERRORNO.NO_ERROR) {
					List<PoiInfo> poiInfos = result.getAllPoi();
					if (poiInfos == null || poiInfos.size() == 0) {
						return;
					}
					setLocation(poiInfos.get(0).location);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				if (result.error != ERRORNO.NO_ERROR) {
					return;
				}

			}
		});

	}

	/**
	 * Prefers the fence's own coordinates and address; otherwise falls back to the user location
	 * stored in preferences; if both are missing the map stays where it is.
	 */
	private void setLocation() {
		this.setSeekRadius(selectFence.getRadius());

		if (selectFence.getLat() != null && selectFence.getLon() != null) {
			tvFenceAddress.setText(selectFence.getAddress());
			mapStatuLatLng = new LatLng(Double.valueOf(selectFence.getLat()),
					Double.valueOf(selectFence.getLon()));

			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					mapStatuLatLng, 15));
		} else {
			UserLocation userLocation = UserPreferences.getInstance()
					.getUserLocation();
			if (userLocation != null) {
				tvFenceAddress.setText(userLocation.getAddrStr());
				mapStatuLatLng = new LatLng(userLocation.getLatitude(),
						userLocation.getLongitude());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
						mapStatuLatLng, 15));
			}
		}
	}

	/**
	 * Animates to a searched point at zoom 15 and reapplies the fence's stored radius to the
	 * slider.
	 */
	private void setLocation(LatLng llLatLng) {
		this.setSeekRadius(selectFence.getRadius());

		mapStatuLatLng = llLatLng;

		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				mapStatuLatLng, 15));

	}

	private int getSeekRadius() {
		return sRadiusSpace + mSeekBar.getProgress() * sRadiusSpace;
	}

	/**
	 * Maps a stored radius string back to a slider position; any unmatched value, including null,
	 * falls to the last branch.
	 */
	private void setSeekRadius(String radius) {
		if ("1500".equals(radius)) {
			mSeekBar.setProgress(4);
			setRadiusView(convertRadius(1500));
		} else if ("1200".equals(radius)) {
			mSeekBar.setProgress(3);
			setRadiusView(convertRadius(1200));
		} else if ("900".equals(radius)) {
			mSeekBar.setProgress(2);
			setRadiusView(convertRadius(900));

		} else if ("600".equals(radius)) {
			mSeekBar.setProgress(1);
			setRadiusView(convertRadius(600));

		} else if ("300".equals(radius)) {
			mSeekBar.setProgress(0);
			setRadiusView(convertRadius(300));

		} else {
			mSeekBar.setProgress(3);
			setRadiusView(convertRadius(900));

		}
	}

	/**
	 * Converts metres to screen pixels at the current zoom, so the value changes whenever the map
	 * zooms and must be recomputed.
	 */
	private int convertRadius(double radius) {
		Projection projection = mBaiduMap.getProjection();
		return (int) projection.metersToEquatorPixels((float) radius);
	}

	/**
	 * Falls back to findViewById when injection left the field empty.
	 */
	private void setRadiusView(int radius) {
		if (radiusView == null) {
			radiusView = (FenceRadiusImageView) findViewById(R.id.img_fence_radius);
		}
		radiusView.setRadius(radius);
	}

	/**
	 * Back first closes an open search panel; only when it is closed does it leave the screen
	 * through onClickBack.
	 */
	@OnClick({ R.id.ivTitleNext, R.id.rlTitlePre })
	private void click(View view) {
		if (view.getId() == R.id.ivTitleNext) {
			toggleSearch();
		} else if (view.getId() == R.id.rlTitlePre) {
			if (isSearch) {
				hintSearch();
			} else {
				onClickBack();
			}
		}
	}

	private void hintSearch() {
		isSearch = false;
		llSearch.setVisibility(View.GONE);
		hideInputMethod(etSearch);
	}

	private void showSearch() {
		isSearch = true;
		llSearch.setVisibility(View.VISIBLE);
		etSearch.requestFocus();
		showInputMethod(etSearch);
	}

	private void toggleSearch() {
		if (isSearch) {
			hintSearch();
		} else {
			showSearch();
		}
	}

	/**
	 * Steps the slider down by one, never below 0; setProgress fires onProgressChanged, which
	 * updates the label and overlay.
	 */
	public void fenceRadiusSubtractOnClick(View view) {
		LogUtil.d(LTAG, "fenceRadiusSubtractOnClick");
		int progress = mSeekBar.getProgress();
		if (progress > 0) {
			mSeekBar.setProgress(--progress);
		}
	}

	/**
	 * Steps up by one, bounded by the slider's max.
	 */
	public void fenceRadiusPlusOnClick(View view) {
		LogUtil.d(LTAG, "fenceRadiusPlusOnClick");
		int progress = mSeekBar.getProgress();
		if (progress < mSeekBar.getMax()) {
			mSeekBar.setProgress(++progress);
		}
	}

	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Shows the radius in metres, e.g. "1200米" at progress 3.
			tvCurrnetRadius.setText(getSeekRadius() + "米");
			mapStatusRadiusRunnable.run();
		}

	};

	@Override
	public void onMapLoaded() {
		setLocation();
		setRadiusView(convertRadius(getSeekRadius()));
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
	}

	private OnMapStatusChangeListener mOnMapStatusChangeListener = new OnMapStatusChangeListener() {
		// Redraws the overlay for the new zoom, then reverse-geocodes only on the first call or
		// after the centre moves more than 10 m; a 5 m pan keeps the old address.
		private void mapStatusChangeRadius(MapStatus mapStatus) {
			setRadiusView(convertRadius(getSeekRadius()));

			if (mapStatuLatLng == null || DistanceUtil
					.getDistance(mapStatuLatLng, mapStatus.target) > 10) {

				mMapGeoCoder
						.reverseGeoCode(new ReverseGeoCodeOption()
								.location(mapStatus.target));

				// Updated when the request is sent, not when its result arrives, so nearby moves
				// during the request are skipped.
				mapStatuLatLng = mapStatus.target;
			}
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			mapStatusChangeRadius(mapStatus);
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			mapStatusChangeRadius(mapStatus);
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
		}

	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != ERRORNO.NO_ERROR) {
			return;
		}
		tvFenceAddress.setText(result.getAddress());
	}

	MSearchTimeTask mSearchTimeTask;
	private List<SuggestionInfo> suggestions;
	MSearchAdapter mSearchAdapter;
	@ViewInject(R.id.tvTitleCenter)
	TextView tvTitleCenter;
	@ViewInject(R.id.rlTitlePre)
	private RelativeLayout rlTitlePre;
	@ViewInject(R.id.tvTitlePre)
	private TextView tvTitlePre;
	@ViewInject(R.id.lvSearch)
	ListView lvSearch;
	@ViewInject(R.id.etSearch)
	EditText etSearch;
	@ViewInject(R.id.llSearch)
	LinearLayout llSearch;
	@ViewInject(R.id.ivTitleNext)
	ImageView ivTitleNext;

	/**
	 * Splits the typed text into a city and a keyword. "A B" gives city "A" and keyword "B".
	 * Without a separator, "X市Y" gives city "X市" and keeps the full text "X市Y" as keyword. "X市"
	 * also matches, because split with limit 2 keeps the trailing empty part. Anything else
	 * searches with an empty city.
	 */
	private class MSearchTimeTask extends TimerTask {
		private String city;
		private String keyword;

		public MSearchTimeTask(String keyword) {
			String[] words = keyword.trim().split("[,\t \n\r]+", 2);
			if (words != null && words.length == 2) {
				city = words[0];
				this.keyword = words[1];
			} else {
				words = keyword.trim().split("市", 2);
				if (words != null && words.length == 2) {
					city = words[0] + "市";
					this.keyword = keyword;
				} else {
					this.city = "";
					this.keyword = keyword;
				}
			}
		}

		@Override
		public void run() {
			SuggestionSearchOption suggestionSearchOption = new SuggestionSearchOption();
			suggestionSearchOption.keyword(keyword).city(city);
			mSuggestionSearch.requestSuggestion(suggestionSearchOption);
		}

	}

	private class MSearchAdapter extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			// A null list, as after each edit, shows no rows.
			return suggestions == null ? 0 : suggestions.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the suggestion; callers read suggestions directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows; the row layout's root is cast as a TextView.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_location_search, parent, false);
			}
			TextView tvAddress = (TextView) convertView;
			SuggestionInfo suggestionInfo = suggestions.get(position);
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(suggestionInfo.city).append(" ")
					.append(suggestionInfo.district).append(" ")
					.append(suggestionInfo.key);
			tvAddress.setText(strBuilder);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Searches the suggestion's key in its city for one POI, whose location then moves the
			// map; the panel closes without waiting for the result.
			SuggestionInfo suggestionInfo = suggestions.get(position);
			PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
			poiCitySearchOption.city(suggestionInfo.city);
			poiCitySearchOption.keyword(suggestionInfo.key);
			poiCitySearchOption.pageCapacity(1);
			poiCitySearchOption.pageNum(0);
			mPoiSearch.searchInCity(poiCitySearchOption);
			hintSearch();
		}

	}

	private class MapStatusRadiusRunnable implements Runnable {
		public void run() {
			MapStatus mapStatus = mBaiduMap.getMapStatus();
			// Skips drawing when the map has no status or target yet, e.g. before it has loaded.
			if (mapStatus == null || mapStatus.target == null) {
				return;
			}
			setRadiusView(convertRadius(getSeekRadius()));
		};
	}

}
