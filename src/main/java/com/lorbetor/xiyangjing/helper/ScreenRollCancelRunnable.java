/*
 * Delayed check posted by ProximitySensorHelper that ends a scroll session in which no near
 * reading arrived: it unregisters the sensor, posts the auto-cancel notification and an optional
 * toast, and shows the floating view.
 */
package com.lorbetor.xiyangjing.helper;

import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class ScreenRollCancelRunnable implements Runnable {

    final ProximitySensorHelper helper;

    ScreenRollCancelRunnable(ProximitySensorHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // isNear is never reset between readings, so one near reading since registration makes
        // this a no-op.
        if (!helper.isNear) {

            // Clears the rollInProgress flag and brings the floating view back once the session is
            // cancelled.
            VideoCatalog.rollInProgress = false;

            helper.unregisterSensor();
            NotificationHelper.getInstance().showQuickBar(MyApplication.getAppContext().getString(R.string.notification_screen_roll_autocancel));

            // The toast appears only when setting_show_toast is on; it is off when unset.
            if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
                Toast.makeText(MyApplication.getAppContext(),
                        MyApplication.getAppContext().getString(R.string.notification_screen_roll_autocancel),
                        Toast.LENGTH_SHORT).show();
            }

            FloatViewService.showFloatView();
        }

    }
}
