/*
 * Holds the file name and image path of one stitched capture, which ScreenRollTask fills in and
 * reads. Each startRoll call runs a new task.
 */
package com.lorbetor.xiyangjing.helper;

public class ScreenRollStarter {

	String fileName;
	String imagePath;

	/**
	 * start collecting the pictures
	 */
	public void startRoll() {
		new ScreenRollTask(this).execute();
	}

}
