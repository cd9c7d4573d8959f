/*
 * Stand-in for the WeChat share SDK, written for this project. A web page to share, by its URL.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}
