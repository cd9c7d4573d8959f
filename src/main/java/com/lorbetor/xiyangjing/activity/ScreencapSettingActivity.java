/*
 * Screen with three on/off options for screen capture: preview, sound and vibration. Each option
 * is a whole row. A click flips the row's check box and writes the new state through
 * PreferenceHelper. When the option was just turned on, it also acts: it records a statistics
 * event, plays the success sound or vibrates.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.MediaPlayerHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.util.StatisticsManager;

public class ScreencapSettingActivity extends BaseActivity implements View.OnClickListener{
	private CheckBox previewCheckBox = null;
	private CheckBox soundCheckBox = null;
	private CheckBox vibrationCheckBox = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the action bar prepared before super.onCreate, because the
		// findViewById calls in initViews only work once this layout is in place.
		setContentView(R.layout.activity_setting_screencap);
		getActionBar().setTitle(R.string.menu_main_setting_screencap);
		setupActionBar(getActionBar());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		previewCheckBox = (CheckBox)findViewById(R.id.setting_screencap_preview_chk);
		// Defaults when nothing is stored yet: preview off, sound on, vibration off.
		previewCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_screencap_preview", false));
		findViewById(R.id.setting_screencap_preview_layout).setOnClickListener(this);
		
		soundCheckBox = (CheckBox)findViewById(R.id.setting_screencap_sound_chk);
		soundCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_screencap_sound", true));
		findViewById(R.id.setting_screencap_sound_layout).setOnClickListener(this);
		
		vibrationCheckBox = (CheckBox)findViewById(R.id.setting_screencap_vibration_chk);
		// This key must match the one written in onClick exactly, or the box and the stored value
		// drift apart.
		vibrationCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_screencap_viberation", false));
		findViewById(R.id.setting_screencap_vibration_layout).setOnClickListener(this);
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
            	// Home (the action bar up arrow) closes this screen, and the item is still passed
            	// to super, whose result is returned.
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
		case R.id.setting_screencap_sound_layout:
			// The box is flipped first and its new state is what gets stored, so the preference
			// always equals the box after a click.
			soundCheckBox.setChecked(soundCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_screencap_sound", soundCheckBox.isChecked());
			if(soundCheckBox.isChecked()){
				// 播放声音
				MediaPlayerHelper.getInstance().playSuccessSound();
			}
			break;
		case R.id.setting_screencap_vibration_layout:
			vibrationCheckBox.setChecked(vibrationCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_screencap_viberation", vibrationCheckBox.isChecked());
			if(vibrationCheckBox.isChecked()){
				// 震动
				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				// A single 250 ms pulse, only when vibration was just switched on; switching it
				// off stays silent.
				vibrator.vibrate(250);
			}
			break;
		case R.id.setting_screencap_preview_layout:
			previewCheckBox.setChecked(previewCheckBox.isChecked() ? false : true);
			PreferenceHelper.putBoolean("setting_screencap_preview", previewCheckBox.isChecked());
			if(previewCheckBox.isChecked()){
				// Only turning preview on is counted, under the event k_sc_check; turning it off
				// records nothing.
				StatisticsManager.getInstance().add("k_sc_check");
			}
			break;
		}
	}
}
