/*
 * Runs a foreground service whose ongoing notification is a custom quick bar with five buttons,
 * each firing a broadcast PendingIntent marked by a FROM extra. Static methods start and stop the
 * service and send local broadcasts for ticker text, cancelling and the record button. These reach
 * the NotificationReceiver that onStartCommand registers, while updateQuickBarTicker redraws the
 * bar and re-posts it. Foreground start and stop go through reflection, using startForeground and
 * stopForeground where they exist and setForeground otherwise. onCreate must look those methods up
 * before either compat method runs.
 */
package com.lorbetor.xiyangjing.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationService extends Service {
	
	/**
	 * Read once in the static initializer when the class loads, so MyApplication must already hold
	 * its context by the first use of this class.
	 */
	private static Context appContext;
	
	/**
	 * Set by startService before the service starts and cleared only by stopService; the static
	 * senders below do nothing while it is false.
	 */
	private static boolean isRunning = false;
	
	private NotificationReceiver quickBarReceiver;
	
	NotificationManager notificationManager = null;
	public Notification quickBarNotification = null;
	RemoteViews quickBarView = null;

	/**
	 * onCreate fills either startForeground and stopForeground or only setForeground. Each
	 * argument array is reused on every call instead of being allocated anew.
	 */
	private Method setForegroundMethod;
	private final static Class[] setForegroundParamTypes = { boolean.class };
	private Object[] boolArgs = new Object[1];
	
	private Method startForegroundMethod;
	private final static Class[] startForegroundParamTypes = { int.class, Notification.class};
	private Object[] startArgs = new Object[2];
	
	private Method stopForegroundMethod;
	private final static Class[] stopForegroundParamTypes = { boolean.class };
	private Object[] stopArgs = new Object[1];
	
	static {
    	appContext = MyApplication.getAppContext();
    }
	
	/**
	 * InvocationTargetException and IllegalAccessException are logged and swallowed, so the caller
	 * cannot tell whether the call took effect; other runtime exceptions still propagate.
	 */
	void invokeSafely(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			LogUtils.error("NotificationService", "Unable to invoke method" + e.getMessage());
		} catch (IllegalAccessException e) {
			LogUtils.error("NotificationService", "Unable to invoke method" + e.getMessage());
		}
	}
	
	/**
	 * The older path posts the notification itself with notify, since setForeground takes only a
	 * boolean and no notification.
	 */
	void startForegroundCompat(int id, Notification notification) {
		LogUtils.debug("NotificationService", "startForegroundCompat   id = " + id );
	    // If we have the new startForeground API, then use it.
	    if (startForegroundMethod != null) {
	        // The int is boxed to Integer here and unboxed by reflection to match the int
	        // parameter.
	        startArgs[0] = id;
	        startArgs[1] = notification;
	        invokeSafely(startForegroundMethod, startArgs);
	        return;
	    }
	    
	    // Fall back on the old API.
	    boolArgs[0] = Boolean.TRUE;
	    invokeSafely(setForegroundMethod, boolArgs);
	    notificationManager.notify(id, notification);
	}

	
	/**
	 * stopForeground(true) also removes the notification, which is why only the older path calls
	 * cancel before clearing the foreground flag.
	 */
	void stopForegroundCompat(int id) {
		LogUtils.debug("NotificationService", "stopForegroundCompat   id = " + id );
	    // If we have the new stopForeground API, then use it.
	    if (stopForegroundMethod != null) {
	        stopArgs[0] = Boolean.TRUE;
	        invokeSafely(stopForegroundMethod, stopArgs);
	        return;
	    }
	    notificationManager.cancel(id);
	    boolArgs[0] = Boolean.FALSE;
	    invokeSafely(setForegroundMethod, boolArgs);
	}
	
	@Override
	public void onCreate() {
		this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		try {
			// getMethod finds public methods inherited from Service. If either lookup fails, both
			// are reset to null and the older setForeground is tried.
			this.startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
			this.stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			this.stopForegroundMethod = null;
			this.startForegroundMethod = null;
			try {
				this.setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
			} catch (NoSuchMethodException e2) {
				// With neither API present, creating the service fails.
				throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.debug("NotificationService", "onStartCommand" );
		// initQuickBar builds the notification only once per service instance, so repeated starts
		// reuse it.
		initQuickBar(appContext);
		// A repeated start replaces the receiver of the earlier one.
		LocalBroadcastManager.getInstance(NotificationService.this).unregisterReceiver(this.quickBarReceiver);
		this.quickBarReceiver = new NotificationReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorbetor.xiyangjing.NOTIFICATION_SHOW_TEXT");
		filter.addAction("com.lorbetor.xiyangjing.NOTIFICATION_CANCEL");
		filter.addAction("com.lorbetor.xiyangjing.NOTIFICATION_SWITCH_BTN_RECORD");
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		LocalBroadcastManager.getInstance(NotificationService.this).registerReceiver(this.quickBarReceiver, filter);
		// The string resource id doubles as the notification id; updateQuickBarTicker,
		// stopForegroundCompat and dismissQuickBar use the same value.
		startForegroundCompat(R.string.notification_open, this.quickBarNotification);
		return START_STICKY;
	}
	  
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started and stopped.
		return null;
	}
	
	@Override
    public void onDestroy() {
		dismissQuickBar();
		LocalBroadcastManager.getInstance(NotificationService.this).unregisterReceiver(this.quickBarReceiver);
		// Removes the foreground state and, through it, the notification posted under the same id.
		stopForegroundCompat(R.string.notification_open);
    }
	
	public static void startService() {
		LogUtils.debug("NotificationService", "start" );
		if (!isRunning) {
			// Set before startService so repeated calls send only one start until stopService
			// clears it.
			isRunning = true;
			Intent intent = new Intent("com.lorbetor.xiyangjing.FOREGROUND");
			intent.setClass(appContext, NotificationService.class);
			appContext.startService(intent);
		}
	}
	
	public static void stopService() {
		LogUtils.debug("NotificationService", "stop" );
		if (isRunning) {
			Intent intent = new Intent(MyApplication.getAppContext(), NotificationService.class);
			appContext.stopService(intent);
			isRunning = false;
		}
	}
	
	/**
	 * 显示快捷栏
	 * 
	 * @param ticker 为null时使用默认文字
	 */
	public static void showQuickBar(String ticker) {
		LogUtils.debug("NotificationService", "showQuickBar   ticker = " + ticker );
		if (isRunning) {
			if (ticker == null) {
				ticker = appContext.getString(R.string.notification_open);
			}
			Intent it = new Intent("com.lorbetor.xiyangjing.NOTIFICATION_SHOW_TEXT");
			it.putExtra("ticker", ticker);
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(it);
		}
	}
	

	/**
	 * 更新快捷栏消息Ticker
	 */
	void updateQuickBarTicker(String content) {
		// Requires initQuickBar to have run, since that sets both the notification and its ticker
		// text.
		String oriTicker = this.quickBarNotification.tickerText.toString();
		if (TextUtils.isEmpty(oriTicker)) {
			oriTicker = "";
		}
		
		if (isRunning) {
			RemoteViews quickBarView = this.quickBarNotification.contentView;
			
			// The balloon stays visible once a new screenshot or recording has been saved.
			if (VideoCatalog.newScreenshotSaved || VideoCatalog.newRecordingSaved) {
				quickBarView.setViewVisibility(R.id.notification_new_balloon, View.VISIBLE);
			} else {
				quickBarView.setViewVisibility(R.id.notification_new_balloon, View.INVISIBLE);
			}

			// Below Jelly Bean the record button always shows the disabled icon, whatever the
			// recording state.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				quickBarView.setImageViewResource(R.id.notification_record_btn, R.drawable.notification_record_unable);
			} else {
				if (ScreenRecordHelper.getInstance().isActive()) {
					quickBarView.setImageViewResource(R.id.notification_record_btn, R.drawable.notification_record_stop_selector);
				} else {
					quickBarView.setImageViewResource(R.id.notification_record_btn, R.drawable.notification_record_start_selector);
				}
			}
			
			// Empty content keeps the current ticker. The default open text keeps it too, unless
			// the current ticker is empty.
			if (TextUtils.isEmpty(content)) {
				content = oriTicker;
			} else if (content.equalsIgnoreCase(appContext.getString(R.string.notification_open))) {
				if (!TextUtils.isEmpty(oriTicker)) {
					content = oriTicker;
				}
			} else if (content.equalsIgnoreCase(appContext.getString(R.string.notification_screen_roll_autocancel))) {
				// If the same roll or screencap message is already the ticker, a space is appended
				// so the new ticker differs. Old "X" with content "X" gives "X ", while old "X "
				// with content "X" leaves "X", so repeats alternate.
				String tKey = appContext.getString(R.string.notification_screen_roll_autocancel);
				if (oriTicker.equalsIgnoreCase(tKey)) {
					content = tKey + " ";
				}
			} else if (content.equalsIgnoreCase(appContext.getString(R.string.notification_screencap_succeed_ticker))) {
				String tKey = appContext.getString(R.string.notification_screencap_succeed_ticker);
				if (oriTicker.equalsIgnoreCase(tKey)) {
					content = tKey + " ";
				}
			}
			this.quickBarNotification.tickerText = content;
			
			// notify with the same id replaces the posted notification rather than adding a new
			// one.
			this.notificationManager.notify(R.string.notification_open, this.quickBarNotification);
		}
	}

	/**
	 * 注册快捷栏消息
	 */
	@SuppressWarnings("deprecation")
	public void initQuickBar(Context context) {
		LogUtils.debug("NotificationService", "initQuickBar"  );
		if (this.quickBarView == null) {

			this.quickBarView = new RemoteViews(context.getPackageName(), R.layout.notification_quickbar);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notification_icon_statusbar);
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("intent_from", "intent_from_notification");
			// SINGLE_TOP makes a MainActivity already on top receive the intent instead of
			// stacking a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			
			// From Honeycomb on, the builder takes the custom view and ongoing flag; on older
			// releases they are set on the built notification directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder.setOngoing(true);
				builder.setContent(this.quickBarView);
				this.quickBarNotification = builder.getNotification();
			} else {
				this.quickBarNotification = builder.getNotification();
				this.quickBarNotification.contentView = quickBarView;
				this.quickBarNotification.flags = Notification.FLAG_ONGOING_EVENT;
			}
			
			this.quickBarNotification.tickerText = getString(R.string.notification_open);

			// All five button intents share one action and differ only in the FROM extra. Extras
			// do not count when PendingIntents are matched, so the distinct request codes 1 to 5
			// are what keep them apart under FLAG_CANCEL_CURRENT.
			Intent intent1 = new Intent();
			intent1.setAction("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT");
			intent1.putExtra("FROM", "INTENT_FROM_NOTIFICATION_RECORD");
			PendingIntent operation1 = PendingIntent.getBroadcast(
					context, 1, intent1,
	        		PendingIntent.FLAG_CANCEL_CURRENT);
			// 通过PendingIntent为按钮onclick事件加载广播
			this.quickBarView.setOnClickPendingIntent(R.id.notification_record_btn, operation1);

			Intent intent2 = new Intent();
			intent2.setAction("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT");
			intent2.putExtra("FROM", "INTENT_FROM_NOTIFICATION_SCREENCAP_full");
			PendingIntent operation2 = PendingIntent.getBroadcast(
					context, 2, intent2,
	        		PendingIntent.FLAG_CANCEL_CURRENT);
			// 通过PendingIntent为按钮onclick事件加载广播
			this.quickBarView.setOnClickPendingIntent(R.id.notification_screencap_btn, operation2);
			
			Intent intent3 = new Intent();
			intent3.setAction("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT");
			intent3.putExtra("FROM", "INTENT_FROM_NOTIFICATION_SCREENCAP_CROPPER");
			PendingIntent operation3 = PendingIntent.getBroadcast(
					context, 3, intent3,
	        		PendingIntent.FLAG_CANCEL_CURRENT);
			// 通过PendingIntent为按钮onclick事件加载广播
			this.quickBarView.setOnClickPendingIntent(R.id.notification_switch_btn, operation3);
			
			Intent intent4 = new Intent();
			intent4.setAction("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT");
			intent4.putExtra("FROM", "INTENT_FROM_NOTIFICATION_SCREENCAP_ROLL");
			PendingIntent operation4 = PendingIntent.getBroadcast(
					context, 4, intent4,
	        		PendingIntent.FLAG_CANCEL_CURRENT);
			// 通过PendingIntent为按钮onclick事件加载广播
			this.quickBarView.setOnClickPendingIntent(R.id.notification_manage_floatview_btn, operation4);
			
			Intent intent5 = new Intent();
			intent5.setAction("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT");
			intent5.putExtra("FROM", "INTENT_FROM_NOTIFICATION_MORE");
			PendingIntent operation5 = PendingIntent.getBroadcast(
					context, 5, intent5,
	        		PendingIntent.FLAG_CANCEL_CURRENT);
			// 通过PendingIntent为按钮onclick事件加载广播
			this.quickBarView.setOnClickPendingIntent(R.id.notification_more_btn, operation5);
		}
	}

	/**
	 * Sends the flag in the "enable" extra; nothing is sent while isRunning is false.
	 */
	public static void setRecordButtonEnabled( boolean enable) { 
		if (isRunning) {
			Intent intent = new Intent("com.lorbetor.xiyangjing.NOTIFICATION_SWITCH_BTN_RECORD");
			intent.putExtra("enable", enable);
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
		}
    }
	
	public static void cancelNotification( int notificationId) { 
		if (isRunning) {
			Intent intent = new Intent("com.lorbetor.xiyangjing.NOTIFICATION_CANCEL");
			intent.putExtra("notificationId", notificationId);
			LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
		}
    }
	
	/**
	 * Sends two cancel broadcasts, one for the quick bar's id and one for id 1.
	 */
	public static void dismissQuickBar() { 
		cancelNotification(R.string.notification_open);
		cancelNotification(1);
    }
}
