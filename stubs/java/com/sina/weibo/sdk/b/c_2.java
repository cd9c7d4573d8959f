/*
 * Stand-in for the Weibo share SDK, written for this project. Makes ids for shared objects.
 */
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class c_2 {

    /**
     * A new random GUID.
     */
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
