/*
 * Shows one upload percentage on the share screen's progress bar and text; VideoUploadCallback
 * posts it with runOnUiThread.
 */
package com.lorbetor.xiyangjing.activity;

class VideoProgressRunnable implements Runnable {
    final VideoUploadCallback parent;
    final int progress;

    VideoProgressRunnable(VideoUploadCallback vuc, int p) {
        parent = vuc;
        progress = p;
    }

    public void run() {
        parent.parent.parent.progressBar.setProgress(progress);
        parent.parent.parent.progressPoint.setText(progress + "%");
    }
}
