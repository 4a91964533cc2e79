// Stand-in for recyclerview-v7's LinearLayoutManager: stacks every item in a vertical or horizontal list.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		// reverseLayout is ignored here. The library lays items out from the end when it is true.
		mOrientation = orientation;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		if (mRecyclerView != null) {
			mRecyclerView.requestLayout();
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		return mOrientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return mOrientation == VERTICAL;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		int offset = mOrientation == VERTICAL ? getPaddingTop() : getPaddingLeft();
		for (int i = 0, n = state.getItemCount(); i < n; i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			measureChildWithMargins(child, 0, 0);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int w = getDecoratedMeasuredWidth(child), h = getDecoratedMeasuredHeight(child);
			int left, top;
			if (mOrientation == VERTICAL) {
				left = getPaddingLeft() + lp.leftMargin;
				top = offset + lp.topMargin;
				offset = top + h + lp.bottomMargin;
			} else {
				left = offset + lp.leftMargin;
				top = getPaddingTop() + lp.topMargin;
				offset = left + w + lp.rightMargin;
			}
			layoutDecorated(child, left, top, left + w, top + h);
		}
	}
}
