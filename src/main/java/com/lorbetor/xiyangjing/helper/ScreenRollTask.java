/*
 * Stitches the screenshot slices listed in VideoCatalog.rollSlicePaths into one tall JPEG on a
 * background thread, then reports on the main thread. Each slice contributes the band between the
 * two stored touch positions, stacked top to bottom in list order. Slice files are deleted as they
 * are drawn, and the list is cleared afterwards. The name and path are stored on the starter in
 * the background step and read again for preview or success reporting.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.helper.screencap.ScreenCapture;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

class ScreenRollTask extends AsyncTask<Void, Void, Boolean> {

	final ScreenRollStarter starter;
	ScreenRollTask(ScreenRollStarter starter) {
		this.starter = starter;
	}

	@Override
	protected Boolean doInBackground(Void... files) {
		return stitchScreenshots(files);
	}

	@Override
	protected void onPostExecute(Boolean b) {
		onStitchFinished(b);
	}

	protected Boolean stitchScreenshots(Void... files) {

		// This one timestamp name drives both the saved path and the preview extras.
		starter.fileName = FileUtils.currentTimestamp();
		starter.imagePath = FileUtils.getScreencapFilePath(starter.fileName);

		float sliceHeight = VideoCatalog.touchPosition[1] - VideoCatalog.touchPosition[0];

		int finalWidth = ScreenWrapper.getInstance().getScreenWidth();
		// The height is band height times slice count. Touch positions 400 and 1400 with 5 slices
		// give 1000-pixel bands and a 5000-pixel image.
		int finalHeight = (int) ((VideoCatalog.touchPosition[1] - VideoCatalog.touchPosition[0]) * VideoCatalog.rollSlicePaths.size());
		
		Bitmap finalImage;
		try {
			// With no slices or equal positions the height is 0. createBitmap then throws
			// IllegalArgumentException, which is caught here and reported as failure.
			finalImage = Bitmap.createBitmap(finalWidth, finalHeight,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			LogUtils.error("ScreenRollImageHelper", "Exception when create empty bitmap");
			return false;
		}
		Canvas canvas = new Canvas(finalImage);
		float top = 0.0f;
		float left = 0.0f;
		for (String filePath : VideoCatalog.rollSlicePaths) {
			
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			
			// Each band starts at touchPosition[0] and is cut to finalWidth-10 wide, so 1070 of
			// 1080 pixels. This leaves a 10-pixel transparent strip at the right of the canvas.
			Bitmap slice = Bitmap.createBitmap(bitmap, (int) left, (int) VideoCatalog.touchPosition[0], (int) (finalWidth - 10 - left), (int) sliceHeight);
			
			try {
				canvas.drawBitmap(slice, left, top, null);
			} catch (Exception e) {
				LogUtils.error("ScreenRollImageHelper", "Exception when draw bitmap on canvas");
				return false;
			}
			// The offset advances by the truncated band height so consecutive bands abut.
			top += (int) sliceHeight;

			slice.recycle();
			FileUtils.deleteLocalFile(filePath);
		}
		
		// Clearing the list keeps the deleted paths from being read again on the next roll.
		VideoCatalog.rollSlicePaths.clear();

		// Passing true makes saveBitmap recycle finalImage itself.
		ImageHelper.saveBitmap(finalImage, starter.imagePath, true, Bitmap.CompressFormat.JPEG, 60);
		finalImage.recycle();
		
		// "k_sc_ok" is counted once the save has been attempted.
		StatisticsManager.getInstance().add("k_sc_ok");

		return true;
	}

	/**
	 * Runs on the main thread and always clears rollInProgress. On failure it only brings back the float
	 * view.
	 */
	protected void onStitchFinished(Boolean result) {
		
		super.onPostExecute(result);
		// The flag is cleared before either branch runs.
		VideoCatalog.rollInProgress = false;
		if (!result) {
			
			FloatViewService.showFloatView();
			
		} else {
			
			// The toast defaults to off and the sound defaults to on.
			if (PreferenceHelper.getPreferences().getBoolean(
					"setting_show_toast", false)) {
				Toast.makeText(
						MyApplication.getAppContext(),
						MyApplication
								.getAppContext()
								.getString(
										R.string.notification_screencap_succeed_ticker),
						Toast.LENGTH_SHORT).show();
			}
			
			if (PreferenceHelper.getPreferences().getBoolean(
					"setting_screencap_sound", true)) {
				MediaPlayerHelper.getInstance().playSuccessSound();
			}
			
			if (PreferenceHelper.isPreviewEnabled()) {

				Intent intent = new Intent();
				intent.putExtra("filename", starter.fileName);
				intent.putExtra("imagePath", starter.imagePath);
				// When the app is on top, the preview starts from the current activity. Otherwise
				// it starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
				// CLEAR_TASK replaces the app's existing task.
				if (AppUtils.isAppOnTop()) {
					intent.setClass(MyApplication.getCurrentActivity(),
							ImageSinglePreviewActivity.class);
					MyApplication.getCurrentActivity().startActivity(intent);
				} else {
					intent.setClass(MyApplication.getAppContext(),
							ImageSinglePreviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					MyApplication.getAppContext().startActivity(intent);
				}
			} else {
				// Without preview, success is reported with the top package name and the float
				// view is shown again.
				ScreenCapture.onCaptureSucceeded(starter.fileName, AppUtils.getTopPackageNameOrEmpty());

				FloatViewService.showFloatView();
			}
		}
	}

}
