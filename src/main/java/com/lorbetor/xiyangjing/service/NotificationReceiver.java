/*
 * Broadcast receiver that drives NotificationService's quick-bar notification by action: one
 * action passes ticker text to updateQuickBarTicker, one cancels a notification by id, and one
 * enables or disables the record button in quickBarView.
 */
package com.lorbetor.xiyangjing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.R;

class NotificationReceiver extends BroadcastReceiver {

    final NotificationService notificationService;

    NotificationReceiver(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents without an action are ignored, so the equals checks below never
        // run on a null action.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.lorbetor.xiyangjing.NOTIFICATION_SHOW_TEXT")) {
            // getStringExtra gives null when the sender left out the ticker extra, and that null
            // is passed on unchanged.
            String ticker = intent.getStringExtra("ticker");
            notificationService.updateQuickBarTicker(ticker);
        } else if (action.equals("com.lorbetor.xiyangjing.NOTIFICATION_CANCEL")) {
            if (notificationService.notificationManager != null) {
                // Without a notificationId extra, the id of the R.string.notification_open
                // resource is used as the notification id.
                int notificationId = intent.getIntExtra(
                        "notificationId",
                        R.string.notification_open);
                notificationService.notificationManager.cancel(notificationId);
            }
        } else if (action.equals("com.lorbetor.xiyangjing.NOTIFICATION_SWITCH_BTN_RECORD")) {
            // Calls setEnabled on the record button by method name; a missing enable extra counts
            // as enabled.
            notificationService.quickBarView.setBoolean(R.id.notification_record_btn, "setEnabled", intent.getBooleanExtra("enable", true));
        }
    }
}
