/*
 * Runnable that tells a GifFragment's adapter its data changed, so the list redraws its rows.
 */
package com.lorbetor.xiyangjing.fragment;

class AdapterRefreshRunnable implements java.lang.Runnable {
	private final GifFragment fragment;

	AdapterRefreshRunnable(GifFragment gifFragment) {
		fragment = gifFragment;
	}

	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}
}
