/*
 * Thread that copies the process's standard error into stderrBuffer in chunks of up to 4096 bytes.
 * It posts message 2 to the shell's handler for each stored piece and stops at end of stream or on
 * an error.
 */
package com.lorbetor.xiyangjing.shell;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.IOException;

class StderrReader extends Thread {
    private byte[] buffer;
    final ShellProcess shell;

    StderrReader(ShellProcess shell) {
        this.buffer = new byte[4096];
        this.shell = shell;
    }

    @Override
    public void run() {
        try {
            this.shell.running = true;

            while(this.shell.running) {
                int read = this.shell.stderr.read(this.buffer);
                if(read == -1) {
                    this.shell.running = false;
                    break;
                }

                int writeOffset = 0;

                // write stores only part of a chunk when the buffer wraps or fills, and blocks
                // while it is full, so this repeats until the whole chunk is in.
                while(read > 0) {
                    int written = this.shell.stderrBuffer.write(this.buffer, writeOffset, read);
                    writeOffset += written;
                    read -= written;
                    this.shell.handler.sendMessage(this.shell.handler.obtainMessage(2));
                }
            }
        } catch (IOException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }

    }
}
