/*
 * Stand-in for the WeChat share SDK, written for this project. The share API built by e.a: register
 * the app, ask whether WeChat is installed and supports the timeline, and send a request.
 */
package com.tencent.mm.sdk.openapi;

public interface b_2 {

    /**
     * Registers the app id; true when WeChat is installed.
     */
    boolean a(String appId);

    /**
     * True when WeChat is installed.
     */
    boolean a();

    /**
     * True when WeChat supports sharing to the timeline (here: when it is installed).
     */
    boolean b();

    /**
     * Sends the request; true when WeChat is installed and the request was delivered.
     */
    boolean a(d req);
}
