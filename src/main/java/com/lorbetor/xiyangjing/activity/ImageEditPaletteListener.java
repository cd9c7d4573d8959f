/*
 * Forwards palette callbacks to ImageEditActivity. Refreshes go to onPaletteRefresh, and enable
 * requests set both the clickable and the enabled state of the save button, skipped while that
 * button is null.
 */
package com.lorbetor.xiyangjing.activity;

import com.tted.palette.PaletteCallback;

class ImageEditPaletteListener implements PaletteCallback {
    final ImageEditActivity activity;

    ImageEditPaletteListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public void onRefresh() {
        this.activity.onPaletteRefresh();
    }

    public void setButtonsEnabled(boolean isEnabled) {
        if (this.activity.saveButton != null) {
            this.activity.saveButton.setClickable(isEnabled);
            this.activity.saveButton.setEnabled(isEnabled);
        }
    }
}
