package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.ScrollEdgeListener;

/**
 * At the top only scroll-down is enabled, at the bottom only scroll-up; in between enables
 * both.
 */
class LongImagePanelListener implements ScrollEdgeListener {
    final LongImageEditActivity activity;

    LongImagePanelListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onScrolledToTop() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, false);
        this.activity.setViewEnabled(this.activity.scrollDownButton, true);
    }

    public void onScrolledBetween() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, true);
        this.activity.setViewEnabled(this.activity.scrollDownButton, true);
    }

    public void onScrolledToBottom() {
        this.activity.setViewEnabled(this.activity.scrollUpButton, true);
        this.activity.setViewEnabled(this.activity.scrollDownButton, false);
    }
}
