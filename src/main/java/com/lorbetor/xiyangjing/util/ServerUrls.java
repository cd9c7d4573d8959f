/*
 * Builds the HTTP endpoint addresses of the app's server and logs each one at debug level before
 * returning it. Most getters return one constant. getRootUrl picks its address by request type,
 * and getHelperServer picks by device country. The two view getters add a channel to a url the
 * caller supplies.
 */
package com.lorbetor.xiyangjing.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class ServerUrls {

  public static String getUploadServer() {
    String url = "http://www.appserver.example/dsfh/m_up.html";
    LogUtils.debug("ServerURL", "getUploadServer: " + url);
    return url;
  }

  public static String getCheckUpdateServer() {
    String url = "http://www.appserver.example/dsfh/m_update.html";
    LogUtils.debug("ServerURL", "getCheckUpdateServer: " + url);
    return url;
  }

  public static String getVideoList() {
    String url = "http://www.appserver.example/dsfh/m_video_list.do";
    LogUtils.debug("ServerURL", "getVideoList: " + url);
    return url;
  }

  public static String getHostVideos() {
    String url = "http://www.appserver.example/dsfh/m_video_main.do";
    LogUtils.debug("ServerURL", "getHostVideos : " + url);
    return url;
  }


  /**
   * Request type 4 selects the app-center page. Every other value, including negative ones, gets
   * the root download directory.
   */
  public static String getRootUrl(int requestType) {
    String url = "http://www.appserver.example/dsfh/m_root_dl/";
    switch (requestType) {
      case 4:
        url = "http://www.appserver.example/dsfh/m_appcenter.html";
        break;
      default:
        break;
    }

    LogUtils.debug("ServerURL", "getRootUrl: " + url);
    return url;
  }

  public static String getFeedbackServer() {
    String url = "http://www.appserver.example/dsfh/m_feed.html";
    LogUtils.debug("ServerURL", "getFeedbackServer: " + url);
    return url;
  }

  /**
   * An empty url falls back to the server root. A non-empty channel is appended URL-encoded, as the
   * from parameter: "v.html" with "cat" gives "v.html?from=cat".
   */
  public static String getGIFViewServer(String url, String channel) {
    if (TextUtils.isEmpty(url)) {
      return "http://www.appserver.example";
    }
    String viewUrl = url;
    if (!TextUtils.isEmpty(channel)) {
      viewUrl = url + "?from=" + Uri.encode(channel);
    }
    // The first line logs the url as passed in; the second logs the final address with the channel
    // added.
    LogUtils.debug("ServerURL", "getGIFViewServer: rsid=" + url);
    LogUtils.debug("ServerURL", "getGIFViewServer: " + viewUrl);
    return viewUrl;
  }

  /**
   * Follows the same rules as getGIFViewServer. An empty url returns the server root, and a
   * non-empty channel is URL-encoded and appended as the from parameter.
   */
  public static String getVideoViewServer(String url, String channel) {
    if (TextUtils.isEmpty(url)) {
      return "http://www.appserver.example";
    }
    String viewUrl = url;
    if (!TextUtils.isEmpty(channel)) {
      viewUrl = url + "?from=" + Uri.encode(channel);
    }
    LogUtils.debug("ServerURL", "getVideoViewServer: rsid=" + url);
    LogUtils.debug("ServerURL", "getVideoViewServer: " + viewUrl);
    return viewUrl;
  }

  public static String getHelperServer() {
    String url = "http://www.appserver.example/dsfh/m_help.html";
    // Only the country part of the default locale is compared, so any language paired with country
    // TW gets the Taiwan page; zh_TW and en_TW both do.
    if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
      url = "http://www.appserver.example/dsfh/m_help_tw.html";
    }
    LogUtils.debug("ServerURL", "getHelperServer: " + url);
    return url;
  }

  /**
   * StatisticsManager.uploadData posts the serialized counter string to this address as the form
   * field actdata.
   */
  public static String getStatisticsServer() {
    String url = "http://www.appserver.example/dsfh/m_act.html";
    LogUtils.debug("ServerURL", "getStatisticsServer: " + url);
    return url;
  }

}
