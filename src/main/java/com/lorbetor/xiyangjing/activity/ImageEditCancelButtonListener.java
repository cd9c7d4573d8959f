/*
 * Cancel button handler for the image editor; it logs under the Palette tag and finishes
 * ImageEditActivity.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class ImageEditCancelButtonListener implements CancelListener {
    final ImageEditActivity activity;

    ImageEditCancelButtonListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("Palette", "Cancel");
        this.activity.finish();
    }
}
