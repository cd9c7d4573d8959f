/*
 * Cancel click handler that logs under the LongImageEditActivity tag and finishes
 * LongImageEditActivity, closing the editor.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.CancelListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class LongImageCancelClickListener implements CancelListener {
    final LongImageEditActivity activity;

    LongImageCancelClickListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("LongImageEditActivity", "Cancel");
        this.activity.finish();
    }
}
