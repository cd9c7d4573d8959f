/*
 * Singleton for full-screen capture. ScreencapTask calls onScreencapReady once the image file is
 * verified; it then logs, records a success statistic and delegates to a SinglePreviewListener,
 * which gives feedback and opens either a preview or the floating view.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;

public class FullScreenCapture extends ScreenCapture {

    private static FullScreenCapture instance = null;

    public static FullScreenCapture getInstance() {
        if (instance == null) {
            instance = new FullScreenCapture();
        }

        return instance;
    }

    private CaptureListener previewListener = new SinglePreviewListener(this);

    private FullScreenCapture() {
    }

    @Override
    public void onScreencapReady() {
        LogUtils.debug("ScreencapHelper4Full", "doInBackground");

        StatisticsManager.getInstance().add("k_sc_ok");

        previewListener.onCaptured();
    }
}
