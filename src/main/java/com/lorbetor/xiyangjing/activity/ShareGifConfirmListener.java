package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.util.LogUtils;

class ShareGifConfirmListener implements View.OnClickListener {
    final SNSShareGifActivity parent;

    ShareGifConfirmListener(SNSShareGifActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug("SNSShareGifActivity", "click on confirm");
        // Turns the non-Wi-Fi warning off for this screen, then closes the dialog and starts the GIF share.
        parent.wifiWarningEnabled = false;
        parent.wifiDialog.dismiss();
        parent.startShareFetch();
    }
}
