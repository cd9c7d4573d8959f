/*
 * Manages the recording overlay as an Android service. onCreate adds the RecordingFloatView to the
 * window manager. onStartCommand starts its frame animation and posts startWhenRecording, which
 * polls ScreenRecordHelper until it stops waiting and then starts the elapsed-time ticks and the
 * countdown. onDestroy cancels both and removes the view. instance is set in onCreate and cleared
 * in onDestroy, so the static callbacks check it before use.
 */
package com.lorbetor.xiyangjing.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.ui.view.RecordingFloatView;
import com.lorbetor.xiyangjing.util.LogUtils;

/**
 * Shows the recording overlay (REC and the elapsed time) while ScreenRecordHelper records. A tap on
 * the overlay stops the recording. ScreenRecordHelper and RecordTask drive it through the static
 * methods: started on onRecordStart, switched to the encoding look on onRecordStop, stopped on
 * onRecordingFinished once the video is saved.
 */
public class RecordingService extends Service {

    /**
     * The recorder binary takes the options of the platform screenrecord tool, which ends on its
     * own after three minutes. The countdown stops the recording at that point, so the flag file,
     * the audio recorder and this overlay end together with the video.
     */
    private static final long MAX_RECORD_TIME = 180 * 1000;

    /**
     * Null whenever the service is not running.
     */
    private static RecordingService instance = null;

    /**
     * The overlay of the running service; null before the first start.
     */
    public static RecordingFloatView recordingView = null;

    private final IBinder binder = new RecordingBinder(this);

    /**
     * Ticks once a second while recording and puts the elapsed time on the overlay.
     */
    Handler handler = new RecordingHandler(this);

    /**
     * Counts down MAX_RECORD_TIME; null once it has finished or been cancelled.
     */
    RecordingCountdownTimer countdownTimer = null;

    /**
     * Wall-clock time in ms at which the recorder actually started, not when the service did.
     */
    long startTime = 0;

    /**
     * Checks every 100 ms while the helper is still waiting out its start delay; once its
     * recorder has started, starts the elapsed time and the countdown. The overlay shows 00:00
     * until then.
     */
    private final Runnable startWhenRecording = new Runnable() {
        @Override
        public void run() {
            if (ScreenRecordHelper.getInstance().isWaiting()) {
                handler.postDelayed(this, 100);
                return;
            }
            // The ticks count from here, so a 3-second start delay is not part of the elapsed
            // time.
            startTime = System.currentTimeMillis();
            handler.sendEmptyMessage(0);
            // onRecordFinish may already have cancelled and cleared the timer during the wait; in
            // that case no countdown starts.
            if (countdownTimer != null) {
                countdownTimer.start();
            }
        }
    };

    private WindowManager windowManager;
    /**
     * One object, filled in onCreate and also handed to RecordingFloatView.
     */
    private LayoutParams layoutParams = new LayoutParams();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Adds the overlay the same way FloatViewService adds its float views, at the float view's
     * last position.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal: key events go to the app below, and touches outside
        // the overlay pass through.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // TYPE_PRIORITY_PHONE puts the overlay above normal app windows.
        layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The position is copied once, at creation, from the application-wide float view params.
        layoutParams.x = MyApplication.getWindowLayoutParams().x;
        layoutParams.y = MyApplication.getWindowLayoutParams().y;
        recordingView = new RecordingFloatView(MyApplication.getAppContext(), windowManager, layoutParams);
        windowManager.addView(recordingView, layoutParams);
        LogUtils.debug("RecordingService", "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call, while onCreate runs once per service instance.
        recordingView.playFrameAnimation();
        // Counts 180000 ms in 1000 ms ticks, but starts only once startWhenRecording sees the
        // recorder running.
        countdownTimer = new RecordingCountdownTimer(this, MAX_RECORD_TIME, 1000);
        handler.post(startWhenRecording);
        LogUtils.debug("RecordingService", "onStartCommand: ");
        // If the process is killed, the service is not recreated without a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Drops pending polls and ticks, so nothing touches the overlay after it is removed.
        handler.removeCallbacksAndMessages(null);
        recordingView.stopFrameAnimation();
        windowManager.removeView(recordingView);
        instance = null;
        LogUtils.debug("RecordingService", "onDestroy: ");
        super.onDestroy();
    }

    /**
     * Called when the countdown runs out: stops the recording as a tap on the overlay does.
     */
    void finishRecording() {
        LogUtils.debug("RecordingService", "finishRecording: ");
        ScreenRecordHelper.getInstance().stopRecording();
    }

    /**
     * A recording was requested: starts the service, which shows the overlay.
     */
    public static void onRecordStart() {
        Intent intent = new Intent(MyApplication.getAppContext(), RecordingService.class);
        MyApplication.getAppContext().startService(intent);
    }

    /**
     * The recording was stopped: the overlay shows the encoding animation while the video is
     * saved.
     */
    public static void onRecordStop() {
        // Null until the service has started once.
        if (recordingView != null) {
            recordingView.stopFrameAnimation();
            recordingView.playEncodingAnimation();
        }
    }

    /**
     * Capturing has ended, so the countdown is no longer needed.
     */
    public static void onRecordFinish() {
        // A cancelled timer is cleared, so the countdown check in startWhenRecording sees null and
        // starts nothing.
        if (instance != null && instance.countdownTimer != null) {
            instance.countdownTimer.cancel();
            instance.countdownTimer = null;
        }
    }

    /**
     * The video is saved (or the recording failed): stops the service, which removes the overlay.
     */
    public static void onRecordingFinished() {
        // Stopping triggers onDestroy, which cancels the countdown and removes the overlay.
        stopRecordingService();
    }

    /**
     * The float view comes back only while nothing records, so an overlay still left is removed.
     */
    public static void onShowFloatView() {
        if (instance != null) {
            stopRecordingService();
        }
    }

    private static void stopRecordingService() {
        // Calling this when the service is already stopped does nothing.
        Intent intent = new Intent(MyApplication.getAppContext(), RecordingService.class);
        MyApplication.getAppContext().stopService(intent);
    }
}
