/*
 * Shows a freshly captured screenshot in a CropImageView so the user can crop it. OK overwrites
 * the file with the cropped image as a JPEG at quality 60. It then optionally shows a toast and
 * plays a sound, and either opens ImageSinglePreviewActivity or reports the capture through
 * ScreenCapture.onCaptureSucceeded. Cancel, or any pause before OK, deletes the file. Entry
 * depends on the static imageReady flag, and every pause or destroy resets it.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.helper.MediaPlayerHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.ScreenCapture;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;

public class ImageCropperActivity extends BaseActivity implements View.OnClickListener,
		com.edmodo.cropper.a_2 {

	private CropImageView cropView = null;
	private RelativeLayout buttonLayout;
	private String fileName;
	private String packageName;
	private String imagePath;
	/** 标识文件已保存 */
	private boolean saved;
	/**
	 * Must be true before the activity starts, or onCreate redirects to NavigateActivity and
	 * finishes. It is reset to false on pause and destroy, so one capture opens the cropper once.
	 */
	public static boolean imageReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("CropperActivity", "onCreate");
		super.onCreate(savedInstanceState);
		if (!imageReady) {
			startActivity(new Intent(this, NavigateActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_imagecrop);
			buttonLayout = (RelativeLayout) findViewById(R.id.cropper_btn_layout);
			findViewById(R.id.cropper_btn_cancel).setOnClickListener(this);
			findViewById(R.id.cropper_btn_ok).setOnClickListener(this);
			// Both extras are required; the image is located from the file name through
			// FileUtils.getScreencapFilePath.
			fileName = getIntent().getExtras().getString("filename");
			packageName = getIntent().getExtras().getString("packagename");
			imagePath = FileUtils.getScreencapFilePath(fileName);
			Bitmap croppedImage = BitmapFactory.decodeFile(imagePath);
			cropView = (CropImageView) findViewById(R.id.cropper_CropImageView);
			cropView.setImageBitmap(croppedImage);
			cropView.setTouchListener(this);
		}
	}

	@Override
	protected void onResume() {
		LogUtils.debug("CropperActivity", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtils.debug("CropperActivity", "onPause");
		// The activity finishes on every pause, so switching away without pressing OK discards the
		// capture. Either way, the floating view is shown again.
		if (!saved) {
			FileUtils.deleteLocalFile(imagePath);
		}
		imageReady = false;
		FloatViewService.showFloatView();
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		imageReady = false;
		super.onDestroy();
		LogUtils.debug("CropperActivity", "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cropper_btn_cancel:
			saved = false;
			FileUtils.deleteLocalFile(imagePath);
			finish();
			break;
		case R.id.cropper_btn_ok:
			// Set before finish(), so the onPause that follows keeps the file.
			saved = true;
			findViewById(R.id.cropper_btn_cancel).setVisibility(View.GONE);
			findViewById(R.id.cropper_btn_ok).setVisibility(View.GONE);
			Bitmap croppedImage = cropView.getCroppedImage();
			cropView.setVisibility(View.GONE);
			// Overwrites the original capture in place with the cropped version.
			ImageHelper.saveBitmap(croppedImage, imagePath, true,
					Bitmap.CompressFormat.JPEG, 60);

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
				Intent previewIntent = new Intent();
				previewIntent.setClass(MyApplication.getAppContext(),
						ImageSinglePreviewActivity.class);
				previewIntent.putExtra("filename", fileName);
				previewIntent.putExtra("imagePath", imagePath);
				// When the app is not in the foreground, the preview starts in a new task and
				// clears the old one.
				if (!AppUtils.isAppOnTop()) {
					previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(previewIntent);
			} else {
				ScreenCapture.onCaptureSucceeded(fileName, packageName);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void a_() {
		// Listener methods registered through cropView.setTouchListener. This one shows the button
		// row again.
		buttonLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void b_() {
		// INVISIBLE rather than GONE, so the hidden row still takes up its layout space.
		buttonLayout.setVisibility(View.INVISIBLE);
	}
}
