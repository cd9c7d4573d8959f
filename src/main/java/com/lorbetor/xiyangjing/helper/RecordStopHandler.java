/*
 * Reacts to the end of a recording: posts the stop notification, media-scans the saved file, keeps
 * or stops the floating view by setting_open_floatview (true when unset), and shows a toast only
 * when setting_show_toast is on.
 */
package com.lorbetor.xiyangjing.helper;

import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.LogUtils;

class RecordStopHandler implements RecordStopListener {

    final ScreenRecordHelper recordHelper;

    RecordStopHandler(ScreenRecordHelper recordHelper) {
        this.recordHelper = recordHelper;
    }

    @Override
    public void onRecordFinished() {
        NotificationHelper.getInstance().showQuickBar(MyApplication.getAppContext().getString(R.string.notification_record_stop));

        // finalPath is the file in which RecordTask leaves the finished video, muxed or copied.
        FileUtils.mediaScan(MyApplication.getAppContext(), recordHelper.finalPath);

        if (PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", true)) {

            // A running service only needs its view shown; otherwise the service is started.
            if (FloatViewService.isRunning) {
                FloatViewService.showFloatView();
            } else {
                FloatViewService.startFloatViewService();
            }
        } else {
            FloatViewService.stopFloatViewService();
        }

        if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
            Toast.makeText(MyApplication.getAppContext(),
                    MyApplication.getAppContext().getString(R.string.notification_record_stop),
                    Toast.LENGTH_SHORT).show();
        }

        LogUtils.debug("ScreenrecordHelper", "onScreenrecordFinished: ");
    }
}
