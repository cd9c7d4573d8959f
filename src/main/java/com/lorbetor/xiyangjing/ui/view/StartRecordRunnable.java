/*
 * Runnable that re-enables the record button and shows the recording-started notice in the
 * notification quick bar. If the toast setting is on, it also shows the notice as a short toast.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;

class StartRecordRunnable implements Runnable {
    
    final RecordFloatView owner;
    
    StartRecordRunnable(RecordFloatView recordFloatView) {
        owner = recordFloatView;
    }
    
    @Override
    public void run() {
        // Re-enables the quick bar first, since RecordFloatView turned it off for a delayed start
        // and showQuickBar follows here.
        NotificationHelper.getInstance().setRecordButtonEnabled(true);
        NotificationHelper.getInstance().showQuickBar(
                MyApplication.getAppContext().getString(R.string.notification_record_start));
        
        // The toast setting defaults to off; the application context lets the toast show without
        // an activity.
        if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
            Toast.makeText(MyApplication.getAppContext(),
                    MyApplication.getAppContext().getString(R.string.notification_record_start), Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
}
