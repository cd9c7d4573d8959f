/*
 * Stand-in for the video-cloud upload SDK, written for this project. The access token a client
 * (com.b.a.a.a.a.f) is authorised with. It is Serializable, so an app can keep it in a file.
 */
package com.b.a.a.a.b;

import java.io.Serializable;

public class a_2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String token;
    private final long expiry;

    public a_2(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    /**
     * When the token expires, in epoch milliseconds.
     */
    public long b() {
        return expiry;
    }
}
