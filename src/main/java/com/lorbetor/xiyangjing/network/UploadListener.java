package com.lorbetor.xiyangjing.network;

/**
 * 上传进度通知
 */
public interface UploadListener {
    /**
     * @param writtenBytes
     *            已经写到服务器的bytes
     */
    void onProgress(long writtenBytes);
}
