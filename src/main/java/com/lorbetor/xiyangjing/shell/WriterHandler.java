/*
 * Handles StdinWriter's messages on that thread: 3 sends pending stdin bytes to the process, and 4
 * quits the looper, which ends the thread's run.
 */
package com.lorbetor.xiyangjing.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WriterHandler extends Handler {
    final StdinWriter writer;

    WriterHandler(StdinWriter writer) {
        this.writer = writer;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 3) {
            this.writer.writePending();
        } else if (message.what == 4) {
            Looper.myLooper().quit();
        }

    }
}
