/*
 * Drives a root screenshot for one capture mode. capture hides the float view and hands this
 * instance to a ScreencapTask, which sets and clears running. chmodCommand picks the capture route
 * by SDK level: the system screencap tool from SDK 19, a bundled libsc binary copied into cache on
 * SDK 16 to 18, and the framebuffer device below that. onCaptureSucceeded records a finished file,
 * builds its thumbnail and shows a notification.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import android.os.Build;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.RootChecker;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for one capture mode. Each subclass instance keeps the paths and package of its latest
 * capture in these fields.
 */
public abstract class ScreenCapture {

    /**
     * Built once when the class loads, so the app context must already exist. On SDK 17 this ends
     * in "libsc17.so".
     */
    private static final String libPath = "/data/data/"
            + MyApplication.getAppContext().getPackageName() + "/lib/libsc"
            + Build.VERSION.SDK_INT + ".so";

    /**
     * Same library name as libPath, but inside the app's cache folder: chmodCommand copies the
     * library there and screencapLegacy runs it from there.
     */
    private static final String cachePath = "/data/data/"
            + MyApplication.getAppContext().getPackageName() + "/cache/libsc"
            + Build.VERSION.SDK_INT + ".so";

    protected CaptureListener listener;

    /**
     * 延迟时间
     */
    protected long delayMillis = 0;

    /**
     * 文件名
     */
    protected String fileName;
    /**
     * screencap图片保存路径
     */
    protected String imagePath;
    /**
     * 生成的缩略图路径
     */
    protected String thumbPath;
    /**
     * 包名
     */
    protected String packageName;

    protected boolean running = false;

    /**
     * 截屏开始前的延迟
     * 
     * @param delayMillis
     */
    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Take a screenshot after the given delay.
     * 
     * @param delay
     */
    public void captureDelayed(long delay, CaptureListener l) {
        // The delay stays in delayMillis, so a later plain capture() waits the same time. Nothing
        // shown resets it.
        setDelayMillis(delay);
        capture(l);
    }

    /**
     * 截屏
     * <p>
     * 如果正在截屏，则不会开始新的截屏任务
     *
     */
    public void capture(CaptureListener l) {

        // A null listener keeps the previous one. A non-null one is stored even when the call
        // below starts nothing.
        if (l != null) {
            this.listener = l;
        }
        // The task's background step sets running and clears it after onPostExecute, so calls in
        // between start no new capture.
        if (!running) {
            // 先隐藏悬浮窗
            FloatViewService.hideFloatView();

            // A new pool for each call, with ten core threads, a 10-second keep-alive and an
            // unbounded queue, for a single task.
            ThreadPoolExecutor exec = new ThreadPoolExecutor(10, 10, 10,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

            // The task's background step runs on exec rather than on the shared AsyncTask pool.
            new ScreencapTask(this).executeOnExecutor(exec);
            // The pool ends once the capture has run.
            exec.shutdown();
        }
    }

    final boolean screencapSystem(String pathName, int screenWidth,
            int screenHeight) {

        // -p makes screencap write a PNG file at pathName.
        String screencapCommand = "screencap -p " + pathName;

        LogUtils.debug("ScreencapHelper", "screencap19: " + screencapCommand);

        // ScreencapTask ignores this result and judges success by the file on disk.
        return RootChecker.runRootCommand(screencapCommand);
    }

    final boolean screencapLegacy(String pathName, int screenWidth,
            int screenHeight) {
        // Runs the binary that chmodCommand copies into cache on SDK 16 to 18, so that copy must
        // happen first.
        String screencapCommand = cachePath + " " + pathName;
        LogUtils.debug("ScreencapHelper", "screencap: " + screencapCommand);

        return RootChecker.runRootCommand(screencapCommand);
    }

    /**
     * 截屏成功: 保存记录, 生成缩略图, 显示提示
     */
    public static void onCaptureSucceeded(String fileName, String packageName) {
        // The database record uses the full screenshot path, while makeThumbnail takes only the
        // file name.
        String filePath = FileUtils.getScreencapFilePath(fileName);
        ExtendedDBHandler.getInstance().saveFileByPath(filePath, packageName);
        // 生成缩略图
        ImageHelper.makeThumbnail(fileName);
        NotificationHelper.getInstance().showQuickBar(MyApplication.getAppContext().getString(R.string.notification_screencap_succeed_ticker));
    }

    public static String chmodCommand() {
        String cmd;
        // This only builds the command and the caller runs it. The SDK 16 to 18 branch also copies
        // the library into cache as a side effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From SDK 19 the system screencap tool is used, so only its mode changes.
            cmd = "chmod 755 /system/bin/screencap";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            FileUtils.copyFile(new File(libPath), new File(cachePath));
            // For example, on SDK 18 this copies lib/libsc18.so to cache/libsc18.so and returns a
            // chmod 755 of the copy.
            cmd = "chmod 755 " + cachePath;
        } else {
            cmd = "chmod 755 /dev/graphics/fb0";
        }
        return cmd;
    }

    /**
     * Hook for a finished capture; RollScreenCapture reads imagePath in it, so that field must
     * hold the capture's path before the call.
     */
    public abstract void onScreencapReady();
}
