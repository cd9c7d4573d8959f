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
        // Message 0 ends a registered upload by sharing its link. Any failed upload step sends
        // message 1, which closes the progress dialog and shows the failure.
        switch (msg.what) {
            case 0:
                parent.progressDialog.dismiss();
                parent.shareTo(parent.shareTarget);
                break;
            //未授权  上传失败  提交到服务器获取播放地址失败
            case 1:
                parent.progressDialog.dismiss();
                parent.showFailedDialog();
                break;
        }
        super.handleMessage(msg);

    }
}
