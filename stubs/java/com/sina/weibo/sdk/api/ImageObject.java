/*
 * Stand-in for the Weibo share SDK, written for this project. The image of a message, kept as PNG
 * bytes from the moment it is set, so the app may recycle its bitmap afterwards.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

    public byte[] imageData;

    /**
     * Sets the image.
     */
    public void b(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
