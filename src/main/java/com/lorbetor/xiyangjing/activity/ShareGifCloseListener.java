package com.lorbetor.xiyangjing.activity;

import android.view.View;

class ShareGifCloseListener implements View.OnClickListener {
    final SNSShareGifActivity parent;

    ShareGifCloseListener(SNSShareGifActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        // Close button: keeps the non-Wi-Fi warning on, then closes the dialog and the activity.
        parent.wifiWarningEnabled = true;
        parent.wifiDialog.dismiss();
        parent.finish();
    }
}
