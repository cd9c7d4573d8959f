/*
 * Puts a bitmap that the bitmap cache has finished loading into the image view passed with it, for
 * a preview page's plain image.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.helper.ImageCallback;

class PreviewImageCallback implements ImageCallback {
	final PreviewPageItem outer;
	PreviewImageCallback(PreviewPageItem pageItem) {
		this.outer = pageItem;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
		imageView.setImageBitmap(bitmap);
	}
}
