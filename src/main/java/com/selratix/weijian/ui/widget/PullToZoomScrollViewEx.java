package com.selratix.weijian.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-to-zoom ScrollView: its content is a header (the zoom view with the header view over
 * it) followed by the scroll content. Pulling down at the top grows the header, which enlarges
 * the zoom view; releasing shrinks it back.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mContentView;
	private int mHeaderHeight;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRootView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer);
		scrollView.addView(mRootContainer);
		return scrollView;
	}

	@Override
	public void setHeaderView(View headerView) {
		if (mHeaderView != null)
			mHeaderContainer.removeView(mHeaderView);
		mHeaderView = headerView;
		mHeaderContainer.addView(headerView);
	}

	@Override
	public void setZoomView(View zoomView) {
		if (mZoomView != null)
			mHeaderContainer.removeView(mZoomView);
		mZoomView = zoomView;
		// Behind the header view, filling the header container.
		mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setScrollContentView(View contentView) {
		if (mContentView != null)
			mRootContainer.removeView(mContentView);
		mContentView = contentView;
		mRootContainer.addView(contentView);
	}

	/** The header's resting size. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderContainer.setLayoutParams(layoutParams);
		mHeaderHeight = layoutParams.height;
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		if (mHeaderHeight <= 0)
			mHeaderHeight = mHeaderContainer.getHeight();
		lp.height = mHeaderHeight + Math.abs(newScrollValue);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	protected void smoothScrollToTop() {
		final ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				mHeaderContainer.setLayoutParams(lp);
			}
		});
		animator.start();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRootView.getScrollY() == 0;
	}
}
