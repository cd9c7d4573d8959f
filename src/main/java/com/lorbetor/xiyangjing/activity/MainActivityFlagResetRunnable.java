/*
 * Clears the static MainActivity.isLocked flag each time it runs.
 */
package com.lorbetor.xiyangjing.activity;

class MainActivityFlagResetRunnable implements Runnable {
    final MainActivity activity;

    MainActivityFlagResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MainActivity.isLocked = false;
    }
}
