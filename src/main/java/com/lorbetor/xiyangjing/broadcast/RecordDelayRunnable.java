/*
 * Posted with a delay by MainBroadcastReceiver to show a prepared countdown message in the
 * notification quick bar.
 */
package com.lorbetor.xiyangjing.broadcast;

import com.lorbetor.xiyangjing.helper.NotificationHelper;

class RecordDelayRunnable implements Runnable {
	final MainBroadcastReceiver receiver;
	final String message;
	RecordDelayRunnable(MainBroadcastReceiver receiver, String message) {
		this.receiver = receiver;
		this.message = message;
	}
	@Override
	public void run() {
		NotificationHelper.getInstance().showQuickBar(this.message);
	}
}
