/*
 * Confirm handler for the editor's share dialog. It dismisses the dialog and makes the edited
 * image's new path the sole entry of VideoCatalog.selectedFiles. It then counts a statistics
 * event, opens SNSShareActivity and finishes the editor.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.helper.ConfirmListener;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class ImageEditConfirmShareListener implements ConfirmListener {
    final ImageEditActivity activity;

    ImageEditConfirmShareListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtils.debug("Palette", "Confirm");
        this.activity.shareDialog.dismiss();
        // selectedFiles holds exactly one entry here, the new image path.
        VideoCatalog.selectedFiles.clear();
        VideoCatalog.selectedFiles.add(this.activity.paletteView.getNewImagePath());
        StatisticsManager.getInstance().add("k_fx_single_yl");
        SNSShareActivity.launch(this.activity, 0);
        // The editor finishes after starting the share screen, so going back does not return to
        // it.
        this.activity.finish();
    }
}
