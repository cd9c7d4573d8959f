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
    final VideoAuthRunnable parent;

    VideoUploadCallback(VideoAuthRunnable va) {
        parent = va;
    }

    @Override
    public void a(String fileId, int percent) {
        // 上传进度
        parent.parent.isUploading = true;
        // isUploading is set on every call. The view update is posted to the UI thread because
        // views may only be touched there.
        parent.parent.runOnUiThread(new VideoProgressRunnable(VideoUploadCallback.this, percent));
    }

    @Override
    public void a(String fileId, Bundle rsp) {
        // 上传完成
        LogUtils.debug("SNSShareVideoActivity", "onFinish");
        parent.parent.isUploading = false;
        // Any code other than A00000, compared ignoring case, is treated as a failure.
        if (!rsp.getString("code").equalsIgnoreCase("A00000")) {
            UploadHelper.getUploadClient().a(parent.parent.fileId);
            parent.parent.handler.sendMessage(parent.parent.handler.obtainMessage(1));
            return;
        }

        ApiClient client = new ApiClient();
        // Duration is sent in whole seconds with a minimum of 1: 800 gives 1, and 4500 gives 4.
        parent.parent.resourceId = client.submitVideo(parent.parent.fileId, parent.parent.videoTags,
                parent.parent.videoDescription, parent.parent.videoTitle,
                (parent.parent.duration < 1000 ? 1 : (parent.parent.duration / 1000)) + "");
        // A null or empty id from submitVideo means failure.
        if (TextUtils.isEmpty(parent.parent.resourceId)) {
            LogUtils.debug("SNSShareVideoActivity", "rsid NULl");
            parent.parent.handler.sendMessage(parent.parent.handler.obtainMessage(1));
        } else {
            LogUtils.debug("SNSShareVideoActivity", "rsid = " + parent.parent.resourceId);
            parent.parent.shareHelper.setResourceId(parent.parent.resourceId);
            //更新database
            ContentValues uValues = new ContentValues();
            uValues.put("serverfilename", parent.parent.resourceId);
            ExtendedDBHandler.getInstance().update2("recordfilelist",
                    uValues, "filename= ?", new String[]{parent.parent.videoFileName});
            // 在线播放
            parent.parent.onlineVideoPlay(parent.parent.playUrl);
        }
    }

    @Override
    public void a(g err) {
        LogUtils.debug("SNSShareVideoActivity", "onErr   statusCode = " + err.a() + "  fileId = "
                + parent.parent.fileId);
        UploadHelper.getUploadClient().a(parent.parent.fileId);
        // isUploading is cleared before the error is reported, as on the finish path.
        parent.parent.isUploading = false;
        parent.parent.handler.sendMessage(parent.parent.handler.obtainMessage(1));
    }
}
