/*
 * Drives a once-per-second elapsed-time display during screen recording. Each message recomputes
 * whole seconds since the service's startTime and shows them on RecordingService.recordingView;
 * while recording is active it posts a RecordingTickTask one second later, which sends the next
 * message. The loop ends once recording is stopped or no longer active.
 */
package com.lorbetor.xiyangjing.service;

import android.os.Handler;
import android.os.Message;

import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.util.LogUtils;

class RecordingHandler extends Handler {
    
    final RecordingService recordingService;
    
    RecordingHandler(RecordingService service) {
        this.recordingService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // 停止录屏时返回
        if (ScreenRecordHelper.getInstance().isStopped()) {
            return;
        }
        super.handleMessage(msg);
        // Integer division truncates: 2,500 ms since startTime gives 2.
        long delta = (System.currentTimeMillis() - recordingService.startTime) / 1000;
        RecordingService.recordingView.setSCRTime(delta);
        if (ScreenRecordHelper.getInstance().isActive()) {
            recordingService.handler.postDelayed(new RecordingTickTask(this), 1000);
        } else {
            try {
                Thread.sleep(300L);
                recordingService.startTime = 0;
            } catch (InterruptedException e) {
                LogUtils.debug("RecordingService", e.getMessage());
            }
        }
    }
}
