/*
 * Main settings screen with check-box rows for auto start, floating view, quick bar, toast and
 * album sync, a four-way capture mode choice tied to the floating view, and links to the capture
 * and record sub-screens. Each row click flips its box, saves it through PreferenceHelper and
 * applies it at once. It does this by starting or stopping FloatViewService or the notification
 * quick bar, switching the boot receiver, or starting an album sync thread. The capture mode is an
 * int 0–3 stored under setting_floatview_screencap_mode. setScreencapMode saves it and checks the
 * matching radio, while setScreencapOptionsEnabled greys out the mode rows and clears their radios
 * whenever the floating view is off.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.broadcast.BootCompletedReceiver;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox floatViewCheckBox = null;
	private CheckBox quickbarCheckBox = null;
	private CheckBox autoStartCheckBox = null;
	private CheckBox toastCheckBox = null;
	private CheckBox albumSyncCheckBox = null;
	private ActionBar actionBar = null;
	private TextView fullscreenTextView = null;
	private TextView cropperTextView = null;
	private TextView rollTextView = null;
	private TextView recordTextView = null;
	private RadioButton fullscreenRadio = null;
	private RadioButton cropperRadio = null;
	private RadioButton rollRadio = null;
	private RadioButton recordRadio = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);

		actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.menu_main_setting));
		
		setupActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		autoStartCheckBox = (CheckBox)findViewById(R.id.setting_autostart_chk);
		autoStartCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_autostart", true));
		// The boot receiver's state is reapplied from the stored preference (default on) every
		// time this screen builds its views.
		setBootReceiverEnabled(autoStartCheckBox.isChecked());
		findViewById(R.id.setting_autostart_layout).setOnClickListener(this);
		
		floatViewCheckBox = (CheckBox)findViewById(R.id.setting_open_floatview_chk);
		floatViewCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", true));
		findViewById(R.id.setting_open_floatview_layout).setOnClickListener(this);
		
		toastCheckBox = (CheckBox)findViewById(R.id.setting_show_toast_chk);
		toastCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_show_toast", false));
		findViewById(R.id.setting_show_toast_layout).setOnClickListener(this);
		
		fullscreenTextView = (TextView)findViewById(R.id.setting_screencap_fullscreen_textview);
		cropperTextView = (TextView)findViewById(R.id.setting_screencap_cropper_textview);
		rollTextView = (TextView)findViewById(R.id.setting_screencap_roll_textview);
		recordTextView = (TextView)findViewById(R.id.setting_floatview_record_textview);
		fullscreenRadio = (RadioButton)findViewById(R.id.setting_screencap_fullscreen_rbtn);
		cropperRadio = (RadioButton)findViewById(R.id.setting_screencap_cropper_rbtn);
		rollRadio = (RadioButton)findViewById(R.id.setting_screencap_roll_rbtn);
		recordRadio = (RadioButton)findViewById(R.id.setting_floatview_record_rbtn);
		findViewById(R.id.setting_floatview_fullscreen_layout).setOnClickListener(this);
		findViewById(R.id.setting_floatview_cropper_layout).setOnClickListener(this);
		findViewById(R.id.setting_floatview_roll_layout).setOnClickListener(this);
		findViewById(R.id.setting_floatview_record_layout).setOnClickListener(this);
		// Order matters here. The stored mode is checked first, and if the floating view is off,
		// setScreencapOptionsEnabled(false) then clears every radio; reversed, a radio would stay
		// checked on a disabled row. setScreencapMode also rewrites the same stored value and
		// calls FloatViewService.showFloatView even on this path.
		setScreencapMode(PreferenceHelper.getPreferences().getInt("setting_floatview_screencap_mode", 0));
		setScreencapOptionsEnabled(floatViewCheckBox.isChecked());

		quickbarCheckBox = (CheckBox)findViewById(R.id.setting_open_quickbar_chk);
		quickbarCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_open_quickbar", true));
		findViewById(R.id.setting_open_quickbar_layout).setOnClickListener(this);
		
		findViewById(R.id.setting_recordsetting_layout).setOnClickListener(this);
		findViewById(R.id.setting_screencapsetting_layout).setOnClickListener(this);
		
		albumSyncCheckBox = (CheckBox)findViewById(R.id.setting_albumsync_chk);
		albumSyncCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_albumsync", false));
		findViewById(R.id.setting_albumsync_layout).setOnClickListener(this);

		super.initViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_other, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:              
            	// Home closes this screen, and the item is still passed to super.
            	finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_open_floatview_layout:
			floatViewCheckBox.setChecked(floatViewCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_open_floatview", floatViewCheckBox.isChecked());
			setScreencapOptionsEnabled(floatViewCheckBox.isChecked());
			if(floatViewCheckBox.isChecked()){
				FloatViewService.startFloatViewService();
				// The stored mode is read again because setScreencapOptionsEnabled(true) only
				// re-enables the rows and never re-checks a radio. Disabling leaves the stored
				// mode untouched, so it returns the next time the floating view is turned on.
				setScreencapMode(PreferenceHelper.getPreferences().getInt("setting_floatview_screencap_mode", 0));
			}else{
				FloatViewService.stopFloatViewService();
			}	
			break;
		case R.id.setting_floatview_fullscreen_layout:
			// A click on the row that is already selected does nothing, so the preference is not
			// rewritten and showFloatView is not called again. Rows are disabled while the
			// floating view is off, and a disabled view does not perform clicks, so these cases
			// only run with it on.
			if(!fullscreenRadio.isChecked()) setScreencapMode(0);
			break;
		case R.id.setting_floatview_cropper_layout:
			if(!cropperRadio.isChecked()) setScreencapMode(1);
			break;
		case R.id.setting_floatview_roll_layout:
			if(!rollRadio.isChecked()) setScreencapMode(2);
			break;
		case R.id.setting_floatview_record_layout:
			if(!recordRadio.isChecked()) setScreencapMode(3);
			break;
		// These two rows only open sub-screens and change no preference.
		case R.id.setting_screencapsetting_layout:
			startActivity(new Intent(this, ScreencapSettingActivity.class));
			break;
		case R.id.setting_recordsetting_layout:
			startActivity(new Intent(this, RecordSettingActivity.class));
			break;
		case R.id.setting_autostart_layout:
			autoStartCheckBox.setChecked(autoStartCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_autostart", autoStartCheckBox.isChecked());
			// Applies the new choice to the boot receiver right away, not only the next time this
			// screen opens.
			setBootReceiverEnabled(autoStartCheckBox.isChecked());
			break;
		case R.id.setting_albumsync_layout:
			albumSyncCheckBox.setChecked(albumSyncCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_albumsync", albumSyncCheckBox.isChecked());
			// Only switching sync on does any work: a toast plus a new AlbumSyncThread given this
			// activity. Switching it off only stores false, and each time it is switched on
			// another thread is started.
			if(albumSyncCheckBox.isChecked()){
				Toast.makeText(MyApplication.getAppContext(), R.string.notification_albumsync_start, Toast.LENGTH_SHORT).show();
				new AlbumSyncThread(this).start();
			}
			break;
		case R.id.setting_open_quickbar_layout:
			quickbarCheckBox.setChecked(quickbarCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_open_quickbar", quickbarCheckBox.isChecked());
			
			// Turning the quick bar on first shows it with a null argument and then starts it;
			// turning it off only calls stopQuickBar.
			if(quickbarCheckBox.isChecked()){
				NotificationHelper.getInstance().showQuickBar(null);
				NotificationHelper.getInstance().startQuickBar();
			}else{
				NotificationHelper.getInstance().stopQuickBar();
			}
			break;
		case R.id.setting_show_toast_layout:
			toastCheckBox.setChecked(toastCheckBox.isChecked() ? false : true);
			// Only the preference changes; no other step runs for this row.
			PreferenceHelper.putBoolean("setting_show_toast", toastCheckBox.isChecked());
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stores the mode before touching any radio, so it is saved even when outside 0–3; such a
	 * value matches no case and leaves the radios as they were. Example: mode 2 checks rollRadio
	 * and unchecks the other three, keeping exactly one radio on. showFloatView runs after every
	 * call, whatever the mode.
	 */
	private void setScreencapMode(int mode){
		PreferenceHelper.putInt("setting_floatview_screencap_mode", mode);
		switch (mode) {
		case 0:
			fullscreenRadio.setChecked(true);
			cropperRadio.setChecked(false);
			rollRadio.setChecked(false);
			recordRadio.setChecked(false);
			break;
		case 1:
			fullscreenRadio.setChecked(false);
			cropperRadio.setChecked(true);
			rollRadio.setChecked(false);
			recordRadio.setChecked(false);
			break;
		case 2:
			fullscreenRadio.setChecked(false);
			cropperRadio.setChecked(false);
			rollRadio.setChecked(true);
			recordRadio.setChecked(false);
			break;
		case 3:
			fullscreenRadio.setChecked(false);
			cropperRadio.setChecked(false);
			rollRadio.setChecked(false);
			recordRadio.setChecked(true);
			break;
		}
		FloatViewService.showFloatView();
	}
	
	/**
	 * Disables both the row layouts and the radios themselves. When disabled, every radio is also
	 * unchecked, so any caller that re-enables must call setScreencapMode to restore the
	 * selection. Labels switch between grey 0xFFC7C7C7 when enabled and the darker 0xFF807F80 when
	 * disabled.
	 */
	private void setScreencapOptionsEnabled(boolean enabled) {

		findViewById(R.id.setting_floatview_fullscreen_layout).setEnabled(enabled);
		findViewById(R.id.setting_floatview_cropper_layout).setEnabled(enabled);
		findViewById(R.id.setting_floatview_roll_layout).setEnabled(enabled);
		findViewById(R.id.setting_floatview_record_layout).setEnabled(enabled);
		fullscreenRadio.setEnabled(enabled);
		cropperRadio.setEnabled(enabled);
		rollRadio.setEnabled(enabled);
		recordRadio.setEnabled(enabled);
		
		if(enabled){
			fullscreenTextView.setTextColor(0xFFC7C7C7);
			cropperTextView.setTextColor(0xFFC7C7C7);
			rollTextView.setTextColor(0xFFC7C7C7);
			recordTextView.setTextColor(0xFFC7C7C7);
		} else{
			fullscreenRadio.setChecked(false);
			cropperRadio.setChecked(false);
			rollRadio.setChecked(false);
			recordRadio.setChecked(false);
			fullscreenTextView.setTextColor(0xFF807F80);
			cropperTextView.setTextColor(0xFF807F80);
			rollTextView.setTextColor(0xFF807F80);
			recordTextView.setTextColor(0xFF807F80);
		}
	}
	
	/**
	 * Turns BootCompletedReceiver on or off in the package manager, with DONT_KILL_APP keeping the
	 * running app process alive while the component state changes. Any exception is logged at
	 * debug level and dropped, so the stored preference and the box can then differ from the
	 * receiver's real state.
	 */
	private void setBootReceiverEnabled(boolean enabled) {
		try {

			ComponentName receiver = new ComponentName(this, BootCompletedReceiver.class);

			int status = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			PackageManager pm = getPackageManager();
			pm.setComponentEnabledSetting(receiver, status, PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			Log.d("SettingActivity", "Exception when switchBootCompletedReceiverStatus");
		}
	}
}
