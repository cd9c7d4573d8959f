package com.lorbetor.xiyangjing.fragment;

import com.lorbetor.xiyangjing.ui.view.DismissListener;

/**
 * Forwards the list's dismiss callback to the fragment's loadMore.
 */
class LoadMoreListener implements DismissListener {
	
	final OnlineVideoFragment fragment;

	LoadMoreListener( OnlineVideoFragment nlineVideoFragment) {
		this.fragment = nlineVideoFragment;
	}

	@Override
	public void onDismiss() {
		fragment.loadMore();
	}

}
