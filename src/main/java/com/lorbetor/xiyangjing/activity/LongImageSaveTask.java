package com.lorbetor.xiyangjing.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * Draws the painted layer onto the image, records it and makes its thumbnail, then offers sharing.
 */
class LongImageSaveTask extends AsyncTask<Void, Void, Void> {
    final LongImageEditActivity activity;

    LongImageSaveTask(LongImageEditActivity activity) {
        this.activity = activity;
    }

    protected Void doInBackground(Void... params) {
        // appName is derived from imagePath once and kept for later saves.
        if (TextUtils.isEmpty(this.activity.appName)) {
            this.activity.appName = VideoCatalog.getAppName(this.activity.imagePath);
        }
        // The first save picks a timestamp name and the output path derived from it
        if (TextUtils.isEmpty(this.activity.fileName)) {
            this.activity.fileName = Long.toString(System.currentTimeMillis());
            this.activity.outputPath = FileUtils.getScreencapFilePath(this.activity.fileName);
        }
        // Later saves reuse fileName and outputPath, writing over the same file.
        ImageHelper.overlayBitmap(this.activity.imagePath, this.activity.outputPath, this.activity.paintView.getTmpBitmap());
        ExtendedDBHandler.getInstance().saveFileByPath(this.activity.outputPath, this.activity.appName);
        // The thumbnail is keyed by the timestamp name, not the full path.
        ImageHelper.makeThumbnail(this.activity.fileName);
        return null;
    }

    protected void onPostExecute(Void result) {
        this.activity.setViewEnabled(this.activity.saveButton, false);
        this.activity.paintView.setSaved(true);
        this.activity.showShareDialog();
    }
}
