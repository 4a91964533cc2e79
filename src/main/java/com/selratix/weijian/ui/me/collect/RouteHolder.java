/*
 * Holds the views of one search result row for InputPositionAdapter, found once when the row is
 * created. The row's root view must be a CardView, since it is cast and kept as view, which
 * receives the click listener. position is written in onBindViewHolder and read by the adapter's
 * click handler to find the chosen tip.
 */
package com.selratix.weijian.ui.me.collect;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;

class RouteHolder extends RecyclerView.ViewHolder {

	public TextView tvTitle;
	public TextView tvCont, tvDis;
	public ImageView ivType;
	public ImageView ivIcon;
	public CardView view;
	public int position;

	public RouteHolder(final View v) {
		super(v);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvCont = (TextView) v.findViewById(R.id.tv_cont);
		tvDis = (TextView) v.findViewById(R.id.tv_distance);
		ivType = (ImageView) v.findViewById(R.id.iv_type);
		ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
		view = (CardView) v;
	}
}
