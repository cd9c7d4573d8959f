/*
 * Confirm handler for the long image share dialog. It dismisses the dialog and makes the saved
 * output path the sole entry of VideoCatalog.selectedFiles. It then counts a statistics event,
 * opens SNSShareActivity and finishes the editor.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.ConfirmListener;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class LongImageConfirmShareListener implements ConfirmListener {
    final LongImageEditActivity activity;

    LongImageConfirmShareListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("LongImageEditActivity", "Confirm");
        this.activity.shareDialog.dismiss();
        // selectedFiles holds exactly one entry here, the output path.
        VideoCatalog.selectedFiles.clear();
        VideoCatalog.selectedFiles.add(this.activity.outputPath);
        StatisticsManager.getInstance().add("k_fx_single_yl");
        SNSShareActivity.launch(this.activity, 0);
        // Finishing after the launch keeps the editor out of the back stack.
        this.activity.finish();
    }
}
