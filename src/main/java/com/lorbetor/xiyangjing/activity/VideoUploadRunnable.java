/*
 * Starts a video upload after the upload client's authorization check, passing the title and app
 * name as file attributes and a VideoUploadCallback for progress and result. A failed check or a
 * thrown exception sends message 1 to the activity's UI handler.
 */
package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.helper.UploadHelper;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

class VideoUploadRunnable implements Runnable {
    final SNSShareVideoActivity parent;

    VideoUploadRunnable(SNSShareVideoActivity sva) {
        parent = sva;
    }

    public void run() {
        //授权未通过
        if (!UploadHelper.getUploadClient().a().c()) {
            LogUtils.debug("SNSShareVideoActivity", "授权失败");
            // A failed authorization check resets the shared upload client before failure is
            // reported.
            UploadHelper.resetUploadClient();
            parent.uiHandler.sendEmptyMessage(1);
            return;
        }
        Map<String, String> fileAttrs = new HashMap<String, String>();
        fileAttrs.put("file_name", parent.videoTitle);
        fileAttrs.put("description", parent.appName);
        try {
            // The returned id is kept on the activity, where VideoUploadCallback reads it on
            // finish and on error.
            parent.fileId = UploadHelper.getUploadClient().a(parent.filePath, fileAttrs,
                    new VideoUploadCallback(VideoUploadRunnable.this));
            LogUtils.debug("SNSShareVideoActivity", "fileid = " + parent.fileId);
        } catch (Exception ex) {
            LogUtils.error("SNSShareVideoActivity", ex.getMessage());
            UploadHelper.getUploadClient().a(parent.fileId);
            parent.uiHandler.sendMessage(parent.uiHandler.obtainMessage(1));
        }
    }
}
