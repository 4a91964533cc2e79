/*
 * Sums the measured heights of every row a ListView's adapter produces, plus the dividers between
 * rows.
 */
package com.selratix.weijian.common;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {
	/**
	 * 计算高度
	 * 
	 * @param listView
	 *            表格
	 * @return 表格高度
	 */
	public static int countListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// With no adapter there is nothing to measure, so -1 marks that case.
		if (listAdapter == null) {
			return -1;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED mode, so each row reports its natural size. For example,
			// 3 rows of 50 with divider 2 give 150+2*2=154.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		return totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}
}
