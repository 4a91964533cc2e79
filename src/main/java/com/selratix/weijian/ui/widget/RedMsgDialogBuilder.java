/*
 * Builds a dialog with a title, a message and one button, sized to 80% of the display width. The
 * setters only store text. create inflates dialog_red_msg, applies the stored strings and wires
 * the button to dismiss the dialog. Each create call returns a new Dialog that the builder does
 * not keep.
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

public class RedMsgDialogBuilder {

	private String mTitle;

	private String mMessage;

	private Context mContext;

	private String mButtonText;

	public RedMsgDialogBuilder(Context context) {
		mContext = context;
	}

	public RedMsgDialogBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public RedMsgDialogBuilder setMessage(String message) {
		mMessage = message;
		return this;
	}

	public RedMsgDialogBuilder setButtonText(String str) {
		mButtonText = str;
		return this;
	}

	public Dialog create() {

		final Dialog dialog = new Dialog(mContext, R.style.Default_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_red_msg);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimaDialogFormHead);
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Example: a display 720 pixels wide gives a 576-pixel dialog.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8
		window.setAttributes(p);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tvMessgae = (TextView) dialog.findViewById(R.id.tv_message);
		Button button = (Button) dialog.findViewById(R.id.button);

		tvTitle.setText(mTitle);
		tvMessgae.setText(mMessage);
		button.setText(mButtonText);
		button.setOnClickListener(new MOnCLick(dialog));
		return dialog;
	}

	/**
	 * The button only dismisses the dialog; no result is reported to the caller.
	 */
	private static class MOnCLick implements View.OnClickListener {

		public MOnCLick(Dialog d) {
			mDialog = d;
		}

		Dialog mDialog;

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}

	}

}
