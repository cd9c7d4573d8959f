/*
 * Shows a short toast saying the album sync has finished; AlbumSyncThread posts it to the UI
 * thread after the copy returns.
 */
package com.lorbetor.xiyangjing.activity;

import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;

class AlbumSyncToastRunnable implements Runnable {
	final AlbumSyncThread task;

	AlbumSyncToastRunnable(AlbumSyncThread ast) {
		task = ast;
	}

	public void run() {
		Toast.makeText(MyApplication.getAppContext(), R.string.notification_albumsync_finish, Toast.LENGTH_SHORT).show();
	}
}
