/*
 * Waits three seconds on a background thread, then on the UI thread hides the player's controller
 * unless it is locked or being dragged; PlaybackHandler starts and cancels it.
 */
package com.lorbetor.xiyangjing.activity;

import android.os.AsyncTask;

class PlaybackCheckTask extends AsyncTask<Void, Void, Void> {
	final VideoPlayerActivity parent;

	PlaybackCheckTask(VideoPlayerActivity vpa) {
		parent = vpa;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			//等待3秒
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
			// An interrupt, such as cancel(true) from PlaybackHandler, ends the wait early; a
			// cancelled task skips onPostExecute, so the controller stays shown.
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Hides the controller unless it is locked or being dragged.
		if (!parent.isControllerLocked && !parent.isDragging) {
			parent.hideController();
		}
	}
}
