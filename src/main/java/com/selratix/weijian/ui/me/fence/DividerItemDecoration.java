package com.selratix.weijian.ui.me.fence;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) after each item of a RecyclerView.
 * Orientation 1 (vertical list) puts it below each item, 0 (horizontal) to the right.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;
	private final int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		// Read from the context's theme. mDivider is null when the theme defines no listDivider.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	private int size() {
		if (mDivider == null)
			return 0;
		int size = mOrientation == RecyclerView.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
		// A drawable with no intrinsic size (a ColorDrawable reports -1) still gets 1 px.
		return size > 0 ? size : 1;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null)
			return;
		// Only attached children are visited. Each divider fills the gap reserved by
		// getItemOffsets.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (mOrientation == RecyclerView.VERTICAL)
				mDivider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
						child.getBottom() + size());
			else
				mDivider.setBounds(child.getRight(), parent.getPaddingTop(), child.getRight() + size(),
						parent.getHeight() - parent.getPaddingBottom());
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Any orientation other than VERTICAL is treated as horizontal.
		if (mOrientation == RecyclerView.VERTICAL)
			outRect.set(0, 0, 0, size());
		else
			outRect.set(0, 0, size(), 0);
	}
}
