/*
 * Dispatches two kinds of broadcasts. The first is a finished system download, which is installed
 * when it matches the download ApkDownloader last queued. The second is a notification-bar tap,
 * whose FROM extra names the action. Depending on that key, the receiver toggles screen recording,
 * takes a full or cropped screenshot, starts roll-area selection, or opens settings. A recording
 * start is staged through two Handler callbacks: RecordDelayRunnable shows a countdown message in
 * the quick bar, and RecordStartRunnable re-enables the record button and announces the start.
 */
package com.lorbetor.xiyangjing.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.SettingActivity;
import com.lorbetor.xiyangjing.helper.ApkDownloader;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.RootChecker;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.CropScreenCapture;
import com.lorbetor.xiyangjing.helper.screencap.FullScreenCapture;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.service.SelectRollAreaService;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * Handles finished downloads and the actions sent from the notification bar.
 *
 */
public class MainBroadcastReceiver extends BroadcastReceiver {

    public MainBroadcastReceiver() {
		super();
    }

	@Override
    public void onReceive(Context context, Intent intent) {
    	// Broadcasts with a null or empty action are ignored. The equals calls on the action below
    	// cannot throw once this test has passed.
    	if (!TextUtils.isEmpty(intent.getAction())) {
    		LogUtils.debug("MainBroadcastReceiver", "onReceive: " + intent.getAction());
    		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
    			// Only the download whose id equals ApkDownloader.lastDownloadId is handled, and
    			// every other completion is ignored. A missing extra yields -1.
    			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    			if (ApkDownloader.lastDownloadId == downloadId) {
    				DownloadManager downloadManager = ApkDownloader.getInstance().getDownloadManager();
    				// DownloadManager returns null here when the download did not finish
    				// successfully, so a failed download leads to no install.
    				Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
    				if (uri != null) {
                		ApkDownloader.getInstance().installApk(context, uri);
                	}
                }
    		}
    		else if (intent.getAction().equals("com.lorbetor.xiyangjing.ACTION_NOTIFICATION_PENDINGINTENT")) {
	            // FROM selects one of the actions below. A missing or empty FROM does nothing
	            // beyond the debug log, and VALUE appears only in that log.
	            String key = intent.getStringExtra("FROM");
	            String value = intent.getStringExtra("VALUE");
	            LogUtils.debug("MainBroadcastReceiver", "key=" + key + ";value=" + value);
	            if (!TextUtils.isEmpty(key)) {
	            	if (key.equals("INTENT_FROM_NOTIFICATION_RECORD")) {
	            		// A tap while recording is active stops the recording, but only when the
	            		// recorder is not waiting. During the waiting phase the tap has no effect.
	            		if (ScreenRecordHelper.getInstance().isActive()) {
	            			if (!ScreenRecordHelper.getInstance().isWaiting()) {
	            				NotificationHelper.getInstance().collapseStatusBar(context);
	            				ScreenRecordHelper.getInstance().stopRecording();
	            				LogUtils.debug("MainBroadcastReceiver", "stop Recording");
	            			}
	    	            }
	    	            else {
	    	            	// The tap is counted before the root and version checks, so taps that
	    	            	// end in an error toast are recorded too.
	    	            	StatisticsManager.getInstance().add("k_noti_sr");
                            if (!RootChecker.hasRootPermission("")) {
                            	NotificationHelper.getInstance().collapseStatusBar(context);
                            	Toast.makeText(context, context.getString(R.string.tab_guide_root_not), Toast.LENGTH_SHORT).show();
                            }
                            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            	NotificationHelper.getInstance().collapseStatusBar(context);
                                Toast.makeText(context, context.getText(R.string.notification_record_unable), Toast.LENGTH_SHORT).show();
                            } else {
                            	NotificationHelper.getInstance().collapseStatusBar(context);
                            	
                                // The delay is in milliseconds, as the later postDelayed sum and
                                // the division by 1000 show. The default of 0 means no countdown.
                                int delay = PreferenceHelper.getPreferences().getInt("setting_record_delay", 0);
                            	// The recorder is called at once and handed the delay; the
                            	// callbacks below only update the notification.
                            	ScreenRecordHelper.getInstance().startRecording(delay, null);
                            	
                            	// Example: a delay of 3000 disables the record button, formats the
                            	// message with 3 (3000 / 1000), and shows it in the quick bar
                            	// after 300 ms. The button is re-enabled 3300 ms from now. Integer
                            	// division drops fractions, so 1500 shows as 1.
                            	if (delay != 0) {
                            		NotificationHelper.getInstance().setRecordButtonEnabled(false);
                            		final String message = String.format(context.getString(R.string.notification_record_delay), delay / 1000);
                            		// new Handler() attaches to the looper of the thread running
                            		// onReceive, so both callbacks run on that thread.
                            		new Handler().postDelayed(new RecordDelayRunnable(this, message), 300);
                            		
                            		if (PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false)) {
                            			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            		}
                            	}
                            	// This callback is posted for every start, delayed or not. With a
                            	// delay of 0 it fires after 300 ms, and re-enabling the button has
                            	// nothing to undo.
                            	new Handler().postDelayed(new RecordStartRunnable(this, context), 300 + delay);
                            	LogUtils.debug("MainBroadcastReceiver", "start Recording");
                            }
	    	            }
	            	}
	            	else if (key.equals("INTENT_FROM_NOTIFICATION_SCREENCAP_full")) {
	            		NotificationHelper.getInstance().collapseStatusBar(context);
	            		StatisticsManager.getInstance().add("k_noti_sc");
	            		// Counts one event per foreground package, keyed by the name
	            		// AppUtils.getTopPackageName returns at the moment of the tap.
	            		StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
	            		if (!RootChecker.hasRootPermission("")) {
                        	Toast.makeText(context, context.getString(R.string.tab_guide_root_not), Toast.LENGTH_SHORT).show();
                        } else {
                        	boolean vibration = PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false);
                            // Vibrates only when enabled in settings and VideoCatalog.rollInProgress is
                            // false.
                            if (vibration && !VideoCatalog.rollInProgress) {
                            	Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(250);
                            }
                            // The capture is requested with a 500 ms delay and a null second
                            // argument; any vibration, 250 ms long, starts before it.
                            FullScreenCapture.getInstance().captureDelayed(500, null);
	                	}
	            	}
	            	else if (key.equals("INTENT_FROM_NOTIFICATION_SCREENCAP_CROPPER")) {
	            		NotificationHelper.getInstance().collapseStatusBar(context);
	            		StatisticsManager.getInstance().add("k_noti_sc");
	            		StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
	            		if (!RootChecker.hasRootPermission("")) {
                        	Toast.makeText(context, context.getString(R.string.tab_guide_root_not), Toast.LENGTH_SHORT).show();
                        } else {
                        	boolean vibration = PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false);
                            if (vibration && !VideoCatalog.rollInProgress) {
                            	Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(250);
                            }
                            CropScreenCapture.getInstance().captureDelayed(500, null);
	                	}
	            	}
	            	else if (key.equals("INTENT_FROM_NOTIFICATION_SCREENCAP_ROLL")) {
	            		NotificationHelper.getInstance().collapseStatusBar(context);
	            		StatisticsManager.getInstance().add("k_noti_sc");
	            		StatisticsManager.getInstance().add("k_app_sc_" + AppUtils.getTopPackageName());
	            		if (!RootChecker.hasRootPermission("")) {
                        	Toast.makeText(context, context.getString(R.string.tab_guide_root_not), Toast.LENGTH_SHORT).show();
                        } else {
                        	boolean vibration = PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false);
                            if (vibration && !VideoCatalog.rollInProgress) {
                            	Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(250);
                            }
                            
                            // During a roll nothing starts here. Otherwise a running float view is
                            // hidden before area selection starts.
                            if (!VideoCatalog.rollInProgress) {
                                // The float view is hidden only if its setting is on and
                                // FloatViewService reports itself running, so no hide call is made
                                // for a stopped service.
                                boolean isFloatViewEnabled = PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", false);
                            	if (isFloatViewEnabled && FloatViewService.isRunning) {
                            		FloatViewService.hideFloatView();
                            	}
                            	SelectRollAreaService.startSelectRollArea();
                            }
	                	}
	            	}
	            	else if (key.equals("INTENT_FROM_NOTIFICATION_MORE")) {
	            		// Opens settings from the application context. FLAG_ACTIVITY_NEW_TASK is
	            		// required because that context is not an Activity.
	            		StatisticsManager.getInstance().add("k_noti_set");
	            		NotificationHelper.getInstance().collapseStatusBar(context);
	            		
		            	Intent settingIntent = new Intent();
		        	    settingIntent.setClass(MyApplication.getAppContext(), SettingActivity.class);
		        	    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	    MyApplication.getAppContext().startActivity(settingIntent);
	            	}
	            }
    		}
        }
    }
    
    /**
     * Switches this receiver on through PackageManager without killing the app process, and the
     * setting persists until changed again. Any exception is caught and only logged, so callers
     * get no failure signal.
     */
    public static void enableComponent() {
    	try {
    		ComponentName receiver = new ComponentName(MyApplication.getAppContext(), MainBroadcastReceiver.class);
    		PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
    		packageManager.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    	} catch (Exception e) {
    		LogUtils.error("MainBroadcastReceiver", "Exception when enable MainBroadcastReceiver");
    	}
    }
}
