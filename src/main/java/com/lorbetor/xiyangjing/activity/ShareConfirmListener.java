package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.util.LogUtils;

class ShareConfirmListener implements View.OnClickListener {
    final SNSShareActivity parent;

    ShareConfirmListener(SNSShareActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug("SNSShareActivity", "click on confirm");
        // Turns the non-Wi-Fi warning off for this screen, then closes the dialog and starts the share.
        parent.wifiWarningEnabled = false;
        parent.notWifiDialog.dismiss();
        parent.shareToSelected();
    }
}
