/*
 * Cancel handler for the preview delete dialog; it only dismisses deleteDialog, keeping the image
 * and its record.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;

class ImagePreviewDismissListener implements CancelListener {
    final ImagePreviewActivity activity;

    ImagePreviewDismissListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.deleteDialog.dismiss();
    }
}
