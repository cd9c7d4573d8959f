package com.lorbetor.xiyangjing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.helper.CommonDialog;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * Plays the recording at the "index" extra in VideoCatalog.videos. A controller at the bottom has
 * play/pause, a seek bar with the time, a lock that keeps the controller on screen, share and
 * delete. PlaybackHandler message 0 ticks the progress, 2 starts the 3 s auto-hide of the
 * controller and 3 cancels it.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	VideoView videoView = null;
	private View controller = null;
	private ImageButton playButton = null;
	private ImageButton lockButton = null;
	private SeekBar seekBar = null;
	private TextView currentTimeText = null;
	private TextView totalTimeText = null;

	private int index;
	String filePath = "";
	Dialog deleteDialog = null;

	boolean isDragging = false;
	boolean isControllerLocked = false;
	PlaybackCheckTask playbackCheckTask = null;
	private PlaybackHandler handler = new PlaybackHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_player);
		getActionBar().hide();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		index = getIntent().getIntExtra("index", 0);
		FileRecordBean video = VideoCatalog.videos.get(index);
		filePath = video.getFileName();

		videoView = (VideoView) findViewById(R.id.video_player_videoview);
		controller = findViewById(R.id.video_player_controller);
		playButton = (ImageButton) findViewById(R.id.video_player_play);
		lockButton = (ImageButton) findViewById(R.id.video_player_lock);
		seekBar = (SeekBar) findViewById(R.id.video_player_seekbar);
		currentTimeText = (TextView) findViewById(R.id.video_player_time_current);
		totalTimeText = (TextView) findViewById(R.id.video_player_time_total);

		playButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		findViewById(R.id.video_player_share).setOnClickListener(this);
		findViewById(R.id.video_player_delete).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(filePath);
		super.initViews();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		seekBar.setMax(videoView.getDuration());
		totalTimeText.setText(DateUtils.formatElapsedTime(videoView.getDuration() / 1000));
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setImageResource(android.R.drawable.ic_media_play);
		handler.removeMessages(0);
		seekBar.setProgress(seekBar.getMax());
		currentTimeText.setText(DateUtils.formatElapsedTime(seekBar.getMax() / 1000));
		showController();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		videoView.stopPlayback();
		super.onDestroy();
	}

	/**
	 * A tap on the screen outside the controller shows it, or hides it when it is shown and not
	 * locked.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controller.getVisibility() != View.VISIBLE) {
				showController();
			} else if (!isControllerLocked) {
				handler.sendEmptyMessage(3);
				hideController();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_player_play:
			if (videoView.isPlaying()) {
				pause();
			} else {
				play();
			}
			break;
		case R.id.video_player_lock:
			isControllerLocked = !isControllerLocked;
			lockButton.setAlpha(isControllerLocked ? 1.0f : 0.5f);
			// Unlocking starts the auto-hide again.
			handler.sendEmptyMessage(isControllerLocked ? 3 : 2);
			break;
		case R.id.video_player_share:
			Intent intent = new Intent(this, SNSShareVideoActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
			break;
		case R.id.video_player_delete:
			showDeleteDialog();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			currentTimeText.setText(DateUtils.formatElapsedTime(progress / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		isDragging = true;
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		videoView.seekTo(bar.getProgress());
		isDragging = false;
		// The tick loop stopped while dragging; one new message 0 starts it again.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Shows the position on the seek bar and the time text, and returns it in ms.
	 */
	long updateProgress() {
		int position = videoView.getCurrentPosition();
		seekBar.setProgress(position);
		currentTimeText.setText(DateUtils.formatElapsedTime(position / 1000));
		return position;
	}

	void hideController() {
		controller.setVisibility(View.GONE);
	}

	private void showController() {
		controller.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(2);
	}

	private void play() {
		videoView.start();
		playButton.setImageResource(android.R.drawable.ic_media_pause);
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(2);
	}

	private void pause() {
		videoView.pause();
		playButton.setImageResource(android.R.drawable.ic_media_play);
		handler.removeMessages(0);
		handler.sendEmptyMessage(3);
		controller.setVisibility(View.VISIBLE);
	}

	private void showDeleteDialog() {
		// Built once and reused on later delete taps.
		if (deleteDialog == null) {
			deleteDialog = CommonDialog.createCommonDialog(this,
					getString(R.string.dialog_delete_tilte),
					getString(R.string.dialog_delete_content),
					getString(R.string.cancel),
					getString(R.string.confirm),
					new PlayerDismissListener(this),
					new PlayerDeleteListener(this));
		}
		deleteDialog.show();
	}
}
