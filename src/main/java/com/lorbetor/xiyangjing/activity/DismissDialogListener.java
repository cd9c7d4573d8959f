/*
 * Click handler whose only action is to close SNSShareVideoActivity's failed dialog, leaving the
 * screen open.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    DismissDialogListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void onClick(View v) {
        parent.failedDialog.dismiss();
    }
}
