/*
 * Output stream wrapper that counts every byte passed through to the wrapped stream and, after
 * each write, reports the cumulative total to an UploadListener.
 */
package com.lorbetor.xiyangjing.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带有进度通知的OutputStream 用于Custom MultipartEntity
 */
public class ProgressOutputStream extends FilterOutputStream {

    private final UploadListener listener;

    private long bytesWritten;

    public ProgressOutputStream(OutputStream proxy, UploadListener listener) {
        super(proxy);
        this.listener = listener;
        bytesWritten = 0;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        bytesWritten += length;
        // The listener must be non-null; the callback runs only after the bytes have reached the
        // wrapped stream, so the total never exceeds what was actually written.
        listener.onProgress(bytesWritten);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten += 1;
        listener.onProgress(bytesWritten);
    }
}
