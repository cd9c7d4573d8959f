/*
 * Runs one screen capture for a ScreenCapture owner, using the owner's fields as state shared
 * across the three AsyncTask stages. onPreExecute fills in the file name, paths and top package on
 * the UI thread. doInBackground waits the optional delay and writes the image. onPostExecute
 * checks the file, notifies the owner and its listener, and records the timing.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;

import java.io.File;
import java.util.Calendar;

/**
 * 截屏异步任务
 */
class ScreencapTask extends
		AsyncTask<Void, Void, Void> {

	private long startTime = 0;

	final ScreenCapture owner;

	ScreencapTask(ScreenCapture owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {


		// These fields are set here, before the background stage starts, because doInBackground
		// and the listeners read them later.
		owner.fileName = FileUtils.currentTimestamp();
		owner.imagePath = FileUtils.getScreencapFilePath(owner.fileName);
		owner.thumbPath = FileUtils.getThumbnailFilePath(owner.fileName);

		owner.packageName = AppUtils.getTopPackageNameOrEmpty();
	}

	protected Void doInBackground(Void... params) {

		// running stays true from here until onPostExecute clears it, on both success and failure.
		owner.running = true;

		LogUtils.debug("ScreencapHelper", "doInBackground: " + owner.fileName);
		LogUtils.debug("ScreencapHelper", "doInBackground: " + owner.imagePath);
		LogUtils.debug("ScreencapHelper", "doInBackground: " + owner.thumbPath);

		if (owner.delayMillis > 0) {
			try {
				Thread.sleep(owner.delayMillis);
			} catch (InterruptedException e) {
				// An interrupted delay is only logged; the capture still goes ahead.
				LogUtils.error("ScreencapHelper",
						"doInBackground: " + e.toString());
			}
		}

		// Timing starts after the delay, so it covers only the capture: with delayMillis 500 and a
		// 300 ms capture, timeSpend is about 300.
		startTime = System.currentTimeMillis();

		// KITKAT is API 19; older devices take the legacy path, and both paths get the same fixed
		// 480 and 800 arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 截屏
			owner.screencapSystem(owner.imagePath, 480,
					800);
		} else {
			owner.screencapLegacy(owner.imagePath, 480,
					800);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		final File screencapped = new File(owner.imagePath);

		// Success means the file exists and is non-empty; a missing or zero-byte file counts as
		// failure and only shows the toast.
		if (screencapped.exists() && (screencapped.length() > 0))

		{
			// 截屏成功
			owner.onScreencapReady();
			// The owner's own onScreencapReady runs first, then this optional extra listener.
			if(owner.listener != null) {
				owner.listener.onCaptured();
			}

			// 统计
			int timeSpend = (int) (System.currentTimeMillis() - startTime);
			// The key embeds the current time in milliseconds, so each capture is stored as a
			// separate entry.
			StatisticsManager
					.getInstance()
					.add("k_sc_time_"
							+ Calendar.getInstance().getTimeInMillis(),
							timeSpend);

			LogUtils.debug("ScreencapHelper", "onPostExecute: " + timeSpend);
		} else {
			// 失败
			Toast.makeText(MyApplication.getAppContext(), "截屏失败", Toast.LENGTH_SHORT).show();
		}

		owner.running = false;

	}

}
