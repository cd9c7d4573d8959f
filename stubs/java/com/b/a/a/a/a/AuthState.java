/*
 * Stand-in for the video-cloud upload SDK, written for this project. Whether a client
 * (f) is authorised, as returned by f.a().
 */
package com.b.a.a.a.a;

public class AuthState {

    private final boolean authorised;

    AuthState(boolean authorised) {
        this.authorised = authorised;
    }

    /**
     * True when the client is authorised.
     */
    public boolean c() {
        return authorised;
    }
}
