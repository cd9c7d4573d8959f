/*
 * Chooses the first screen after launch: if the stored version_code is below the running app's
 * version, it saves the new code and opens the guide for a result, otherwise the main screen. A
 * missing preference reads as 0, so a first launch shows the guide.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.Intent;

import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;

class VersionCheckRunnable implements Runnable {
    final NavigateActivity parent;

    VersionCheckRunnable(NavigateActivity na) {
        parent = na;
    }

    public void run() {
        //判断版本号
        int lastVersionCode = PreferenceHelper.getPreferences().getInt("version_code", 0);
        //判断版本号 跳转引导页面
        if (lastVersionCode < ApplicationWrapper.getInstance().versionCode) {
            parent.saveVersionCode();
            Intent intent = new Intent();
            intent.setClass(parent, UserGuideActivity.class);
            parent.startActivityForResult(intent, 0);
        } else {
            parent.startMainActivity();
        }
    }
}
