package com.lorbetor.xiyangjing.fragment;

import com.lorbetor.xiyangjing.ui.view.LoadMoreCallback;

/**
 * Forwards the list's load-more callback to the fragment's loadMore.
 */
class LoadMoreListener implements LoadMoreCallback {
	
	final OnlineVideoFragment fragment;

	LoadMoreListener( OnlineVideoFragment onlineVideoFragment) {
		this.fragment = onlineVideoFragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadMore();
	}

}
