/*
 * A floating button that starts a roll capture. Its icon switches to the pressed image on touch
 * down and back on release. A click records two statistics counters, then hides the float view and
 * starts area selection.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.service.SelectRollAreaService;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

public class RollFloatView extends FloatView {

    public RollFloatView(Context context) {
        super(context);
        // 显示图标
        setImageResource(R.drawable.floatview_roll_selector);
        setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // FloatView's own touch handling runs first, but its return value is ignored and every
        // event is consumed here.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.floatview_roll_pressed);
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.floatview_roll_selector);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        StatisticsManager.getInstance().add("k_fc_sc");
        // The second counter key ends with the package name of the app currently on top.
        StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
        // Area selection starts only when clicks are allowed and no roll is in progress; the
        // float view is hidden first.
        if (checkRoot() && !VideoCatalog.rollInProgress) {
            FloatViewService.hideFloatView();
            SelectRollAreaService.startSelectRollArea();
        }
    }

}
