package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

/**
 * Puts the loaded bitmap onto the view it was requested for, while the view still shows that url.
 */
class GridThumbnailCallback implements ImageCallback {

    final GridAdapter adapter;

    GridThumbnailCallback(GridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
