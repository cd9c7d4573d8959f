/*
 * Closes the user guide when the user swipes leftward on its last page, testing both completed
 * flings and ongoing scrolls against the same three conditions read from UserGuideActivity.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GuideGestureListener extends GestureDetector.SimpleOnGestureListener {
	final UserGuideActivity parent;

	GuideGestureListener(UserGuideActivity ga) {
		parent = ga;
	}

	/**
	 * A horizontal right-to-left swipe of at least swipeDistance on the last guide page closes
	 * the guide.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 当前位于最后一页
		boolean isLastPage = (parent.pageCount - 1 == parent.viewPager.getCurrentItem());
		// 判断手势方向为水平方向
		boolean isHorizontal = (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()));
		// 判断手势为从右到左
		boolean isFromRightToLeft = (e1.getX() - e2.getX() >= parent.swipeDistance);

		// For example, with swipeDistance 100, a move from x 400 to x 250 while y changes by 20 is
		// horizontal (150 > 20) and leftward (150 >= 100).
		if (isLastPage && isHorizontal && isFromRightToLeft) {
			parent.finish();
			return true;
		}

		return false;
	}

	/**
	 * Same test as onFling, so the guide can close mid-drag once the finger has moved
	 * swipeDistance leftward, before any fling is detected; true consumes the event.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		//当前位于最后一页
		boolean isLastPage = (parent.pageCount - 1 == parent.viewPager.getCurrentItem());
		// 判断手势方向为水平方向
		boolean isHorizontal = (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()));
		// 判断手势为从右到左
		boolean isFromRightToLeft = (e1.getX() - e2.getX() >= parent.swipeDistance);

		if (isLastPage && isHorizontal && isFromRightToLeft) {
			parent.finish();
			return true;
		}

		return false;
	}
}
