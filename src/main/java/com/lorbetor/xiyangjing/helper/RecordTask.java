/*
 * Runs one screen recording on a background thread: it waits delayMillis, records with calls and
 * paths chosen by voiceEnabled and API level, then saves and notifies listeners on the main
 * thread. With voice on, video goes to videoPath and audio to audioPath; without it, video goes
 * straight to finalPath. running is set true at the start of doInBackground and false at the end
 * of finishRecording, and stopped marks the saving phase.
 */
package com.lorbetor.xiyangjing.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.lorbetor.xiyangjing.activity.RecordSettingActivity;
import com.lorbetor.xiyangjing.service.RecordingService;
import com.lorbetor.xiyangjing.util.LogUtils;

class RecordTask extends AsyncTask<Void, String, Void> {

    final ScreenRecordHelper recordHelper;

    /**
     * Stays zero until the delay ends, so the elapsed time logged at the end leaves the delay out.
     */
    long startTime = 0;

    RecordTask(ScreenRecordHelper recordHelper) {
        this.recordHelper = recordHelper;
    }

    @Override
    protected void onPreExecute() {
        startTime = 0;
        RecordSettingActivity.setShowTouches(PreferenceHelper.getPreferences().
                getBoolean("setting_record_show_touch", false));

        // Fires delayMillis + 5000 ms after this point, roughly 5 s into capture. For example, a 3000
        // ms delay means the check runs at 8000 ms.
        new Handler().postDelayed(new RecordCheckRunnable(this), recordHelper.delayMillis + 5000);

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Clearing running during the delay skips capture and saving, but onPostExecute still runs
        // and notifies the listeners.
        recordHelper.running = true;

        LogUtils.debug("ScreenrecordHelper", "doInBackground: " + recordHelper.videoPath);
        LogUtils.debug("ScreenrecordHelper", "doInBackground: " + recordHelper.finalPath);

        // delayMillis is a pre-capture delay in ms. Zero or negative starts at once.
        if (recordHelper.delayMillis > 0) {
            try {
                Thread.sleep(recordHelper.delayMillis);
            } catch (InterruptedException e) {
                LogUtils.error("ScreenrecordHelper", "doInBackground: " + e.toString());
            }
        }

        startTime = System.currentTimeMillis();

        if (recordHelper.running) {

            // Below API 16 neither branch records, and the save step below is skipped as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (recordHelper.voiceEnabled) {
                    recordHelper.recordAudio(false, recordHelper.audioPath);
                    recordHelper.recordAudio(true, recordHelper.audioPath);
                    recordHelper.recordWithScreenrecord18(recordHelper.videoPath);
                } else {
                    recordHelper.recordWithScreenrecord18(recordHelper.finalPath);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (recordHelper.voiceEnabled) {
                    recordHelper.recordAudio(false, recordHelper.audioPath);
                    recordHelper.prepareScreenrecord16(false, recordHelper.finalPath);
                    recordHelper.recordAudio(true, recordHelper.audioPath);
                    recordHelper.prepareScreenrecord16(true, recordHelper.videoPath);
                } else {
                    recordHelper.prepareScreenrecord16(false, recordHelper.finalPath);
                    recordHelper.prepareScreenrecord16(true, recordHelper.finalPath);
                }
            }
        } else {
            return null;
        }

        // stopped is true only while the result is being muxed, copied and saved.
        recordHelper.stopped = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (recordHelper.voiceEnabled) {
                // A failed mux copies the silent video into finalPath, so a file still exists for
                // saveFile.
                if (!recordHelper.mixMediaUsingMuxer()) {
                    FileUtils.copyFileByPath(recordHelper.videoPath, recordHelper.finalPath);
                }
            }

            recordHelper.saveFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            recordHelper.saveFile();
        }

        recordHelper.stopped = false;

        LogUtils.debug("ScreenrecordHelper", "doInBackground: ");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishRecording(aVoid);
    }

    /**
     * The default listener runs before any caller listener, and running is cleared last, so both
     * still see it true.
     */
    protected void finishRecording(Void aVoid) {
        super.onPostExecute(aVoid);

        RecordSettingActivity.setShowTouches(false);
        RecordingService.onRecordingFinished();
        recordHelper.defaultListener.onRecordFinished();

        if (recordHelper.listener != null) {
            recordHelper.listener.onRecordFinished();
        }

        LogUtils.debug("ScreenrecordHelper", "onPostExecute: " + (int) (System.currentTimeMillis() - startTime));

        recordHelper.running = false;
    }
}
