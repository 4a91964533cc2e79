/*
 * Binds AMap input tips into the search list of InputPistionActivity and ends that activity when a
 * row is tapped. Each row shows the tip name and district, plus the straight-line distance in
 * kilometres from the location stored in UserPreference. The holder is stored as the row's tag
 * along with its bound position, so the single click handler can find which tip was chosen and
 * return it as the "where" extra with RESULT_OK.
 */
package com.selratix.weijian.ui.me.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.pref.UserPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InputPositionAdapter extends RecyclerView.Adapter<RouteHolder> implements
		View.OnClickListener {

	private static final String TAG = InputPositionAdapter.class
			.getSimpleName();
	private Context context;
	private List<Tip> listString = new ArrayList<Tip>();
	private BitmapCache<Integer> mBitmapCache;
	private UserPreference mUserPreference;
	private InputPistionActivity mInputPistionActivity;

	public InputPositionAdapter(Context context, List<Tip> listString) {
		this.context = context;
		// The context must be an InputPistionActivity, since the click handler sets that
		// activity's result and finishes it; any other context fails this cast.
		this.mInputPistionActivity = (InputPistionActivity) context;
		this.listString = listString;
		mUserPreference = UserPreference.getInstance(context.getApplicationContext());
		mBitmapCache = new BitmapCache<Integer>();
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Tip> listString) {
		this.listString = listString;
	}
	
	@Override
	public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_route_navigation, parent, false);
		return new RouteHolder(v);
	}

	@Override
	public void onBindViewHolder(RouteHolder holder, final int position) {

		Tip info = listString.get(position);
		holder.position = position;
		holder.tvTitle.setText(info.getName());
		holder.tvCont.setText(info.getDistrict());
		holder.ivType.setImageResource(R.drawable.icon_search);
		holder.itemView.setTag(holder);
		holder.tvDis.setVisibility(View.VISIBLE);
		LatLng start = new LatLng(mUserPreference.getLocLat(), mUserPreference.getLocLon());
		if(info.getPoint()!=null){
			LatLng end = new LatLng(info.getPoint().getLatitude(),info.getPoint().getLongitude());
			DecimalFormat decimalFormat=new DecimalFormat("##0.00");
			// calculateLineDistance gives metres, and dividing by 1000 yields kilometres. For 1500
			// m the text is "1.50km", and for 250 m the "0" in the pattern keeps the leading zero,
			// giving "0.25km".
			String p = decimalFormat.format(AMapUtils.calculateLineDistance(start, end)/1000);
			holder.tvDis.setText(p + "km");
		}
		holder.ivIcon.setVisibility(View.GONE);
		holder.view.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return listString.size();
	}

	@Override
	public void onClick(View v) {
		// Rows are clicked through the CardView, which is the holder's itemView, so the tag set in
		// onBindViewHolder is found here.
		if (v.getTag() instanceof RouteHolder) {
			RouteHolder holder = (RouteHolder) v.getTag();
			Intent intent = new Intent();
	    	// holder.position is the position from the last bind and picks the tip that is
	    	// returned.
	    	intent.putExtra("where", listString.get(holder.position));
			mInputPistionActivity.setResult(Activity.RESULT_OK, intent);
			mInputPistionActivity.finish();
		}
	}

}
