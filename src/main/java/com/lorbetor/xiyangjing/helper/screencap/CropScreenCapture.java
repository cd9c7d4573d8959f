/*
 * Singleton capture mode for cropping: when ScreencapTask reports a verified image, this records a
 * success statistic and hands off to its CropListener.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import com.lorbetor.xiyangjing.util.StatisticsManager;

public class CropScreenCapture extends ScreenCapture {

	private static CropScreenCapture instance = null;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static CropScreenCapture getInstance() {
		if (instance == null) {
			instance = new CropScreenCapture();
		}

		return instance;
	}

	private CaptureListener cropListener = new CropListener(this);

	private CropScreenCapture() {

	}

	@Override
	public void onScreencapReady() {
		StatisticsManager.getInstance().add("k_sc_ok");
		cropListener.onCaptured();
	}

}
