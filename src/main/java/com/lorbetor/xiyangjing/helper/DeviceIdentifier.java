/*
 * Builds a device id from the telephony device id and the Android id, joined by a hyphen. It
 * caches the result in a static field, so later calls in the same process return the same string.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.MyApplication;

public class DeviceIdentifier {

    private static String cachedDeviceId = "";

    /**
     * 每次启动取值
     */
    public static String getDeviceUniqueId() {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        // Set before the lookups, so if they throw, later calls return this value instead of
        // retrying.
        cachedDeviceId = "00000000000-0";

        Context context = MyApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "0";
        }
        // A null telephony id becomes the text null through concatenation.
        cachedDeviceId = deviceId + "-" + androidId;
        return cachedDeviceId;

    }

}
