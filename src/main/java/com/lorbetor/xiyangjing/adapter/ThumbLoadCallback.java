/*
 * Draws a loaded bitmap only when the view's tag is a String equal, ignoring case, to the loaded
 * URL, so a row rebound to another video never receives an earlier video's thumbnail.
 */
package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class ThumbLoadCallback implements ImageCallback {
    final VideoAdapter adapter;

    ThumbLoadCallback(VideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl) {
        if (imageView.getTag() instanceof String && imageUrl.equalsIgnoreCase((String) imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
