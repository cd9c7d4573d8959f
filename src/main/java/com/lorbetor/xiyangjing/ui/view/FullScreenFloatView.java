/*
 * Floating full-screen capture button with a pressed image while held. A click records statistics,
 * checks root, optionally vibrates and requests a FullScreenCapture after 200 ms.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.FullScreenCapture;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;

/**
 * 全屏截图的悬浮窗
 */
public class FullScreenFloatView extends FloatView {
    
    public FullScreenFloatView(Context context) {
        super(context);
        setImageResource(R.drawable.floatview_full_selector);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging and click detection run in FloatView before the image swap.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.floatview_full_pressed);
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.floatview_full_selector);
                break;
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Every detected click is counted and starts a capture; there is no rapid-repeat check
        // here.
        StatisticsManager.getInstance().add("k_fc_sc");
        StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
        
        if (checkRoot()) {
            // Vibrates for 250 ms only when the stored setting is true, defaulting to off.
            if (PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false)) {
                Vibrator vib = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(250);
            }
            // Reached only after checkRoot passed.
            FullScreenCapture.getInstance().captureDelayed(200, null);
        }
        
    }
}
