package com.selratix.weijian.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views. Each header fills a whole row: it takes the row's first position,
 * the rest of the row is empty cells, so the adapter's items start at headers × numColumns.
 * A touch outside any item goes to the OnTouchInvalidPositionListener.
 */
public class HeaderGridView extends GridView {

	private final List<View> mHeaders = new ArrayList<View>();
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Call before setAdapter. */
	public void addHeaderView(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaders.add(container);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchInvalidPosListener != null && isEnabled()
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
			super.onTouchEvent(event);
			return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
		}
		return super.onTouchEvent(event);
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	public interface OnTouchInvalidPositionListener {
		/** @param motionEvent the touch's masked action */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	/** Measures its header at the grid's full inner width instead of one column's. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		private int headerCells() {
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + (mAdapter == null ? 0 : mAdapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return (mAdapter == null ? 1 : mAdapter.getViewTypeCount()) + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells())
				return mAdapter.getView(position - headerCells(), convertView, parent);
			View header = mHeaders.get(position / columns());
			if (position % columns() == 0)
				return header;
			// The rest of the header's row: an empty cell as tall as the header.
			View filler = new View(parent.getContext());
			filler.setMinimumHeight(header.getHeight());
			return filler;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			if (mAdapter != null)
				mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
