/*
 * Plays the bundled success sound on a new MediaPlayer for each call. Each player is released by
 * this class's completion callback when playback ends. getInstance lazily creates one shared
 * helper.
 */
package com.lorbetor.xiyangjing.helper;

import android.media.MediaPlayer;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.LogUtils;

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener {

	public static final String TAG = "MediaPlayerHelper";
	private static MediaPlayerHelper instance = null;

	public MediaPlayerHelper() {
	}
	
	public static MediaPlayerHelper getInstance() {
		if (instance == null) {
			instance = new MediaPlayerHelper();
		}
		return instance;
	}

	public void playSuccessSound() {

		try {
			// MediaPlayer.create returns null when the sound can't be prepared. The following call
			// then throws, and the exception is caught and logged.
			MediaPlayer mp = MediaPlayer.create(MyApplication.getAppContext(), R.raw.success);
			mp.setOnCompletionListener(this);
			mp.start();
		} catch (Exception e) {
			LogUtils.error(TAG, e.getMessage());
		}
	}


	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Releasing here frees each player's native resources once its sound has finished.
		mediaplayer.release();
	}

}
