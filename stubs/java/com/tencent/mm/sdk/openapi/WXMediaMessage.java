/*
 * Stand-in for the WeChat share SDK, written for this project. A message with a media object
 * (WXWebpageObject or WXImageObject), a title, a description and thumbnail bytes.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public Object mediaObject;

    public String title;

    public String description;

    public byte[] thumbData;
}
