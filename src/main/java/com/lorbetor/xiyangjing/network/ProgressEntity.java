package com.lorbetor.xiyangjing.network;

import java.io.OutputStream;

/**
 * 带有进度通知的RequestEntity
 */
public class ProgressEntity extends b.a.a.a.a.h {

    private final UploadListener progressListener;

    public ProgressEntity(UploadListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void a(b.a.a.a.a.a_2 part) {
        super.a(part);
    }

    @Override
    public void a(String name, b.a.a.a.a.a.b_2 body) {
        super.a(name, body);
    }

    /**
     * Wraps the stream so every byte the superclass writes is reported. progressListener must not
     * be null by now.
     */
    @Override
    public void writeTo(OutputStream out) {
        super.writeTo(new ProgressOutputStream(out, progressListener));
    }

    @Override
    public long getContentLength() {
        return super.getContentLength();
    }
}
