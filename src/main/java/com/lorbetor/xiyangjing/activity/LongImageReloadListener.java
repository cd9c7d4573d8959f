package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.TaskCallback;

class LongImageReloadListener implements TaskCallback {
    final LongImageEditActivity activity;

    LongImageReloadListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled task makes the save button usable again.
     */
    public void onCancel() {
        this.activity.setViewEnabled(this.activity.saveButton, true);
    }
}
