package com.selratix.weijian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratix.weijian.R;

/**
 * Builds the blue-titled confirm dialog: title, optional content, and cancel / ok buttons whose
 * taps go to the OnItemClickerListener (without one, a tap only dismisses).
 */
public class BlueAlertDialogBuilder {

	private static final int BLUE = 0xFF2D9BE8;

	private Context mContext;
	private String mTitle;
	private String mContent;
	private String mOk;
	private String mCancel;
	private int mTitleBackgroundRes;
	private OnItemClickerListener mListener;
	private Dialog mDialog;

	public BlueAlertDialogBuilder(Context context) {
		mContext = context;
		mOk = context.getString(R.string.ok);
		mCancel = context.getString(R.string.cancel);
	}

	public BlueAlertDialogBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public BlueAlertDialogBuilder setContent(String content) {
		mContent = content;
		return this;
	}

	public BlueAlertDialogBuilder setOk(String ok) {
		mOk = ok;
		return this;
	}

	public BlueAlertDialogBuilder setCancle(String cancel) {
		mCancel = cancel;
		return this;
	}

	public BlueAlertDialogBuilder setTitleBackgroundRes(int resId) {
		mTitleBackgroundRes = resId;
		return this;
	}

	public BlueAlertDialogBuilder setOnItemClickListener(OnItemClickerListener listener) {
		mListener = listener;
		return this;
	}

	public Dialog create() {
		mDialog = new Dialog(mContext, R.style.Default_Dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(mTitle);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(pad, pad, pad, pad);
		if (mTitleBackgroundRes != 0)
			tvTitle.setBackgroundResource(mTitleBackgroundRes);
		else
			tvTitle.setBackgroundColor(BLUE);
		root.addView(tvTitle);

		if (mContent != null) {
			TextView tvContent = new TextView(mContext);
			tvContent.setText(mContent);
			tvContent.setTextColor(Color.DKGRAY);
			tvContent.setGravity(Gravity.CENTER);
			tvContent.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
			root.addView(tvContent);
		}

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		final Button btnCancel = new Button(mContext);
		btnCancel.setText(mCancel);
		final Button btnOk = new Button(mContext);
		btnOk.setText(mOk);
		btnOk.setTextColor(BLUE);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null)
					dismiss();
				else if (v == btnOk)
					mListener.onOkClick(BlueAlertDialogBuilder.this);
				else
					mListener.onCancelClick(BlueAlertDialogBuilder.this);
			}
		};
		btnOk.setOnClickListener(onClick);
		btnCancel.setOnClickListener(onClick);

		mDialog.setContentView(root);
		return mDialog;
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public interface OnItemClickerListener {
		void onOkClick(BlueAlertDialogBuilder dialog);

		void onCancelClick(BlueAlertDialogBuilder dialog);
	}
}
