/*
 * Runs a scrolling-screenshot loop. start() clears the slice list and asks RollScreenCapture for a
 * capture. Each capture callback triggers a swipe, and each finished swipe asks for the next
 * capture. After stop(), the next capture callback launches ScreenRollStarter instead, which
 * stitches the collected slices. The lazily created singleton holds only the running flag and also
 * installs the input helper files from assets.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;

import com.lorbetor.xiyangjing.helper.screencap.RollScreenCapture;
import com.lorbetor.xiyangjing.helper.screencap.CaptureListener;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.File;

public class InputInjector implements CaptureListener,
		SwipeListener {

	private static final String dataDir;
	private static final String cacheDir;
	private static final String inputPath;

	private static InputInjector instance = null;
	private boolean running = false;

	static {
		// The paths are fixed once at class load from the package name, ending in
		// /data/data/<package>/cache/input/input.
		dataDir = "/data/data/"
				+ ApplicationWrapper.getInstance().packageName;
		cacheDir = dataDir + "/cache";
		inputPath = cacheDir + "/input/input";
	}

	private InputInjector() {

	}

	public static InputInjector getInstance() {
		if (instance == null) {
			instance = new InputInjector();
		}
		return instance;
	}

	/**
	 * This copies the three input assets into cache/input. It returns the chmod command for the
	 * caller to run rather than running it.
	 */
	public String installInputFiles(Context context) {
		File inputDir = new File(cacheDir + File.separator + "input");
		if (!inputDir.exists()) {
			inputDir.mkdirs();
		}
		AppUtils.copyAsset(context, "input", "input", inputDir.getPath());
		String chmodCommand = "chmod 755 " + inputPath;
		AppUtils.copyAsset(context, "input", "input.jar", inputDir.getPath());
		AppUtils.copyAsset(context, "input", "input.odex", inputDir.getPath());
		return chmodCommand;
	}

	public void start() {
		running = true;
		// Clears screenshots left from an earlier run before captures start arriving.
		VideoCatalog.rollSlicePaths.clear();
		RollScreenCapture.getInstance().capture(this);
	}

	public void stop() {
		running = false;
	}

	@Override
	public void onCaptured() {
		if (running) {
			// The stored touch positions are passed in reverse order, [1] before [0], with 10 for
			// the other two arguments.
			InputSwipeHelper.getInstance().swipe(this, 10,
					VideoCatalog.touchPosition[1], 10,
					VideoCatalog.touchPosition[0]);
		} else {
			// Reaching this branch means stop() was called. The capture that just finished is the
			// last one, and stitching begins.
			new ScreenRollStarter().startRoll();
		}
	}

	@Override
	public void onSwipeFinished() {
		// Registering again after each swipe keeps the capture and swipe loop going until stop().
		RollScreenCapture.getInstance().capture(this);
	}
}
