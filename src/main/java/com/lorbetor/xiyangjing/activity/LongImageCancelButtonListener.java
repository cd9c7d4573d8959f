/*
 * Cancel button handler for the long image editor; it logs under the LongImageEditActivity tag and
 * finishes the activity.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class LongImageCancelButtonListener implements CancelListener {
    final LongImageEditActivity activity;

    LongImageCancelButtonListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("LongImageEditActivity", "Cancel");
        this.activity.finish();
    }
}
