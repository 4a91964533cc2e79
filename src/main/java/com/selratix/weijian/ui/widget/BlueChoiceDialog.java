/*
 * Full-screen dialog in the BlueDialog style that shows a message with two image buttons, which
 * report ok or cancel to a listener. The message may be set before or after creation: setMsg
 * writes to the text view once it exists, and onCreate applies any stored message.
 */
package com.selratix.weijian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selratix.weijian.R;

public class BlueChoiceDialog extends Dialog{
    
	private TextView tvMsg;

	private ImageButton ibCancel;

	private ImageButton ibOk;
    
    private String msg;
    
    private OnItemClickLister lister;


	public BlueChoiceDialog(Context context) {
		super(context, R.style.BlueDialog);
	}
	
	/**
	 * Before onCreate has run tvMsg is null, so the text is only stored until creation.
	 */
	public BlueChoiceDialog setMsg(String msg) {
		this.msg = msg;
		if (tvMsg != null) tvMsg.setText(msg);
		return this;
	}
	
	public BlueChoiceDialog setOnItemClickLister(OnItemClickLister lister) {
		this.lister = lister;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = getLayoutInflater().inflate(R.layout.dialog_blue, null);
		
		WindowManager wm = getWindow().getWindowManager();
		// The layout params take the whole display width and height, so the content fills the
		// screen.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wm.getDefaultDisplay().getWidth(), wm
				.getDefaultDisplay().getHeight());
		setContentView(v, params);
		
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel);
		ibOk = (ImageButton) findViewById(R.id.ib_ok);

		// Buttons are matched by instance rather than by id, and clicks do not dismiss the dialog;
		// closing it is left to the listener.
		android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lister != null) {
					if (v == ibCancel) {
						lister.onCancelClick(BlueChoiceDialog.this);
					} else if (v == ibOk) {
						lister.onOkClick(BlueChoiceDialog.this);
					}
				}
			}
		};

		ibCancel.setOnClickListener(onClick);
		ibOk.setOnClickListener(onClick);
		if (msg != null) tvMsg.setText(msg);
	}

	public interface OnItemClickLister {
		public void onOkClick(BlueChoiceDialog dialog);	
		public void onCancelClick(BlueChoiceDialog dialog);	
	}

}
