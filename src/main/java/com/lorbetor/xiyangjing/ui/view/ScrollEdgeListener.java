/*
 * Three callbacks with no arguments; one of them is called per draw, naming the scroll position.
 */
package com.lorbetor.xiyangjing.ui.view;

/**
 * Told on each draw whether the view is scrolled to its top, in between or to its bottom.
 */
public interface ScrollEdgeListener {
	
	void onScrolledToTop();
	
	void onScrolledBetween();
	
	void onScrolledToBottom();

}
