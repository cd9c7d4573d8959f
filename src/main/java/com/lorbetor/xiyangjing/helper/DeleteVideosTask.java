/*
 * Deletes every .3gp and .mp4 file under FileUtils.hiddenRootDir on a background thread; the
 * string parameters given to execute are ignored.
 */
package com.lorbetor.xiyangjing.helper;

import android.os.AsyncTask;

class DeleteVideosTask extends AsyncTask<String, String, Void> {

    final ScreenRecordHelper recordHelper;

    DeleteVideosTask(ScreenRecordHelper recordHelper) {
        this.recordHelper = recordHelper;
    }

    @Override
    protected Void doInBackground(String... params) {
        FileUtils.deleteFilesWithSuffix(FileUtils.hiddenRootDir, ".3gp");
        FileUtils.deleteFilesWithSuffix(FileUtils.hiddenRootDir, ".mp4");

        return null;
    }

}
