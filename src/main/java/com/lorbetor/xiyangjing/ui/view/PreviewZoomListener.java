package com.lorbetor.xiyangjing.ui.view;

import com.lorbetor.xiyangjing.util.VideoCatalog;

class PreviewZoomListener implements com.davemorrissey.labs.subscaleview.k {
	final PreviewPageItem outer;
	PreviewZoomListener(PreviewPageItem pageItem) {
		this.outer = pageItem;
	}

	/**
	 * Paging touches and swipes are both off while zoomed and come back on when zoom ends.
	 */
	@Override
	public void a(boolean isZoomed) {
		VideoCatalog.pagerSwipeEnabled = !isZoomed;
		VideoCatalog.pagerTouchEnabled = !isZoomed;
	}
}
