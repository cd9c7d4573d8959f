/*
 * Stand-in for the video-cloud upload SDK, written for this project. The error of a failed upload:
 * 404 when the file is missing, 500 when it cannot be read or stored.
 */
package com.b.a.a.a.a;

public class g {

    private final int status;

    public g(int status) {
        this.status = status;
    }

    /**
     * The status code.
     */
    public int a() {
        return status;
    }
}
