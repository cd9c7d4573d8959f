/*
 * Key listener for the more-menu popup. The MENU key dismisses the popup and is consumed unless
 * MainActivity reports the menu as pressed; other keys pass through.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.view.KeyEvent;
import android.view.View;

import com.lorbetor.xiyangjing.activity.MainActivity;

class MoreMenuKeyListener implements View.OnKeyListener {
    
    final MoreMenuPopup popup;
    
    MoreMenuKeyListener(MoreMenuPopup moreMenuPopup) {
        popup = moreMenuPopup;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && !MainActivity.isMenuPressed()) {
            popup.dismiss();
            return true;
        }
        return false;
    }
    
}
