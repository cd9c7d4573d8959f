/*
 * Finishes a successful duration probe. It shows the formatted length in the slot's text view and
 * caches it on the record. It then releases the player and writes the value to the recordfilelist
 * row with the record's id, so later cursor loads carry a nonzero duration and getView skips the
 * probe.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.view.View;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;

class DurationPreparedListener implements MediaPlayer.OnPreparedListener {
	final DurationLoadTask loadTask;
	final MediaPlayer player;

	DurationPreparedListener(DurationLoadTask loadTask, MediaPlayer player) {
		this.loadTask = loadTask;
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer _player) {
		int duration = player.getDuration();
		loadTask.durationView.setText(loadTask.adapter.formatDuration(duration));
		loadTask.durationView.setVisibility(View.VISIBLE);

		loadTask.record.setDuration(duration);
		player.release();

		ContentValues values = new ContentValues();
		values.put("duration", duration);
		ExtendedDBHandler.getInstance().update("recordfilelist", values, "_id=" + loadTask.record.getId(),
				null);
	}
}
