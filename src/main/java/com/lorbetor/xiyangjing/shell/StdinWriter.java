/*
 * Thread that runs its own Looper. Each time it is asked, it moves up to 4096 pending bytes from
 * stdinBuffer to the process's standard input and flushes them.
 */
package com.lorbetor.xiyangjing.shell;

import android.os.Looper;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

class StdinWriter extends Thread {
    private byte[] buffer;
    final ShellProcess shell;

    StdinWriter(ShellProcess shell) {
        this.buffer = new byte[4096];
        this.shell = shell;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.shell.writerHandler = new WriterHandler(this);
        // Sends bytes queued before writerHandler existed, whose write requests were dropped.
        this.writePending();
        Looper.loop();
    }

    final void writePending() {
        RingBuffer pending = this.shell.stdinBuffer;
        byte[] chunk = this.buffer;
        OutputStream out = this.shell.stdin;
        int available = Math.min(pending.getCount(), chunk.length);
        if (available != 0) {
            try {
                // Only this thread reads stdinBuffer, so its count cannot shrink between getCount
                // and read, and read returns all available bytes.
                pending.read(chunk, 0, available);
                out.write(chunk, 0, available);
                out.flush();
            } catch (IOException e) {
                LogUtils.error("ShellProcess", e.getMessage());
            } catch (InterruptedException e) {
                LogUtils.error("ShellProcess", e.getMessage());
            }

        }
    }
}
