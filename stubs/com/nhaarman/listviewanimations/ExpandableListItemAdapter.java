// Stand-in for ListViewAnimations' ExpandableListItemAdapter (not in 3.1.0's lib-core): rows with a title that shows or hides the content below it.
package com.nhaarman.listviewanimations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableListItemAdapter<T> extends ArrayAdapter<T> {
	private final Context mContext;
	private final int mViewLayoutResId;
	private final int mTitleParentResId;
	private final int mContentParentResId;
	private final List<T> mExpanded = new ArrayList<>();
	private int mLimit;

	protected ExpandableListItemAdapter(Context context, int layoutResId, int titleParentResId, int contentParentResId) {
		mContext = context;
		mViewLayoutResId = layoutResId;
		mTitleParentResId = titleParentResId;
		mContentParentResId = contentParentResId;
	}

	/** At most this many rows stay expanded; opening one more closes the oldest. 0 means no limit. */
	public void setLimit(int limit) {
		mLimit = limit;
		while (mLimit > 0 && mExpanded.size() > mLimit) {
			mExpanded.remove(0);
		}
		notifyDataSetChanged();
	}

	public abstract View getTitleView(int position, View convertView, ViewGroup parent);

	public abstract View getContentView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(mViewLayoutResId, parent, false);
			holder = new Holder();
			holder.titleParent = (ViewGroup) view.findViewById(mTitleParentResId);
			holder.contentParent = (ViewGroup) view.findViewById(mContentParentResId);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final T item = getItem(position);
		boolean expanded = mExpanded.contains(item);
		View title = getTitleView(position, holder.titleView, holder.titleParent);
		if (title != holder.titleView) {
			holder.titleParent.removeAllViews();
			holder.titleParent.addView(title);
			holder.titleView = title;
		}
		if (expanded) {
			View content = getContentView(position, holder.contentView, holder.contentParent);
			if (content != holder.contentView) {
				holder.contentParent.removeAllViews();
				holder.contentParent.addView(content);
				holder.contentView = content;
			}
		}
		// The content shows or hides at once; the library animates the expansion and collapse.
		holder.contentParent.setVisibility(expanded ? View.VISIBLE : View.GONE);
		holder.titleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(item);
			}
		});
		return view;
	}

	private void toggle(T item) {
		if (!mExpanded.remove(item)) {
			mExpanded.add(item);
			while (mLimit > 0 && mExpanded.size() > mLimit) {
				mExpanded.remove(0);
			}
		}
		notifyDataSetChanged();
	}

	private static class Holder {
		ViewGroup titleParent;
		ViewGroup contentParent;
		View titleView;
		View contentView;
	}
}
