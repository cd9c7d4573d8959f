/*
 * Maps scroll-edge events from the long image view to the enabled state of the editor's scroll-up
 * and scroll-down buttons.
 */
package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.ScrollEdgeListener;

/**
 * At the top of the image only scroll-down is enabled, at the bottom only scroll-up; in between
 * both.
 */
class LongImageScrollListener implements ScrollEdgeListener {
    final LongImageEditActivity activity;

    LongImageScrollListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Each handler sets both buttons, so the button state depends only on the latest event.
     */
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
