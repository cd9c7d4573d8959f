package com.lorbetor.xiyangjing.activity;

import android.view.View;

class ShareCloseListener implements View.OnClickListener {
    final SNSShareActivity parent;

    ShareCloseListener(SNSShareActivity sa) {
        parent = sa;
    }

    @Override
    public void onClick(View v) {
        // Close button: flags the share as cancelled, then closes the dialog and the activity.
        parent.isCanceled = true;
        parent.confirmDialog.dismiss();
        parent.finish();
    }
}
