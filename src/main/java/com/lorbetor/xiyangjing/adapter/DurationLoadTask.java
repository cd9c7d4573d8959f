/*
 * Measures a recording's length on the adapter's worker thread by preparing a MediaPlayer on the
 * record's file. On success DurationPreparedListener shows, stores and persists the duration and
 * releases the player. Any exception from setDataSource or prepare is logged, DurationFailureTask
 * is posted to the current activity's UI thread, and the player is released here.
 */
package com.lorbetor.xiyangjing.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.util.LogUtils;

class DurationLoadTask implements Runnable {

	final RecordFileAdapter adapter;

	final FileRecordBean record;
	final TextView durationView;

	DurationLoadTask(RecordFileAdapter adapter, FileRecordBean record, TextView durationView) {
		this.adapter = adapter;
		this.record = record;
		this.durationView = durationView;
	}

	@Override
	public void run() {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(record.getFileName());
			// Set before prepare, whose prepared event can come as soon as it returns.
			player.setOnPreparedListener(new DurationPreparedListener(this, player));
			player.prepare();
		} catch (Exception e) {
			LogUtils.debug("ScreenrecordFileAdapter", e.getMessage());
			Activity activity = MyApplication.getCurrentActivity();
			// The failure path only touches views through runOnUiThread because run executes on
			// the executor thread.
			activity.runOnUiThread(new DurationFailureTask(this));
			player.release();
		}
	}
}
