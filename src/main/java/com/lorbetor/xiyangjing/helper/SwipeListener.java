/*
 * Callback run on the main thread after SwipeTask's shell swipe returns.
 */
package com.lorbetor.xiyangjing.helper;

public interface SwipeListener {

    public void onSwipeFinished();
}
