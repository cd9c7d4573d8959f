/*
 * On the UI thread after a failed duration probe, shows an empty duration label and sets the
 * record's duration to zero.
 */
package com.lorbetor.xiyangjing.adapter;

import android.view.View;

class DurationFailureTask implements Runnable {
	final DurationLoadTask loadTask;

	DurationFailureTask(DurationLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
		loadTask.durationView.setText("");
		loadTask.durationView.setVisibility(View.VISIBLE);
		loadTask.record.setDuration(0);
	}
}
