/*
 * Confirm handler for the preview delete dialog. It deletes the current image's database record
 * and removes it from the activity's lists, then finishes the activity when none remain or
 * refreshes the pager otherwise.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.ConfirmListener;

import java.util.LinkedHashSet;
import java.util.Set;

class ImagePreviewDeleteListener implements ConfirmListener {
    final ImagePreviewActivity activity;

    ImagePreviewDeleteListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.deleteDialog.dismiss();
        String imagePath = (String) this.activity.imagePaths.get(this.activity.currentIndex);
        Set<String> files = new LinkedHashSet();
        files.add(imagePath);
        // Remove the record from the table that belongs to the current media type
        switch (MainActivity.getCurrentTab()) {
            // Tabs 1, 2 and 4 each pick a table; any other tab deletes no record, but the entry
            // still leaves the preview.
            case 1:
                ExtendedDBHandler.getInstance().deleteFiles(files);
                break;
            case 2:
                ExtendedDBHandler.getInstance().deleteRecordFiles(files);
                break;
            case 4:
                ExtendedDBHandler.getInstance().deleteGifFiles(files);
                break;
        }
        // Both lists share indices, so the same index is removed from each.
        this.activity.previewItems.remove(this.activity.currentIndex);
        this.activity.imagePaths.remove(this.activity.currentIndex);
        if (this.activity.imagePaths.size() == 0) {
            this.activity.finish();
            return;
        }
        this.activity.imagePager.refresh();
        // Stays on the same index, which now holds the next image, unless the last one was
        // deleted. For example, with 3 images at index 2 the size drops to 2, so it scrolls to 1.
        this.activity.imagePager.scrollTo(this.activity.currentIndex < this.activity.imagePaths.size() ? this.activity.currentIndex : this.activity.currentIndex - 1);
    }
}
