/*
 * Handles progress messages whose what is 1, with the total size in arg1 and the amount done in
 * arg2, turns them into a clamped percentage and logs it. Intermediate percentages are logged at
 * most once a second, while 100 percent is logged every time.
 */
package com.lorbetor.xiyangjing.helper;

import android.os.Handler;
import android.os.Message;

import com.lorbetor.xiyangjing.util.LogUtils;

class DownloadProgressHandler extends Handler {
    final ApkDownloader owner;
    private long lastUpdateTime = 0;

    DownloadProgressHandler(ApkDownloader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long currentUpdateTime = System.currentTimeMillis();
                int total = msg.arg1;
                // A zero total would divide by zero; using the largest int instead makes the
                // percentage come out as 0.
                if (msg.arg1 == 0) {
                    total = Integer.MAX_VALUE;
                }
                int current = msg.arg2;
                // The long multiplication avoids int overflow. For example, 30,000,000 × 100
                // exceeds the int range, but as a long it gives 3,000,000,000 / 60,000,000 = 50.
                int progress = (int) (current * 100L / total);
                if (progress < 0)
                    progress = 0;
                if (progress > 100) {
                    progress = 100;
                }
                if (progress == 100) {
                    LogUtils.debug("DownloadInstallApkHelper", "handleMessage: " + current + "/" + total + "=" + progress);
                } else {
                    if ((currentUpdateTime - lastUpdateTime) > 1000) {
                        LogUtils.debug("DownloadInstallApkHelper", "handleMessage: " + current + "/" + total + "=" + progress);
                        // Set at each log, so the 1 s gate measures the gap since the previous log.
                        lastUpdateTime = currentUpdateTime;
                    }
                }
                LogUtils.debug("DownloadInstallApkHelper", "MSG_UPDATE_PROGRESS:" + progress + "%");
        }
    }

}
