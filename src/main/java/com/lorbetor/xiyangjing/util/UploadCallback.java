/*
 * Three hooks that StatisticsManager calls around a statistics upload: start, finish with the
 * server's code, and failure.
 */
package com.lorbetor.xiyangjing.util;

interface UploadCallback {
  void onUploadStart();
  void onUploadFinish(String code);
  void onUploadError();
}
