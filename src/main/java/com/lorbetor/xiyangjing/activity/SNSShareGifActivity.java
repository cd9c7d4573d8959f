/*
 * Shows a local GIF and lets the user share a link to it through WeChat chat or moments, Weibo,
 * QZone or the system share chooser. initViews reads the file path from the intent and looks up
 * the GIF's server name, cover path and package info in the giffilelist table, and onResume
 * redraws the GIF each time. A click checks that the chosen app can take the share and stores the
 * button id in shareTarget. It then shares at once through shareToChannel if the server name is
 * known; otherwise it warns about a missing network or Wi-Fi, or starts a ServerUrlTask through
 * startShareFetch. onPause dismisses every dialog, and onResume shows the progress dialog again
 * while that task runs.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.QZoneHelper;
import com.lorbetor.xiyangjing.helper.WeChatShareHelper;
import com.lorbetor.xiyangjing.helper.WeiboShareHelper;
import com.lorbetor.xiyangjing.ui.view.CustomDialog;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * 分享gif可选分享渠道页面
 */
public class SNSShareGifActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * otherLayout and imageLayoutParams are only set in initViews, so initViews must have run before
	 * onResume uses them.
	 */
	private RelativeLayout otherLayout = null;
	private RelativeLayout.LayoutParams imageLayoutParams = null;
	private ActionBar actionBar = null;

	/**
	 * Content of the progress dialog, inflated once in showProgress; progressBar and progressPoint
	 * are found inside it and are package-visible, so other classes in this package can update
	 * them.
	 */
	private View progressView;
	ProgressBar progressBar;
	TextView progressPoint;
	private Dialog pictureDialog;
	private Dialog confirmDialog;
    Dialog wifiDialog;
	ProgressDialog progressDialog;
	/**
	 * The single fetch task of this activity. An AsyncTask can run only once, so startShareFetch
	 * replaces it only after it has finished, and onResume checks its status to decide whether to
	 * show progress again.
	 */
	private AsyncTask shareTask;
	
	String filePath = ""; //本地图片地址路径
	/**
	 * Server name of the GIF, read from giffilelist. While it is empty, a click must fetch it
	 * before sharing; once it is set, every share builds its view URL from it.
	 */
	String serverFileName = "";
    /**
     * Both come from the packagename column, split on ';' in loadFileInfo.
     */
    String packageName = "";
    String appName = "";

	/**
	 * Id of the last share button clicked. It is 0 until the first click, and shareToChannel does
	 * nothing for 0.
	 */
	private int shareTarget = 0;
	
	/**
	 * While true, a click without Wi-Fi opens the non-Wi-Fi dialog instead of fetching; no method
	 * in this class sets it to false.
	 */
	boolean wifiWarningEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("SNSShareGifActivity", "onCreate()");
		// The content view and action bar are set before super.onCreate, so they are already in
		// place when BaseActivity.onCreate runs.
		this.setContentView(R.layout.activity_sns_share);
		this.actionBar = this.getActionBar();
		this.actionBar.setTitle(R.string.share);
		this.setupActionBar(this.actionBar);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		LogUtils.debug("SNSShareGifActivity", "onResume()");
		// Clears the previous GifView so that repeated resumes show one GIF and not a stack of
		// them.
		this.otherLayout.removeAllViews();

		GifView imageView = new GifView(this);
		imageView.setLayoutParams(this.imageLayoutParams);
		this.otherLayout.addView(imageView);
		imageView.setGifImage(this.filePath);
		// onPause dismisses the progress dialog, so it is shown again here only while the fetch
		// task is RUNNING; a pending or finished task shows nothing.
		if (this.shareTask != null) {
	      if (this.shareTask.getStatus() == AsyncTask.Status.RUNNING) {
			      if (progressDialog != null) {
		    		  progressDialog.show();
	    		  }
		      }
	    }
 
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug("SNSShareGifActivity", "onPause");
		// Each dialog is only dismissed, not released, so the lazy builders reuse the same objects
		// after the next resume.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (this.wifiDialog != null) {
			this.wifiDialog.dismiss();
		}
		if (this.pictureDialog != null) {
			this.pictureDialog.dismiss();
		}
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
	    LogUtils.debug("SNSShareGifActivity", "onStop()");
	    super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		LogUtils.debug("SNSShareGifActivity", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		LogUtils.debug("SNSShareGifActivity", "init()");

		// Wraps the GIF and centres it in otherLayout; onResume applies these params to each new
		// GifView.
		this.imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.findViewById(R.id.sns_share_to_wx_session).setOnClickListener(this);
		this.findViewById(R.id.sns_share_to_wx_timeline).setOnClickListener(this);
		this.findViewById(R.id.sns_share_to_weibo).setOnClickListener(this);
		this.findViewById(R.id.sns_share_to_qzone).setOnClickListener(this);
		this.findViewById(R.id.sns_share_to_more).setOnClickListener(this);

		this.otherLayout = (RelativeLayout) this.findViewById(R.id.sns_share_other_layout);
		this.otherLayout.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// filePath is both the GIF that is shown and the key for loadFileInfo, so it must be read
		// before that call.
		filePath = intent.getStringExtra("filePath");
        
        loadFileInfo();

		super.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.debug("SNSShareGifActivity", "onCreateOptionsMenu");
		this.getMenuInflater().inflate(R.menu.menu_other, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.debug("SNSShareGifActivity", "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The cases fall through: each app check either shows a toast and breaks, or drops into
		// the shared code under the QZone and more cases.
		switch (v.getId()) {
		case R.id.sns_share_to_wx_session:
		case R.id.sns_share_to_wx_timeline:
			// Both WeChat buttons need WeChat; the timeline one also needs its API supported.
			if (!WeChatShareHelper.getInstance().isAppInstalled()) {
            	Toast.makeText(this, getString(R.string.share_to_wx_noapp), Toast.LENGTH_SHORT).show();
				break;
			} else if (v.getId() == R.id.sns_share_to_wx_timeline && !WeChatShareHelper.getInstance().isTimelineSupported()) {
            	Toast.makeText(this, getString(R.string.share_to_wx_unsupportAPI), Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.sns_share_to_weibo:
			// The WeChat cases also reach this line by fall-through, so the id is checked again
			// before Weibo support is tested.
			if (v.getId() == R.id.sns_share_to_weibo && !WeiboShareHelper.create(this).isSupported()) {
            	Toast.makeText(this, getString(R.string.share_to_weibo_noapp), Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.sns_share_to_qzone:
		case R.id.sns_share_to_more:
			// For example, tapping Weibo with an empty serverFileName, the network on, Wi-Fi off
			// and the warning enabled stores the Weibo id and opens the non-Wi-Fi dialog; with
			// serverFileName set, the same tap shares at once.
			this.shareTarget = v.getId();
            if (!TextUtils.isEmpty(this.serverFileName)) {
        		this.shareToChannel();
            } else if (!NetworkUtils.isNetWorkEnable(this)) {
            	Toast.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            } else if (!NetworkUtils.isWifiEnabled(this) && this.wifiWarningEnabled) {
            	this.showNotWifiDialog();
            } else {
            	this.startShareFetch();
            }
			break;
		default:
			break;
		}
	}

	final void startShareFetch() {
    	// A finished AsyncTask can't be executed again, so a new ServerUrlTask is made only when
    	// none exists or the last one has finished.
    	if (this.shareTask == null || this.shareTask.getStatus() == AsyncTask.Status.FINISHED) {
    		this.shareTask = new ServerUrlTask(this);
    	}
	    if (NetworkUtils.isNetWorkEnable(this)) {
	    	// Executes only with a network, while the server name is still unknown and the task
	    	// hasn't started, so a click during a running fetch starts nothing new.
	    	if (TextUtils.isEmpty(this.serverFileName) && this.shareTask.getStatus() == AsyncTask.Status.PENDING) {
	    		this.shareTask.execute(new String[0]);
	    	}
	    }
	}

	private void loadFileInfo() {
		// Column order matters: index 0 is the server name, 1 the cover path and 2 the package
		// info.
		String file_data[] = new String[] { "serverfilename", "covername", "packagename" };
		String where = "filename= ?";
		String values[] = new String[] { this.filePath };
		// Sorted by _id descending, so moveToFirst picks the newest record for this file name.
		Cursor cursor = ExtendedDBHandler.getInstance().query("giffilelist", file_data, where, values, "_id" + " desc");
		String packageInfo = "";
		// If no row matches, serverFileName stays "" and VideoCatalog.gifCoverPath keeps whatever
		// it held before.
		if (cursor.moveToFirst()) {
				this.serverFileName = cursor.getString(0);
				// The covername column (the cover frame's path) goes into the static
				// VideoCatalog.gifCoverPath: the upload's cover and the WeChat and Weibo image.
				VideoCatalog.gifCoverPath = cursor.getString(1);
				packageInfo = cursor.getString(2);
		}
		// The cursor is closed before parsing, because only packageInfo is needed from here on.
		cursor.close();
		// The value is "package;label". For example, "a;b" gives packageName "a" and appName "b", while
		// "" gives packageName "" and leaves appName as "".
		String packageItems[] = packageInfo.split(";");
		if (packageItems != null) {
			if (packageItems.length > 0) {
				this.packageName = packageItems[0];
			}
			if (packageItems.length > 1) {
				this.appName = packageItems[1];
			}

		}
	}

	final void showProgress() {
		if (progressDialog == null) {
			// Built once; it can't be cancelled by the back key or an outside touch, so only code
			// can dismiss it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			
			progressView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_progress_horizontal, null);
			progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progress_pb);
			progressPoint = (TextView) progressView.findViewById(R.id.dialog_progress_pb_point);
			
			// Shown before setContentView because an AlertDialog installs its own layout on first
			// show, which would otherwise replace progressView.
			progressDialog.show();
			progressDialog.setContentView(progressView);
		}
		// Later calls skip the setup and only show the existing dialog again.
		progressDialog.show();
	}

	private void showNotWifiDialog() {
		if (this.wifiDialog == null) {
			// Built once and reused. It can't be dismissed by back or an outside touch, so the
			// user must choose cancel (ShareGifCloseListener) or continue
			// (ShareGifConfirmListener).
			this.wifiDialog = new CustomDialog(this, R.style.XYJ_Dialog);
			this.wifiDialog.setCancelable(false);
			this.wifiDialog.setCanceledOnTouchOutside(false);
			View content = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_common, null);
			TextView title = (TextView) content.findViewById(R.id.dialog_common_title);
			TextView tipInfo = (TextView) content.findViewById(R.id.dialog_common_content);
			Button cancelBtn = (Button) content.findViewById(R.id.dialog_common_cancel_btn);
			Button confirmBtn = (Button) content.findViewById(R.id.dialog_common_confirm_btn);
			title.setText(R.string.dialog_notwifi_title);
			tipInfo.setText(R.string.dialog_notwifi_content);
			confirmBtn.setText(R.string.dialog_notwifi_continue);
			cancelBtn.setOnClickListener(new ShareGifCloseListener(SNSShareGifActivity.this));
			confirmBtn.setOnClickListener(new ShareGifConfirmListener(SNSShareGifActivity.this));
			this.wifiDialog.show();
			this.wifiDialog.setContentView(content);
		}
		this.wifiDialog.show();
	}
	
	final void shareToChannel() {
		// shareTarget holds the clicked button id; each case builds the GIF view URL from
		// serverFileName and that channel's ShareChannel label, and an unknown id does nothing.
		switch (this.shareTarget) {
		case R.id.sns_share_to_wx_session:
	        // Chat and moments differ only in their label and the last flag, which is true for the
	        // timeline share.
	        WeChatShareHelper.getInstance().shareWebpage(VideoCatalog.gifCoverPath, ServerUrls.getGIFViewServer(
	            serverFileName, ShareChannel.WX_PY.getLabel()), this.getString(R.string.app_name),
	            String.format(this.getString(R.string.share_text_description_gif), this.getString(R.string.app_name)), false);
			break;
		case R.id.sns_share_to_wx_timeline:
	        WeChatShareHelper.getInstance().shareWebpage(VideoCatalog.gifCoverPath, ServerUrls.getGIFViewServer(
	            serverFileName, ShareChannel.WX_PYQ.getLabel()), this.getString(R.string.app_name),
	            String.format(this.getString(R.string.share_text_description_gif), this.getString(R.string.app_name)), true);
			break;
		case R.id.sns_share_to_weibo:
	        // Weibo gets the cover image file at VideoCatalog.gifCoverPath, which loadFileInfo
	        // sets from the newest matching row.
	        WeiboShareHelper.create(this).sendImageFile(VideoCatalog.gifCoverPath, ServerUrls.getGIFViewServer(
	            serverFileName, ShareChannel.WB.getLabel()), this.getString(R.string.share_text_title),
	            String.format(this.getString(R.string.share_text_description_gif), this.getString(R.string.app_name)), false);
			break;
		case R.id.sns_share_to_qzone:
	        // QZone gets null as its second argument, then the title, the description and the view
	        // URL.
	        QZoneHelper.getInstance(this).shareToQZone(SNSShareGifActivity.this,
	            null, String.format(this.getString(R.string.share_text_title_qzone), this.getString(R.string.app_name)),
	            String.format(this.getString(R.string.share_text_description_gif), this.getString(R.string.app_name)),
	            ServerUrls.getGIFViewServer(serverFileName, ShareChannel.QZONE.getLabel()));
			break;
		case R.id.sns_share_to_more:
			// Plain-text chooser whose text is the description, a newline, then the view URL.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, String.format(this.getString(R.string.share_text_description_gif), this.getString(R.string.app_name)) + "\n" + ServerUrls.getGIFViewServer(serverFileName, ShareChannel.MORE.getLabel()));
			this.startActivity(Intent.createChooser(intent, this.getString(R.string.dialog_share_pattern_title)));
			break;
		default:
			break;
		}
	}

}
