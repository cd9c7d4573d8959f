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
        // Clears any earlier cancel flag, then closes the dialog and starts the GIF share.
        parent.isCanceled = false;
        parent.confirmDialog.dismiss();
        parent.doShare();
    }
}
