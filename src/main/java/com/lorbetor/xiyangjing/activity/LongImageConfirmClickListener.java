/*
 * Confirm handler for the long image editor's not-save dialog. It logs the click and only
 * dismisses notSaveDialog, so editing continues.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.ConfirmListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class LongImageConfirmClickListener implements ConfirmListener {
    final LongImageEditActivity activity;

    LongImageConfirmClickListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("LongImageEditActivity", "Confirm");
        this.activity.notSaveDialog.dismiss();
    }
}
