/*
 * Stand-in for the QQ share SDK, written for this project. The token handed out by
 * com.tencent.tauth.c_2.b(), which a QzoneShare (com.tencent.connect.c.d) is made with; the app
 * only passes it on.
 */
package com.tencent.connect;

public class Token {
}
