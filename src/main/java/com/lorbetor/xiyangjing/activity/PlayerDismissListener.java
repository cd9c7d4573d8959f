/*
 * Cancel handler for the player's delete dialog whose only action is closing it, so nothing is
 * deleted and the player stays open.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;

class PlayerDismissListener implements CancelListener {
    final VideoPlayerActivity parent;

    PlayerDismissListener(VideoPlayerActivity vpa) {
        parent = vpa;
    }

    @Override
    public void onClick(View v) {
        parent.deleteDialog.dismiss();
    }
}
