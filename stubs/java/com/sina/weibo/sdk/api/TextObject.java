/*
 * Stand-in for the Weibo share SDK, written for this project. The text of a message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    /**
     * The text.
     */
    public String g;
}
