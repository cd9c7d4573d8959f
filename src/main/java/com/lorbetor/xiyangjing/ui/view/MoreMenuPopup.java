/*
 * Drop-down menu for MainActivity with setting, help, feedback, version and about rows, each
 * reporting clicks straight to the activity. The popup sizes itself from the screen width and
 * closes through its helper listeners on a release above its menu area or on the MENU key. On
 * every show it updates a version dot from the activity's update flag.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

public class MoreMenuPopup extends PopupWindow {
    View contentView;
    MainActivity activity;
    private LinearLayout settingItem;
    private LinearLayout helpItem;
    private LinearLayout feedbackItem;
    private LinearLayout versionItem;
    private LinearLayout aboutItem;
    private ImageView versionPoint;
    
    public MoreMenuPopup(Activity activity) {
        super(activity);
        // The activity must be a MainActivity or the cast throws; it also handles all five row
        // clicks.
        this.activity = (MainActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_actionbar_more, null);
        // Lets the content view take focus so its key listener receives the MENU key.
        contentView.setFocusableInTouchMode(true);
        settingItem = (LinearLayout) contentView.findViewById(R.id.actionbar_more_setting);
        helpItem = (LinearLayout) contentView.findViewById(R.id.actionbar_more_help);
        feedbackItem = (LinearLayout) contentView.findViewById(R.id.actionbar_more_feedback);
        versionItem = (LinearLayout) contentView.findViewById(R.id.actionbar_more_version);
        aboutItem = (LinearLayout) contentView.findViewById(R.id.actionbar_more_aboutus);
        versionPoint = (ImageView) contentView.findViewById(R.id.more_version_point);
        settingItem.setOnClickListener(this.activity);
        helpItem.setOnClickListener(this.activity);
        feedbackItem.setOnClickListener(this.activity);
        versionItem.setOnClickListener(this.activity);
        aboutItem.setOnClickListener(this.activity);
        this.setContentView(contentView);
        // Half the screen width plus 50 px; a 1080 px screen gives 590.
        this.setWidth(ScreenWrapper.getInstance().getScreenWidth() / 2 + 50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events away from the activity while open.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.XYJ_ActionBar_More);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.setOnTouchListener(new MoreMenuTouchListener(this));
        contentView.setOnKeyListener(new MoreMenuKeyListener(this));
    }
    
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The dot hides when the flag contains a 0 anywhere, so both "0" and "10" hide it; any
        // string without one shows it.
        if (activity.getUpdateFlag().contains("0")) {
            versionPoint.setVisibility(View.GONE);
        } else {
            versionPoint.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Same dot rule as the one-argument variant.
        if (activity.getUpdateFlag().contains("0")) {
            versionPoint.setVisibility(View.GONE);
        } else {
            versionPoint.setVisibility(View.VISIBLE);
        }
        
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }
}
