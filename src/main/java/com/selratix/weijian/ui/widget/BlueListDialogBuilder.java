/*
 * Builds a list dialog 80% of the display width. create appends one row per item under the title's
 * parent layout, puts a divider between rows and gives every row one shared click handler.
 * Clicking a row passes the dialog and that row's index, stored as the view tag, to the
 * DialogInterface listener given to setItems.
 */
package com.selratix.weijian.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratix.weijian.R;

public class BlueListDialogBuilder {

	private String mTitle;

	private CharSequence[] mItems;

	private Context mContext;
	
	/**
	 * false hides the title with GONE, so it takes no space.
	 */
	private boolean isTitle = true;

	public BlueListDialogBuilder(Context context) {
		mContext = context;
	}
	public BlueListDialogBuilder(Context context, boolean isTitle) {
		mContext = context;
		this.isTitle = isTitle;
	}
	
	public BlueListDialogBuilder setTitle(String title){
		mTitle = title;
		return this;
	}
	
	public BlueListDialogBuilder setItems(CharSequence[] items,  final DialogInterface.OnClickListener listener){
		mItems = items;
		mOnClickListener = listener;
		return this;
	}

	private DialogInterface.OnClickListener mOnClickListener;

	/**
	 * setItems must be called first, because a null mItems throws NullPointerException in the
	 * loop. Clicking a row does not dismiss the dialog.
	 */
	public Dialog create() {
		final Dialog dialog = new Dialog(mContext, R.style.Default_Dialog);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_blue_list);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimaDialogFormHead);
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8
		window.setAttributes(p);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		// Rows are appended to the title's parent, so the title in dialog_blue_list must sit
		// directly inside a LinearLayout.
		LinearLayout llBody = (LinearLayout) tvTitle.getParent();
		
		tvTitle.setText(mTitle);
		if (!isTitle) {
			tvTitle.setVisibility(View.GONE);
		}

		LayoutInflater inflater = window.getLayoutInflater();
		
		MOnCLick cLick = new MOnCLick(dialog, mOnClickListener);

		// Example with three items: rows 0 and 1 get the middle background and a divider each, and
		// row 2 gets the footer background, which adds five children.
		for (int i = 0; i < mItems.length; i++) {
			inflater.inflate(R.layout.item_dialog_blue_list, llBody, true);
			// inflate with attachToRoot true returns the root, not the row, so the new row is
			// fetched as the last child.
			TextView textView = (TextView) llBody.getChildAt(llBody
					.getChildCount() - 1);
			textView.setTag(i);
			textView.setOnClickListener(cLick);
			textView.setText(mItems[i]);
			if (i == mItems.length - 1) {
				textView.setBackgroundResource(R.drawable.sel_dialog_foot);
			}else {
				textView.setBackgroundResource(R.drawable.sel_dialog_mid);
				inflater.inflate(R.layout.item_line, llBody, true);
			}
		}
		return dialog;
	}
	
	/**
	 * Holds only the dialog and the listener; a null listener passed to setItems makes every click
	 * throw NullPointerException.
	 */
	private static class MOnCLick implements View.OnClickListener {
		Dialog mDialog;
		
		private DialogInterface.OnClickListener mOnClickListener;
		
		public MOnCLick(Dialog dialog, DialogInterface.OnClickListener onClickListener) {
			mDialog = dialog;
			mOnClickListener = onClickListener;
		}

		@Override
		public void onClick(View v) {
			// The tag is the Integer index set in create, unboxed into the which argument.
			mOnClickListener.onClick(mDialog, (Integer)v.getTag());
		}
		
	}

}
