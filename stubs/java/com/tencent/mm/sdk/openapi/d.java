/*
 * Stand-in for the WeChat share SDK, written for this project. A request that sends one message to
 * a chat or to the timeline.
 */
package com.tencent.mm.sdk.openapi;

public class d {

    /**
     * Transaction id.
     */
    public String a;

    /**
     * The message.
     */
    public WXMediaMessage b;

    /**
     * Scene: 0 chat, 1 timeline.
     */
    public int c;
}
