/*
 * Hands a finished right-slot thumbnail load to GifFileAdapter.setThumbnailIfMatch, which sets the
 * bitmap only if the view still shows that file.
 */
package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class GifThumbnailRightCallback implements ImageCallback {

    final GifFileAdapter adapter;

    GifThumbnailRightCallback(GifFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
        this.adapter.setThumbnailIfMatch(bitmap, imageView, url);
    }
}
