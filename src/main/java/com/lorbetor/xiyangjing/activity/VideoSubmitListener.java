package com.lorbetor.xiyangjing.activity;

import android.text.TextUtils;
import android.view.View;

import com.lorbetor.xiyangjing.util.NetworkUtils;

class VideoSubmitListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    VideoSubmitListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void onClick(View v) {
        parent.uploadDialog.dismiss();
        parent.titleEntered = true;

        // 获取标题.
        String title = parent.titleEdit.getEditableText().toString().trim();
        // A blank title keeps the existing videoTitle.
        if (!TextUtils.isEmpty(title)) {
            parent.videoTitle = title;
        }

        // The upload starts at once on Wi-Fi, or when wifiWarningEnabled has been turned off, as
        // VideoContinueListener does.
        if (NetworkUtils.isWifiEnabled(parent) || !parent.wifiWarningEnabled) {//若开启wifi，直接上传
            parent.startUpload();
        } else {//否则提示用户
            parent.showNotWifiDialog();
        }
    }
}
