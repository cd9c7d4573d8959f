package com.lorbetor.xiyangjing.activity;

import android.os.Handler;
import android.os.Message;

class VideoShareHandler extends Handler {
    final SNSShareVideoActivity parent;

    VideoShareHandler(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled. Any failed upload step closes the progress dialog and shows
        // the failure.
        switch (msg.what) {
            //未授权  上传失败  提交到服务器获取播放地址失败
            case 1:
                parent.uploadDialog.dismiss();
                parent.showUploadFailed();
                break;
        }
        super.handleMessage(msg);

    }
}
