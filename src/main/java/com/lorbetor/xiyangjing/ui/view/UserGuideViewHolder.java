/*
 * Keeps the image view of one guide page built by UserGuidePageItem.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.widget.ImageView;

class UserGuideViewHolder {
	final UserGuidePageItem outer;
	UserGuideViewHolder(UserGuidePageItem pageItem) {
		this.outer = pageItem;
	}

	ImageView imageView;
}
