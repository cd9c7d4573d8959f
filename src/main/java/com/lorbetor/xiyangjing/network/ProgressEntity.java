/*
 * Multipart request body that reports upload progress. writeTo wraps the target stream in a
 * ProgressOutputStream, so every byte the parent class writes passes through it and the listener
 * sees a running total. The other overrides only delegate to MultipartEntity.
 */
package com.lorbetor.xiyangjing.network;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * 带有进度通知的RequestEntity
 */
public class ProgressEntity extends MultipartEntity {

    private final UploadListener progressListener;

    public ProgressEntity(UploadListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void addPart(FormBodyPart part) {
        super.addPart(part);
    }

    @Override
    public void addPart(String name, ContentBody body) {
        super.addPart(name, body);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made on each call, so the count starts again from zero if the entity is
        // written more than once.
        super.writeTo(new ProgressOutputStream(out, progressListener));
    }

    @Override
    public long getContentLength() {
        return super.getContentLength();
    }
}
