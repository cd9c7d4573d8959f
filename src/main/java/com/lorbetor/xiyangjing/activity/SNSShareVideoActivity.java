/*
 * Shows a thumbnail of a recorded video, picked by index from VideoCatalog.videos, and shares a
 * server link to it through WeChat chat or moments, Weibo, QZone or the system share chooser. If
 * the record already has a server file name, a click shares at once through shareTo. Otherwise the
 * first click opens a title dialog, and once titleEntered is set a click starts a
 * VideoUploadRunnable thread behind a progress dialog. The failure, non-Wi-Fi and title dialogs
 * are built lazily and reused. onPause dismisses all dialogs, onResume shows progress again while
 * uploading is true, and onDestroy cancels all upload tasks through UploadHelper.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.helper.QZoneHelper;
import com.lorbetor.xiyangjing.helper.UploadHelper;
import com.lorbetor.xiyangjing.helper.WeChatShareHelper;
import com.lorbetor.xiyangjing.helper.WeiboShareHelper;
import com.lorbetor.xiyangjing.ui.view.CustomDialog;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;

/**
 * 分享可选分享渠道页面
 */
public class SNSShareVideoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout otherLayout = null;
	private RelativeLayout.LayoutParams imageLayoutParams = null;
	private ActionBar actionBar = null;

	/**
	 * Content of the progress dialog, inflated once in showProgress; progressBar and progressPoint
	 * are package-visible fields found inside it.
	 */
	private View progressView;
	ProgressBar progressBar;
	TextView progressPoint;
	Dialog notWifiDialog;
	Dialog failedDialog;
	ProgressDialog progressDialog;
	
	/**
	 * Server file name of the record. While it is empty the video must be uploaded before any
	 * share; when it is non-empty, clicks go straight to shareTo.
	 */
	String shareId = "";
	String filePath = ""; //视频地址路径
	/**
	 * packageName and appName come from the record's "package;label" string; appName becomes the
	 * middle part of videoTitle.
	 */
	String packageName = "";
    String appName = "";

	/**
	 * This is the record's create date, and it becomes the
	 * last part of videoTitle.
	 */
	private String createDate = "";
	String shareTitle;
	
	/**
	 * Position of the record in VideoCatalog.videos, taken from the "index" extra with a default
	 * of 0.
	 */
	private int index = 0;
	/**
	 * Record duration, copied in initViews; no method in this class reads it.
	 */
	long duration;
	
	boolean wifiWarningEnabled = true;
	int sizeWidth;
	int sizeHeight;
	
	/**
	 * Id of the last share button clicked, which shareTo takes as destinationFlag.
	 */
	int shareTarget;
	
	/**
	 * No method in this class sets it. While it is false, a click without shareId opens the title
	 * dialog instead of uploading.
	 */
	boolean titleEntered = false;
	/**
	 * onResume shows the progress dialog again only while this is true.
	 */
	boolean uploading = false;
	
	Dialog uploadDialog;
	EditText titleEdit;
	
	/**
	 * Each startUpload call creates and starts a fresh thread, and this field keeps only the
	 * latest one.
	 */
	private Thread uploadThread;
	/**
	 * Default title built in initViews and used as the hint of the title field.
	 */
	String videoTitle;
	
	/**
	 * Record for this video; shareId, filePath, package info, duration and createDate are all read
	 * from it in initViews.
	 */
	FileRecordBean videoInfo;
	
	/**
	 * Built together with the activity and given the activity as its only argument.
	 */
	Handler uiHandler = new VideoShareHandler(SNSShareVideoActivity.this);
	/** File id returned by the upload client for the running upload. */
	String fileId;
	/** Cursor range of the title field, kept while TitleTextWatcher trims it. */
	int selectionStart, selectionEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("SNSShareVideoActivity", "onCreate()");
		this.setContentView(R.layout.activity_sns_share);
		this.actionBar = this.getActionBar();
		this.actionBar.setTitle(R.string.share);
		this.setupActionBar(this.actionBar);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		LogUtils.debug("SNSShareVideoActivity", "onResume()");
		// The progress dialog exists only after a first startUpload, and it is shown again only
		// while the upload flag is set.
		if (this.progressDialog != null && this.uploading) {
    		this.progressDialog.show();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug("SNSShareVideoActivity", "onPause");
		// Every dialog is dismissed but kept, so the lazy builders reuse it after the next resume.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (this.notWifiDialog != null) {
			this.notWifiDialog.dismiss();
		}
		if (this.failedDialog != null) {
			this.failedDialog.dismiss();
		}
		if (this.uploadDialog != null) {
			this.uploadDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void initViews() {
		LogUtils.debug("SNSShareVideoActivity", "init()");
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		// The record at that position supplies every field that the shares and the title depend
		// on.
		videoInfo = VideoCatalog.videos.get(index);
		// An empty server name here sends clicks down the upload path.
		this.shareId = videoInfo.getServerFileName();
		this.filePath = videoInfo.getFileName();
		String packageInfo = videoInfo.getPackageName();
		duration = videoInfo.getDuration();
		createDate = videoInfo.getCreateDate();
		
		// The value is "package;label". For example, "a;b" gives packageName "a" and appName "b", while
		// "" leaves appName as "".
		String packageItems[] = packageInfo.split(";");
		if (packageItems != null) {
			if (packageItems.length > 0) {
				this.packageName = packageItems[0];
			}
			if (packageItems.length > 1) {
				this.appName = packageItems[1];
			}

		}
		// Joins the parts with dashes. For example, app name "A", appName "B" and createDate "C"
		// give "A-B-C". It is used as the title hint in the upload dialog.
		videoTitle = this.getString(R.string.app_name)+"-"+this.appName+"-"+this.createDate;
		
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

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(this.imageLayoutParams);
		// createVideoThumbnail returns null when no frame can be read, and the ImageView then
		// shows nothing. Unlike the GIF screen, the preview is built once here, not on each
		// resume.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
		imageView.setImageBitmap(bitmap);
		this.otherLayout.addView(imageView);

		super.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.debug("SNSShareVideoActivity", "onCreateOptionsMenu");
		this.getMenuInflater().inflate(R.menu.menu_other, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.debug("SNSShareVideoActivity", "onOptionsItemSelected");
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
		// The cases fall through: a failed app check shows a toast and breaks, and a passed one
		// drops into the shared code under the QZone and more cases.
		switch (v.getId()) {
		case R.id.sns_share_to_wx_session:
		case R.id.sns_share_to_wx_timeline:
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
			// For example, with shareId empty, the network on and titleEntered false, a click
			// stores the id and opens the title dialog; once titleEntered is true, the same click
			// starts the upload.
			this.shareTarget = v.getId();
            if (!TextUtils.isEmpty(this.shareId)) {
        		this.shareTo(this.shareTarget);
            } else if (!NetworkUtils.isNetWorkEnable(this)) {
            	Toast.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            } else if (!titleEntered) {
            	this.showUploadDialog();
            } else if (TextUtils.isEmpty(this.shareId)) {
        		this.startUpload();
            }
		break;
        default:
		    break;
		}
	}
	
	final void startUpload() {
		// Progress is shown before the thread starts, so it is already up when the upload begins.
		this.showProgress();

		LogUtils.debug("SNSShareVideoActivity", "videoTitle = "+ videoTitle+"   appName = "+ appName+"   filePath = "+ filePath);
		// The runnable is given the activity, so it can reach uiHandler and the upload fields.
		uploadThread = new Thread(new VideoUploadRunnable(SNSShareVideoActivity.this));
		uploadThread.start();
	}
	
    private void showUploadDialog() {
    	// Built only once, so the hint uses the videoTitle set in initViews and never changes
    	// afterwards.
    	if (this.uploadDialog == null) {
    		this.uploadDialog = new CustomDialog(this, R.style.XYJ_Dialog);
    		View content = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_upload2iqiyi, null);
            titleEdit = (EditText) content.findViewById(R.id.dialog_upload2iqiyi_edittext);
    		Button cancelBtn = (Button) content.findViewById(R.id.dialog_upload2iqiyi_cancel_btn);
    		Button confirmBtn = (Button) content.findViewById(R.id.dialog_upload2iqiyi_confirm_btn);
    		confirmBtn.setText(this.getString(R.string.dialog_upload2iqiyi_continue));
    		
            titleEdit.setHint(videoTitle);
    		// IME actions on the title field go to VideoEditorActionListener, and every text
    		// change goes to TitleTextWatcher.
    		titleEdit.setOnEditorActionListener(new VideoEditorActionListener(SNSShareVideoActivity.this));
    		titleEdit.addTextChangedListener(new TitleTextWatcher(SNSShareVideoActivity.this));
    		
    		cancelBtn.setOnClickListener(new VideoCloseListener(SNSShareVideoActivity.this));
    		// Cancel is handled by VideoCloseListener and confirm by VideoSubmitListener.
    		confirmBtn.setOnClickListener(new VideoSubmitListener(SNSShareVideoActivity.this));

    		this.uploadDialog.show();
    		this.uploadDialog.setContentView(content);
    	}
    	this.uploadDialog.show();
    	
	}
	
	private void showProgress() {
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
		progressDialog.show();
	}

	final void showFailedDialog() {
		if (this.failedDialog == null) {
			// Unlike the non-Wi-Fi dialog, this one keeps the default cancelable settings; cancel
			// only dismisses it, and confirm dismisses it and retries through
			// DismissAndRetryListener.
			this.failedDialog = new CustomDialog(this, R.style.XYJ_Dialog);
			View content = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_common, null);
			TextView title = (TextView) content.findViewById(R.id.dialog_common_title);
			TextView tipInfo = (TextView) content.findViewById(R.id.dialog_common_content);
			Button cancelBtn = (Button) content.findViewById(R.id.dialog_common_cancel_btn);
			Button confirmBtn = (Button) content.findViewById(R.id.dialog_common_confirm_btn);
			title.setText(R.string.dialog_failed_title);
			tipInfo.setText(R.string.dialog_failed_content);
			confirmBtn.setText(R.string.dialog_failed_continue);
			cancelBtn.setOnClickListener(new DismissDialogListener(this));
			confirmBtn.setOnClickListener(new DismissAndRetryListener(this));
			this.failedDialog.show();
	    	this.failedDialog.setContentView(content);
		}
		this.failedDialog.show();
    }
	
	final void showNotWifiDialog() {
		if (this.notWifiDialog == null) {
			this.notWifiDialog = new CustomDialog(this, R.style.XYJ_Dialog);
			// Can't be dismissed by back or an outside touch, so the user must choose cancel
			// (FinishClickListener) or continue (VideoContinueListener).
			this.notWifiDialog.setCancelable(false);
			this.notWifiDialog.setCanceledOnTouchOutside(false);
			View content = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.dialog_common, null);
			TextView title = (TextView) content.findViewById(R.id.dialog_common_title);
			TextView tipInfo = (TextView) content.findViewById(R.id.dialog_common_content);
			Button cancelBtn = (Button) content.findViewById(R.id.dialog_common_cancel_btn);
			Button confirmBtn = (Button) content.findViewById(R.id.dialog_common_confirm_btn);

			title.setText(R.string.dialog_notwifi_title);
			tipInfo.setText(R.string.dialog_notwifi_content);
			confirmBtn.setText(R.string.dialog_notwifi_continue);
			cancelBtn.setOnClickListener(new FinishClickListener(SNSShareVideoActivity.this));
			confirmBtn.setOnClickListener(new VideoContinueListener(SNSShareVideoActivity.this));
			this.notWifiDialog.show();
	    	this.notWifiDialog.setContentView(content);
		}
		this.notWifiDialog.show();
	}

	void shareTo(int destinationFlag) {
		// destinationFlag is a share button id. Each case builds the video view URL from shareId
		// and that destination's ShareDestination label, and an unknown id does nothing.
		switch (destinationFlag) {
		case R.id.sns_share_to_wx_session:
			// WeChat gets the local video path; chat and moments differ only in their label and
			// the last flag, which is true for moments.
			WeChatShareHelper.getInstance().shareVideoWebpage(filePath, ServerUrls.getVideoViewServer(shareId, ShareDestination.WX_PY.getLabel()),
					this.getString(R.string.app_name), String.format(this.getString(R.string.share_text_description_video), this.getString(R.string.app_name)),false);
			break;
		case R.id.sns_share_to_wx_timeline:
			WeChatShareHelper.getInstance().shareVideoWebpage(filePath, ServerUrls.getVideoViewServer(shareId, ShareDestination.WX_PYQ.getLabel()),
					this.getString(R.string.app_name), String.format(this.getString(R.string.share_text_description_video), this.getString(R.string.app_name)), true);
			break;
		case R.id.sns_share_to_weibo:
			// The Weibo image is a fresh thumbnail of the same file as the preview, made on each
			// share; it may be null if no frame can be read.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
			WeiboShareHelper.create(this).sendImageBitmap(bitmap, ServerUrls.getVideoViewServer(shareId, ShareDestination.WB.getLabel()), this.getString(R.string.share_text_title),
					String.format(this.getString(R.string.share_text_description_video), this.getString(R.string.app_name)), false);
			break;
		case R.id.sns_share_to_qzone:
			// QZone gets null as its second argument, then the title, the description and the view
			// URL.
			QZoneHelper.getInstance(this).shareToQZone(SNSShareVideoActivity.this, null, String.format(this.getString(R.string.share_text_title_qzone), this.getString(R.string.app_name)),
			    String.format(this.getString(R.string.share_text_description_video), this.getString(R.string.app_name)), ServerUrls.getVideoViewServer(shareId, ShareDestination.QZONE.getLabel()));
			break;
		case R.id.sns_share_to_more:
			// Plain-text chooser whose text is the description, a newline, then the view URL.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, String.format(this.getString(R.string.share_text_description_video), this.getString(R.string.app_name)) + "\n" + ServerUrls.getVideoViewServer(shareId, ShareDestination.MORE.getLabel()));
			this.startActivity(Intent.createChooser(intent, this.getString(R.string.dialog_share_pattern_title)));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.debug("SNSShareVideoActivity", "onDestroy");
		// Upload tasks are cancelled before super.onDestroy, so none keeps running for a destroyed
		// activity.
		UploadHelper.cancelAllUploadTask();
		super.onDestroy();
	}

}
