/*
 * Shows a loaded frame thumbnail by wrapping the bitmap in a BitmapDrawable, built with the
 * adapter activity's resources, and setting it as the ImageView's background.
 */
package com.lorbetor.xiyangjing.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class FrameImageCallback implements ImageCallback {
    final GifFrameAdapter adapter;

    FrameImageCallback(GifFrameAdapter adapter) {
        this.adapter = adapter;
    }

    public void onImageLoaded(Bitmap bitmap, ImageView image, String imagePath) {
        BitmapDrawable bd = new BitmapDrawable(this.adapter.activity.getResources(), bitmap);
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            image.setBackgroundDrawable(bd);
        } else {
            image.setBackground(bd);
        }
    }
}
