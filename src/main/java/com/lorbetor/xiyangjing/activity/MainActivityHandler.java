/*
 * Handles messages for MainActivity on the handler's looper. Message code 0 hides the progress
 * display through showProgress(false), and every other code is ignored.
 */
package com.lorbetor.xiyangjing.activity;

import android.os.Handler;
import android.os.Message;

class MainActivityHandler extends Handler {
    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.showProgress(false);
                return;
            default:
                return;
        }
    }
}
