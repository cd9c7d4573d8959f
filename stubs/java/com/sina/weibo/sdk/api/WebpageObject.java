/*
 * Stand-in for the Weibo share SDK, written for this project. The web page of a message: its URL,
 * id, title, description, default text and thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    /**
     * URL.
     */
    public String a;

    /**
     * Id (a GUID).
     */
    public String c;

    /**
     * Title.
     */
    public String d;

    /**
     * Description.
     */
    public String e;

    /**
     * Default text.
     */
    public String g;

    public Bitmap thumb;

    /**
     * Sets the thumbnail.
     */
    public void a(Bitmap bitmap) {
        thumb = bitmap;
    }
}
