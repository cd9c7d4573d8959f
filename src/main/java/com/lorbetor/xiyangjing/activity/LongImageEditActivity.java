/*
 * Edits an image taller than the screen by drawing over it. A SubsamplingScaleImageView shows the
 * image with zoom, pinch, drag and double tap turned off, and a PaintView on top holds strokes in
 * a transparent bitmap as large as the image. The scroll buttons pass the same 200 offset to both
 * views so the two stay in step. Saving runs in LongImageSaveTask, and closing with unsaved
 * strokes asks first through a dialog that is built once and reused.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.ui.view.PaintView;
import com.lorbetor.xiyangjing.helper.CommonDialog;
import com.lorbetor.xiyangjing.helper.ImageHelper;

public class LongImageEditActivity extends BaseActivity implements OnClickListener, OnTouchListener{
    ImageButton saveButton;
    Dialog notSaveDialog;
    Dialog shareDialog;

    /**
     * Kept so repeated save taps reuse a task that has not started yet instead of starting
     * another.
     */
    private LongImageSaveTask saveTask;
    private SubsamplingScaleImageView scaleImageView;
    PaintView paintView;
    private ImageButton paintButton;
    ImageButton scrollUpButton, scrollDownButton;
    private ImageButton eraserButton;
    private LinearLayout colorPanel;

    /**
     * Last chosen pen colour, reapplied when the paint button is tapped after using the eraser.
     */
    private int paintColor;

    /**
     * Image size read in onCreate; it sets the size of the paint bitmap.
     */
    private int imageWidth;
    private int imageHeight;
    String outputPath;
    String fileName;
    String appName;
    String imagePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("LongImageEditActivity", "onCreate");
        // The path and size are read first, as initScaleImage and initPaintView rely on them.
        imagePath = this.getIntent().getStringExtra("imagePath");
        int[] sizes = ImageHelper.getImageSize(imagePath);
        imageWidth = sizes[0];
        imageHeight = sizes[1];
        setContentView(R.layout.activity_imageedit_long);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(getString(R.string.edit));
        saveButton = (ImageButton) findViewById(R.id.titlebar_right_btn_delete);
        paintButton = (ImageButton) findViewById(R.id.edit_long_btn_paint);
        colorPanel = (LinearLayout) findViewById(R.id.edit_long_color_layout);
        eraserButton = (ImageButton) findViewById(R.id.edit_long_btn_eraser);
        saveButton.setImageResource(R.drawable.edit_btn_save_selector);
        scrollUpButton = (ImageButton) findViewById(R.id.edit_long_btn_scroll_up);
        scrollDownButton = (ImageButton) findViewById(R.id.edit_long_btn_scroll_down);

        // Save starts both disabled and unclickable.
        saveButton.setClickable(false);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        scrollUpButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        scrollUpButton.setOnTouchListener(this);
        scrollDownButton.setOnTouchListener(this);
        findViewById(R.id.edit_long_color_red).setOnClickListener(this);
        findViewById(R.id.edit_long_color_yellow).setOnClickListener(this);
        findViewById(R.id.edit_long_color_blue).setOnClickListener(this);
        findViewById(R.id.edit_long_color_green).setOnClickListener(this);
        findViewById(R.id.titlebar_left_layout).setOnClickListener(this);

        findViewById(R.id.titlebar_right_btn_edit).setVisibility(View.GONE);
        findViewById(R.id.titlebar_right_btn_share).setVisibility(View.GONE);

        initScaleImage();
        // Any Exception or lack of memory in paint setup closes the editor instead of leaving it
        // half built.
        try {
            initPaintView();
        }catch (Exception | OutOfMemoryError e) {
            finish(); // 画图初始化异常
        }
    }

    private void initScaleImage() {
        // The null check makes this setup run once even if initViews is called again.
        if (scaleImageView == null) {
            scaleImageView = (SubsamplingScaleImageView) findViewById(R.id.edit_long_scaleimage);
            scaleImageView.setImageFile(imagePath);

            scaleImageView.setMaxScale(1);
            scaleImageView.setDoubleTabEnabled(false);
            scaleImageView.a(1, new PointF(0, 0));
            scaleImageView.setZoomEnabled(false);
            scaleImageView.setPinchEnabled(false);
            scaleImageView.setDragEnabled(false);
        }
    }

    private void initPaintView() {
        // Skips setup when paintView is already set, so the bitmap is allocated at most once per
        // activity.
        if (paintView == null) {
            paintView = (PaintView) findViewById(R.id.edit_long_paintview);
            // ARGB_4444 uses 2 bytes per pixel, so a 1080 x 6000 image needs 12,960,000 bytes; an
            // OutOfMemoryError here reaches the catch in initViews, which closes the editor.
            Bitmap bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
            // Set first, so a copy that runs out of memory in initCanvas reaches it.
            paintView.setOnCanNotDrawListener(new LongImageOomListener(this));
            paintView.initCanvas(createPaintBrush(), bmp);
            paintView.setOnNewEditListener(new LongImageNewEditListener(this));
            paintView.setOnScrollListener(new LongImageScrollListener(this));
        }
    }

    private Paint createPaintBrush() {
        // Resets paintColor to transparent, so the brush starts transparent until a colour button
        // is tapped.
        paintColor = Color.TRANSPARENT;
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeJoin(Join.ROUND);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setStrokeWidth(15);
        return mPaint;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("LongImageEditActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed on pause so none stays showing while the activity is in the
        // background.
        if (notSaveDialog != null) {
            notSaveDialog.dismiss();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back with unsaved strokes asks first; otherwise it behaves as usual.
        if (!paintView.isSaved()) {
            showNotSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_long_btn_paint:
            paintButton.setSelected(true);
            eraserButton.setSelected(false);
            colorPanel.setVisibility(View.VISIBLE);
            // Restores paintColor, which is still transparent if no colour button has been tapped
            // yet.
            paintView.setPenColor(paintColor);
            break;
        case R.id.edit_long_btn_eraser:
            paintButton.setSelected(false);
            eraserButton.setSelected(true);
            colorPanel.setVisibility(View.GONE);
            // The colour panel is hidden because no colour applies to the eraser.
            paintView.setEraser();
            break;
        case R.id.edit_long_color_red:
            colorPanel.setVisibility(View.GONE);
            paintButton.setImageResource(R.drawable.edit_btn_paint_red);
            paintColor = Color.RED;
            paintView.setPenColor(paintColor);
            break;
        case R.id.edit_long_color_yellow:
            colorPanel.setVisibility(View.GONE);
            paintButton.setImageResource(R.drawable.edit_btn_paint_yellow);
            paintColor = Color.YELLOW;
            paintView.setPenColor(paintColor);
            break;
        case R.id.edit_long_color_blue:
            colorPanel.setVisibility(View.GONE);
            paintButton.setImageResource(R.drawable.edit_btn_paint_blue);
            paintColor = 0xFF009CFF; 
            paintView.setPenColor(paintColor);
            break;
        case R.id.edit_long_color_green:
            colorPanel.setVisibility(View.GONE);
            paintButton.setImageResource(R.drawable.edit_btn_paint_green);
            paintColor = Color.GREEN;
            paintView.setPenColor(paintColor);
            break;
        case R.id.edit_long_btn_scroll_up:
            // Up passes +200 and down -200 to both the image view and the paint layer, so strokes
            // and image move together.
            scaleImageView.a(0, 200f, true);
            paintView.scrollBy(0, 200f);
            break;
        case R.id.edit_long_btn_scroll_down:
            scaleImageView.a(0, -200f, true);
            paintView.scrollBy(0, -200f);
            break;
        case R.id.titlebar_left_layout:
            if (!paintView.isSaved()) {
                showNotSaveDialog();
            } else {
                finish();
            }
            break;
        case R.id.titlebar_right_btn_delete:
            saveImage();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener on the scroll buttons
        // still fires.
        return false;
    }

    private void showNotSaveDialog() {
        // Built on first use and reused; the cancel and continue listeners both receive this
        // activity.
        if (notSaveDialog == null) {
            notSaveDialog = CommonDialog.createCommonDialog(this, 
                    getString(R.string.dialog_imageedit_notsave_title), 
                    getString(R.string.dialog_imageedit_notsave_content), 
                    getString(R.string.dialog_imageedit_notsave_cancel), 
                    getString(R.string.dialog_imageedit_notsave_continue), 
                    new LongImageCancelClickListener(this), 
                    new LongImageConfirmClickListener(this));
        }
        notSaveDialog.show();
    }

    final void showShareDialog() {
        // Built on first use and kept, so repeated calls show the same dialog.
        if (shareDialog == null) {
            shareDialog = CommonDialog.createCommonDialog(this, 
                    getString(R.string.dialog_imageedit_share_title), 
                    getString(R.string.dialog_imageedit_share_content), 
                    getString(R.string.dialog_imageedit_share_cancel), 
                    getString(R.string.dialog_imageedit_share_continue), 
                    new LongImageCancelButtonListener(this), 
                    new LongImageConfirmShareListener(this));
        }
        shareDialog.show();
    }
    
    void setViewEnabled(View view, boolean enabled) {
        // Enabled and clickable are switched together, the same pair turned off on the save button
        // in initViews.
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    public void saveImage() {
        // A paint layer with nothing unsaved has nothing to save, and the tap is ignored.
        if (!paintView.isSaved()) {
            // Reuse a pending task; start a new one if the last was cancelled or finished
            if (saveTask == null
                    || saveTask.isCancelled() 
                    || saveTask.getStatus() == Status.FINISHED) {
                saveTask = new LongImageSaveTask(this);
            } 
            // Only a pending task is executed; a tap while one is running does nothing, which also
            // avoids the IllegalStateException AsyncTask throws when execute is called a second
            // time.
            if (saveTask.getStatus() == Status.PENDING) {
                saveTask.execute();
            }
        }
    }
}
