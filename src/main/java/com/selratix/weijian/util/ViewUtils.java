package com.selratix.weijian.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

/**
 * 视图工具：免强转的 findViewById，以及取列表项里某个视图所在的位置。
 */
public class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view, int id) {
		// The cast is unchecked and erased, so a view of the wrong type throws ClassCastException
		// where the caller assigns the result, not here.
		return (T) view.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	/**
	 * 视图（或其子视图）在列表中的位置，找不到时为 -1（ListView.INVALID_POSITION）。
	 */
	public static int getPositionByView(View view, ListView listView) {
		return listView.getPositionForView(view);
	}
}
