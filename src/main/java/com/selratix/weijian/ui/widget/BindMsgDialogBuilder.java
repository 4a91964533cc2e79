/*
 * Builds a dialog with a title and two buttons whose window is 80% of the display width and which
 * the back key cannot close. The setters only store values; create inflates dialog_bind_msg,
 * applies them and keeps the dialog. Button clicks pass the builder itself to the listener, so a
 * handler can close the dialog through the builder's dismiss.
 */
package com.selratix.weijian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selratix.weijian.R;

public class BindMsgDialogBuilder {
	private String mTitle;
	private String mPosBtnText;

	private String mNegBtnText;
	private String mMessage;

	private Context mContext;

	private Dialog dialog;

	public BindMsgDialogBuilder(Context context) {
		mContext = context;
	}

	public BindMsgDialogBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public BindMsgDialogBuilder setPosNegBtnText(String posBtnText,
			String negBtnText) {
		mPosBtnText = posBtnText;
		mNegBtnText = negBtnText;
		return this;
	}

	public BindMsgDialogBuilder setOnItemClickListener(
			OnItemClickerListener lisClicker) {
		this.listener = lisClicker;
		return this;
	}

	/**
	 * Does nothing before create has run; after several create calls it dismisses only the most
	 * recent dialog.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Each call builds a new Dialog and replaces the stored one.
	 */
	public Dialog create() {
		dialog = new Dialog(mContext, R.style.Default_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_bind_msg);
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimaDialogFormHead);

		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Example: a display 1080 pixels wide gives an 864-pixel dialog; the cast drops any
		// fraction.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8
		window.setAttributes(p);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);

		// okb is the view with id cancel and shows the negative text, while cancelb is the ok view
		// and shows the positive text.
		Button okb = (Button) dialog.findViewById(R.id.cancel);
		Button cancelb = (Button) dialog.findViewById(R.id.ok);

		tvTitle.setText(mTitle);
		okb.setText(mNegBtnText);
		cancelb.setText(mPosBtnText);

		// One listener serves both buttons and picks the callback by view id; with no listener
		// set, clicks do nothing and the dialog stays open.
		android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (v.getId() == R.id.cancel) {
						listener.onCancelClick(BindMsgDialogBuilder.this);
					} else if (v.getId() == R.id.ok) {
						listener.onOkClick(BindMsgDialogBuilder.this);
					}
				}
			}
		};

		okb.setOnClickListener(onClick);
		cancelb.setOnClickListener(onClick);
		return dialog;

	}

	public interface OnItemClickerListener {
		public void onOkClick(BindMsgDialogBuilder dia);

		public void onCancelClick(BindMsgDialogBuilder dia);
	}

	/**
	 * Public, so it can also be assigned directly; a null value means clicks are ignored.
	 */
	public OnItemClickerListener listener;

}
