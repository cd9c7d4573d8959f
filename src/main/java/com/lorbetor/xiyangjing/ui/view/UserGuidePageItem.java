/*
 * Builds one user-guide page, which shows a given drawable resource over a solid background colour
 * in an inflated layout.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.R;

/**
 *		用户指引Item
 */
public class UserGuidePageItem implements View.OnClickListener, PageItem {

	private Context context = null;
	private int imageResId = 0;

	public UserGuidePageItem(Context context, int imageResId) {
		this.context = context;
		this.imageResId = imageResId;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {

		View workView = LayoutInflater.from(context).inflate(R.layout.item_userguide, null);
		UserGuideViewHolder holder = new UserGuideViewHolder(this);
		holder.imageView = (ImageView)workView.findViewById(R.id.item_userguide_image);
		// An opaque ARGB colour (alpha FF) is drawn behind the image and shows wherever the
		// drawable is transparent or smaller than the view.
		holder.imageView.setBackgroundColor(0xFFA3E45F);
		holder.imageView.setImageResource(imageResId);
		holder.imageView.setVisibility(View.VISIBLE);
		return workView;
	}

	@Override
	public void onClick(View v) {
	}
}
