// Stand-in for recyclerview-v7's RecyclerView: a ViewGroup that lays out every adapter item through its LayoutManager, draws decorations and scrolls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecyclerView extends ViewGroup {
	public static final int NO_POSITION = -1;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private final Recycler mRecycler = new Recycler();
	private final State mState = new State(this);
	private final List<ItemDecoration> mItemDecorations = new ArrayList<>();
	private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
	private Adapter mAdapter;
	private LayoutManager mLayout;
	private ItemAnimator mItemAnimator;
	private boolean mHasFixedSize;
	private Set<View> mDetached;

	private int mContentWidth, mContentHeight;
	private int mScrollState = SCROLL_STATE_IDLE;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private float mDownX, mDownY, mLastX, mLastY;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mObservers.remove(this);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mObservers.add(this);
		}
		mRecycler.clear();
		removeAllViews();
		scrollTo(0, 0);
		requestLayout();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		mLayout = layout;
		if (layout != null) {
			layout.mRecyclerView = this;
		}
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		// This has no effect here. The library uses it to skip relayout of the list itself when
		// the adapter changes.
		mHasFixedSize = hasFixedSize;
	}

	public void setItemAnimator(ItemAnimator animator) {
		mItemAnimator = animator;
	}

	public void addItemDecoration(ItemDecoration decor) {
		mItemDecorations.add(decor);
		requestLayout();
		invalidate();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	public ViewHolder getChildViewHolder(View child) {
		return ((LayoutParams) child.getLayoutParams()).mViewHolder;
	}

	/** The adapter position of an item view of this list, or NO_POSITION. */
	public int getChildPosition(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).mViewHolder == null) {
			return NO_POSITION;
		}
		return ((LayoutParams) lp).mViewHolder.mPosition;
	}

	public int getScrollState() {
		return mScrollState;
	}

	void onDataSetChanged() {
		mRecycler.recycleAll();
		requestLayout();
		invalidate();
	}

	// ---- measure, layout, draw ----

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mLayout == null) {
			defaultOnMeasure(widthSpec, heightSpec);
		} else {
			mLayout.onMeasure(mRecycler, mState, widthSpec, heightSpec);
		}
	}

	void defaultOnMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
				chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
	}

	private static int chooseSize(int spec, int desired, int min) {
		int mode = MeasureSpec.getMode(spec);
		int size = MeasureSpec.getSize(spec);
		// AT_MOST gives the full size here. The library takes the smaller of that size and the
		// padding or minimum.
		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			return size;
		}
		return Math.max(desired, min);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mDetached = new HashSet<>();
		for (int i = 0; i < getChildCount(); i++) {
			mDetached.add(getChildAt(i));
		}
		detachAllViewsFromParent();
		if (mLayout != null && mAdapter != null) {
			mLayout.onLayoutChildren(mRecycler, mState);
		}
		for (View v : mDetached) {
			removeDetachedView(v, false);
		}
		mDetached = null;
		mContentWidth = 0;
		mContentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect insets = ((LayoutParams) child.getLayoutParams()).mDecorInsets;
			mContentWidth = Math.max(mContentWidth, child.getRight() + insets.right);
			mContentHeight = Math.max(mContentHeight, child.getBottom() + insets.bottom);
		}
		mContentWidth += getPaddingRight();
		mContentHeight += getPaddingBottom();
		scrollTo(getScrollX(), getScrollY());
		invalidate();
	}

	void addChildInLayout(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (mDetached != null && mDetached.remove(child)) {
			attachViewToParent(child, -1, lp);
		} else {
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		for (ItemDecoration decor : mItemDecorations) {
			decor.onDraw(c, this, mState);
		}
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		for (ItemDecoration decor : mItemDecorations) {
			decor.onDrawOver(c, this, mState);
		}
	}

	Rect getItemDecorInsetsForChild(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		Rect insets = lp.mDecorInsets;
		insets.set(0, 0, 0, 0);
		Rect tmp = new Rect();
		for (ItemDecoration decor : mItemDecorations) {
			tmp.set(0, 0, 0, 0);
			decor.getItemOffsets(tmp, child, this, mState);
			insets.left += tmp.left;
			insets.top += tmp.top;
			insets.right += tmp.right;
			insets.bottom += tmp.bottom;
		}
		return insets;
	}

	// ---- scrolling ----

	@Override
	public void scrollTo(int x, int y) {
		// This scrolls the view itself to the clamped position. The library ignores scrollTo and
		// only logs a warning.
		int maxX = Math.max(0, mContentWidth - getWidth());
		int maxY = Math.max(0, mContentHeight - getHeight());
		boolean h = mLayout != null && mLayout.canScrollHorizontally();
		boolean v = mLayout != null && mLayout.canScrollVertically();
		int nx = h ? Math.max(0, Math.min(x, maxX)) : 0;
		int ny = v ? Math.max(0, Math.min(y, maxY)) : 0;
		int dx = nx - getScrollX(), dy = ny - getScrollY();
		if (dx == 0 && dy == 0) {
			return;
		}
		super.scrollTo(nx, ny);
		for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
			mScrollListeners.get(i).onScrolled(this, dx, dy);
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(mContentHeight, getHeight());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return Math.max(mContentWidth, getWidth());
	}

	private void setScrollState(int state) {
		if (state == mScrollState) {
			return;
		}
		mScrollState = state;
		if (state != SCROLL_STATE_SETTLING) {
			mScroller.abortAnimation();
		}
		for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
			mScrollListeners.get(i).onScrollStateChanged(this, state);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private boolean canScroll() {
		return mLayout != null && (mLayout.canScrollHorizontally() || mLayout.canScrollVertically());
	}

	private boolean pastSlop(float x, float y) {
		float d = mLayout.canScrollVertically() ? y - mDownY : x - mDownX;
		return Math.abs(d) > mTouchSlop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!canScroll()) {
			return false;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = e.getX();
				mDownY = mLastY = e.getY();
				if (mScrollState == SCROLL_STATE_SETTLING) {
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mScrollState != SCROLL_STATE_DRAGGING && pastSlop(e.getX(), e.getY())) {
					mLastX = e.getX();
					mLastY = e.getY();
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mScrollState == SCROLL_STATE_DRAGGING) {
					setScrollState(SCROLL_STATE_IDLE);
				}
				break;
		}
		return mScrollState == SCROLL_STATE_DRAGGING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!canScroll()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(e);
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = e.getX();
				mDownY = mLastY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mScrollState != SCROLL_STATE_DRAGGING && pastSlop(e.getX(), e.getY())) {
					getParent().requestDisallowInterceptTouchEvent(true);
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				if (mScrollState == SCROLL_STATE_DRAGGING) {
					// A drag moves the whole laid-out content. The library instead asks the
					// LayoutManager to scroll, and it lays out newly visible items.
					scrollBy((int) (mLastX - e.getX()), (int) (mLastY - e.getY()));
				}
				mLastX = e.getX();
				mLastY = e.getY();
				break;
			case MotionEvent.ACTION_UP:
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int vx = mLayout.canScrollHorizontally() ? (int) mVelocityTracker.getXVelocity() : 0;
				int vy = mLayout.canScrollVertically() ? (int) mVelocityTracker.getYVelocity() : 0;
				if (mScrollState == SCROLL_STATE_DRAGGING
						&& (Math.abs(vx) > mMinFlingVelocity || Math.abs(vy) > mMinFlingVelocity)) {
					mScroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, Math.max(0, mContentWidth - getWidth()),
							0, Math.max(0, mContentHeight - getHeight()));
					setScrollState(SCROLL_STATE_SETTLING);
					postInvalidateOnAnimation();
				} else {
					setScrollState(SCROLL_STATE_IDLE);
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				setScrollState(SCROLL_STATE_IDLE);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		return true;
	}

	// ---- layout params ----

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends MarginLayoutParams {
		ViewHolder mViewHolder;
		final Rect mDecorInsets = new Rect();

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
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

	// ---- nested API ----

	public static abstract class Adapter<VH extends ViewHolder> {
		final List<RecyclerView> mObservers = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView rv : new ArrayList<>(mObservers)) {
				rv.onDataSetChanged();
			}
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;
		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getPosition() {
			return mPosition;
		}

		public final int getItemViewType() {
			return mItemViewType;
		}
	}

	/** Gives item views: one bound holder per position, reused by view type after the data changes. */
	public final class Recycler {
		private final SparseArray<ViewHolder> mBound = new SparseArray<>();
		private final SparseArray<ArrayList<ViewHolder>> mPool = new SparseArray<>();

		@SuppressWarnings("unchecked")
		public View getViewForPosition(int position) {
			// A bound item stays bound until the data changes. Scrolling never recycles item views
			// here, unlike the library, which recycles those that leave the screen.
			ViewHolder h = mBound.get(position);
			if (h == null) {
				int type = mAdapter.getItemViewType(position);
				ArrayList<ViewHolder> pool = mPool.get(type);
				h = pool != null && !pool.isEmpty() ? pool.remove(pool.size() - 1)
						: mAdapter.onCreateViewHolder(RecyclerView.this, type);
				h.mItemViewType = type;
				h.mPosition = position;
				ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
				LayoutParams rlp;
				if (lp == null) {
					rlp = (LayoutParams) generateDefaultLayoutParams();
				} else if (!(lp instanceof LayoutParams)) {
					rlp = (LayoutParams) generateLayoutParams(lp);
				} else {
					rlp = (LayoutParams) lp;
				}
				rlp.mViewHolder = h;
				h.itemView.setLayoutParams(rlp);
				mAdapter.onBindViewHolder(h, position);
				mBound.put(position, h);
			}
			return h.itemView;
		}

		void recycleAll() {
			for (int i = 0; i < mBound.size(); i++) {
				ViewHolder h = mBound.valueAt(i);
				h.mPosition = NO_POSITION;
				ArrayList<ViewHolder> pool = mPool.get(h.mItemViewType);
				if (pool == null) {
					pool = new ArrayList<>();
					mPool.put(h.mItemViewType, pool);
				}
				pool.add(h);
			}
			mBound.clear();
		}

		void clear() {
			mBound.clear();
			mPool.clear();
		}
	}

	public static class State {
		private final RecyclerView mRecyclerView;

		State(RecyclerView recyclerView) {
			mRecyclerView = recyclerView;
		}

		public int getItemCount() {
			Adapter a = mRecyclerView.mAdapter;
			return a == null ? 0 : a.getItemCount();
		}
	}

	public static abstract class LayoutManager {
		RecyclerView mRecyclerView;

		public void onLayoutChildren(Recycler recycler, State state) {
		}

		public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
			mRecyclerView.defaultOnMeasure(widthSpec, heightSpec);
		}

		public void setMeasuredDimension(int widthSize, int heightSize) {
			mRecyclerView.setMeasuredDimension(widthSize, heightSize);
		}

		public boolean canScrollHorizontally() {
			return false;
		}

		public boolean canScrollVertically() {
			return false;
		}

		public void addView(View child) {
			mRecyclerView.addChildInLayout(child);
		}

		public int getChildCount() {
			return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
		}

		public View getChildAt(int index) {
			return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
		}

		public int getWidth() {
			return mRecyclerView.getWidth();
		}

		public int getHeight() {
			return mRecyclerView.getHeight();
		}

		public int getPaddingLeft() {
			return mRecyclerView.getPaddingLeft();
		}

		public int getPaddingTop() {
			return mRecyclerView.getPaddingTop();
		}

		public int getPaddingRight() {
			return mRecyclerView.getPaddingRight();
		}

		public int getPaddingBottom() {
			return mRecyclerView.getPaddingBottom();
		}

		/** Measures a child with the list's size less padding, decoration insets and the used space. */
		public void measureChild(View child, int widthUsed, int heightUsed) {
			measure(child, widthUsed, heightUsed, false);
		}

		public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
			measure(child, widthUsed, heightUsed, true);
		}

		private void measure(View child, int widthUsed, int heightUsed, boolean margins) {
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect insets = mRecyclerView.getItemDecorInsetsForChild(child);
			widthUsed += insets.left + insets.right + getPaddingLeft() + getPaddingRight();
			heightUsed += insets.top + insets.bottom + getPaddingTop() + getPaddingBottom();
			if (margins) {
				widthUsed += lp.leftMargin + lp.rightMargin;
				heightUsed += lp.topMargin + lp.bottomMargin;
			}
			child.measure(getChildMeasureSpec(getWidth(), widthUsed, lp.width, canScrollHorizontally()),
					getChildMeasureSpec(getHeight(), heightUsed, lp.height, canScrollVertically()));
		}

		public static int getChildMeasureSpec(int parentSize, int padding, int childDimension, boolean canScroll) {
			int size = Math.max(0, parentSize - padding);
			if (childDimension >= 0) {
				return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
			}
			if (canScroll) {
				return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
				return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			}
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		}

		public int getDecoratedMeasuredWidth(View child) {
			Rect insets = ((LayoutParams) child.getLayoutParams()).mDecorInsets;
			return child.getMeasuredWidth() + insets.left + insets.right;
		}

		public int getDecoratedMeasuredHeight(View child) {
			Rect insets = ((LayoutParams) child.getLayoutParams()).mDecorInsets;
			return child.getMeasuredHeight() + insets.top + insets.bottom;
		}

		/** Lays a child out in the given bounds, which include its decoration insets. */
		public void layoutDecorated(View child, int left, int top, int right, int bottom) {
			Rect insets = ((LayoutParams) child.getLayoutParams()).mDecorInsets;
			child.layout(left + insets.left, top + insets.top, right - insets.right, bottom - insets.bottom);
		}
	}

	public static abstract class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
			onDraw(c, parent);
		}

		@Deprecated
		public void onDraw(Canvas c, RecyclerView parent) {
		}

		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
			onDrawOver(c, parent);
		}

		@Deprecated
		public void onDrawOver(Canvas c, RecyclerView parent) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			getItemOffsets(outRect, parent.getChildPosition(view), parent);
		}

		@Deprecated
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			outRect.set(0, 0, 0, 0);
		}
	}

	/** Kept for setItemAnimator; items change without animation here. */
	public static abstract class ItemAnimator {
	}

	public static abstract class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
