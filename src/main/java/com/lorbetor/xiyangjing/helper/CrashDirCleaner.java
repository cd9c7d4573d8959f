/*
 * Runs in the background at startup and wipes the crash log folder once its contents exceed 10 MB,
 * then recreates the folder empty so later logs can still be written.
 */
package com.lorbetor.xiyangjing.helper;

import java.io.File;

class CrashDirCleaner implements Runnable {
    final CrashHandler crashHandler;

    CrashDirCleaner(CrashHandler helper) {
        crashHandler = helper;
    }

    @Override
    public void run() {
        double size = FileUtils.getFileSize(CrashHandler.crashDir, 3);
        if (size > 10) {// 大于10M
            FileUtils.deleteDirectory(CrashHandler.crashDir);
            new File(CrashHandler.crashDir).mkdirs();
        }
    }
}
