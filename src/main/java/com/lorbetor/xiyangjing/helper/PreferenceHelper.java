/*
 * Gives static access to the app's private preferences file named xiyangjing, opened on first use
 * and shared by every caller.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;

public class PreferenceHelper {

    private static SharedPreferences preferences = null;

    /**
     * MyApplication's context must exist by the first call.
     */
    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = MyApplication.getAppContext().getSharedPreferences("xiyangjing", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Each put uses commit, which writes to disk synchronously on the calling thread; its success
     * result is discarded.
     */
    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Reads setting_screencap_preview, false when unset, and as a side effect copies it into
     * ImageSinglePreviewActivity.isReadyToShow.
     */
    public static boolean isPreviewEnabled() {
        ImageSinglePreviewActivity.isReadyToShow = getPreferences().getBoolean("setting_screencap_preview", false);
        return ImageSinglePreviewActivity.isReadyToShow;
    }
}
