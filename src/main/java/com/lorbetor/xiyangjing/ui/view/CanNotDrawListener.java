/*
 * One callback with no arguments or result, so listeners learn only that drawing failed, not why.
 */
package com.lorbetor.xiyangjing.ui.view;

/**
 *	Told when the image cannot be drawn: no memory for its copy, or taller than the canvas takes.
 */
public interface CanNotDrawListener {

	void onCanNotDraw();
}
