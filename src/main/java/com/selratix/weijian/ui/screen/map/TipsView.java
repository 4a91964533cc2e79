/*
 * A horizontal-or-vertical LinearLayout that inflates the screen_pos_point layout into itself and
 * lets callers set its time and address labels.
 */
package com.selratix.weijian.ui.screen.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratix.weijian.R;

public class TipsView extends LinearLayout{

	public TipsView(Context context) {
		super(context);
		// Attaching the inflated views to this layout lets the setters below find tvTime and
		// tvAddress with findViewById.
		LayoutInflater.from(context).inflate(R.layout.screen_pos_point, this, true);
	}
	
	public void setTime(String timeStr){
		((TextView) findViewById(R.id.tvTime)).setText(timeStr);
	}
	
	public void setAddress(String addressStr){
		((TextView) findViewById(R.id.tvAddress)).setText(addressStr);
	}
}
