/*
 * Stand-in for the WeChat share SDK, written for this project. This is the factory that builds the
 * share API. The API answers "installed" from the device's package manager and keeps every request
 * it delivers in SENT, so a run can read what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {

    /**
     * Every request (a d) delivered while WeChat was installed, in the order sent.
     */
    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Builds the API for the app id; the last argument is accepted and unused.
     */
    public static b_2 a(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements b_2 {

        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean a(String appId) {
            return a();
        }

        @Override
        public boolean a() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean b() {
            return a();
        }

        @Override
        public boolean a(d req) {
            if (!a()) {
                return false;
            }
            SENT.add(req);
            return true;
        }
    }
}
