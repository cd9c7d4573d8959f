package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.ui.view.NewEditListener;

class LongImageNewEditListener implements NewEditListener {
    final LongImageEditActivity activity;

    LongImageNewEditListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * A new stroke makes the save button usable again.
     */
    public void onNewEdit() {
        this.activity.setViewEnabled(this.activity.saveButton, true);
    }
}
