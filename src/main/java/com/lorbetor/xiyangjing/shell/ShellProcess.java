/*
 * Runs an sh process and links it to the caller through three 4096-byte RingBuffers. StdoutReader
 * and StderrReader copy process output into buffers and post messages to a ShellHandler, which
 * drains them into the listener. sendCommand fills stdinBuffer, and StdinWriter, on its own
 * looper, moves those bytes to the process. ShellHandler is built with the Handler default
 * constructor, so the constructing thread needs a Looper, and listener calls run on that thread.
 */
package com.lorbetor.xiyangjing.shell;

import android.os.Handler;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ShellProcess {
    private ShellListener listener;
    Handler handler;
    private Process process;
    /**
     * Shared by both readers. Whichever reader meets end of stream clears it, and the other stops
     * at its next check.
     */
    volatile boolean running;

    private Thread stdoutThread;
    InputStream stdout;
    private byte[] stdoutBytes;
    RingBuffer stdoutBuffer;

    private Thread stderrThread;
    InputStream stderr;
    private byte[] stderrBytes;
    RingBuffer stderrBuffer;

    private Thread stdinThread;
    OutputStream stdin;
    RingBuffer stdinBuffer;
    Handler writerHandler;

    public ShellProcess() {
        this.running = false;
        this.handler = new ShellHandler(this);
        this.startProcess();
    }

    /**
     * The listener is set after the threads start. Output messages are only handled on this
     * thread's looper after the constructor returns, so they find the listener set. The first line
     * sent is su.
     */
    public ShellProcess(ShellListener listener) {
        this.running = false;
        this.handler = new ShellHandler(this);
        this.startProcess();
        this.listener = listener;
        this.sendCommand("su");
    }

    private void startProcess() {
        try {
            this.process = Runtime.getRuntime().exec("sh");
            this.stdin = this.process.getOutputStream();
            this.stderr = this.process.getErrorStream();
            this.stdout = this.process.getInputStream();
            this.initStdout();
            this.initStderr();
            this.initStdin();
            // Threads start only after all three buffers and streams exist, since each thread uses
            // them at once.
            this.stdoutThread.start();
            this.stderrThread.start();
            this.stdinThread.start();
        } catch (IOException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }

    }

    private void initStdout() {
        this.stdoutBuffer = new RingBuffer(4096);
        this.stdoutBytes = new byte[4096];
        this.stdoutThread = new StdoutReader(this);
    }

    private void initStderr() {
        this.stderrBuffer = new RingBuffer(4096);
        this.stderrBytes = new byte[4096];
        this.stderrThread = new StderrReader(this);
    }

    private void initStdin() {
        this.stdinBuffer = new RingBuffer(4096);
        this.stdinThread = new StdinWriter(this);
    }

    public void sendCommand(String command) {
        String line = command + "\n";

        try {
            byte[] bytes = line.getBytes("UTF-8");
            this.writeBytes(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }

    }

    /**
     * RingBuffer.write may store fewer bytes than asked and blocks while the buffer is full. So
     * this loops, asking the writer thread to send after each stored piece.
     */
    private void writeBytes(byte[] data, int offset, int length) {
        try {
            while(length > 0) {

                int wrote = this.stdinBuffer.write(data, offset, length);
                offset += wrote;
                length -= wrote;
                this.requestWrite();

            }
        } catch (InterruptedException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }

    }

    /**
     * A request made before StdinWriter has created its handler is dropped; the writer sends
     * whatever is pending once its handler exists.
     */
    private void requestWrite() {
        Handler writerHandler = this.writerHandler;
        if (writerHandler != null) {
            writerHandler.sendEmptyMessage(3);
        }

    }

    /**
     * Ends the shell: the process goes with its streams, so both readers stop, and the writer's
     * looper quits.
     */
    public void destroy() {
        if (this.process != null) {
            this.process.destroy();
        }
        Handler writerHandler = this.writerHandler;
        if (writerHandler != null) {
            writerHandler.sendEmptyMessage(4);
        }
    }

    final void dispatchStdout() {
        // A message can arrive after an earlier dispatch already took its bytes. Then available is
        // 0, read returns 0 at once, and the listener gets an empty string. Decoding uses the
        // platform default charset.
        int available = Math.min(this.stdoutBuffer.getCount(), this.stdoutBytes.length);
        int read;
        try {
            read = this.stdoutBuffer.read(this.stdoutBytes, 0, available);
            if (this.listener != null) {
                this.listener.onStdout(new String(this.stdoutBytes, 0, read));
            }
        } catch (InterruptedException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }

    }

    final void dispatchStderr() {
        int available = Math.min(this.stderrBuffer.getCount(), this.stderrBytes.length);

        int read;
        try {
            read = this.stderrBuffer.read(this.stderrBytes, 0, available);
            if (this.listener != null) {
                this.listener.onStderr(new String(this.stderrBytes, 0, read));
            }
        } catch (InterruptedException e) {
            LogUtils.error("ShellProcess", e.getMessage());
        }
    }
}
