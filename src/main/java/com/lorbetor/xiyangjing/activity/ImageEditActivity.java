/*
 * Lets the user draw on or erase parts of the image given by the "imagePath" extra, using a
 * PaletteView. The paint and eraser buttons switch tools, and a colour panel sets one of four
 * paint colours. The save button hands off to paletteView.b(). Leaving by back or the title bar
 * asks for confirmation when paletteView.c() returns false. After the palette saves a new file,
 * onPaletteRefresh records it and offers a share dialog. Both dialogs are built once on first use
 * and dismissed on pause.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tted.palette.PaletteView;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.CommonDialog;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.io.File;

public class ImageEditActivity extends BaseActivity implements
		View.OnClickListener {

	private String imagePath;
	/**
	 * The title bar's delete button reused as the save button. It starts disabled and not
	 * clickable.
	 */
	ImageButton saveButton;
	private ImageButton paintButton;
	private ImageButton eraserButton;
	private LinearLayout colorLayout;
	/**
	 * The package-private fields and methods below are reachable from the listener classes passed
	 * to the palette and the dialogs.
	 */
	PaletteView paletteView;
	Dialog notSaveDialog;
	Dialog shareDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("Palette", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageedit);
		((TextView) findViewById(R.id.titlebar_title)).setText(getString(R.string.edit));
		saveButton = (ImageButton) findViewById(R.id.titlebar_right_btn_delete);
		paintButton = (ImageButton) findViewById(R.id.edit_btn_paint);
		paletteView = (PaletteView) findViewById(R.id.edit_paletteview);
		colorLayout = (LinearLayout) findViewById(R.id.edit_color_layout);
		eraserButton = (ImageButton) findViewById(R.id.edit_btn_eraser);
		
		saveButton.setImageResource(R.drawable.edit_btn_save_selector);
		saveButton.setClickable(false);
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(this);
		paintButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		findViewById(R.id.edit_color_red).setOnClickListener(this);
		findViewById(R.id.edit_color_yellow).setOnClickListener(this);
		findViewById(R.id.edit_color_blue).setOnClickListener(this);
		findViewById(R.id.edit_color_green).setOnClickListener(this);
		findViewById(R.id.titlebar_left_layout).setOnClickListener(this);
		findViewById(R.id.titlebar_right_btn_edit).setVisibility(View.GONE);
		findViewById(R.id.titlebar_right_btn_share).setVisibility(View.GONE);
		
		// The listener gets this activity, so it can call back into the package-private methods
		// below.
		paletteView.setOnSavedListener(new ImageEditPaletteListener(this));
		imagePath = getIntent().getStringExtra("imagePath");
		paletteView.a(imagePath);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the palette, in place of the default
		// activity handling.
		return paletteView.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.debug("Palette", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(notSaveDialog != null) {
			notSaveDialog.dismiss();
		}
		if(shareDialog != null) {
			shareDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// When paletteView.c() returns false, back shows the not-saved dialog instead of leaving.
		if (!paletteView.c()) {
			showNotSaveDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn_paint:
			paintButton.setSelected(true);
			eraserButton.setSelected(false);
			// The colour panel opens only with the paint tool; the eraser and each colour choice
			// hide it.
			colorLayout.setVisibility(View.VISIBLE);
			paletteView.a(0, 0.0F, 0.0F);
			break;
		case R.id.edit_btn_eraser:
			paintButton.setSelected(false);
			eraserButton.setSelected(true);
			colorLayout.setVisibility(View.GONE);
			paletteView.a(6, 0.0F, 0.0F);
			break;
		case R.id.edit_color_red:
			colorLayout.setVisibility(View.GONE);
			// Each colour choice also updates the paint button icon and makes the same
			// paletteView.a call as the paint button.
			paintButton.setImageResource(R.drawable.edit_btn_paint_red);
			paletteView.setPaintColor(Color.RED);
			paletteView.a(0, 0.0F, 0.0F);
			break;
		case R.id.edit_color_yellow:
			colorLayout.setVisibility(View.GONE);
			paintButton.setImageResource(R.drawable.edit_btn_paint_yellow);
			paletteView.setPaintColor(Color.YELLOW);
			paletteView.a(0, 0.0F, 0.0F);
			break;
		case R.id.edit_color_blue:
			colorLayout.setVisibility(View.GONE);
			paintButton.setImageResource(R.drawable.edit_btn_paint_blue);
			// An explicit opaque ARGB value, since Color has no constant for this blue.
			paletteView.setPaintColor(0xFF0099FF);
			paletteView.a(0, 0.0F, 0.0F);
			break;
		case R.id.edit_color_green:
			colorLayout.setVisibility(View.GONE);
			paintButton.setImageResource(R.drawable.edit_btn_paint_green);
			paletteView.setPaintColor(Color.GREEN);
			paletteView.a(0, 0.0F, 0.0F);
			break;
		// The title bar's back area follows the same rule as onBackPressed, but calls finish()
		// directly.
		case R.id.titlebar_left_layout:
			if (!paletteView.c()) {
				showNotSaveDialog();
			} else {
				finish();
			}
			break;
		case R.id.titlebar_right_btn_delete:
			paletteView.b();
			break;
		default:
			break;
		}
	}
	
	private void showNotSaveDialog() {
		// Built once and reused; onPause dismisses it without dropping the reference.
		if(notSaveDialog == null) {
				notSaveDialog = CommonDialog.createCommonDialog(this, getString(R.string.dialog_imageedit_notsave_title), getString(R.string.dialog_imageedit_notsave_content), getString(R.string.dialog_imageedit_notsave_cancel), getString(R.string.dialog_imageedit_notsave_continue),new ImageEditCancelClickListener(this),new ImageEditConfirmClickListener(this));
		}
		notSaveDialog.show();
	}
	
	/** The palette saved a new file: record it (filelist row and thumbnail) like a screenshot, then offer sharing. */
	final void onPaletteRefresh() {
		// Adds a filelist row for the new file under the app name found for the source image. It
		// then makes a thumbnail named from the new file's name with "_jpg" removed.
		String newImagePath = paletteView.getNewImagePath();
		ExtendedDBHandler.getInstance().saveFileByPath(newImagePath, VideoCatalog.getAppName(imagePath));
		ImageHelper.makeThumbnail(new File(newImagePath).getName().replace("_jpg", ""));
		showShareDialog();
	}

	final void showShareDialog() {
		// Built once like the not-saved dialog; the share and cancel handling are in the two
		// listener classes.
		if(shareDialog == null) {
			shareDialog = CommonDialog.createCommonDialog(this, getString(R.string.dialog_imageedit_share_title), getString(R.string.dialog_imageedit_share_content), getString(R.string.dialog_imageedit_share_cancel), getString(R.string.dialog_imageedit_share_continue),new ImageEditCancelButtonListener(this),new ImageEditConfirmShareListener(this));
		}
		shareDialog.show();
	}
}
