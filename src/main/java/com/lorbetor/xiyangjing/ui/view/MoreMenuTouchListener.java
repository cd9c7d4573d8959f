/*
 * Touch listener on the more-menu content that dismisses the popup when a release lands above the
 * top of its pop_layout view; it consumes every touch.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.R;

class MoreMenuTouchListener implements View.OnTouchListener {
    
    final MoreMenuPopup popup;
    
    MoreMenuTouchListener(MoreMenuPopup moreMenuPopup) {
        popup = moreMenuPopup;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View menuView = popup.contentView.findViewById(R.id.pop_layout);
        int menuTop = menuView.getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With the menu top at 120, a release at y 80 dismisses and one at 150 does not.
            if (y < menuTop) {
                popup.dismiss();
            }
        }
        return true;
    }
    
}
