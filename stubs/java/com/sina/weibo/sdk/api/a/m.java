/*
 * Stand-in for the Weibo share SDK, written for this project. This is the factory that builds the
 * share API. The API answers "installed" from the device's package manager and keeps every request
 * it delivers in SENT, so a run can read what was shared.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class m {

    /**
     * Every request (a g) delivered while Weibo was installed, in the order sent.
     */
    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Builds the API for the app key; the last argument is accepted and unused.
     */
    public static f a(Context context, String appKey, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements f {

        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean a() {
            try {
                context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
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
        public boolean a(g req) {
            if (!a()) {
                return false;
            }
            SENT.add(req);
            return true;
        }
    }
}
