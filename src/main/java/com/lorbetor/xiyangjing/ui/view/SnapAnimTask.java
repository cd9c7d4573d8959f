/*
 * Slides RecordingFloatView's window horizontally to the left or right edge in steps of 20 pixels.
 * The edge width and the side are fixed in onPreExecute on the UI thread. The background loop then
 * changes the shared layoutParams.x and sleeps 8 ms per step. Each publishProgress call makes the
 * UI thread push the params to the window manager, so the window moves in visible steps.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.res.Configuration;
import android.os.AsyncTask;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

class SnapAnimTask extends AsyncTask<Void,Void,Void>{
	
	int targetX = 0;
	boolean toLeft;
	final RecordingFloatView outer;
		SnapAnimTask(RecordingFloatView recordingFloatView) {
			this.outer = recordingFloatView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return moveWindow(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		@Override
		protected void onProgressUpdate(Void[] values) {
			updateWindow(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (MyApplication.getAppContext().getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// The wrapper's width is used in portrait and its height in landscape, and
					// that value is the right-edge x the slide stops at.
					targetX = ScreenWrapper.getInstance().getScreenWidth();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					targetX = ScreenWrapper.getInstance().getScreenHeight();
					break;
			}
			// The side is chosen here, on the UI thread, before the release clears the grab
			// point, e.g. width 1080: x 400 plus downX 60 is 460, below 540, so left.
			toLeft = outer.layoutParams.x + outer.downX < targetX / 2;
		}

		protected Void moveWindow(Void... params) {
			if (toLeft) {//如果在屏幕左侧
				while (outer.layoutParams.x > 0) {
					// Clamps at 0 so the loop ends exactly at the edge; for example, x 35 becomes
					// 15, then 0.
					outer.layoutParams.x = (outer.layoutParams.x - 20 > 0) ? (outer.layoutParams.x - 20) : 0;
					publishProgress();
					try {
						Thread.sleep(8);
					} catch (InterruptedException e) {
						LogUtils.error("RecordingFloatView", e.getMessage());
					}
				}
			} else {
				while (outer.layoutParams.x < targetX) {
					// For example, with targetX 1080, x 1070 becomes 1080 rather than 1090, which
					// ends the loop.
					outer.layoutParams.x = (outer.layoutParams.x + 20 < targetX) ? (outer.layoutParams.x + 20) : targetX;
					publishProgress();
					try {
						Thread.sleep(8);
					} catch (InterruptedException e) {
						LogUtils.error("RecordingFloatView", e.getMessage());
					}
				}
			}
			return null;
		}

		protected void updateWindow(Void... values) {
			if (outer.windowManager != null) {
				try {
					// This runs on the UI thread, and any exception from updateViewLayout is
					// dropped, so a failed step does not end the task.
					outer.windowManager.updateViewLayout(outer, outer.layoutParams);
				} catch (Exception e) {
				}
			}
		}

		protected void handleResult(Void result) {
			super.onPostExecute(result);			
		}
	}
