/*
 * Shows a swipeable preview of image paths, one page per entry of imagePaths, with title-bar
 * actions to close, delete, share and edit the image on screen. setupViews builds the pager from
 * imagePaths and opens it at imagePath, so both fields must hold their values before it runs.
 * currentIndex follows the selected page through onPageSelected, and the share and edit actions
 * read the path at that index. The delete dialog is built once and reused, and open dialogs are
 * dismissed on pause.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;
import com.lorbetor.xiyangjing.ui.view.ExtentedViewPager;
import com.lorbetor.xiyangjing.helper.CommonDialog;
import com.lorbetor.xiyangjing.helper.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements
        OnClickListener, com.lorbetor.xiyangjing.ui.PageChangeListener {

    private Dialog loadingDialog = null;
    private View rootView = null;
    String imagePath = "";
    com.lorbetor.xiyangjing.ui.ImagePreviewPager imagePager;
    List previewItems = null;
    private ExtentedViewPager viewPager;
    /**
     * Order matters: page positions in the pager match indexes in this list, which is what lets
     * currentIndex pick the path to share or edit.
     */
    List imagePaths = new ArrayList();
    int currentIndex;

    Dialog deleteDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rootView = getLayoutInflater().inflate(R.layout.activity_imagepreview,
                null);
        this.setContentView(rootView);
        new ImagePreviewLoadTask(this).execute();
        super.onCreate(savedInstanceState);
    }

    protected void setupViews() {
        findViewById(R.id.titlebar_left_layout).setOnClickListener(this);
        findViewById(R.id.titlebar_right_btn_share).setOnClickListener(this);
        findViewById(R.id.titlebar_right_btn_delete).setOnClickListener(this);
        // Only paths containing "_jpg" get a working edit button; for any other path the button is
        // hidden.
        if(imagePath.contains("_jpg")){
            findViewById(R.id.titlebar_right_btn_edit).setOnClickListener(this);
        }else{
            findViewById(R.id.titlebar_right_btn_edit).setVisibility(View.GONE);
        }
        // When imagePath is not in imagePaths the pager shows its first page, and so this is 0
        // until onPageSelected sets another page.
        currentIndex = Math.max(0, imagePaths.indexOf(imagePath));
        previewItems = createPreviewItems();
        viewPager = (ExtentedViewPager) findViewById(R.id.viewPager);
        imagePager = new com.lorbetor.xiyangjing.ui.ImagePreviewPager(viewPager, previewItems);
        // 添加页面变更监听器
        imagePager.setPageChangeListener(this);

        // An empty or unknown imagePath leaves the pager on its first page, matching the 0 given
        // to currentIndex above.
        if (!TextUtils.isEmpty(imagePath) && imagePaths.contains(imagePath)) {
            imagePager.scrollTo(imagePaths.indexOf(imagePath));
        }
        super.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // imagePager is null until setupViews has run, so a resume before that skips the refresh
        // and leaves the static flags alone.
        if (imagePager != null) {
            VideoCatalog.pagerTouchEnabled = true;
            VideoCatalog.pagerSwipeEnabled = true;
            imagePager.refresh();
        }
    }


    private List createPreviewItems() {
        List items = new ArrayList();

        // Builds one page item per path in list order; each entry is cast to String, so a
        // non-String entry throws ClassCastException here.
        for (Object imgPath : imagePaths) {
            items.add(new com.lorbetor.xiyangjing.ui.view.PreviewPageItem(MyApplication.getAppContext(), (String) imgPath));
        }

        return items;
    }
    public static void start(Context context, String imagePath) {
        Intent intent = new Intent(MyApplication.getAppContext(),
                ImagePreviewActivity.class);
        // The path travels under the "INTENT_IMAGE_PATH" extra key.
        intent.putExtra("INTENT_IMAGE_PATH", imagePath);
        context.startActivity(intent);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 页面滚动
    }

    @Override
    public void onPageSelected(int position) {
        // 翻页成功
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 页面切换状态
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_layout:
                finish();
                break;
            case R.id.titlebar_right_btn_delete:
                showDeleteDialog();
                break;
            case R.id.titlebar_right_btn_share:
                // The shared selection is replaced, not added to, so only the image on screen is
                // shared.
                VideoCatalog.selectedFiles.clear();
                VideoCatalog.selectedFiles.add((String) imagePaths.get(currentIndex));
                // The share screen depends on the main tab: tab 1 opens the single-image share,
                // tab 4 opens the GIF share with the path as "filePath", and any other tab sets
                // the selection but opens nothing.
                switch (MainActivity.getCurrentTab()) {
                    case 1:
                        StatisticsManager.getInstance().add("k_fx_single_yl");
                        SNSShareActivity.launch(this, 0);
                        break;
                    case 4:
                        StatisticsManager.getInstance().add("k_fx_gif_yl");
                        Intent intent = new Intent(this, SNSShareGifActivity.class);
                        intent.putExtra("filePath", (String) imagePaths.get(currentIndex));
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.titlebar_right_btn_edit:
                StatisticsManager.getInstance().add("k_edit");

                // Edit opens the path at currentIndex, which after swiping can differ from the
                // path the activity was started with.
                String imgPath = (String) imagePaths.get(currentIndex);
                Intent intentEdit = new Intent();
                intentEdit.putExtra("imagePath", imgPath);
                // Images taller than the screen go to the long-image editor
                if(ImageHelper.getImageHeight(imgPath) > ScreenWrapper.getInstance().screenHeight) {
                    intentEdit.setClass(this, LongImageEditActivity.class);
                }else {
                    intentEdit.setClass(this, ImageEditActivity.class);
                }
                startActivity(intentEdit);
                break;
        }
    }

    private void showDeleteDialog() {
        // Created on first use and kept, so later taps show the same dialog; both listeners get
        // this activity.
        if (deleteDialog == null) {
            deleteDialog = CommonDialog.createCommonDialog(this,
                    this.getString(R.string.dialog_delete_tilte),
                    this.getString(R.string.dialog_delete_content),
                    this.getString(R.string.cancel),
                    this.getString(R.string.confirm),
                    new ImagePreviewDismissListener(this),
                    new ImagePreviewDeleteListener(this));
        }

        deleteDialog.show();
    }
}
