package com.lorbetor.xiyangjing.ui.view;

/**
 *	Told when a new stroke starts, so the drawing is no longer saved.
 */
public interface NewEditListener {

	/**
	 * Called on the touch that starts a stroke, before the stroke is drawn.
	 */
	void onNewEdit();
}
