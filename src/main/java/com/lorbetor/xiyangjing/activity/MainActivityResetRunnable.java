/*
 * Resets MainActivity's backPressed field to false each time it runs.
 */
package com.lorbetor.xiyangjing.activity;

class MainActivityResetRunnable implements Runnable {
    final MainActivity activity;

    MainActivityResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.backPressed = false;
    }
}
