package com.lorbetor.xiyangjing.shell;

import android.os.Handler;
import android.os.Message;

class ShellHandler extends Handler {
    final ShellProcess shell;

    ShellHandler(ShellProcess shell) {
        this.shell = shell;
    }

    @Override
    public void handleMessage(Message message) {
        // Once running is false, messages 1 (stdout) and 2 (stderr) are ignored, and their bytes
        // stay in the buffers.
        if (shell.running) {
            switch (message.what) {
                case 1:
                    this.shell.dispatchStdout();
                    break;
                case 2:
                    this.shell.dispatchStderr();
            }

        }
    }
}
