package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorbetor.xiyangjing.R;

/**
 * In-app browser for one url, with the title in the action bar and a thin progress bar above the
 * page. Back steps back through the page history before it leaves.
 */
public class WebViewActivity extends BaseActivity {

	ProgressBar progressBar = null;
	private WebView webView = null;
	private ActionBar actionBar = null;

	/**
	 * Opens url with title in the action bar.
	 */
	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		actionBar = getActionBar();
		actionBar.setTitle(getIntent().getStringExtra("title"));
		setupActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		webView = (WebView) findViewById(R.id.webview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageLoadClient(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});
		webView.setDownloadListener(new WebViewDownloadListener(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
		super.initViews();
	}

	/**
	 * Called by PageLoadClient when a page starts loading.
	 */
	void onLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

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

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
