/*
 * Passes each finished thumbnail load to the owning ScreencapAdapter's setThumbIfMatch, which
 * draws the bitmap only if the view's tag still maps to that thumbnail path.
 */
package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class ScreencapRightThumbCallback implements ImageCallback {
    final ScreencapAdapter owner;

    ScreencapRightThumbCallback(ScreencapAdapter screencapAdapter) {
        owner = screencapAdapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl) {
    	owner.setThumbIfMatch(bitmap, imageView, imageUrl);
    }
}
