/*
 * Turns the images in VideoCatalog.selectedFiles into GIF frames sized to the screen. A frame
 * whose height differs from the screen is redrawn onto a white screen-sized canvas and saved as a
 * JPEG in FileUtils.cache2Folder. The resulting paths go into the static generatedPaths set. Those
 * paths feed a ViewFlipper preview at the chosen speed and a Gallery of frames, with the first
 * path stored as VideoCatalog.gifCoverPath. The confirm item starts a GifEncodeTask unless the
 * static generating flag is set. Pausing stops the preview and cancels both dialogs.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GIFGeneratorActivity extends BaseActivity {

	/** GIF帧预览 */
	private ViewFlipper previewFlipper = null;
	/** GIF生成进度对话框 */
	ProgressDialog progressDialog = null;
	/** 阻塞界面对话框 */
	ProgressDialog blockingDialog = null;
	/** GIF帧选择作为封面 */
	private Gallery gallery = null;
	/** GIF帧画廊适配器 */
	GifFrameAdapter galleryAdapter = null;
	/** GIF生成任务 */
	GifEncodeTask generateTask = null;
	/** 生成标记 */
	static boolean generating = false;
	/** GIF帧路径 */
	public static Set generatedPaths = new LinkedHashSet();
	/** 屏幕区域宽 */
	int screenWidth;
	/** 屏幕区域高 */
	int screenHeight;
	/** GIF播放速度 */
	int flipIntervalMs = 1000;

	private ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gif_generator);
		actionBar = getActionBar();
		actionBar.setTitle(R.string.menu_main_gif);
		setupActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// Unlike FeedbackActivity, the base initViews runs first here.
		super.initViews();
		screenWidth = ScreenWrapper.getInstance().getScreenWidth();
		screenHeight = ScreenWrapper.getInstance().getScreenHeight();
		progressDialog = new ProgressDialog(this);
		blockingDialog = new ProgressDialog(this);
		// The progress dialog can still be cancelled with the back key, which reaches
		// GifCancelListener. The blocking dialog cannot be cancelled by the user at all.
		progressDialog.setCanceledOnTouchOutside(false);
		blockingDialog.setCanceledOnTouchOutside(false);
		blockingDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new GifCancelListener(this));
		previewFlipper = (ViewFlipper) findViewById(R.id.gif_show);
		// Cleared because the static set still holds the previous run's frames.
		generatedPaths.clear();
		for (String filePath : VideoCatalog.selectedFiles) {
			// Name after the last separator. With no separator, lastIndexOf gives -1 and the whole
			// path is kept.
			String fileName = filePath.substring(filePath
					.lastIndexOf(File.separator) + 1);
			int width = ImageHelper.getImageWidth(filePath);
			int height = ImageHelper.getImageHeight(filePath);
			// A frame taller than the screen is scaled to screen height with width
			// screenHeight*width/height, then centred on a white screen-sized canvas. For
			// example, on a 720x1280 screen a 720x2560 frame becomes 360x1280.
			if (height > screenHeight) {
				// 将高度根据比例缩小，截取中间部分，确保与屏幕大小一致
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				ImageHelper.saveBitmap(ImageHelper.createCenteredBitmap(fileName,
						Color.WHITE, Bitmap.createScaledBitmap(bitmap, screenHeight
								* width / height, screenHeight, false),
						screenWidth, screenHeight), FileUtils.cache2Folder
						+ fileName, true, Bitmap.CompressFormat.JPEG, 100);
				// Later steps use the cached copy. Two selected files with the same name map to
				// one cache path and so to one set entry.
				filePath = FileUtils.cache2Folder + fileName;
				bitmap.recycle();
			} else if (height < screenHeight) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				ImageHelper.saveBitmap(ImageHelper.createCenteredBitmap(fileName,
						Color.WHITE, bitmap, screenWidth, screenHeight),
						FileUtils.cache2Folder + fileName, true,
						Bitmap.CompressFormat.JPEG, 100);
				filePath = FileUtils.cache2Folder + fileName;
				bitmap.recycle();
			}
			generatedPaths.add(filePath);
			ImageView imageView = new ImageView(MyApplication.getAppContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The preview uses a thumbnail decoded at 320 by 480. If decoding fails, the frame is
			// still in generatedPaths but missing from the flipper.
			Bitmap bitmap = ImageHelper.decodeThumbnail(filePath, 320, 480,
					false);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				previewFlipper.addView(imageView);
			}
		}
		previewFlipper.setFlipInterval(flipIntervalMs);
		previewFlipper.startFlipping();

		gallery = (Gallery) findViewById(R.id.gif_gallery);
		List<String> galleryItems = new ArrayList<String>(generatedPaths);
		// The cover defaults to the first frame in set order.
		VideoCatalog.gifCoverPath = galleryItems.get(0);
		galleryAdapter = new GifFrameAdapter(this,
				MyApplication.getAppContext(), galleryItems);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(new GifFrameSelectListener(this,
				galleryItems));
		// Starts the gallery on the middle frame: 5 frames give index 2 and 4 frames give index 1.
		gallery.setSelection((gallery.getCount() - 1) / 2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_other, menu);
		MenuItem doneItem = menu.findItem(R.id.menu_other_share);
		doneItem.setVisible(true);
		doneItem.setIcon(R.drawable.actionbar_done_selector);
		doneItem.setTitle(getString(R.string.confirm));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_other_share:
			View contentView = LayoutInflater.from(
					MyApplication.getAppContext()).inflate(
					R.layout.dialog_progress, null);
			((TextView) contentView.findViewById(R.id.dialog_progress_text))
					.setText(R.string.progressdialog_gif_waiting);
			// While a generation is running, further confirm taps only inflate an unused view.
			if (!generating) {
				progressDialog.show();
				progressDialog.setContentView(contentView);
				generateTask = new GifEncodeTask(this);
				generateTask.execute();
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the three speed buttons. Only a button that is now checked changes the interval
	 * (2000, 1000 or 500 ms). Flipping is then restarted so the new interval applies.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.gif_switch_slow:
			if (checked) {
				flipIntervalMs = 2000;
			}
			break;
		case R.id.gif_switch_middle:
			if (checked) {
				flipIntervalMs = 1000;
			}
			break;
		case R.id.gif_switch_fast:
			if (checked) {
				flipIntervalMs = 500;
			}
			break;
		default:
			break;
		}
		previewFlipper.setFlipInterval(flipIntervalMs);
		previewFlipper.startFlipping();
	}

	/**
	 * Returns the package name of the newest filelist row for fileName, by _id descending, or an
	 * empty string when there is no row. The cursor is closed in both cases.
	 */
	final String queryPackageName(String fileName) {
		String packageName = "";
		String[] COLUMNS = { "packagename" };
		String SELECTION = "filename= ?";
		String ORDERBY = "_id" + " desc";
		Cursor cursor = ExtendedDBHandler.getInstance().query("filelist", COLUMNS,
				SELECTION, new String[] { fileName }, ORDERBY);
		if (cursor.moveToFirst()) {
			packageName = cursor.getString(0);
		}
		cursor.close();
		return packageName;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		previewFlipper.startFlipping();
	}

	@Override
	protected void onPause() {
		super.onPause();
		previewFlipper.stopFlipping();
		if (progressDialog != null) {
			// cancel() also notifies the GifCancelListener registered in initViews, so leaving the
			// screen goes through the same cancel path as the back key.
			progressDialog.cancel();
		}
		if (blockingDialog != null) {
			blockingDialog.cancel();
			blockingDialog.dismiss();
		}
	}
}
