/*
 * Countdown timer tied to a RecordingService: each tick only logs the remaining whole seconds, and
 * on finish it resets the shared recording view, drops the service's timer reference and ends the
 * recording.
 */
package com.lorbetor.xiyangjing.service;

import android.os.CountDownTimer;

import com.lorbetor.xiyangjing.util.LogUtils;

class RecordingCountdownTimer extends CountDownTimer {
    
    final RecordingService recordingService;

    RecordingCountdownTimer(RecordingService recordingService, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.recordingService = recordingService;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LogUtils.debug("RecordingService",
                "onTick: " + (millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        RecordingService.recordingView.reset();
        // Cleared before finishRecording runs, so that call sees no live timer.
        recordingService.countdownTimer = null;
        recordingService.finishRecording();
    }
}
