/*
 * Consumes the send action from the title field's keyboard by returning true; every other action
 * returns false and gets the default handling.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class VideoEditorActionListener implements TextView.OnEditorActionListener {
    final SNSShareVideoActivity parent;

    VideoEditorActionListener(SNSShareVideoActivity sva) {
        parent = sva;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND)
            return true;
        else
            return false;
    }
}
