/*
 * Ties WebView page loading to WebViewActivity's progress bar: each page start shows the bar at
 * zero and tells the activity, and each finish hides the bar.
 */
package com.lorbetor.xiyangjing.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbetor.xiyangjing.util.LogUtils;

class PageLoadClient extends WebViewClient {
    final WebViewActivity parent;

    PageLoadClient(WebViewActivity wva) {
        parent = wva;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        LogUtils.debug("WebViewActivity", "onPageStarted url : " + url);
        parent.progressBar.setVisibility(View.VISIBLE);
        parent.progressBar.setProgress(0);
        // Runs after the bar is reset, so the activity is notified with the bar already visible at
        // zero.
        parent.onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.debug("WebViewActivity", "onPageFinished   url : " + url);
        super.onPageFinished(view, url);
        // INVISIBLE rather than GONE keeps the bar's layout space, so the page does not shift as
        // it hides.
        parent.progressBar.setVisibility(View.INVISIBLE);
    }
}
