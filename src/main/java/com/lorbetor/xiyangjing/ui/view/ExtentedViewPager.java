/*
 * View pager whose touch handling is switched by two static flags in VideoCatalog, shared by every
 * instance and by any other code that sets them.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorbetor.xiyangjing.util.VideoCatalog;

public class ExtentedViewPager extends ViewPager {
    
    public ExtentedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creating any instance turns both flags back on for all pagers, overriding earlier off
        // settings.
        VideoCatalog.pagerTouchEnabled = true;
        VideoCatalog.pagerSwipeEnabled = true;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With pagerTouchEnabled off the pager neither intercepts nor handles touches. With
        // pagerSwipeEnabled off only moves are refused, so swiping stops but down and up still pass.
        if (VideoCatalog.pagerTouchEnabled) {
            // Masking drops the pointer-index bits so a multi-touch move still equals ACTION_MOVE.
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            
            try {
                if (VideoCatalog.pagerSwipeEnabled || action != MotionEvent.ACTION_MOVE) {
                    return super.onInterceptTouchEvent(ev);
                }
            } catch (Exception e) {
                // An exception from the base pager's intercept is swallowed and the event claimed
                // as intercepted.
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (VideoCatalog.pagerTouchEnabled) {
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            try {
                if (VideoCatalog.pagerSwipeEnabled || action != MotionEvent.ACTION_MOVE) {
                    return super.onTouchEvent(ev);
                }
            } catch (Exception e) {
                // Same fallback as when intercepting: on an exception the event counts as handled.
                return true;
            }
        }
        return false;
    }
}
