// Stand-in for Android-PullToRefresh's PullToRefreshBase: a refreshable view with a header (pull down) and footer (pull up) that calls the refresh listener.
package com.handmark.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final LoadingLayout mHeader, mFooter;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing, mBeingDragged, mPullingStart;
	private float mInitialY, mLastY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, "下拉刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多");
		mRefreshableView = createRefreshableView(context, attrs);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mWrapper;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}
		};
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header as refreshing and calls the listener's pull-down refresh at once. */
	public final void autoRefresh() {
		startRefresh(true);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.reset();
		mFooter.reset();
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = e.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getY() - mLastY;
				if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
					if (dy > 0 && isReadyForPullStart()) {
						mBeingDragged = true;
						mPullingStart = true;
					} else if (dy < 0 && mOnRefreshListener2 != null && isReadyForPullEnd()) {
						mBeingDragged = true;
						mPullingStart = false;
					}
					if (mBeingDragged) {
						mInitialY = e.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!mBeingDragged) {
			return false;
		}
		LoadingLayout layout = mPullingStart ? mHeader : mFooter;
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float pulled = (mPullingStart ? e.getY() - mInitialY : mInitialY - e.getY()) / FRICTION;
				layout.pull(Math.max(0, Math.round(pulled)));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				if (e.getActionMasked() == MotionEvent.ACTION_UP && layout.isReleaseToRefresh()) {
					startRefresh(mPullingStart);
				} else {
					layout.reset();
				}
				return true;
		}
		return true;
	}

	/** The header or footer: a state line and the last-updated line, its height is how far it is pulled. */
	private static class LoadingLayout extends LinearLayout {
		private final TextView mState, mLastUpdated;
		private final String mPullLabel;
		private final int mThreshold;

		LoadingLayout(Context context, String pullLabel) {
			super(context);
			mPullLabel = pullLabel;
			mThreshold = Math.round(60 * context.getResources().getDisplayMetrics().density);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mState = new TextView(context);
			mState.setTextColor(Color.DKGRAY);
			mState.setText(pullLabel);
			mLastUpdated = new TextView(context);
			mLastUpdated.setTextColor(Color.GRAY);
			mLastUpdated.setVisibility(GONE);
			addView(mState);
			addView(mLastUpdated);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void pull(int height) {
			mState.setText(height >= mThreshold ? "松开刷新" : mPullLabel);
			setHeight(height);
		}

		boolean isReleaseToRefresh() {
			return getLayoutParams().height >= mThreshold;
		}

		void refreshing() {
			mState.setText("正在刷新…");
			setHeight(mThreshold);
		}

		void reset() {
			mState.setText(mPullLabel);
			setHeight(0);
		}

		private void setHeight(int height) {
			getLayoutParams().height = height;
			requestLayout();
		}
	}
}
