/*
 * Copies the screen-capture folder into the exported album directory off the UI thread, then posts
 * a completion toast through the settings activity's UI thread.
 */
package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.helper.FileUtils;

class AlbumSyncThread extends Thread {
	final SettingActivity parent;

	AlbumSyncThread(SettingActivity activity) {
		parent = activity;
	}

	public void run() {
		FileUtils.syncFolderToAlbum(MyApplication.getAppContext(), FileUtils.screencapFolder,
				FileUtils.exportImageDir);
		parent.runOnUiThread(new AlbumSyncToastRunnable(AlbumSyncThread.this));
	}
}
