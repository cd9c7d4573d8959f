/*
 * Shows a freshly captured image and lets the user save, share or discard it. It only opens when
 * the static isReadyToShow flag is true; otherwise it sends the user to NavigateActivity, and
 * onPause sets the flag back to false, so each showing needs it set again beforehand. Leaving the
 * screen in any way finishes it, and the file is deleted unless save or share ran first.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ImageHelper;
import com.lorbetor.xiyangjing.helper.screencap.ScreenCapture;

public class ImageSinglePreviewActivity extends BaseActivity implements
        OnClickListener {

    private ImageView imageView;
    private String packageName;
    private boolean isSaved;
    private String imagePath, fileName;
    static public boolean isReadyToShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isReadyToShow) {
            Intent intent = new Intent(this, NavigateActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            isSaved = false;
            setContentView(R.layout.activity_imagesinglepreview);
            findViewById(R.id.singlepreview_btn_save_not).setOnClickListener(this);
            findViewById(R.id.singlepreview_btn_save).setOnClickListener(this);
            findViewById(R.id.singlepreview_btn_share).setOnClickListener(this);
            imageView = (ImageView) findViewById(R.id.singlepreview_imageview);
            fileName = getIntent().getStringExtra("filename");
            imagePath = getIntent().getStringExtra("imagePath");
            packageName = getIntent().getStringExtra("packagename");

            Bitmap bm = null;
            // Tall images are bounded to 80% of the screen height with width scaled in proportion:
            // on a 1920 px screen a 1080 x 4000 image gets maxHeight 1536 and maxWidth 1080 * 1536
            // / 4000 = 414 after integer division.
            if(ImageHelper.getImageHeight(imagePath) > ScreenWrapper.getInstance().getScreenHeight()) {
                int maxHeight = (int)(ScreenWrapper.getInstance().getScreenHeight() * 0.8f);
                int maxWidth = ImageHelper.getImageWidth(imagePath) * maxHeight / ImageHelper.getImageHeight(imagePath);
                bm = ImageHelper.decodeThumbnail(imagePath, maxWidth, maxHeight, false);
            } else {
                // Otherwise the bounds are 80% of the image's own width and 80% of the screen
                // height.
                bm = ImageHelper.decodeThumbnail(imagePath,
                        (int) (ImageHelper.getImageWidth(imagePath) * 0.8f),
                        (int) (ScreenWrapper.getInstance().getScreenHeight() * 0.8f), false);
            }
            imageView.setImageBitmap(bm);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.singlepreview_btn_save:
                isSaved = true;
                ScreenCapture.onCaptureSucceeded(fileName, packageName);
                this.finish();
                break;
            case R.id.singlepreview_btn_share:
                // Marked saved before the share screen opens, because opening it pauses this
                // activity and onPause would otherwise delete the file.
                isSaved = true;
                ScreenCapture.onCaptureSucceeded(fileName, packageName);

                VideoCatalog.selectedFiles.clear();
                VideoCatalog.selectedFiles.add(imagePath);
                SNSShareActivity.launch(this, 0);
                break;
            case R.id.singlepreview_btn_save_not:
                isSaved = false;
                FileUtils.deleteLocalFile(imagePath);
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Discard the capture unless it was saved or shared
        if (!isSaved) {
            FileUtils.deleteLocalFile(imagePath);
        }
        // The floating view is shown again whenever this screen is paused, whichever button was
        // used.
        FloatViewService.showFloatView();
        isReadyToShow = false;
        super.onPause();
        // Finishing on every pause makes this a one-shot screen that never stays in the back
        // stack.
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
