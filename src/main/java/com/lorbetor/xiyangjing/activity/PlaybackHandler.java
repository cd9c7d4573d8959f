/*
 * Runs the video player's timed UI work on the handler's thread: message 0 repeats a progress
 * refresh, 2 starts the auto-hide check and 3 cancels it.
 */
package com.lorbetor.xiyangjing.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
	final VideoPlayerActivity parent;

	PlaybackHandler(VideoPlayerActivity vpa) {
		parent = vpa;
	}

	@Override
	public void handleMessage(Message msg) {
		long pos;
		switch (msg.what) {
		case 0://显示进度条
			// While dragging, no next refresh is scheduled, so the loop stops until message 0 is
			// sent again.
			if (!parent.isDragging) {
				pos = parent.updateProgress();
				msg = obtainMessage(0);
				// The delay lines the next refresh up with the next multiple of 1000; for example,
				// pos 2300 gives a delay of 700.
				sendMessageDelayed(msg, 1000 - (pos % 1000));
			}
			break;

		case 2://播放检测
			if (parent.videoView != null && parent.videoView.isPlaying()) {
				if (parent.playbackCheckTask == null) {
					parent.playbackCheckTask = new PlaybackCheckTask(parent);
				}

				// An AsyncTask can execute only once, so a finished task is replaced, while a
				// running one is left alone and its wait is not restarted.
				if (parent.playbackCheckTask.getStatus() == AsyncTask.Status.PENDING) {
					parent.playbackCheckTask.execute();
				} else if (parent.playbackCheckTask.getStatus() == AsyncTask.Status.FINISHED) {
					parent.playbackCheckTask = new PlaybackCheckTask(parent);
					parent.playbackCheckTask.execute();
				}
			}
			break;

		case 3://取消播放检测
			if (parent.playbackCheckTask != null && parent.playbackCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
				parent.playbackCheckTask.cancel(true);
			}
			break;
		}
	}
}
