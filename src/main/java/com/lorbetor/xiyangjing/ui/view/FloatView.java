/*
 * Abstract floating button shown in its own window. Dragging moves the window by rewriting the x
 * and y of window layout params taken from MyApplication, and a release near the press point calls
 * the subclass's onClick. Each release saves the final position to preferences as an "x:y" string.
 * Subclasses set the image, implement onClick and call checkRoot before capture work.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.RootChecker;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

/**
 * 截图按钮浮窗
 */
public abstract class FloatView extends ImageView implements View.OnClickListener {
    
    private Context context;
    /**
     * Press position in screen coordinates, compared at release for the click test.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Latest touch position; y is measured below the status bar.
     */
    private float rawX;
    private float rawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Finger offset inside the view at press, so the window follows the finger; a press at (20,
     * 30) with raw (300, 500) puts the window at (280, 470).
     */
    private float touchX;
    private float touchY;
    
    public FloatView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = MyApplication.getWindowLayoutParams();
        this.context = context;
        setOnClickListener(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int statusBarHeight = ScreenWrapper.getInstance().getStatusBarHeight();
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                windowManager.updateViewLayout(this, layoutParams);
                touchX = event.getX();
                touchY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                windowManager.updateViewLayout(this, layoutParams);
                updateWindowPosition();
                PreferenceHelper.putString("floatview_position", layoutParams.x + ":" + layoutParams.y);
                touchX = touchY = 0;
                // a release close to the press point counts as a click
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    // Needs under 5 px on both axes; a 3 px by 4 px wobble clicks, while 6 px on
                    // either axis is a drag.
                    onClick(this);
                }
                break;
        }
        
        // The ImageView handler is never called, so the system click path never fires; clicks come
        // only from the check above.
        return true;
    }
    
    private void updateWindowPosition() {
        if (layoutParams != null) {
            layoutParams.x = (int) (rawX - touchX);
            layoutParams.y = (int) (rawY - touchY);
        }
        
        if (windowManager != null && layoutParams != null) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (IllegalArgumentException e) {
            }
        }
    }
    
    protected boolean checkRoot() {
        if (RootChecker.hasRootPermission("")) {
            return true;
        } else {
            // Shows a short toast and returns false so the subclass skips the capture.
            Toast.makeText(context, context.getString(R.string.tab_guide_root_not), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
