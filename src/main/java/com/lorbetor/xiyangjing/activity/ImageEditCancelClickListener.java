/*
 * Cancel click handler that logs under the Palette tag and finishes ImageEditActivity, closing the
 * editor.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class ImageEditCancelClickListener implements CancelListener {
    final ImageEditActivity activity;

    ImageEditCancelClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("Palette", "Cancel");
        this.activity.finish();
    }
}
