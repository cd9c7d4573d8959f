/*
 * Loads the preview list from the database in the background and then builds the views.
 * onPreExecute picks the table from the intent's image path. doInBackground adds each existing
 * file to imagePaths in descending _id order and deletes the records whose file is missing.
 * onPostExecute calls setupViews.
 */
package com.lorbetor.xiyangjing.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class ImagePreviewLoadTask extends AsyncTask<Void, Void, Void> {
    final ImagePreviewActivity activity;
    private String mediaTable = null;
    private String[] projection = new String[1];
    private String sortColumn = null;

    ImagePreviewLoadTask(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        this.activity.imagePath = this.activity.getIntent().getStringExtra("INTENT_IMAGE_PATH");
        // A path containing _jpg selects filelist and one containing .gif selects giffilelist,
        // with _jpg checked first. Any other path leaves mediaTable and sortColumn null.
        if (this.activity.imagePath.contains("_jpg")) {
            this.mediaTable = "filelist";
            this.projection[0] = "filename";
            this.sortColumn = "_id";
        } else if (this.activity.imagePath.contains(".gif")) {
            this.mediaTable = "giffilelist";
            this.projection[0] = "filename";
            this.sortColumn = "_id";
        }
        super.onPreExecute();
    }

    protected Void doInBackground(Void... params) {
        Set<String> deleteset = new HashSet();
        // Rows arrive in descending _id order, which sets the order of imagePaths.
        Cursor cursor = ExtendedDBHandler.getInstance().query(this.mediaTable, this.projection, null, null, this.sortColumn + " desc");
        while (cursor.moveToNext()) {
            String filePath = "";
            if (this.activity.imagePath.contains("_jpg")) {
                filePath = cursor.getString(cursor.getColumnIndex("filename"));
            } else if (this.activity.imagePath.contains(".gif")) {
                filePath = cursor.getString(cursor.getColumnIndex("filename"));
            }
            File file = new File(filePath);
            // Records whose file is gone are collected and removed from the database
            if (!file.exists()) {
                deleteset.add(filePath);
            } else if (!this.activity.imagePaths.contains(filePath)) {
                this.activity.imagePaths.add(filePath);
            }
        }
        if (this.activity.imagePath.contains("_jpg")) {
            ExtendedDBHandler.getInstance().deleteFiles(deleteset);
        } else if (this.activity.imagePath.contains(".gif")) {
            ExtendedDBHandler.getInstance().deleteGifFiles(deleteset);
        }
        cursor.close();
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // setupViews runs on the UI thread only after imagePaths has been filled.
        this.activity.setupViews();
    }
}
