/*
 * Confirm click handler for the editor's not-save dialog. It logs under the Palette tag and only
 * dismisses notSaveDialog, so the editor stays open.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.ConfirmListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class ImageEditConfirmClickListener implements ConfirmListener {
    final ImageEditActivity activity;

    ImageEditConfirmClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("Palette", "Confirm");
        this.activity.notSaveDialog.dismiss();
    }
}
