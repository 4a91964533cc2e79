package com.selratix.weijian.ui.map.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.selratix.weijian.R;
import com.selratix.weijian.common.DistanceUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.model.RouteObject;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.collect.InputPistionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划：从起点（默认我的位置）到终点（默认所选好友的位置）查询步行、公交、驾车路线并列出，
 * 点一条进入 NavigationRouteActivity 查看。点起点或终点可经 InputPistionActivity 另选位置。
 */
public class NavigationActivity extends BaseMeActivity implements RouteSearch.OnRouteSearchListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes for InputPistionActivity. onActivityResult ignores any other code.
	 */
	private static final int REQUEST_START = 1;
	private static final int REQUEST_END = 2;

	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private String startName;
	private String endName;

	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvEmpty;
	private RouteAdapter adapter;
	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<RouteObject> routes = new ArrayList<RouteObject>();
	private RouteSearch mRouteSearch;
	/** 还没有返回的查询数 */
	private int pending;

	/**
	 * Starts from my location and ends at the position of friend fid, named by the friend's
	 * remark.
	 */
	public static void startActivity(Context context, String fid) {
		startActivity(context, fid, null, null, null);
	}

	/**
	 * start、end 为 null 时分别取我的位置和好友 fid 的位置
	 */
	public static void startActivity(Context context, String fid, LatLng start, LatLng end, String endName) {
		Intent intent = new Intent(context, NavigationActivity.class);
		intent.putExtra("fid", fid);
		if (start != null) {
			intent.putExtra("startLat", start.latitude).putExtra("startLon", start.longitude);
		}
		if (end != null) {
			intent.putExtra("endLat", end.latitude).putExtra("endLon", end.longitude);
		}
		intent.putExtra("endName", endName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_navigation, rlBody, true);
		tvTitle.setText(R.string.nav_title);
		tvStart = (TextView) findViewById(R.id.tv_nav_start);
		tvEnd = (TextView) findViewById(R.id.tv_nav_end);
		tvEmpty = (TextView) findViewById(R.id.tv_nav_empty);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.lv_nav_routes);
		adapter = new RouteAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);

		Intent intent = getIntent();
		String fid = intent.getStringExtra("fid");
		// The default 0 is never used, because the extra is read only when it is present.
		if (intent.hasExtra("startLat")) {
			startPoint = new LatLonPoint(intent.getDoubleExtra("startLat", 0), intent.getDoubleExtra("startLon", 0));
			startName = getString(R.string.nav_point);
		} else {
			setMyLocation(true);
		}
		endName = intent.getStringExtra("endName");
		if (intent.hasExtra("endLat")) {
			endPoint = new LatLonPoint(intent.getDoubleExtra("endLat", 0), intent.getDoubleExtra("endLon", 0));
		} else if (mUserPreference.getId().equals(fid)) {
			setMyLocation(false);
		} else {
			Pos pos = PosController.getInstance(getApplicationContext()).getPosByFriendId(fid);
			// 经纬度为 0 表示还没有位置
			if (pos != null && pos.getLat() != 0 && pos.getLon() != 0) {
				endPoint = new LatLonPoint(pos.getLat(), pos.getLon());
			}
			if (endName == null) {
				endName = FriendController.getFriendRemark(mFriendController.getByFriendId(fid));
			}
		}
		// Runs even when a point is missing; search() then shows nav_no_pos instead of querying.
		search();
	}

	private void setMyLocation(boolean start) {
		double lat = mUserPreference.getLocLat();
		double lon = mUserPreference.getLocLon();
		// A stored 0 latitude or longitude means no location yet, which gives a null point.
		LatLonPoint p = (lat == 0 || lon == 0) ? null : new LatLonPoint(lat, lon);
		if (start) {
			startPoint = p;
			startName = getString(R.string.nav_my_pos);
		} else {
			endPoint = p;
			endName = getString(R.string.nav_my_pos);
		}
	}

	private void search() {
		tvStart.setText(getString(R.string.nav_start, startName));
		tvEnd.setText(getString(R.string.nav_end, endName == null ? "" : endName));
		routes.clear();
		adapter.notifyDataSetChanged();
		if (startPoint == null || endPoint == null) {
			// Zeroing pending makes isCurrent reject late results from an earlier search.
			pending = 0;
			tvEmpty.setText(R.string.nav_no_pos);
			tvEmpty.setVisibility(View.VISIBLE);
			return;
		}
		tvEmpty.setText(R.string.nav_searching);
		tvEmpty.setVisibility(View.VISIBLE);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// One count per query (walk, bus, drive). Each accepted callback decrements it once
		// through onSearched.
		pending = 3;
		mRouteSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault));
		mRouteSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault,
				mUserPreference.getLocCityCode(), 0));
		mRouteSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault,
				null, null, ""));
	}

	private void addRoute(int titleId, RouteObject.TYPE type, Path path, LatLonPoint start, LatLonPoint target) {
		// Rounds seconds up to whole minutes, with a minimum of 1. For example, 0 s gives 1, 61 s
		// gives 2 and 120 s gives 2.
		long minutes = Math.max(1, (path.getDuration() + 59) / 60);
		routes.add(new RouteObject(getString(titleId),
				getString(R.string.nav_route_cont, minutes, DistanceUtil.formatDistance(path.getDistance())),
				routes.size(), type, path, target.getLatitude(), target.getLongitude(), start, target));
	}

	/**
	 * 一次查询返回后更新列表；全部返回仍没有路线时提示
	 */
	private void onSearched() {
		pending--;
		adapter.notifyDataSetChanged();
		// The "no route" text appears only after all three queries have returned. Before that, the
		// list is shown as soon as any route exists.
		if (pending == 0) {
			tvEmpty.setText(R.string.nav_no_route);
			tvEmpty.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (!routes.isEmpty()) {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询过程中起终点又变了，旧查询的结果丢弃
	 */
	private boolean isCurrent(LatLonPoint start, LatLonPoint target) {
		// Compares by reference, so any reassignment of startPoint or endPoint makes older results
		// stale, even with equal coordinates. Once pending is 0, all results are dropped.
		return pending > 0 && start == startPoint && target == endPoint;
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (result == null || !isCurrent(result.getStartPos(), result.getTargetPos()))
			return;
		// Paths are added only when rCode is 0. A failed query still counts as returned.
		if (rCode == 0) {
			for (WalkPath path : result.getPaths()) {
				addRoute(R.string.nav_walk, RouteObject.TYPE.WALK, path, result.getStartPos(), result.getTargetPos());
			}
		}
		onSearched();
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		if (result == null || !isCurrent(result.getStartPos(), result.getTargetPos()))
			return;
		if (rCode == 0) {
			for (BusPath path : result.getPaths()) {
				addRoute(R.string.nav_bus, RouteObject.TYPE.BUS, path, result.getStartPos(), result.getTargetPos());
			}
		}
		onSearched();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (result == null || !isCurrent(result.getStartPos(), result.getTargetPos()))
			return;
		if (rCode == 0) {
			for (DrivePath path : result.getPaths()) {
				addRoute(R.string.nav_drive, RouteObject.TYPE.DRIVE, path, result.getStartPos(), result.getTargetPos());
			}
		}
		onSearched();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position equals the index in routes because the adapter maps items one to one.
		NavigationRouteActivity.startActivity(this, routes.get(position));
	}

	@Override
	public void onClick(View v) {
		// Keeps the back arrow and the title-bar action handled by the base class.
		super.onClick(v);
		if (v == tvStart) {
			startActivityForResult(new Intent(this, InputPistionActivity.class).putExtra("what", "START"), REQUEST_START);
		} else if (v == tvEnd) {
			startActivityForResult(new Intent(this, InputPistionActivity.class).putExtra("what", "END"), REQUEST_END);
		}
	}

	/**
	 * InputPistionActivity 的结果：1 我的位置，2 收藏的位置 "collect"，3 地图选点 "position"，
	 * RESULT_OK 搜索提示 "where"
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_START && requestCode != REQUEST_END) {
			return;
		}
		boolean start = requestCode == REQUEST_START;
		LatLonPoint point;
		String name;
		// Codes 1 to 3 are this screen's own results. RESULT_OK is -1, so it does not clash with
		// them, and RESULT_CANCELED (0) falls to the final else.
		if (resultCode == 1) {
			setMyLocation(start);
			search();
			return;
		} else if (resultCode == 2 || resultCode == 3) {
			CollectPosition col = data.getParcelableExtra(resultCode == 2 ? "collect" : "position");
			point = new LatLonPoint(col.getLat(), col.getLon());
			name = col.getName();
		} else if (resultCode == RESULT_OK) {
			Tip tip = data.getParcelableExtra("where");
			point = tip.getPoint();
			name = tip.getName();
		} else {
			return;
		}
		// A null point here makes search() show nav_no_pos.
		if (start) {
			startPoint = point;
			startName = name;
		} else {
			endPoint = point;
			endName = name;
		}
		search();
	}

	/**
	 * No title-bar action is shown on this screen.
	 */
	@Override
	protected void onPreview() {
	}

	private class RouteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return routes.size();
		}

		@Override
		public Object getItem(int position) {
			return routes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_route_navigation, parent, false);
				// Hidden once at inflation. Recycled views keep this state.
				convertView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
			}
			RouteObject route = routes.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(route.getTitle());
			((TextView) convertView.findViewById(R.id.tv_cont)).setText(route.getContent());
			int icon = route.getType() == RouteObject.TYPE.WALK ? R.drawable.icon_i_walk
					: route.getType() == RouteObject.TYPE.DRIVE ? R.drawable.icon_i_drive : R.drawable.icon_i_bus;
			((ImageView) convertView.findViewById(R.id.iv_type)).setImageResource(icon);
			return convertView;
		}
	}
}
