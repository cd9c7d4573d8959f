/*
 * Scrolling-capture mode: one shared instance whose ready hook collects each slice's image path in
 * order.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * 滚动截屏: 记录每次截屏的图片路径
 */
public class RollScreenCapture extends ScreenCapture {

    /**
     * Made on first use by getInstance and kept for the life of the process.
     */
    private static RollScreenCapture instance = null;

    public static RollScreenCapture getInstance() {
        if (instance == null) {
            instance = new RollScreenCapture();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get this mode.
     */
    private RollScreenCapture() {

    }

    /**
     * Appends each successful capture's path to VideoCatalog.rollSlicePaths. No k_sc_ok count and no
     * listener of its own here.
     */
    @Override
    public void onScreencapReady() {
        LogUtils.debug("ScreencapHelper4Roll", "doInBackground");
        // Paths are only appended here, so the list grows across captures until something else
        // empties it.
        VideoCatalog.rollSlicePaths.add(imagePath);
    }

}
