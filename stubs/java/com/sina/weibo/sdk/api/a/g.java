/*
 * Stand-in for the Weibo share SDK, written for this project. A request that sends one message
 * (text, image and web page together) to Weibo.
 */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.h;

public class g {

    /**
     * Transaction id.
     */
    public String a;

    /**
     * The message.
     */
    public h b;
}
