/*
 * Reacts to the boot-completed broadcast. When autostart is on (default true), it counts a start
 * event, opens the quick bar if that setting is on (default true), and starts the float view
 * service if that setting is on (default false).
 */
package com.lorbetor.xiyangjing.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.StatisticsManager;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// With autostart off, neither the quick bar nor the float view starts at boot,
			// whatever their own settings say.
			if (PreferenceHelper.getPreferences().getBoolean("setting_autostart", true)) {
				StatisticsManager.getInstance().add("k_start");
		        
				if (PreferenceHelper.getPreferences().getBoolean("setting_open_quickbar", true)) {
		        	NotificationHelper.getInstance().startQuickBar();
		        }
		        if (PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", false)) {
		        	FloatViewService.startFloatViewService();
		        }
		    }
		}
	}
}
