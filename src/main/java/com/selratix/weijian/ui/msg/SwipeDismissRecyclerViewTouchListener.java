package com.selratix.weijian.ui.msg;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a RecyclerView: swiping an item sideways (or up/down when vertical) past
 * half its size slides it out and reports it to DismissCallbacks.onDismiss; a shorter swipe
 * springs back. A tap reports the item's position to the OnItemTouchCallBack.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

	private final RecyclerView mRecyclerView;
	private final DismissCallbacks mCallbacks;
	private final boolean mIsVertical;
	private final OnItemTouchCallBack mItemTouchCallback;
	private final int mSlop;

	private float mDownX, mDownY;
	private View mDownView;
	private int mDownPosition = RecyclerView.NO_POSITION;
	private boolean mSwiping;
	private boolean mMoved;

	private SwipeDismissRecyclerViewTouchListener(Builder builder) {
		mRecyclerView = builder.mRecyclerView;
		mCallbacks = builder.mCallbacks;
		mIsVertical = builder.mIsVertical;
		mItemTouchCallback = builder.mItemTouchCallback;
		// Touch slop is the distance a finger may drift before a tap counts as a move.
		mSlop = ViewConfiguration.get(mRecyclerView.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			mMoved = false;
			mDownView = childAt(event.getX(), event.getY());
			// The position is taken at touch-down and used later for canDismiss and the tap
			// callback.
			mDownPosition = mDownView == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildPosition(mDownView);
			// Returning false leaves the gesture to the RecyclerView, so ordinary scrolling still
			// works.
			return false;
		case MotionEvent.ACTION_MOVE: {
			float along = mIsVertical ? event.getY() - mDownY : event.getX() - mDownX;
			float across = mIsVertical ? event.getX() - mDownX : event.getY() - mDownY;
			if (Math.abs(along) > mSlop || Math.abs(across) > mSlop)
				mMoved = true;
			// A swipe starts only when movement along the axis passes the slop and outweighs
			// movement across it. With a slop of 16, sideways moves of 30 by 10 swipe, but 10 by
			// 30 scrolls.
			if (!mSwiping && mDownView != null && Math.abs(along) > mSlop && Math.abs(along) > Math.abs(across)
					&& mCallbacks.canDismiss(mDownPosition)) {
				mSwiping = true;
				// This stops the list from taking over the gesture and scrolling during a swipe.
				mRecyclerView.requestDisallowInterceptTouchEvent(true);
			}
			if (mSwiping) {
				// The item follows the finger directly, with no animation.
				offset(mDownView, along);
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP: {
			if (mSwiping) {
				final View v = mDownView;
				float along = mIsVertical ? event.getY() - mDownY : event.getX() - mDownX;
				float size = mIsVertical ? v.getHeight() : v.getWidth();
				// A 720 px wide item is dismissed once dragged past 360 px either way.
				if (Math.abs(along) > size / 2) {
					// Out of sight, then reported; the view is put back for reuse by the adapter.
					offset(v, Math.signum(along) * size);
					mCallbacks.onDismiss(v);
				}
				offset(v, 0);
				reset();
				return true;
			}
			// Counts as a tap only if the finger never moved past the slop and touch-down landed
			// on an item.
			if (!mMoved && mDownPosition != RecyclerView.NO_POSITION && mItemTouchCallback != null)
				mItemTouchCallback.onTouch(mDownPosition);
			reset();
			return false;
		}
		case MotionEvent.ACTION_CANCEL:
			if (mDownView != null)
				offset(mDownView, 0);
			reset();
			return false;
		}
		return false;
	}

	private void offset(View v, float by) {
		if (mIsVertical)
			v.setTranslationY(by);
		else
			v.setTranslationX(by);
	}

	private void reset() {
		mDownView = null;
		mDownPosition = RecyclerView.NO_POSITION;
		mSwiping = false;
	}

	private View childAt(float x, float y) {
		// In content coordinates, where the children are laid out.
		x += mRecyclerView.getScrollX();
		y += mRecyclerView.getScrollY();
		// Searched from the last child, so where children overlap the one drawn on top wins.
		for (int i = mRecyclerView.getChildCount() - 1; i >= 0; i--) {
			View child = mRecyclerView.getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
				return child;
		}
		return null;
	}

	public static class Builder {
		private final RecyclerView mRecyclerView;
		private final DismissCallbacks mCallbacks;
		private boolean mIsVertical;
		private OnItemTouchCallBack mItemTouchCallback;

		public Builder(RecyclerView recyclerView, DismissCallbacks callbacks) {
			mRecyclerView = recyclerView;
			mCallbacks = callbacks;
		}

		/** true: items are swiped up or down; false (default): sideways. */
		public Builder setIsVertical(boolean isVertical) {
			mIsVertical = isVertical;
			return this;
		}

		public Builder setItemTouchCallback(OnItemTouchCallBack callback) {
			mItemTouchCallback = callback;
			return this;
		}

		public SwipeDismissRecyclerViewTouchListener create() {
			return new SwipeDismissRecyclerViewTouchListener(this);
		}
	}

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(View view);
	}

	public interface OnItemTouchCallBack {
		void onTouch(int position);
	}
}
