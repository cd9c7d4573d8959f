/*
 * Runs once a delayed recording start is due. It re-enables the notification record button and
 * shows the start message in the quick bar. It also shows that message as a short toast when
 * setting_show_toast is on (default false).
 */
package com.lorbetor.xiyangjing.broadcast;

import android.content.Context;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;

class RecordStartRunnable implements Runnable {
	final MainBroadcastReceiver receiver;
	final Context context;
	RecordStartRunnable(MainBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}
	@Override
	public void run() {
		NotificationHelper.getInstance().setRecordButtonEnabled(true);
		NotificationHelper.getInstance().showQuickBar(this.context.getString(R.string.notification_record_start));
		
		if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
			Toast.makeText(this.context, this.context.getString(R.string.notification_record_start), Toast.LENGTH_SHORT).show();
		}
	}
}
