/*
 * Answers two connectivity questions through the system ConnectivityManager: whether the Wi-Fi
 * network is connected, and whether the currently active network of any type is connected.
 */
package com.lorbetor.xiyangjing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
  /**
   * True only when the Wi-Fi network is connected, whichever network is active. A device without
   * Wi-Fi has none.
   */
  public static boolean isWifiEnabled(Context context){
    LogUtils.debug("NetworkUtils", "isWifiEnabled");
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return netInfo != null && netInfo.isConnected();
  }

  /**
   * Unlike isWifiEnabled, this returns false when no ConnectivityManager is available. It also
   * returns false when there is no active network.
   */
  public static boolean isNetWorkEnable(Context context) {
    LogUtils.debug("NetworkUtils", "isNetWorkEnable");
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(connectivityManager == null) return false;
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
