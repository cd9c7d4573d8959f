/*
 * Stand-in for the Weibo share SDK, written for this project. The share API built by m.a: ask
 * whether Weibo is installed, register the app, and send a request.
 */
package com.sina.weibo.sdk.api.a;

public interface f {

    /**
     * True when Weibo is installed.
     */
    boolean a();

    /**
     * Registers the app key; true when Weibo is installed.
     */
    boolean b();

    /**
     * Sends the request; true when Weibo is installed and the request was delivered.
     */
    boolean a(g req);
}
