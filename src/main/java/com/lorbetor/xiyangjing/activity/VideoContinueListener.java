/*
 * Continue handler for the non-Wi-Fi warning: it closes the dialog, turns the warning off for this
 * screen and starts the upload.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

class VideoContinueListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    VideoContinueListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void onClick(View v) {
        parent.notWifiDialog.dismiss();
        parent.wifiWarningEnabled = false;
        parent.startUpload();
    }
}
