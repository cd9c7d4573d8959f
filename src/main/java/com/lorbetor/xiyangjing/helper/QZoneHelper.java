/*
 * Shares a link to QZone through com.tencent classes that the constructor creates from the first
 * Activity passed in. shareToQZone packs the request type, title, summary, target URL and an empty
 * image list into a Bundle. doShare hands that Bundle to a new thread running QZoneShareRunnable.
 * Later getInstance calls return the same instance, so a different Activity passed then is
 * ignored.
 */
package com.lorbetor.xiyangjing.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;

public class QZoneHelper {

  private static QZoneHelper instance;

  Activity activity;

  private QZoneHelper(Activity activity) {
    this.activity = activity;
    tencent = com.tencent.tauth.c_2.a("0",
        activity.getApplicationContext());
    qqShare = new com.tencent.connect.c.d(activity,
    		tencent.b());
  }

  public static QZoneHelper getInstance(Activity activity) {
    if (instance == null) {
      // The first Activity is captured here and kept for every later share.
      instance = new QZoneHelper(activity);
    }
    return instance;
  }

  private com.tencent.tauth.c_2 tencent;
	
	com.tencent.connect.c.d qqShare;

	private int reqType = 1;

  public void shareToQZone(final Context context, Set idsSet, String title,
      String summary, String targetUrl) {
    
    Bundle params = new Bundle();
    params.putInt("req_type", reqType);
    params.putString("title", title);
    params.putString("summary", summary);
    params.putString("targetUrl", targetUrl);
    ArrayList<String> urlList = new ArrayList<String>();
    // The image URL list is always empty, so no images are sent with the share.
    params.putStringArrayList("imageUrl", urlList);
    doShare(params);

  }

  private void doShare(final Bundle params) {
		
    // Each share runs on its own new thread. Its callbacks go to a QZoneListener.
    new Thread(new QZoneShareRunnable(this, params)).start();
  }

}
