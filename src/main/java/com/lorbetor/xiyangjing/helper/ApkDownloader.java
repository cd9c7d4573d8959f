/*
 * Wraps the system download service in a lazily created singleton. downloadApk queues an APK
 * download into the Downloads folder of the storage directory that StorageHelper finds, and stores
 * the returned id in the static lastDownloadId. installApk hands a file's Uri to the package
 * installer through a view intent. The first getInstance call needs MyApplication's context to
 * exist, because the constructor looks up the service through it.
 */
package com.lorbetor.xiyangjing.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.lorbetor.xiyangjing.MyApplication;

import java.io.File;

public final class ApkDownloader {

    private static ApkDownloader instance;

    private ApkDownloader() {
        downloadManager = (android.app.DownloadManager)MyApplication.getAppContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
    }

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's lookup replaces
     * this null rather than being undone by it.
     */
    private DownloadManager downloadManager = null;
    private Handler handler = new DownloadProgressHandler(this);

    public static long lastDownloadId = 0;

    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (android.app.DownloadManager)MyApplication.getAppContext().getSystemService(
                    Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    public void downloadApk(final Context context, final String downloadUrl, final String fileName) {
        String dest = "file://" + StorageHelper.findSdCardDir() + File.separatorChar + Environment.DIRECTORY_DOWNLOADS
                + File.separatorChar + fileName;
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.parse(dest));
        // 在通知栏显示下载，完成后保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);

        // The id returned by enqueue identifies this download among any others in the service.
        long reference = downloadManager.enqueue(request);
        // 可支持多个下载，此id为此次下载的id
        lastDownloadId = reference;
    }

    public void installApk(Context context, Uri targetPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a context that is not an Activity requires the new task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(targetPath, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
