/*
 * Body of the upload thread: it marks the manager as uploading, then reads and posts the stats
 * file.
 */
package com.lorbetor.xiyangjing.util;

class StatisticsUploadTask implements Runnable {
  final StatisticsManager outer;

  StatisticsUploadTask(StatisticsManager statisticsManager) {
    super();
    outer = statisticsManager;
  }

  @Override
  public void run(){
    outer.uploadCallback.onUploadStart();
    outer.uploadFile(StatisticsManager.statsFilePath);
  }
}
