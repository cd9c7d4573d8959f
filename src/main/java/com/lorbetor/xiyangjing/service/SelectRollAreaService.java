/*
 * Runs a full-screen overlay where the user picks a vertical band of the screen, stored as top and
 * bottom Y positions in VideoCatalog.touchPosition. onStartCommand calls setupWindow, which marks
 * a roll as in progress, fills one shared set of window parameters and opens either a help page or
 * the crop view. Each show method detaches the current floatView before adding its own, so one
 * overlay is attached at a time. Confirming the crop leads to a second help page or to stopping
 * and registering the proximity sensor; cancelling clears the in-progress flag and brings back the
 * floating view.
 */
package com.lorbetor.xiyangjing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ProximitySensorHelper;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.util.Arrays;

public class SelectRollAreaService extends Service implements OnClickListener, com.edmodo.cropper.a_2 {

    /**
     * Button bar from the crop view layout; null until showCropView runs.
     */
    RelativeLayout cropLayout;
    /**
     * Stays null until setupWindow runs, so the show methods must not be called before it.
     */
    LayoutInflater inflater = null;
    /**
     * Top-activity class names for which the OK button stores the fixed band from
     * setDefaultCropArea instead of the dragged box, except on one excluded device brand.
     */
    private static final String[] WECHAT_ACTIVITIES = new String[]{
        "com.tencent.mm.ui.LauncherUI",
        "com.tencent.mm.ui.chatting.ChattingUI"
    };
    private View floatView;
    private CropImageView cropImageView;
    private WindowManager windowManager;
    /**
     * Shared by all three overlays and filled in once by setupWindow.
     */
    private LayoutParams layoutParams = new LayoutParams();
    private final IBinder binder = new SelectRollAreaBinder(this);
    /**
     * Read from preferences in setupWindow; when true, one help page comes before the crop view
     * and another after it. Dismissing the second page writes false, so later runs go straight to
     * cropping.
     */
    private boolean showHelp = true;
    /**
     * Static so startSelectRollArea can check it without an instance; onDestroy resets it.
     */
    public static boolean isRunning = false;
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setupWindow() {
        LogUtils.debug("SelectRollAreaService", "init: ");
        VideoCatalog.rollInProgress = true;
        showHelp = PreferenceHelper.getPreferences().getBoolean("screencap_roll_show_help", true);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        inflater = LayoutInflater.from(MyApplication.getAppContext());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        // The overlay takes no key focus, and touches outside its bounds go to the windows behind
        // it.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.gravity = Gravity.CENTER;
        
        if(showHelp){
            showSelectHelp();
        } else {
            showCropView();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("SelectRollAreaService", "onStartCommand: ");
        setupWindow();
        isRunning = true;
        // START_STICKY lets the system restart the service after it is killed, which runs
        // setupWindow again.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        LogUtils.debug("SelectRollAreaService", "onDestroy: ");
        // windowManager is set only in setupWindow, so removal is skipped when onStartCommand
        // never ran.
        if (windowManager != null){
            windowManager.removeView(floatView);
        }
        isRunning = false;
        super.onDestroy();
    }

    /**
     * 启动服务
     */
    public static void startSelectRollArea() {
        LogUtils.debug("SelectRollAreaService", "startSelectRollAreaService: ");
        // isRunning is set at once, before the service starts, so a second call in between sends
        // no further start.
        if (isRunning) {
            LogUtils.debug("SelectRollAreaService", "startSelectRollAreaService: "
                    + " selectviewservice is running.");
        } else {
            Intent intent = new Intent(MyApplication.getAppContext(), SelectRollAreaService.class);
            MyApplication.getAppContext().startService(intent);
            isRunning = true;
        }
    }

    /**
     * These two a_2 callbacks only toggle the button bar; the service passes itself to
     * cropImageView.setTouchListener in showCropView.
     */
    @Override
    public void b_() {
        cropLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void a_() {
        cropLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatview_msg_btn:
                // Both help pages reuse the same button id, so its tag tells them apart: 1 from
                // showSelectHelp, 2 from showSensorHelp.
                switch ((Integer) v.getTag()) {
                    case 1:
                        showCropView();
                        return;
                    case 2:
                        // Leaving the sensor help turns off help pages for later runs, then
                        // registers the sensor and stops the service.
                        PreferenceHelper.putBoolean("screencap_roll_show_help", false);
                        ProximitySensorHelper.getInstance().registerSensor();
                        stopSelf();
                        return;
                    default:
                        return;
                }
            case R.id.cropper_btn_cancel:
                // Clears the in-progress flag set in setupWindow, stops the service and shows the
                // floating view again.
                VideoCatalog.rollInProgress = false;
                stopSelf();
                FloatViewService.showFloatView();
                break;
            case R.id.cropper_btn_ok:
                // WeChat screens use a fixed area, except on Meizu devices
                if (Arrays.asList(WECHAT_ACTIVITIES).contains(AppUtils.getTopActivityClassName())
                        && !"Meizu".equalsIgnoreCase(Build.BRAND)) {
                    setDefaultCropArea();
                } else {
                    // The crop view's bitmap covers only the area below the status bar, so its top
                    // Y is shifted by the status bar height into full-screen coordinates; with a
                    // 75 px bar, a top of 200 becomes 275.
                    VideoCatalog.touchPosition[0] = cropImageView
                            .getTopY()
                            + ScreenWrapper.getInstance().getStatusBarHeight();
                    // Bottom is shifted the same way: 1845 plus a 75 px bar gives 1920, which on a
                    // 1920 px display is not below the height, so it becomes 1919.99.
                    VideoCatalog.touchPosition[1] = cropImageView.getBottomY()
                            + ScreenWrapper.getInstance().getStatusBarHeight();
                    // keep the end position just inside the display height
                    VideoCatalog.touchPosition[1] = VideoCatalog.touchPosition[1]
                            < ScreenWrapper.getInstance().getDisplayHeight() ? VideoCatalog.touchPosition[1]
                            : VideoCatalog.touchPosition[1]
                                    - 0.01F;
                }
                // With help on, the sensor help page follows and its button ends the flow;
                // otherwise the service stops and the sensor is registered at once.
                if(showHelp){
                    showSensorHelp();
                } else {
                    stopSelf();
                    ProximitySensorHelper.getInstance().registerSensor();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps in the first help page; tag 1 makes its button open the crop view.
     */
    private void showSelectHelp() {
        if (floatView != null) {
            windowManager.removeView(floatView);
        }

        floatView = inflater.inflate(R.layout.floatview_roll_message, null);
        TextView content = (TextView) floatView.findViewById(R.id.floatview_msg_content);
        content.setText(R.string.floatview_message_content_select);
        
        ImageView img = (ImageView) floatView.findViewById(R.id.floatview_msg_img);
        img.setImageResource(R.drawable.floatview_help_selectarea);

        Button btn = (Button) floatView.findViewById(R.id.floatview_msg_btn);
        btn.setTag(1);
        btn.setOnClickListener(this);
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Swaps in the crop view over a blank bitmap sized to the area below the status bar, e.g. 1080
     * by 1920 minus 75, giving 1080 by 1845.
     */
    private void showCropView() {
        if (floatView != null) {
            windowManager.removeView(floatView);
        }

        floatView = inflater.inflate(R.layout.activity_imagecrop, null);
        cropLayout = (RelativeLayout) floatView.findViewById(R.id.cropper_btn_layout);
        cropImageView = (CropImageView) floatView.findViewById(R.id.cropper_CropImageView);
        Bitmap background = Bitmap.createBitmap(ScreenWrapper.getInstance().getDisplayWidth(),
                ScreenWrapper.getInstance().getDisplayHeight()
                        - ScreenWrapper.getInstance().getStatusBarHeight(), Bitmap.Config.ARGB_8888);
        cropImageView.setImageBitmap(background);
        cropImageView.setTouchListener(this);
        Button btnCancel = (Button) floatView.findViewById(R.id.cropper_btn_cancel);
        Button btnOk = (Button) floatView.findViewById(R.id.cropper_btn_ok);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Swaps in the second help page; tag 2 makes its button end the flow.
     */
    private void showSensorHelp() {
        if (floatView != null) {
            windowManager.removeView(floatView);
        }

        floatView = inflater.inflate(R.layout.floatview_roll_message, null);
        TextView content = (TextView) floatView.findViewById(R.id.floatview_msg_content);
        content.setText(R.string.floatview_message_content_sensor);
        
        ImageView img = (ImageView) floatView.findViewById(R.id.floatview_msg_img);
        img.setImageResource(R.drawable.floatview_help_sensor);

        Button btn = (Button) floatView.findViewById(R.id.floatview_msg_btn);
        btn.setTag(2);
        btn.setOnClickListener(this);
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Stores a band from 48 dp below the status bar to 50 dp above the display bottom; with
     * density 3, a 75 px bar and a 1920 px display, top is 219 and bottom 1770.
     */
    private void setDefaultCropArea() {
        float density = ScreenWrapper.getInstance().getDensity();
        VideoCatalog.touchPosition[0] = (density * 48.0F)
                + ScreenWrapper.getInstance().getStatusBarHeight();
        VideoCatalog.touchPosition[1] = ScreenWrapper.getInstance()
                .getDisplayHeight()
                - (density * 50.0F);
    }

}
