/*
 * Floating crop button that shows a pressed image while held. On a click it records usage
 * statistics, checks root, optionally vibrates, then asks CropScreenCapture for a capture after a
 * 200 ms delay.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.CropScreenCapture;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;

/**
 * 裁剪截图的悬浮窗
 */
public class CropFloatView extends FloatView {
    
    public CropFloatView(Context context) {
        super(context);
        setImageResource(R.drawable.floatview_cropper_selector);
        setOnClickListener(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent handles dragging and click detection first; this override only changes the
        // image and always consumes the event.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.floatview_cropper_pressed);
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.floatview_cropper_selector);
                break;
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Clicks that AppUtils judges to come too quickly after the previous one are only logged.
        if (AppUtils.isRapidRepeat()) {
            LogUtils.debug("FloatView4Crop", "isFastDoubleClick true");
        } else {
            StatisticsManager.getInstance().add("k_fc_sc");
            StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
            
            if (checkRoot()) {
                // Vibration runs for 250 ms only when the setting is stored as true; when absent
                // it defaults to off.
                if (PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false)) {
                    Vibrator vib = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(250);
                }
                // Runs only when checkRoot passed; on failure the user has already seen a toast.
                CropScreenCapture.getInstance().captureDelayed(200, null);
            }
        }
        
    }
}
