/*
 * Share screen for the selected files: initViews closes the activity when there is no selection,
 * otherwise it shows the files in a grid and wires the share buttons, with the QZone row hidden.
 * onClick checks that the chosen target can be used, stores its id in selectedButtonId, then
 * checks the network: no network gives a toast, a non-Wi-Fi connection with the warning on opens a
 * confirmation dialog, and otherwise shareToSelected runs at once. shareToSelected dispatches on
 * selectedButtonId, so the id has to be set before it is called, whether directly or later from
 * the dialog.
 */
package com.lorbetor.xiyangjing.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.adapter.GridAdapter;
import com.lorbetor.xiyangjing.helper.WeChatShareHelper;
import com.lorbetor.xiyangjing.helper.WeiboShareHelper;
import com.lorbetor.xiyangjing.ui.view.CustomDialog;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Share screen for the files listed in VideoCatalog.selectedFiles. Every target shares that whole
 * list.
 */
public class SNSShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * SNS GridView
	 */
	private GridAdapter shareAdapter = null;
	private GridView gridView = null;
	private LayoutParams gridLayoutParams = null;

	private ActionBar actionbar = null;

	/**
	 * View id of the last target that passed its checks in onClick. It is 0 until then, and
	 * shareToSelected does nothing for 0 or for any id it does not list.
	 */
	private int selectedButtonId = 0;

	/**
	 * Built once by showNotWifiDialog and reused afterwards.
	 */
	Dialog notWifiDialog;

	/**
	 * When false, sharing goes ahead on a non-Wi-Fi connection without the confirmation dialog.
	 */
	boolean wifiWarningEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("SNSShareActivity", "onCreate()");
		setContentView(R.layout.activity_sns_share);
		actionbar = getActionBar();
		actionbar.setTitle(R.string.share);
		setupActionBar(actionbar);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dismisses the dialog so it is not left showing when the activity leaves the foreground. The
	 * instance is kept, so showNotWifiDialog can show it again.
	 */
	@Override
	protected void onPause() {
		LogUtils.debug("SNSShareActivity", "onPause");
		if (notWifiDialog != null) {
			notWifiDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initViews() {
		LogUtils.debug("SNSShareActivity", "init()");
		// Without a selection there is nothing to share, so the activity closes before any view is
		// touched.
		if (VideoCatalog.selectedFiles == null) {
			finish();
			return;
		}
		getIntent().getIntExtra("from", 0);
		gridLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gridLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		findViewById(R.id.sns_share_to_wx_session).setOnClickListener(this);
		findViewById(R.id.sns_share_to_wx_timeline).setOnClickListener(this);
		findViewById(R.id.sns_share_to_weibo).setOnClickListener(this);
		findViewById(R.id.sns_share_to_qzone).setOnClickListener(this);
		findViewById(R.id.sns_share_to_more).setOnClickListener(this);

		findViewById(R.id.sns_share_to_qzone_layout).setVisibility(View.GONE);

		gridView = (GridView) findViewById(R.id.sns_share_gridview);
		gridView.setVisibility(View.VISIBLE);

		// The grid gets its own copy of the list, while shareToSelected reads
		// VideoCatalog.selectedFiles directly at the time of sharing.
		List<String> files = new ArrayList<String>();
		files.addAll(VideoCatalog.selectedFiles);

		shareAdapter = new GridAdapter(SNSShareActivity.this, files, 1);
		gridView.setAdapter(shareAdapter);

		// The base initViews runs only after this class has set up its own views.
		super.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		LogUtils.debug("SNSShareActivity", "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.menu_other, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.debug("SNSShareActivity", "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		LogUtils.debug("SNSShareActivity", "onclick clickedButtonId     " + v.getId());

		// The cases fall through on purpose: each target runs its own check, and on success
		// control drops into the shared network step under sns_share_to_more. A failed check shows
		// a toast and breaks out.
		switch (v.getId()) {
		case R.id.sns_share_to_wx_session:
		case R.id.sns_share_to_wx_timeline:
			if (!WeChatShareHelper.getInstance().isAppInstalled()) {
				Toast.makeText(SNSShareActivity.this, getString(R.string.share_to_wx_noapp), Toast.LENGTH_SHORT).show();
				break;
			} else {
				// Both WeChat targets need the app installed; the timeline target also needs
				// timeline support.
				if (v.getId() == R.id.sns_share_to_wx_timeline && !WeChatShareHelper.getInstance().isTimelineSupported()) {
					Toast.makeText(SNSShareActivity.this, getString(R.string.share_to_wx_unsupportAPI), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		case R.id.sns_share_to_weibo:
			// The id test keeps WeChat clicks that fell through from also being checked against
			// Weibo.
			if (v.getId() == R.id.sns_share_to_weibo) {
				if (!WeiboShareHelper.create(SNSShareActivity.this).isSupported()) {
					Toast.makeText(SNSShareActivity.this, getString(R.string.share_to_weibo_noapp), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		case R.id.sns_share_to_more:
			// Example: a timeline click with WeChat installed and supported, on mobile data with
			// the warning on, stores the timeline id here and opens the dialog instead of sharing.
			selectedButtonId = v.getId();
			if (!NetworkUtils.isNetWorkEnable(SNSShareActivity.this)) {
				Toast.makeText(SNSShareActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			} else if (!NetworkUtils.isWifiEnabled(SNSShareActivity.this) && wifiWarningEnabled) {
				showNotWifiDialog();
			} else {
				shareToSelected();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the share screen with the given "from" value as an intent extra.
	 */
	public static void launch(Context context, int from) {
		LogUtils.debug("SNSShareActivity", "startActivity()");
		Intent intent = new Intent();
		intent.putExtra("from", from);
		intent.setClass(context, SNSShareActivity.class);
		context.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	private void showNotWifiDialog() {
		// Built only on the first call. It cannot be closed by back or by touching outside, so the
		// user has to press one of its two buttons.
		if (notWifiDialog == null) {
			notWifiDialog = new CustomDialog(SNSShareActivity.this, R.style.XYJ_Dialog);
			notWifiDialog.setCancelable(false);
			notWifiDialog.setCanceledOnTouchOutside(false);

			LayoutInflater inflater = LayoutInflater.from(MyApplication.getAppContext());
			View textEntryView = inflater.inflate(R.layout.dialog_common, null);

			TextView dialogTitle = (TextView) textEntryView.findViewById(R.id.dialog_common_title);
			TextView dialogContent = (TextView) textEntryView.findViewById(R.id.dialog_common_content);
			Button closeButton = (Button) textEntryView.findViewById(R.id.dialog_common_cancel_btn);
			Button confirmButton = (Button) textEntryView.findViewById(R.id.dialog_common_confirm_btn);

			dialogTitle.setText(R.string.dialog_notwifi_title);
			dialogContent.setText(R.string.dialog_notwifi_content);
			confirmButton.setText(R.string.dialog_notwifi_continue);
			// Both buttons get listener objects built from this activity.
			closeButton.setOnClickListener(new ShareCloseListener(SNSShareActivity.this));
			confirmButton.setOnClickListener(new ShareConfirmListener(SNSShareActivity.this));

			notWifiDialog.show();
			notWifiDialog.setContentView(textEntryView);
		}
		notWifiDialog.show();
	}

	/**
	 * Every target shares the whole selectedFiles list. The WeChat calls differ only in the final
	 * flag: false for the chat session, true for the timeline.
	 */
	final void shareToSelected() {
		switch (selectedButtonId) {
		case R.id.sns_share_to_wx_session:
			WeChatShareHelper.getInstance().shareImages(MyApplication.getAppContext(), VideoCatalog.selectedFiles, getString(R.string.app_name),
					String.format(getString(R.string.share_text_description_image), getString(R.string.app_name)), false);
			break;
		case R.id.sns_share_to_wx_timeline:
			WeChatShareHelper.getInstance().shareImages(MyApplication.getAppContext(), VideoCatalog.selectedFiles, getString(R.string.app_name),
					String.format(getString(R.string.share_text_description_image), getString(R.string.app_name)), true);
			break;
		case R.id.sns_share_to_weibo:
			WeiboShareHelper.create(SNSShareActivity.this).shareImages(MyApplication.getAppContext(), VideoCatalog.selectedFiles,
					String.format(getString(R.string.share_text_description_image), getString(R.string.app_name)), getString(R.string.app_name), false);
			break;
		case R.id.sns_share_to_more:
			ArrayList<Uri> uris = new ArrayList<Uri>();

			for (String filePath : VideoCatalog.selectedFiles) {
				uris.add(Uri.parse("file://" + filePath));
			}

			Intent shareIntent = new Intent();
			// Exactly one file uses ACTION_SEND with a single stream. Any other count, including
			// zero, uses ACTION_SEND_MULTIPLE with the full list.
			if (uris.size() == 1) {
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			} else {
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_share_pattern_title)));
			break;
		default:
			break;
		}
	}
}
