/*
 * Broadcast receiver that turns three custom actions into calls on its FloatViewService. Show
 * toggles the floating view through switchFloatView, hide removes the service's current floatView,
 * and update toggles it and then re-applies the layout through the service's window manager. It
 * reads the service's floatView, windowManager and layoutParams fields directly, so those must
 * already be set up on the service.
 */
package com.lorbetor.xiyangjing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbetor.xiyangjing.util.LogUtils;

class FloatViewReceiver extends BroadcastReceiver {

    final FloatViewService floatViewService;

    FloatViewReceiver(FloatViewService floatViewService) {
        this.floatViewService = floatViewService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("FloatViewService", "onReceive: " + intent.getAction());

        if (intent.getAction().equals("com.lorbetor.xiyangjing.ACTION_SHOW_FLOATVIEW")) {
            floatViewService.switchFloatView();
            LogUtils.debug("FloatViewService",
                    "onReceive: show floatview");
        } else if (intent.getAction().equals("com.lorbetor.xiyangjing.ACTION_HIDE_FLOATVIEW")) {
            floatViewService.removeFloatView(floatViewService.floatView);
            LogUtils.debug("FloatViewService", "onReceive: hide floatview");
        } else if (intent.getAction().equals("com.lorbetor.xiyangjing.ACTION_UPPDATE_FLOATVIEW")) {
            floatViewService.switchFloatView();
            // Runs after switchFloatView and re-applies the service's shared layoutParams to its
            // floatView.
            floatViewService.windowManager.updateViewLayout(floatViewService.floatView, floatViewService.layoutParams);
        } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
           
        }
    }

}
