package com.lorbetor.xiyangjing.helper;

import com.lorbetor.xiyangjing.util.AppUtils;

/**
 * Delayed check that records the foreground package in packageName, only if recording is still
 * running.
 */
class RecordCheckRunnable implements Runnable {

    final RecordTask task;

    RecordCheckRunnable(RecordTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.recordHelper.running) {
            task.recordHelper.packageName = AppUtils.getTopPackageNameOrEmpty();
        }
    }
}
