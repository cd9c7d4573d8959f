package com.lorbetor.xiyangjing.helper.screencap;

import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * 滚动截屏: 记录每次截屏的图片路径
 */
public class ListenerRegistry extends ScreenCapture {

    private static ListenerRegistry instance = null;

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }

        return instance;
    }

    private ListenerRegistry() {

    }

    /**
     * Appends each successful capture's path to VideoCatalog.pendingIds. No k_sc_ok count and no
     * listener of its own here.
     */
    @Override
    public void onScreencapReady() {
        LogUtils.debug("ScreencapHelper4Roll", "doInBackground");
        VideoCatalog.pendingIds.add(imagePath);
    }

}
