/*
 * Stand-in for the Weibo share SDK, written for this project. A message made of a text, an image
 * and a web page, each of which may be null.
 */
package com.sina.weibo.sdk.api;

public class h {

    public TextObject a;

    public ImageObject b;

    public WebpageObject c;
}
