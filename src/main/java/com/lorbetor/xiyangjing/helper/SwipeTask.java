/*
 * Runs the input binary's swipe command through ShellExecutor off the main thread, then clears
 * InputSwipeHelper.swiping and notifies its listener.
 */
package com.lorbetor.xiyangjing.helper;

import android.os.AsyncTask;

class SwipeTask extends AsyncTask<Float, String, Void> {

    final InputSwipeHelper helper;

    SwipeTask(InputSwipeHelper helper) {
        this.helper = helper;
    }

    @Override
    protected Void doInBackground(Float... params) {
        helper.swiping = true;
        // Example: 100, 200, 100, 800 gives swipe 100.0 200.0 100.0 800.0 4000.
        ShellExecutor.execute("cd " + InputSwipeHelper.cacheDir + "/input;" + InputSwipeHelper.inputPath
                + " swipe " + params[0] + " " + params[1] + " " + params[2] + " " + params[3] + " 4000");

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishSwipe(aVoid);
    }

    protected void finishSwipe(Void aVoid) {
        super.onPostExecute(aVoid);

        // Cleared before the callback so the listener can start the next swipe.
        helper.swiping = false;

        if (helper.listener != null) {
            helper.listener.onSwipeFinished();
        }
    }
}
