/*
 * Stand-in for the WeChat share SDK, written for this project. An image to share, by its file path.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
