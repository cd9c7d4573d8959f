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
        // Clears any earlier cancel flag, then closes the dialog and starts the share.
        parent.isCanceled = false;
        parent.confirmDialog.dismiss();
        parent.doShare();
    }
}
