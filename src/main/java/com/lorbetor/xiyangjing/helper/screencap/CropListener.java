/*
 * Handles a finished crop-mode capture by marking the image ready and opening ImageCropperActivity
 * with the capture's file name and source package, both read from the owning CropScreenCapture.
 */
package com.lorbetor.xiyangjing.helper.screencap;

import android.content.Intent;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.activity.ImageCropperActivity;
import com.lorbetor.xiyangjing.util.AppUtils;

class CropListener implements CaptureListener {

	final CropScreenCapture owner;

	CropListener(CropScreenCapture owner) {
		this.owner = owner;
	}

	@Override
	public void onCaptured() {
		// This static flag is set before the launch, so it is already true when the activity is
		// created.
		ImageCropperActivity.imageReady = true;

		Intent i = new Intent();
		i.putExtra("filename", owner.fileName);
		i.putExtra("packagename", owner.packageName);
		i.setClass(MyApplication.getAppContext(),
				ImageCropperActivity.class);

		if (AppUtils.isAppOnTop()) {
			MyApplication.getCurrentActivity().startActivity(i);

		} else {
			// An activity start from the application context needs FLAG_ACTIVITY_NEW_TASK;
			// CLEAR_TASK also drops any activities already in that task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			MyApplication.getAppContext().startActivity(i);

		}

	}
}
