/*
 * Stand-in for the QQ share SDK, written for this project. Shares to QZone: when QQ is installed
 * (asked of the device's package manager) the share's Bundle is kept in SENT and the listener's
 * complete callback runs, otherwise its error callback runs. Callbacks run on the calling thread.
 */
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.Token;
import com.tencent.tauth.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d {

    /**
     * The Bundle of every share delivered while QQ was installed, in the order sent.
     */
    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * The context and token are accepted and unused.
     */
    public d(Context context, Token token) {
    }

    /**
     * Shares the Bundle (keys req_type, title, summary, targetUrl, imageUrl) and reports to the
     * listener.
     */
    public void a(Activity activity, Bundle params, b_2 listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.a(new com.tencent.tauth.d("QQ is not installed"));
            return;
        }
        SENT.add(params);
        listener.a((Object) "{\"ret\":0}");
    }
}
