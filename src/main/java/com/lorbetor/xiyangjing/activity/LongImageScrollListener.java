package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.RecordStateListener;

/**
 * At the top of the image only scroll-down is enabled, at the bottom only scroll-up; in between
 * both.
 */
class LongImageScrollListener implements RecordStateListener {
    final LongImageEditActivity activity;

    LongImageScrollListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onRecordStart() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, false);
        this.activity.setViewEnabled(this.activity.scrollDownButton, true);
    }

    public void onRecordStop() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, true);
        this.activity.setViewEnabled(this.activity.scrollDownButton, true);
    }

    public void onEncodeStart() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, true);
        this.activity.setViewEnabled(this.activity.scrollDownButton, false);
    }
}
