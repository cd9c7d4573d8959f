/*
 * Builds one page of an image preview from a context and an image path. The item layout is
 * inflated, one of its three views is chosen for the path, and the other two are hidden. GIF paths
 * go to the gif view. Images taller than the screen go to a scaling view that cannot zoom past
 * full size. All other images load through the bitmap cache into a plain image view, and a
 * PreviewImageCallback sets the bitmap there. The holder groups the three views while createView
 * runs.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

/**
 *		预览图片Item
 */
public class PreviewPageItem implements View.OnClickListener, PageItem {

	private Context context = null;
	private String imageUrl = "";

	public PreviewPageItem(Context context, String imageUrl) {
		this.context = context;
		this.imageUrl = imageUrl;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {

		// The layout is inflated with a null parent, so whatever adds the returned view supplies
		// its layout params; that is why the InflateParams lint warning is suppressed.
		View workView = LayoutInflater.from(context).inflate(R.layout.preview_viewpager_item, null);
		PreviewViewHolder holder = new PreviewViewHolder(this);
		holder.imageView = (ImageView)workView.findViewById(R.id.preview_item_imageview);
		holder.scaleImageView = (SubsamplingScaleImageView)workView.findViewById(R.id.preview_item_scaleimageview);
		holder.gifView = (GifView)workView.findViewById(R.id.preview_item_gifview);

		// An empty or null path loads nothing and leaves all three views at the visibility set in
		// the layout.
		if (!TextUtils.isEmpty(imageUrl)) {
			// This matches ".gif" anywhere in the path, not only at the end, and it is
			// case-sensitive, so "a.GIF" takes the bitmap branch.
			if (imageUrl.contains(".gif")) {
				holder.imageView.setVisibility(View.GONE);
				holder.scaleImageView.setVisibility(View.GONE);
				holder.gifView.setVisibility(View.VISIBLE);
				holder.gifView.setGifImage(imageUrl);

			} else {
				// The image height from ImageHelper is compared with the screen height; for
				// example, 2400 against 1920 picks the scaling view.
				if (ImageHelper.getImageHeight(imageUrl) > ScreenWrapper.getInstance().getScreenHeight()) {	// 长截屏

					holder.imageView.setVisibility(View.GONE);
					holder.scaleImageView.setVisibility(View.VISIBLE);
					holder.gifView.setVisibility(View.GONE);

					// A max scale and double-tap scale of 1.0, with pinch turned off, keep a tall
					// image at full size or smaller; the zoom listener set below turns pager
					// paging off and on as zoom changes.
					holder.scaleImageView.setMaxScale(1.0f);
					holder.scaleImageView.setDoubleTapZoomScale(1.0f);
					holder.scaleImageView.setPinchEnabled(false);
					holder.scaleImageView.setImageFile(imageUrl);
					holder.scaleImageView.setZoomListener(new PreviewZoomListener(this));

				} else {

					holder.imageView.setVisibility(View.VISIBLE);
					holder.scaleImageView.setVisibility(View.GONE);
					holder.gifView.setVisibility(View.GONE);
					holder.imageView.setBackgroundResource(R.color.preview_edge);
					BitmapCache.getInstance().loadImage(imageUrl, holder.imageView, new PreviewImageCallback(this));
				}
			}

		}

		return workView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
