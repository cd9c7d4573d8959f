package com.lorbetor.xiyangjing.activity;

import android.view.View;

class ShareCloseListener implements View.OnClickListener {
    final SNSShareActivity parent;

    ShareCloseListener(SNSShareActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        // Close button: keeps the non-Wi-Fi warning on, then closes the dialog and the activity.
        parent.wifiWarningEnabled = true;
        parent.notWifiDialog.dismiss();
        parent.finish();
    }
}
