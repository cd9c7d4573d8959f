/*
 * Listens to the shell process and writes each stdout and stderr chunk to the debug log under one
 * tag, with a prefix that shows which stream it came from.
 */
package com.lorbetor.xiyangjing;

import com.lorbetor.xiyangjing.shell.ShellListener;
import com.lorbetor.xiyangjing.util.LogUtils;

class ShellOutputLogger implements ShellListener {

    final MyApplication app;

    ShellOutputLogger(MyApplication app) {
        this.app = app;
    }

    @Override
    public void onStdout(String output) {
        LogUtils.debug("MyApplication","ShellProcess onRead   " + output);
    }

    @Override
    public void onStderr(String output) {
        LogUtils.debug("MyApplication","ShellProcess onErrRead   " + output);
    }
}
