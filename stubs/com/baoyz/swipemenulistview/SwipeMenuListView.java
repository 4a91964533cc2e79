// Stand-in for SwipeMenuListView: a ListView whose rows slide left to show the menu the creator builds; a tap on a menu button calls the listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private final int mTouchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private int mTouchPosition = INVALID_POSITION;
	private SwipeMenuLayout mTouchView, mOpenView;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		View child = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
		mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
		if (mOpenView != null && mOpenView != mTouchView) {
			mOpenView.close();
			mOpenView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchView == null || !mTouchView.hasMenu()) {
					break;
				}
				float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
				if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mSwiping = true;
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchPosition);
					}
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mTouchView.swipe(dx + (mTouchView == mOpenView ? -mTouchView.menuWidth() : 0));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					if (mTouchView.settle()) {
						mOpenView = mTouchView;
					} else if (mOpenView == mTouchView) {
						mOpenView = null;
					}
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeEnd(mTouchPosition);
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** A row: the menu buttons at the right, under the content view that slides left to show them. */
	private class SwipeMenuLayout extends FrameLayout {
		final View content;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int position;

		SwipeMenuLayout(View content, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(createButton(menu.getMenuItems().get(i), i),
						new LinearLayout.LayoutParams(menu.getMenuItems().get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			menuView.setVisibility(INVISIBLE);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int height = lp != null && lp.height >= 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}

		private View createButton(SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(getContext());
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				button.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextColor(item.getTitleColor());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						close();
						if (mOpenView == SwipeMenuLayout.this) {
							mOpenView = null;
						}
					}
				}
			});
			return button;
		}

		boolean hasMenu() {
			return !menu.getMenuItems().isEmpty();
		}

		int menuWidth() {
			return menuView.getWidth();
		}

		void swipe(float dx) {
			float x = Math.max(-menuWidth(), Math.min(0, dx));
			content.setTranslationX(x);
			menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}

		/** Opens the menu if more than half of it shows, else closes it; true when open. */
		boolean settle() {
			boolean open = -content.getTranslationX() > menuWidth() / 2f;
			if (open) {
				swipe(-menuWidth());
			} else {
				close();
			}
			return open;
		}

		void close() {
			swipe(0);
		}
	}

	/** Wraps each row of the app's adapter in a SwipeMenuLayout holding the menu for its view type. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
			View content = mAdapter.getView(position, layout == null ? null : layout.content, parent);
			if (layout == null || layout.content != content) {
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(content, menu);
			} else {
				layout.close();
			}
			layout.position = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
