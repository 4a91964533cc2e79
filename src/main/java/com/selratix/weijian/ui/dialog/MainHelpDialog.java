package com.selratix.weijian.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * First-visit guide over the home screen: a dimmed full-screen layer with a hint, closed by a tap
 * anywhere. MenuHelpDialog and MeHelpDialog are the same with their own hint.
 */
public class MainHelpDialog extends Dialog {

	public MainHelpDialog(Context context) {
		this(context, "首页：在地图上查看家人和好友的位置");
	}

	protected MainHelpDialog(Context context, String hint) {
		super(context);
		// This must come before setContentView; the window refuses feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = new TextView(context);
		tv.setText(hint + "\n\n点击任意处关闭");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		// The text view fills the window (MATCH_PARENT below), so a tap anywhere lands on it and
		// closes the dialog.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(tv);
		// ARGB with alpha 0xB0, i.e. 176 of 255, about 69% opaque black dimming the screen behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xB0000000));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
