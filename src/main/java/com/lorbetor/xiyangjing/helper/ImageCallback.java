/*
 * Callback that receives a loaded bitmap together with its target view and URL.
 */
package com.lorbetor.xiyangjing.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageCallback {
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url);
}
