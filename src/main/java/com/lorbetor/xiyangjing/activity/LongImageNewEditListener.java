package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.TaskCallback;

class LongImageNewEditListener implements TaskCallback {
    final LongImageEditActivity activity;

    LongImageNewEditListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * A new stroke makes the save button usable again.
     */
    public void onCancel() {
        this.activity.setViewEnabled(this.activity.saveButton, true);
    }
}
