/*
 * Stand-in for the QQ share SDK, written for this project. The entry point: built for an app id,
 * it hands out the token that a QzoneShare (com.tencent.connect.c.d) is made with.
 */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.Token;

public class c_2 {

    private final Token token = new Token();

    /**
     * Builds the entry point for the app id; the app id and the context are accepted and unused.
     */
    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    /**
     * The token of this entry point.
     */
    public Token b() {
        return token;
    }
}
