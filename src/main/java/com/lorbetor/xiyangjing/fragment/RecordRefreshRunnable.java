/*
 * Notifies RecordFragment's adapter so its rows redraw; RecordFragment posts it three seconds
 * after setup.
 */
package com.lorbetor.xiyangjing.fragment;

class RecordRefreshRunnable implements Runnable {

	final RecordFragment fragment;

	RecordRefreshRunnable(RecordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}

}
