/*
 * Keeps one overlay view in a system window and lets other code start, stop, show and hide it
 * through static methods. Show and hide requests are local broadcasts, picked up by the
 * FloatViewReceiver that onStartCommand registers, so they only reach a started service.
 * initFloatViews prepares the window parameters and four candidate views. switchFloatView takes
 * down the current view and adds the one chosen by the screencap-mode preference. The window
 * position is saved as "x:y" in preferences on destroy and read back by restorePosition.
 */
package com.lorbetor.xiyangjing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.ui.view.CropFloatView;
import com.lorbetor.xiyangjing.ui.view.FloatView;
import com.lorbetor.xiyangjing.ui.view.FullScreenFloatView;
import com.lorbetor.xiyangjing.ui.view.RecordFloatView;
import com.lorbetor.xiyangjing.ui.view.RollFloatView;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

public class FloatViewService extends Service {

	private final IBinder binder = new FloatViewBinder(this);
	/**
	 * Set by startFloatViewService before the service has actually started, and again in
	 * onStartCommand; cleared by stopFloatViewService and onDestroy.
	 */
	public static boolean isRunning = false;					
	
	/**
	 * True only between addFloatView and removeFloatView, so removeView is not called for a view
	 * that was never added.
	 */
	public static boolean isViewShown = false;
	
	WindowManager windowManager;

	LayoutParams layoutParams = MyApplication.getWindowLayoutParams();
	private FloatView cropFloatView;
	private FloatView fullScreenFloatView;
	private FloatView rollFloatView;
	private FloatView recordFloatView;
	View floatView;
	private BroadcastReceiver floatViewReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Runs on every start command, so each start builds four new view objects and resets the
	 * layoutParams before restorePosition writes the saved x and y.
	 */
	public void initFloatViews() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		// Not focusable keeps key input with the app underneath, and not touch-modal sends touches
		// outside the view to the windows behind it.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
		// With top-left gravity, x and y are plain offsets from the screen's top-left corner,
		// which is what the saved "x:y" string holds.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		restorePosition();
		this.fullScreenFloatView = new FullScreenFloatView(MyApplication.getAppContext());
		this.cropFloatView = new CropFloatView(MyApplication.getAppContext());
		this.rollFloatView = new RollFloatView(MyApplication.getAppContext());
		this.recordFloatView = new RecordFloatView(MyApplication.getAppContext());
		LogUtils.debug("FloatViewService", "init: " );
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initFloatViews();
		
		// The receiver must be registered before showFloatView, because showing is only a local
		// broadcast and would be lost otherwise.
		// A repeated start replaces the receiver of the earlier one.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.floatViewReceiver);
		this.floatViewReceiver = new FloatViewReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorbetor.xiyangjing.ACTION_SHOW_FLOATVIEW");
		filter.addAction("com.lorbetor.xiyangjing.ACTION_HIDE_FLOATVIEW");
		filter.addAction("com.lorbetor.xiyangjing.ACTION_UPPDATE_FLOATVIEW");
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		LocalBroadcastManager.getInstance(this).registerReceiver(floatViewReceiver, filter);
		isRunning = true;
		showFloatView();
		LogUtils.debug("FloatViewService", "onStartCommand: " );
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onStartCommand and this setup again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// windowManager is assigned only in initFloatViews, so it stays null when no start command
		// ran.
		if (windowManager != null) {
			this.removeFloatView(this.floatView);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.floatViewReceiver);
		isRunning = false;
		// Stored as "x:y", for example "0:960", the form restorePosition splits.
		PreferenceHelper.putString("floatview_position",
				this.layoutParams.x + ":" + this.layoutParams.y);
		LogUtils.debug("FloatViewService", "onDestroy: " );
		super.onDestroy();
	}
	
	/**
	 * 启动FloatViewService
	 */
	public static void startFloatViewService() {
		// The flag is set at once, so a second call before onStartCommand runs does not send a
		// second start.
		if (!isRunning) {
			stopFloatViewService();
			Intent intent = new Intent(MyApplication.getAppContext(), FloatViewService.class);
			MyApplication.getAppContext().startService(intent);
			isRunning = true;
			LogUtils.debug("FloatViewService", "startFloatViewService: " );
		} else {
			LogUtils.debug("FloatViewService", "startFloatViewService:  floatviewservice is running." );
		}
	}
	
	/**
	 * 结束FloatViewService
	 */
	public static void stopFloatViewService() {
		Intent intent = new Intent(MyApplication.getAppContext(), FloatViewService.class);
		MyApplication.getAppContext().stopService(intent);
		isRunning = false;
		LogUtils.debug("FloatViewService", "stopFloatViewService: " );
	}
	
	public static void showFloatView() {
		LogUtils.debug("FloatViewService", "showFloatView: " );
		// While a screen recording is active no broadcast goes out, and the view stays as it is.
		if (ScreenRecordHelper.getInstance().isActive()) {
			// 录屏状态不允许截图
			LogUtils.debug("FloatViewService", "is Recording" );
		} else {
			RecordingService.onShowFloatView();
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(
					new Intent("com.lorbetor.xiyangjing.ACTION_SHOW_FLOATVIEW"));
		}
	}

	public static void hideFloatView() {
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(
				new Intent("com.lorbetor.xiyangjing.ACTION_HIDE_FLOATVIEW"));
		LogUtils.debug("FloatViewService", "hideFloatView: " );
	}

	/**
	 * 恢复悬浮窗上次保存的位置
	 */
	private void restorePosition() {
		try {
			// With nothing saved, the default puts x at 0 and y at half the screen height; for
			// example, a height of 1920 gives "0:960".
			String pos = PreferenceHelper.getPreferences().getString(
					"floatview_position", "0:"+ScreenWrapper.getInstance().getScreenHeight()/2);
			String[] posSeries = pos.split(":");
			// A value with fewer than two parts leaves the position unchanged. A non-numeric part
			// throws into the empty catch, and if only the second part is bad, x has already been
			// updated.
			if (posSeries.length >= 2) {
				layoutParams.x = Integer.parseInt(posSeries[0]);
				layoutParams.y = Integer.parseInt(posSeries[1]);
			}
		} catch (Exception e) {
		}
	}

	private void addFloatView(View floatView, LayoutParams layoutParams) {
		this.windowManager.addView(floatView, layoutParams);
		isViewShown = true;
	}
	
	final void removeFloatView(View floatView) {
		// Exceptions from removeView, such as for a view that is not attached, are logged; the
		// flag is cleared in every case.
		if(isViewShown) {
			try {
				windowManager.removeView(floatView);
			} catch (Exception e) {
				LogUtils.error("FloatViewService", e.getMessage());
			}
		}
		isViewShown = false;
	}
	
	final void switchFloatView() {
		this.removeFloatView(this.floatView);
		// Modes 0 to 3 pick full screen, crop, roll and record. Any other value leaves floatView
		// as it was, so the view just removed is added again.
		switch (PreferenceHelper.getPreferences().getInt("setting_floatview_screencap_mode", 0)) {
		case 0: 
			this.floatView = fullScreenFloatView; 
			break;
		case 1: 
			this.floatView = cropFloatView; 
			break;
		case 2: 
			this.floatView = rollFloatView; 
			break;
		case 3: 
			this.floatView = recordFloatView; 
			break;
		}
		this.addFloatView(this.floatView, this.layoutParams);
		// The saved position is read into layoutParams after the view has been added with the
		// current values.
		this.restorePosition();
	}
}
