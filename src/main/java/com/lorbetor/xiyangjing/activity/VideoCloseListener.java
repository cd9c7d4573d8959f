/*
 * Click handler whose only action is to finish SNSShareVideoActivity.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

class VideoCloseListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    VideoCloseListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public void onClick(View v) {
        parent.finish();
    }
}
