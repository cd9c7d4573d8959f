package com.lorbetor.xiyangjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

/**
 * Launcher. After a short splash delay VersionCheckRunnable opens the user guide once per new
 * version, else the main screen. The guide only finishes, so its result leads on to the main
 * screen too.
 */
public class NavigateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenWrapper.getInstance().init(this);
		new Handler().postDelayed(new VersionCheckRunnable(this), 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The guide (request 0) has closed: go on to the main screen.
		if (requestCode == 0) {
			startMainActivity();
		}
	}

	void saveVersionCode() {
		PreferenceHelper.putInt("version_code", ApplicationWrapper.getInstance().versionCode);
	}

	/**
	 * The main screen opens with the quick bar and the float view running as the settings say, as
	 * BootCompletedReceiver starts them after a boot.
	 */
	void startMainActivity() {
		if (PreferenceHelper.getPreferences().getBoolean("setting_open_quickbar", true)) {
			NotificationHelper.getInstance().startQuickBar();
		}
		if (PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", true)) {
			FloatViewService.startFloatViewService();
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
