/*
 * Click handler for the upload-failed dialog that closes it and starts the upload again on
 * SNSShareVideoActivity.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

class DismissAndRetryListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    DismissAndRetryListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void onClick(View v) {
        parent.failedDialog.dismiss();
        parent.startUpload();
    }
}
