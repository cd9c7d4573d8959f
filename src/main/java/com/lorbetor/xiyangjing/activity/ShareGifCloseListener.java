package com.lorbetor.xiyangjing.activity;

import android.view.View;

class ShareGifCloseListener implements View.OnClickListener {
    final SNSShareGifActivity parent;

    ShareGifCloseListener(SNSShareGifActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        // Close button: flags the GIF share as cancelled, then closes the dialog and the activity.
        parent.isCanceled = true;
        parent.confirmDialog.dismiss();
        parent.finish();
    }
}
