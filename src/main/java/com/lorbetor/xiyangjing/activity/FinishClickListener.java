package com.lorbetor.xiyangjing.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SNSShareVideoActivity parent;

    FinishClickListener(SNSShareVideoActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Closes the share screen; nothing is uploaded or saved here.
        parent.finish();
    }
}
