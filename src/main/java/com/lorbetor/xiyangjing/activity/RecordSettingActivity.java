/*
 * Shows and stores screen-recording preferences: a start delay, voice, show-touches and one of
 * four quality levels, each written through PreferenceHelper under a string key when its row is
 * tapped. initViews wires every row to onClick. Below API 16 it then greys out all controls; from
 * API 16 to 17 it hides the voice, high and super-high rows; otherwise it loads the stored values
 * into the checkboxes and radios. The four select methods write a level index from 0 to 3 and keep
 * one radio checked. getRecordParams turns the stored level into size, bit-rate and frame-rate
 * strings, and the two static setters write system settings.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.util.HashMap;

public class RecordSettingActivity extends BaseActivity implements OnClickListener {

	private ActionBar actionbar;

	private RelativeLayout delayLayout;

	private RelativeLayout voiceLayout;

	private RelativeLayout showTouchesLayout;

	/**
	 * Rows for the four quality levels; tapping a row picks the level, because only the rows, not
	 * the radio buttons, get a click listener.
	 */
	private RelativeLayout lowLayout;
	private RelativeLayout normalLayout;
	private RelativeLayout highLayout;
	private RelativeLayout superHighLayout;

	/**
	 * Mirrors setting_record_delay: checked only when the stored value is exactly 5000.
	 */
	private CheckBox delayCheckBox;

	private CheckBox voiceCheckBox;

	private CheckBox showTouchesCheckBox;

	/**
	 * Only the select methods check these, and each one unchecks the other three, so at most one
	 * is checked.
	 */
	private RadioButton lowRadio;
	private RadioButton normalRadio;
	private RadioButton highRadio;
	private RadioButton superHighRadio;

	private TextView delayLabel;

	private TextView voiceLabel;

	private TextView showTouchesLabel;

	private TextView lowLabel;
	private TextView normalLabel;
	private TextView highLabel;
	private TextView superHighLabel;

	/**
	 * initViews looks views up by id, so the layout has to be set before anything triggers it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_record);
		actionbar = getActionBar();
		actionbar.setTitle(R.string.menu_main_setting_record);
		setupActionBar(actionbar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		delayLayout = (RelativeLayout) findViewById(R.id.setting_record_delay_layout);
		voiceLayout = (RelativeLayout) findViewById(R.id.setting_record_voice_layout);
		showTouchesLayout = (RelativeLayout) findViewById(R.id.setting_record_show_touches_layout);
		lowLayout = (RelativeLayout) findViewById(R.id.setting_record_low_layout);
		normalLayout = (RelativeLayout) findViewById(R.id.setting_record_normal_layout);
		highLayout = (RelativeLayout) findViewById(R.id.setting_record_high_layout);
		superHighLayout = (RelativeLayout) findViewById(R.id.setting_record_superhigh_layout);

		delayCheckBox = (CheckBox) findViewById(R.id.setting_record_delay_chk);
		voiceCheckBox = (CheckBox) findViewById(R.id.setting_record_voice_chk);
		showTouchesCheckBox = (CheckBox) findViewById(R.id.setting_record_show_touches_chk);

		delayLabel = (TextView) findViewById(R.id.setting_record_delay_textview);
		voiceLabel = (TextView) findViewById(R.id.setting_record_voice_textview);
		showTouchesLabel = (TextView) findViewById(R.id.setting_record_show_touches_textview);

		lowLabel = (TextView) findViewById(R.id.setting_record_low_textview);
		normalLabel = (TextView) findViewById(R.id.setting_record_normal_textview);
		highLabel = (TextView) findViewById(R.id.setting_record_high_textview);
		superHighLabel = (TextView) findViewById(R.id.setting_record_superhigh_textview);

		lowRadio = (RadioButton) findViewById(R.id.setting_record_low_rbtn);
		normalRadio = (RadioButton) findViewById(R.id.setting_record_normal_rbtn);
		highRadio = (RadioButton) findViewById(R.id.setting_record_high_rbtn);
		superHighRadio = (RadioButton) findViewById(R.id.setting_record_superhigh_rbtn);

		// Every row gets a listener even below API 16; there onClick shows a toast and changes
		// nothing.
		delayLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		showTouchesLayout.setOnClickListener(this);
		lowLayout.setOnClickListener(this);
		normalLayout.setOnClickListener(this);
		highLayout.setOnClickListener(this);
		superHighLayout.setOnClickListener(this);

		// Below API 16 nothing is read from preferences; the quality radios are disabled and
		// cleared and all labels use the disabled colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			delayCheckBox.setEnabled(false);
			voiceCheckBox.setChecked(false);
			showTouchesCheckBox.setChecked(false);

			delayLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));
			voiceLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));
			showTouchesLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));

			lowLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));
			normalLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));
			highLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));
			superHighLabel.setTextColor(getResources().getColor(R.color.setting_record_disable));

			lowRadio.setEnabled(false);
			normalRadio.setEnabled(false);
			highRadio.setEnabled(false);
			superHighRadio.setEnabled(false);

			lowRadio.setChecked(false);
			normalRadio.setChecked(false);
			highRadio.setChecked(false);
			superHighRadio.setChecked(false);

		} else {
			// On API 16 and 17 only the delay, show-touches, low and normal rows stay visible;
			// each hidden row's divider is hidden with it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				voiceLayout.setVisibility(View.GONE);
				findViewById(R.id.setting_record_div_above_voice).setVisibility(View.GONE);
				superHighLayout.setVisibility(View.GONE);
				findViewById(R.id.setting_record_div_above_superhigh).setVisibility(View.GONE);
				highLayout.setVisibility(View.GONE);
				findViewById(R.id.setting_record_div_above_high).setVisibility(View.GONE);
			}

			delayLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));
			voiceLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));
			showTouchesLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));

			lowLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));
			normalLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));
			highLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));
			superHighLabel.setTextColor(getResources().getColor(R.color.setting_record_enable));

			// Any stored delay other than 5000, including the default 0 when the key was never
			// written, leaves the box unchecked.
			if (PreferenceHelper.getPreferences().getInt("setting_record_delay", 0) == 5000) {
				delayCheckBox.setChecked(true);
			} else {
				delayCheckBox.setChecked(false);
			}

			// Voice counts as on until the user first turns it off.
			if (PreferenceHelper.getPreferences().getBoolean("setting_record_voice", true)) {
				voiceCheckBox.setChecked(true);
			} else {
				voiceCheckBox.setChecked(false);
			}

			// Show touches is off when the key has never been written, as RecordTask reads it.
			showTouchesCheckBox.setChecked(PreferenceHelper.getPreferences().getBoolean("setting_record_show_touch", false));

			// Level 1 (normal) is the default when nothing is stored. The select methods also
			// write the level back, here the same value. An unknown value such as 7 hits default
			// and no radio is checked here.
			switch (PreferenceHelper.getPreferences().getInt("setting_record_param", 1)) {
			case 0:
				selectLowQuality();
				break;
			case 1:
				selectNormalQuality();
				break;
			case 2:
				selectHighQuality();
				break;
			case 3:
				selectSuperHighQuality();
				break;
			default:
				break;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_other, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home button only closes this screen; the super result is still returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A toggle flips its checkbox first and then stores the new state, so the stored value always
	 * matches what is shown.
	 */
	@Override
	public void onClick(View v) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Toast.makeText(RecordSettingActivity.this, getText(R.string.notification_record_unable), Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.setting_record_delay_layout:
				delayCheckBox.setChecked(!delayCheckBox.isChecked());
				if (delayCheckBox.isChecked()) {
					// Only 5000 and 0 are ever written, the same two values initViews tests for.
					PreferenceHelper.putInt("setting_record_delay", 5000);
				} else {
					PreferenceHelper.putInt("setting_record_delay", 0);
				}
				break;
			case R.id.setting_record_voice_layout:
				voiceCheckBox.setChecked(!voiceCheckBox.isChecked());
				PreferenceHelper.putBoolean("setting_record_voice", voiceCheckBox.isChecked());
				break;
			case R.id.setting_record_show_touches_layout:
				showTouchesCheckBox.setChecked(!showTouchesCheckBox.isChecked());
				PreferenceHelper.putBoolean("setting_record_show_touch", showTouchesCheckBox.isChecked());
				break;
			case R.id.setting_record_low_layout:
				selectLowQuality();
				break;
			case R.id.setting_record_normal_layout:
				selectNormalQuality();
				break;
			case R.id.setting_record_high_layout:
				selectHighQuality();
				break;
			case R.id.setting_record_superhigh_layout:
				selectSuperHighQuality();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores level 0 and checks only the low radio; the next three methods do the same for levels
	 * 1, 2 and 3.
	 */
	private void selectLowQuality() {
		PreferenceHelper.putInt("setting_record_param", 0);
		lowRadio.setChecked(true);
		normalRadio.setChecked(false);
		highRadio.setChecked(false);
		superHighRadio.setChecked(false);
	}

	private void selectNormalQuality() {
		PreferenceHelper.putInt("setting_record_param", 1);
		lowRadio.setChecked(false);
		normalRadio.setChecked(true);
		highRadio.setChecked(false);
		superHighRadio.setChecked(false);
	}

	private void selectHighQuality() {
		PreferenceHelper.putInt("setting_record_param", 2);
		lowRadio.setChecked(false);
		normalRadio.setChecked(false);
		highRadio.setChecked(true);
		superHighRadio.setChecked(false);
	}

	private void selectSuperHighQuality() {
		PreferenceHelper.putInt("setting_record_param", 3);
		lowRadio.setChecked(false);
		normalRadio.setChecked(false);
		highRadio.setChecked(false);
		superHighRadio.setChecked(true);
	}

	/**
	 * Reads the stored level (default 1) and returns a map of strings for sizepoint, bitrate and
	 * fps. Example: level 0 on API 18 or higher gives sizepoint "0.5", bitrate "2000000", fps
	 * "20"; on API 16 or 17 sizepoint is "0.3". A stored level outside 0 to 3 returns an empty
	 * map.
	 */
	public static HashMap getRecordParams() {
		HashMap params = new HashMap();
		double sizepoint = 0.3D;

		switch (PreferenceHelper.getPreferences().getInt("setting_record_param", 1)) {
		case 0:
			// JELLY_BEAN_MR1 is API 17, so the larger size applies from API 18 up.
			sizepoint = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? 0.5D : 0.3D);
			params.put("sizepoint", sizepoint + "");

			params.put("bitrate", "2000000");

			params.put("fps", "20");
			break;
		case 1:
			// Normal level: the larger size from API 18 up, 0.4 on older versions, with the same
			// bit rate and frame rate as low.
			sizepoint = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? 0.7F : 0.4D);
			params.put("sizepoint", sizepoint + "");

			params.put("bitrate", "2000000");

			params.put("fps", "20");
			break;
		case 2:
			// Levels 2 and 3 have no version check and share bit rate 4000000 and 25 fps; they
			// differ only in sizepoint.
			sizepoint = 0.9D;
			params.put("sizepoint", sizepoint + "");

			params.put("bitrate", "4000000");

			params.put("fps", "25");
			break;
		case 3:
			sizepoint = 1.0F;
			params.put("sizepoint", sizepoint + "");

			params.put("bitrate", "4000000");

			params.put("fps", "25");
			break;
		default:
			break;
		}
		return params;
	}

	/**
	 * Writes the system "show_touches" value as 1 or 0; any exception, for example when the app
	 * may not write system settings, is logged and the call returns normally.
	 */
	public static void setShowTouches(boolean show) {
		try {
			Settings.System.putInt(MyApplication.getAppContext().getContentResolver(), "show_touches", show ? 1 : 0);
		} catch (Exception e) {
			LogUtils.error("RecordSettingActivity", e.getMessage());
		}
	}

	/**
	 * Writes the system "screenshot_sound" value as 1 or 0. As in setShowTouches, any exception is
	 * only logged.
	 */
	public static void setScreencapSound(boolean sound) {
		try {
			Settings.System.putInt(MyApplication.getAppContext().getContentResolver(), "screenshot_sound", sound ? 1 : 0);
		} catch (Exception e) {
			LogUtils.error("RecordSettingActivity", e.getMessage());
		}
	}
}
