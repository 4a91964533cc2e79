// Stand-in for Android-PullToRefresh's ILoadingLayout (what getLoadingLayoutProxy() returns).
package com.handmark.pulltorefresh;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
