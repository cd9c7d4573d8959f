/*
 * Callback run after a capture has produced a non-empty image file.
 */
package com.lorbetor.xiyangjing.helper.screencap;

/**
 * 获取截屏结果
 */
public interface CaptureListener {

    public abstract void onCaptured();
}
