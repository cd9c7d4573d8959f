/*
 * Passes a loaded right-slot thumbnail to the adapter, which sets it only if the image view is
 * still tagged with the record for that path.
 */
package com.lorbetor.xiyangjing.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class RightThumbnailCallback implements ImageCallback {

	final RecordFileAdapter adapter;

	RightThumbnailCallback(RecordFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, ImageView imageView, String path) {
		adapter.setThumbnailBitmap(bitmap, imageView, path);
	}
}
