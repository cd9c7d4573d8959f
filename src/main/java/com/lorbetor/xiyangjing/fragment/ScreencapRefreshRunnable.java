/*
 * Notifies ScreencapFragment's adapter so its rows redraw; the fragment posts it three seconds
 * after setup.
 */
package com.lorbetor.xiyangjing.fragment;

class ScreencapRefreshRunnable implements Runnable {
	
	final ScreencapFragment fragment;

	ScreencapRefreshRunnable(ScreencapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}

}
