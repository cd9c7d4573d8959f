/*
 * Handles cancelling the GIF progress dialog. When an encode task exists it is cancelled with
 * interruption. If encoding is already under way, a blocking dialog with a canceling message is
 * shown first, and GifEncodeTask.onCancelled later dismisses it.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;

class GifCancelListener implements DialogInterface.OnCancelListener {
    final GIFGeneratorActivity activity;

    GifCancelListener(GIFGeneratorActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.generateTask != null) {
            if (GIFGeneratorActivity.generating) {
                View v = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_progress, null);
                ((TextView) v.findViewById(R.id.dialog_progress_text)).setText(R.string.progressdialog_gif_canceling);
                this.activity.blockingDialog.show();
                this.activity.blockingDialog.setContentView(v);
            }
            // This runs even when generating is false, so a task that has not reached
            // doInBackground is cancelled too.
            this.activity.generateTask.cancel(true);
        }
    }
}
