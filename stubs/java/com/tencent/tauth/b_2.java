/*
 * Stand-in for the QQ share SDK, written for this project. The listener told how a share ended.
 */
package com.tencent.tauth;

public interface b_2 {

    /**
     * The share went through; response describes it.
     */
    void a(Object response);

    /**
     * The share failed.
     */
    void a(d error);

    /**
     * The share was cancelled.
     */
    void a();
}
