/*
 * Runnable carrying a fixed message; each run shows that message in the notification quick bar
 * through NotificationHelper.
 */
package com.lorbetor.xiyangjing.ui.view;

import com.lorbetor.xiyangjing.helper.NotificationHelper;

class DelayNoticeRunnable implements Runnable {
    
    final RecordFloatView owner;
    
    final String message;
    
    DelayNoticeRunnable(RecordFloatView recordFloatView, String message) {
        owner = recordFloatView;
        this.message = message;
    }
    
    @Override
    public void run() {
        NotificationHelper.getInstance().showQuickBar(message);
    }
    
}
