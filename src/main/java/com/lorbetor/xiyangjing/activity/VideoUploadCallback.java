package com.lorbetor.xiyangjing.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.b.a.a.a.a.d;
import com.b.a.a.a.a.g;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.UploadHelper;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.LogUtils;

/**
 * Every failure path here ends in handler message 1, which closes the upload dialog.
 */
class VideoUploadCallback implements d {
    final VideoUploadRunnable parent;

    VideoUploadCallback(VideoUploadRunnable va) {
        parent = va;
    }

    @Override
    public void a(String fileId, int percent) {
        // 上传进度
        parent.parent.uploading = true;
        // uploading is set on every call. The view update is posted to the UI thread because
        // views may only be touched there.
        parent.parent.runOnUiThread(new VideoProgressRunnable(VideoUploadCallback.this, percent));
    }

    @Override
    public void a(String fileId, Bundle rsp) {
        // 上传完成
        LogUtils.debug("SNSShareVideoActivity", "onFinish");
        parent.parent.uploading = false;
        // Any code other than A00000, compared ignoring case, is treated as a failure.
        if (!rsp.getString("code").equalsIgnoreCase("A00000")) {
            UploadHelper.getUploadClient().a(parent.parent.fileId);
            parent.parent.uiHandler.sendMessage(parent.parent.uiHandler.obtainMessage(1));
            return;
        }

        ApiClient client = new ApiClient();
        // Duration is sent in whole seconds with a minimum of 1: 800 gives 1, and 4500 gives 4.
        parent.parent.shareId = client.postFileIdSimple(parent.parent.fileId, parent.parent.packageName,
                parent.parent.appName, parent.parent.videoTitle,
                (parent.parent.duration < 1000 ? 1 : (parent.parent.duration / 1000)) + "");
        // A null or empty id from postFileIdSimple means failure.
        if (TextUtils.isEmpty(parent.parent.shareId)) {
            LogUtils.debug("SNSShareVideoActivity", "rsid NULl");
            parent.parent.uiHandler.sendMessage(parent.parent.uiHandler.obtainMessage(1));
        } else {
            LogUtils.debug("SNSShareVideoActivity", "rsid = " + parent.parent.shareId);
            //更新database
            ContentValues uValues = new ContentValues();
            uValues.put("serverfilename", parent.parent.shareId);
            ExtendedDBHandler.getInstance().update("recordfilelist",
                    uValues, "filename= ?", new String[]{parent.parent.filePath});
            // Message 0: close the progress dialog and share the link on the UI thread.
            parent.parent.uiHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void a(g err) {
        LogUtils.debug("SNSShareVideoActivity", "onErr   statusCode = " + err.a() + "  fileId = "
                + parent.parent.fileId);
        UploadHelper.getUploadClient().a(parent.parent.fileId);
        // uploading is cleared before the error is reported, as on the finish path.
        parent.parent.uploading = false;
        parent.parent.uiHandler.sendMessage(parent.parent.uiHandler.obtainMessage(1));
    }
}
