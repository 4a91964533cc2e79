/*
 * Wraps another ListAdapter and forwards each adapter method declared here to it unchanged. A
 * subclass can override selected methods while the rest behave like the wrapped adapter.
 * getWrappedAdapter hands back the inner adapter, as WrapperListAdapter requires.
 */
package com.selratix.weijian.ui.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class BaseWrapperListAdapter extends BaseAdapter implements WrapperListAdapter {
    
    public BaseWrapperListAdapter(ListAdapter wrapper) {
        mWrapperAdapter = wrapper;
    }
    /**
     * Set only by the constructor, and never null-checked, so a null adapter fails on the first
     * forwarded call.
     */
    ListAdapter mWrapperAdapter;
    
    public boolean areAllItemsEnabled() {
        return mWrapperAdapter.areAllItemsEnabled();
    }

    public boolean isEnabled(int position) {
        return mWrapperAdapter.isEnabled(position);
    }

    /**
     * Observers are registered on the wrapped adapter, so data changes must be announced through
     * that adapter for the list to see them.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapperAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapperAdapter.unregisterDataSetObserver(observer);
    }

    public int getCount() {
        return mWrapperAdapter.getCount();
    }

    public Object getItem(int position) {
        return mWrapperAdapter.getItem(position);
    }

    public long getItemId(int position) {
        return mWrapperAdapter.getItemId(position);
    }

    public boolean hasStableIds() {
        return mWrapperAdapter.hasStableIds();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      return mWrapperAdapter.getView(position, convertView, parent);
    }

    public int getItemViewType(int position) {
        return mWrapperAdapter.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return mWrapperAdapter.getViewTypeCount();
    }

    public boolean isEmpty() {
        return mWrapperAdapter.isEmpty();
    }

    public ListAdapter getWrappedAdapter() {
        return mWrapperAdapter;
    }
}
