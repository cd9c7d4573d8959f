/*
 * Encodes the activity's generated frame paths into a GIF in the background, records it in the
 * database and, on success, opens the share screen. The static GIFGeneratorActivity.generating
 * flag is set when work starts and cleared in onPostExecute or onCancelled; GifCancelListener
 * reads it to choose whether to show the blocking dialog. doInBackground returns the saved path,
 * or null when cancelled, on an unsupported API level, or when the output file is missing or
 * empty.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.gif.GifEncoder;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class GifEncodeTask extends AsyncTask<Void, Void, String> {
    final GIFGeneratorActivity activity;
    private String fileName = null;
    private String savedPath = null;

    GifEncodeTask(GIFGeneratorActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(Void... params) {
        GIFGeneratorActivity.generating = true;
        if (isCancelled()) {
            return null;
        }
        long startTime = Calendar.getInstance().getTimeInMillis();
        // Works on a copy of the shared path list, which is cleared once encoding returns.
        List<String> imageSources = new ArrayList();
        imageSources.addAll(GIFGeneratorActivity.generatedPaths);
        // The current time in milliseconds names the file; onPostExecute reuses the same name with
        // .gif appended for the album copy.
        this.fileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
        this.savedPath = FileUtils.getGifFilePath(this.fileName);
        // Collapses doubled separators, such as a//b into a/b; replace handles non-overlapping
        // pairs, so a///b becomes a//b.
        this.savedPath = this.savedPath.replace(File.separator + File.separator, File.separator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            GifEncoder.getInstance().encode(this.savedPath, imageSources, this.activity.flipIntervalMs);
            imageSources.clear();
            // Cancellation is checked after the long encode call. A cancelled task returns null,
            // and onCancelled deletes the record for savedPath.
            if (isCancelled()) {
                return null;
            }
            LogUtils.debug("GIFGeneratorActivity", "encode: " + (Calendar.getInstance().getTimeInMillis() - startTime));
            File file = new File(this.savedPath);
            if (!file.exists()) {
                LogUtils.error("GIFGeneratorActivity", "doInBackground: gif not exist");
                return null;
            } else if (file.length() <= 0) {
                LogUtils.error("GIFGeneratorActivity", "doInBackground: gif is empty");
                return null;
            } else if (isCancelled()) {
                return null;
            } else {
                FileWrapper fw = new FileWrapper();
                fw.setFilePath(this.savedPath);
                // The cover is the frame last selected in the gallery, which
                // GifFrameSelectListener stores in VideoCatalog.gifCoverPath.
                fw.setCoverName(VideoCatalog.gifCoverPath);
                fw.setServerFileName("");
                fw.setPackageName(this.activity.queryPackageName(VideoCatalog.gifCoverPath));
                ExtendedDBHandler.getInstance().saveGifFile(fw);
                return this.savedPath;
            }
        }
        LogUtils.error("GIFGeneratorActivity", "doInBackground: gifencoder not support");
        return null;
    }

    /**
     * Runs on the UI thread in place of onPostExecute once cancel was requested. It clears the
     * flag and deletes the record for savedPath, which is null if the task was cancelled before a
     * path was chosen. It then dismisses the blocking dialog.
     */
    protected void onCancelled() {
        super.onCancelled();
        GIFGeneratorActivity.generating = false;
        Set<String> filepaths = new LinkedHashSet();
        filepaths.add(this.savedPath);
        ExtendedDBHandler.getInstance().deleteGifFiles(filepaths);
        this.activity.blockingDialog.dismiss();
    }

    protected void onPostExecute(String result) {
        LogUtils.debug("GIFGeneratorActivity", "onPostExecute: ");
        super.onPostExecute(result);
        // The progress dialog is dismissed on every outcome, including failure.
        this.activity.progressDialog.dismiss();
        GIFGeneratorActivity.generating = false;
        // result is null on any failure: there is no GIF to sync or share.
        if (result == null) {
            return;
        }
        if (PreferenceHelper.getPreferences().getBoolean("setting_albumsync", false)) {
            FileUtils.syncPicToAlbum(MyApplication.getAppContext(), this.savedPath, this.fileName + ".gif");
        }
        Intent snsintent = new Intent(this.activity, SNSShareGifActivity.class);
        snsintent.putExtra("filePath", result);
        this.activity.startActivity(snsintent);
    }
}
