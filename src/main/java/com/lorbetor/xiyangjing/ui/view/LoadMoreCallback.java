package com.lorbetor.xiyangjing.ui.view;

/**
 *	Asked by the list for more items when its loading starts.
 */
public interface LoadMoreCallback {

	/**
	 * Starts loading more items.
	 */
	void onLoadMore();
}
