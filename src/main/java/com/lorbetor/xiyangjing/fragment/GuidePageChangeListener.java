/*
 * Keeps the guide's dots in step with the slide pager by mapping each selected page onto the item
 * count.
 */
package com.lorbetor.xiyangjing.fragment;

import android.support.v4.view.ViewPager;

import java.util.List;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final GuideFragment fragment;
	final List items;

	GuidePageChangeListener(GuideFragment guideFragment, List list) {
		fragment = guideFragment;
		items = list;
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPix) {
	}

	@Override
	public void onPageSelected(int index) {
		// Modulo maps looping pages to dots; e.g. page 2001 with 4 items gives dot 1.
		fragment.updateDots(index % this.items.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
