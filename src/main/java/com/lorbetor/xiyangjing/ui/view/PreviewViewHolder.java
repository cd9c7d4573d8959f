/*
 * Holds the three alternative views of one preview page, which PreviewPageItem.createView fills
 * once.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.widget.ImageView;

import com.ant.liao.GifView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class PreviewViewHolder {
	final PreviewPageItem outer;
	PreviewViewHolder(PreviewPageItem pageItem) {
		this.outer = pageItem;
	}

	ImageView imageView;
	SubsamplingScaleImageView scaleImageView;
	GifView gifView;
}
