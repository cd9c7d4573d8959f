/*
 * Stand-in for the Weibo share SDK, written for this project. The image of a message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap bitmap;

    /**
     * Sets the image.
     */
    public void b(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
