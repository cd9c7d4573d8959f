/*
 * Stand-in for the QQ share SDK, written for this project. The error passed to a listener when a
 * share fails.
 */
package com.tencent.tauth;

public class d {

    /**
     * Error message.
     */
    public final String b;

    public d(String message) {
        b = message;
    }
}
