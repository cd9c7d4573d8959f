/*
 * A floating button that starts and stops screen recording through the ScreenRecordHelper
 * singleton. A touch swaps its image between the pressed and selector drawables. A click that is
 * not a rapid repeat either stops an active recording or, after a root check, starts one with the
 * delay read from preferences. Starting posts delayed runnables on a Handler for the calling
 * thread's looper: a delay notice at 300 ms when there is a delay, and StartRecordRunnable at 300
 * ms plus the delay. Below API 16 the image is always the unable drawable, and a click only shows
 * a toast.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;

/**
 * 录屏的悬浮窗
 */
public class RecordFloatView extends FloatView {
    
    /**
     * Goes through the override below, so on old versions the unable image shows from the start;
     * the view then listens to its own clicks.
     */
    public RecordFloatView(Context context) {
        super(context);
        setImageResource(R.drawable.floatview_record_selector);
        setOnClickListener(this);
    }
    
    @Override
    public void setImageResource(int resId) {
        // Below API 16 every image request becomes the unable image, so pressed and normal states
        // never show there.
        int imgId = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? R.drawable.floatview_record_unable : resId;
        super.setImageResource(imgId);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first. Returning true whatever it did claims the whole
        // gesture, so the up event always arrives to restore the image.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.floatview_record_pressed);
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.floatview_record_selector);
                break;
        }
        return true;
    }
    
    @Override
    public void onClick(View view) {
        // When AppUtils.isRapidRepeat reports true, the click is only logged and nothing else
        // happens.
        if (AppUtils.isRapidRepeat()) {
            LogUtils.debug("FloatView4Record", "isFastDoubleClick true");
        } else {
            // While a recording is active, a click stops it, except during its waiting phase, when
            // the click is ignored.
            if (ScreenRecordHelper.getInstance().isActive()) {
                if (!ScreenRecordHelper.getInstance().isWaiting()) {
                    ScreenRecordHelper.getInstance().stopRecording();
                }
            } else {
                // Counted on every start attempt before the root check, so clicks that then fail
                // that check are counted too.
                StatisticsManager.getInstance().add("k_fc_sr");
                
                // checkRoot is inherited from FloatView; when it returns false, the click ends
                // here with no message.
                if (super.checkRoot()) {
                    LogUtils.debug("FloatView4Record", "click to start record");
                    
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(MyApplication.getAppContext(),
                                MyApplication.getAppContext().getText(R.string.notification_record_unable),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Delay in milliseconds, 0 by default.
                        final int delay = PreferenceHelper.getPreferences().getInt("setting_record_delay", 0);
                        
                        // first phase, delay 300ms with a blank
                        // second phase, if need delay record, notify delay infomation
                        // third phase, start recording
                        ScreenRecordHelper.getInstance().startRecording(delay, null);
                        
                        // With a delay, the quick bar is disabled and the delay notice is shown
                        // after 300 ms. StartRecordRunnable re-enables the bar.
                        if (delay != 0) {
                            
                            // Done at once rather than after the 300 ms blank, so the quick bar
                            // stays unusable for the whole wait.
                            NotificationHelper.getInstance().setRecordButtonEnabled(false);
                            
                            // Shown in whole seconds, e.g. 3500 ms becomes 3.
                            final String info = String.format(
                                    MyApplication.getAppContext().getString(R.string.notification_record_delay),
                                    (delay / 1000));
                            
                            // The toast is off by default. The delayed notice below is posted
                            // whether or not the toast shows.
                            if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
                                Toast.makeText(MyApplication.getAppContext(), info, Toast.LENGTH_SHORT).show();
                            }
                            
                            // DelayNoticeRunnable is given this view and the formatted text; the
                            // Handler runs it on the looper of the thread handling the click.
                            new Handler().postDelayed(new DelayNoticeRunnable(this, info), 300);
                        }
                        
                        // Fires at 300 + delay ms, e.g. 3300 ms for a 3000 ms delay, so it always
                        // comes after the delay notice.
                        new Handler().postDelayed(new StartRecordRunnable(this), 300 + delay);
                    }
                }
            }
        }
    }
    
}
