/*
 * Stand-in for the QQ share SDK, written for this project. The token of an app id, handed out by
 * com.tencent.tauth.c_2.b().
 */
package com.tencent.connect;

public class Token {

    public final String appId;

    public Token(String appId) {
        this.appId = appId;
    }
}
