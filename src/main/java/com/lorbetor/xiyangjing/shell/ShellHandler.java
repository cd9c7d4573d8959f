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
        // Messages 1 (stdout) and 2 (stderr) are handled after the streams end too, so the last
        // output still reaches the listener.
        switch (message.what) {
            case 1:
                this.shell.dispatchStdout();
                break;
            case 2:
                this.shell.dispatchStderr();
        }
    }
}
