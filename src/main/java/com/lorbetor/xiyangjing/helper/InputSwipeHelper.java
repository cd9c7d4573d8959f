/*
 * Runs one screen swipe at a time through SwipeTask, holding the listener to notify and the
 * swiping flag that SwipeTask sets while its shell command runs.
 */
package com.lorbetor.xiyangjing.helper;

import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

/**
 * 用于滑动屏幕的帮助类
 */
public class InputSwipeHelper {

    /**
     * The app's private data directory, built from the package name.
     */
    private static final String dataDir = "/data/data/" + ApplicationWrapper.getInstance().packageName;
    static final String cacheDir = dataDir + "/cache";
    /**
     * Path of the input binary that SwipeTask runs from its own directory.
     */
    static final String inputPath = cacheDir + "/input/input";

    private static InputSwipeHelper instance = null;

    SwipeListener listener = null;

    private SwipeListener defaultListener = null;

    boolean swiping = false;

    private InputSwipeHelper() {
        this.defaultListener = new NoopSwipeListener(this);
    }

    public static InputSwipeHelper getInstance() {
        if (instance == null) {
            instance = new InputSwipeHelper();
        }

        return instance;
    }

    /**
     * A null listener keeps the previous one, and calls made while swiping are dropped. The end
     * point rises by 8 dp, truncated: density 2.7 gives 21 px.
     */
    public void swipe(SwipeListener listener, float x1, float y1, float x2, float y2) {
        if (listener != null) {
            this.listener = listener;
        }

        if (!swiping) {
            y2 = y2 - (int) (ScreenWrapper.getInstance().getDensity() * 8);
            new SwipeTask(this).execute(x1, y1, x2, y2);
        }
    }
}
