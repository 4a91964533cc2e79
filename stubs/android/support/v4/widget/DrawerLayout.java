// Stand-in for support-v4's DrawerLayout (not in r7): content plus side drawers (layout_gravity left/right) that open and close, with scrim, shadow and listener.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {
	public static final int STATE_IDLE = 0;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private final Paint mScrimPaint = new Paint();
	private int mScrimColor = 0x99000000;
	private Drawable mShadowLeft, mShadowRight;
	private DrawerListener mListener;

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void setDrawerShadow(int resId, int gravity) {
		Drawable shadow = getResources().getDrawable(resId, getContext().getTheme());
		if ((absoluteGravity(gravity) & Gravity.LEFT) == Gravity.LEFT) {
			mShadowLeft = shadow;
		} else if ((absoluteGravity(gravity) & Gravity.RIGHT) == Gravity.RIGHT) {
			mShadowRight = shadow;
		}
		invalidate();
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawerWithGravity(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
		}
		// The drawer opens at once, unlike the library, which slides it in. The listener gets one
		// slide to 1, then opened, then idle.
		setOffset(drawer, 1f);
	}

	public void closeDrawers() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child)) {
				setOffset(child, 0f);
			}
		}
	}

	public boolean isDrawerOpen(int drawerGravity) {
		View drawer = findDrawerWithGravity(drawerGravity);
		return drawer != null && ((LayoutParams) drawer.getLayoutParams()).onScreen == 1f;
	}

	private void setOffset(View drawer, float offset) {
		LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		if (lp.onScreen == offset) {
			return;
		}
		lp.onScreen = offset;
		requestLayout();
		invalidate();
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, offset);
			if (offset == 1f) {
				mListener.onDrawerOpened(drawer);
			} else {
				mListener.onDrawerClosed(drawer);
			}
			// Only STATE_IDLE is reported here. The library first passes through dragging or
			// settling.
			mListener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	private int absoluteGravity(int gravity) {
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
	}

	private boolean isDrawerView(View child) {
		return (absoluteGravity(((LayoutParams) child.getLayoutParams()).gravity) & (Gravity.LEFT | Gravity.RIGHT)) != 0;
	}

	private View findDrawerWithGravity(int gravity) {
		int side = absoluteGravity(gravity) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if ((absoluteGravity(((LayoutParams) child.getLayoutParams()).gravity) & Gravity.HORIZONTAL_GRAVITY_MASK) == side
					&& isDrawerView(child)) {
				return child;
			}
		}
		return null;
	}

	private View findOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).onScreen > 0) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any measure spec is taken at its size here. The library throws unless both specs are
		// EXACTLY.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int h = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
			if (isDrawerView(child)) {
				child.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width), h);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY), h);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int left;
			if (!isDrawerView(child)) {
				left = lp.leftMargin;
			} else if ((absoluteGravity(lp.gravity) & Gravity.LEFT) == Gravity.LEFT) {
				left = -w + (int) (w * lp.onScreen);
			} else {
				left = width - (int) (w * lp.onScreen);
			}
			child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
			child.setVisibility(isDrawerView(child) && lp.onScreen == 0 ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		View drawer = findOpenDrawer();
		if (drawer == null) {
			return result;
		}
		float offset = ((LayoutParams) drawer.getLayoutParams()).onScreen;
		if (!isDrawerView(child)) {
			int alpha = (int) (((mScrimColor & 0xff000000) >>> 24) * offset);
			mScrimPaint.setColor(alpha << 24 | (mScrimColor & 0xffffff));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mScrimPaint);
		} else if (child == drawer) {
			boolean left = (absoluteGravity(((LayoutParams) child.getLayoutParams()).gravity) & Gravity.LEFT) == Gravity.LEFT;
			if (left && mShadowLeft != null) {
				mShadowLeft.setBounds(child.getRight(), child.getTop(), child.getRight() + mShadowLeft.getIntrinsicWidth(), child.getBottom());
				mShadowLeft.draw(canvas);
			} else if (!left && mShadowRight != null) {
				mShadowRight.setBounds(child.getLeft() - mShadowRight.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
				mShadowRight.draw(canvas);
			}
		}
		return result;
	}

	/** While a drawer is open, a tap outside it closes the drawers. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View drawer = findOpenDrawer();
		return drawer != null && (ev.getX() < drawer.getLeft() || ev.getX() > drawer.getRight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (findOpenDrawer() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			closeDrawers();
		}
		return true;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends MarginLayoutParams {
		private static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.layout_gravity};

		public int gravity = Gravity.NO_GRAVITY;
		float onScreen;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
			gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
