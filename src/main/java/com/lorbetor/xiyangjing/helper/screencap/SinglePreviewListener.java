/*
 * Gives feedback after a full-screen capture and decides what comes next. Preferences control an
 * optional toast and sound. Then, if preview is on, ImageSinglePreviewActivity opens with the
 * capture's name, path and package; if it is off, the shared success handling runs and the
 * floating view is shown.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import android.content.Intent;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.helper.MediaPlayerHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.AppUtils;

class SinglePreviewListener implements CaptureListener {

    final FullScreenCapture owner;

    SinglePreviewListener(FullScreenCapture owner) {
        this.owner = owner;
    }

    @Override
    public void onCaptured() {

        // Defaults to false, so no toast appears unless the user turned it on.
        boolean showToast = PreferenceHelper.getPreferences()
                .getBoolean("setting_show_toast", false);
        if (showToast) {
            Toast.makeText(MyApplication.getAppContext(), MyApplication
                            .getAppContext().getString(R.string.notification_screencap_succeed_ticker),
                    Toast.LENGTH_SHORT).show();
        }

        // Defaults to true, so the sound plays unless the user turned it off.
        boolean playSound = PreferenceHelper.getPreferences().getBoolean(
                "setting_screencap_sound", true);
        if (playSound) {
            MediaPlayerHelper.getInstance().playSuccessSound();
        }

        if (PreferenceHelper.isPreviewEnabled()) {
            // preview模式
            Intent it = new Intent();

            it.putExtra("filename", owner.fileName);
            it.putExtra("imagePath", owner.imagePath);
            it.putExtra("packagename", owner.packageName);

            if (AppUtils.isAppOnTop()) {
                // When the app is in front, the current activity starts the preview inside its own
                // task, so no task flags are needed.
                it.setClass(MyApplication.getCurrentActivity(),
                        ImageSinglePreviewActivity.class);
                MyApplication.getCurrentActivity().startActivity(it);
            } else {
                it.setClass(MyApplication.getAppContext(),
                        ImageSinglePreviewActivity.class);

                // The application context can only start an activity in a new task; CLEAR_TASK
                // removes whatever that task already held.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                MyApplication.getAppContext().startActivity(it);
            }

        } else {
            // With preview off, the capture is reported directly with its name and package.
            ScreenCapture.onCaptureSucceeded(owner.fileName, owner.packageName);

            FloatViewService.showFloatView();
        }
    }
}
