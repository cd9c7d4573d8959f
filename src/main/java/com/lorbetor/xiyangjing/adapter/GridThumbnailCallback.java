package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

/**
 * Puts the loaded bitmap straight onto the view it was requested for. The url is not compared.
 */
class GridThumbnailCallback implements ImageCallback {

    final GridAdapter adapter;

    GridThumbnailCallback(GridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
        imageView.setImageBitmap(bitmap);
    }
}
