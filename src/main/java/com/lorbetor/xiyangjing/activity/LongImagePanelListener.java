package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.RecordStateListener;

/**
 * While recording only scroll-down is enabled, while encoding only scroll-up; stopping enables
 * both.
 */
class LongImagePanelListener implements RecordStateListener {
    final LongImageEditActivity activity;

    LongImagePanelListener(LongImageEditActivity activity) {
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
