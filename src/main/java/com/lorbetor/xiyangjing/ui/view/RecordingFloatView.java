/*
 * A draggable overlay added through WindowManager while the screen is being recorded. Each touch
 * move rewrites the window's layout params. On release, SnapAnimTask slides the window to a side
 * edge, and a release with little movement stops the recording through ScreenRecordHelper. The
 * window manager and params come from the caller, and SnapAnimTask reads and writes them through
 * package-visible fields. Frame animations on the inner layout's background show recording or
 * encoding, and the time label is shown only on API 18 and above.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;

/**
 *		此控件可自由拖动
 */
public class RecordingFloatView extends RelativeLayout implements View.OnClickListener {

	private AnimationDrawable frameAnimation;
	private RelativeLayout recordingLayout;
	private TextView recTextView;
	private TextView timeTextView;
	private float rawY;
	private float rawX;
	/**
	 * This is the touch point inside the view at press, kept package-visible so SnapAnimTask can
	 * tell which half of the screen the grab point is in; it is zeroed on release.
	 */
	float downX;
	private float downY;
	private float pressRawY;
	private float pressRawX;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	private View rootView;
	/**
	 * Greater than JELLY_BEAN_MR1 (17) means API 18 and up; below that the time label is hidden
	 * and never filled.
	 */
	private boolean isSdkAbove17 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;

	public RecordingFloatView(Context context, WindowManager manager, WindowManager.LayoutParams layoutParams) {
		super(context);
		windowManager = manager;
		this.layoutParams = layoutParams;

		rootView = inflate(getContext(), R.layout.floatview_recording, null);
		recordingLayout = (RelativeLayout)rootView.findViewById(R.id.floatview_recording_layout);
		recTextView = (TextView)rootView.findViewById(R.id.floatview_recording_rec_textview);
		timeTextView = (TextView)rootView.findViewById(R.id.floatview_recording_scrtime_textview);
		if(!isSdkAbove17){
			timeTextView.setVisibility(View.GONE);
		}
		addView(rootView);
		setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();

		//获取相对屏幕的坐标，即以屏幕左上角为原点
		getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is subtracted, so rawY is measured from that top rather
		// than from the screen's top.
		int statusBarHeight = frame.top;

		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;

		//获取相对View的坐标，即以此View左上角为原点
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				pressRawX = rawX;
				pressRawY = rawY;
				break;

			case MotionEvent.ACTION_MOVE:
				updatePosition();
				break;

			case MotionEvent.ACTION_UP:
				updatePosition();
				snapToEdge();
				downY = 0;
				downX = 0;
				// A release within 5 pixels of the press point on both axes counts as a tap; for
				// example, a press at (100,200) and a release at (103,198) calls onClick. This
				// direct call is needed because this method consumes every event without passing
				// it to View's own click handling.
				if (Math.abs(rawX - pressRawX) < 5 && Math.abs(rawY - pressRawY) < 5) {
					onClick(this);
				}
				break;

			default:
				break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Taps repeated in quick succession are dropped before they reach the recorder.
		if (AppUtils.isRapidRepeat()) {
			LogUtils.debug("RecordingFloatView", "isFastDoubleClick true");
			return;
		}

		LogUtils.debug("RecordingFloatView", "click to Stop Record");
		// Stop is requested only for an active recording that is neither waiting nor stopped;
		// otherwise the tap is only logged.
		if (ScreenRecordHelper.getInstance().isActive()) {
			if (ScreenRecordHelper.getInstance().isWaiting() || ScreenRecordHelper.getInstance().isStopped()) {
				LogUtils.debug("RecordingFloatView", "isWaitting or isMixMediaing");
			} else {
				ScreenRecordHelper.getInstance().stopRecording();
			}
		}


	}

	/**
	 * Keeps the original grab point under the finger; for example, rawX 500 with downX 40 puts the
	 * window's x at 460.
	 */
	private void updatePosition() {
		layoutParams.x = (int)(rawX - downX);
		layoutParams.y = (int)(rawY - downY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	public void playFrameAnimation() {
		recordingLayout.setBackgroundResource(R.drawable.floatview_recording_animation);
		// The background must be set first, because the AnimationDrawable is read back from it and
		// kept so that stopFrameAnimation can stop it.
		frameAnimation = (AnimationDrawable)recordingLayout.getBackground();
		frameAnimation.start();
	}

	public void stopFrameAnimation() {
		LogUtils.debug("RecordingFloatView", "stopAnimation");
		if (null != frameAnimation) {
			frameAnimation.stop();
			frameAnimation = null;
		}
		// Restores the static background whether or not an animation was running.
		recordingLayout.setBackgroundResource(R.drawable.floatview_recording_selector);
	}

	public void playEncodingAnimation() {
		LogUtils.debug("RecordingFloatView", "startEncodingAnimation");
		recTextView.setVisibility(View.GONE);
		timeTextView.setVisibility(View.GONE);
		recordingLayout.setBackgroundResource(R.drawable.floatview_recording_encoding_animation);
		frameAnimation = (AnimationDrawable)recordingLayout.getBackground();
		frameAnimation.start();
	}

	/**
	 * Back to the plain look: animation stopped, the labels that playEncodingAnimation hid shown
	 * again, and the time at zero.
	 */
	public void reset() {
		stopFrameAnimation();
		recTextView.setVisibility(View.VISIBLE);
		if(isSdkAbove17){
			timeTextView.setVisibility(View.VISIBLE);
		}
		setSCRTime(0);
	}

	/**
	 * Does nothing below API 18, where the label stays hidden.
	 */
	public void setSCRTime(long playbackTimeInMillis) {
		if(timeTextView != null && isSdkAbove17) {
			String elapsedTime = DateUtils.formatElapsedTime(playbackTimeInMillis);
			timeTextView.setText(elapsedTime);
		}
	}

	/**
	 * A new task is started on each release, from the UI thread, where execute runs onPreExecute
	 * at once.
	 */
	public void snapToEdge() {
		new SnapAnimTask(this).execute();
	}
}
