package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.util.StatisticsManager;

/**
 * Base of the app's screens. Subclasses set their content view before calling super.onCreate, so
 * the view hook runs here, after it. The screen in front is kept as the current activity, and
 * leaving the foreground starts the statistics check.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Finds and binds the views of the content view. Subclasses call super.initViews() last.
     */
    protected void initViews() {
    }

    /**
     * Shows the home button as "up"; every screen maps android.R.id.home to finish().
     */
    protected void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatisticsManager.getInstance().checkBackground();
    }
}
