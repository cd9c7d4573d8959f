/*
 * Applies upload results to the StatisticsManager it was built with: it sets uploading at start
 * and clears it on finish or error.
 */
package com.lorbetor.xiyangjing.util;

import com.lorbetor.xiyangjing.helper.PreferenceHelper;

import java.io.File;

class StatisticsUploadCallback implements UploadCallback {
  final StatisticsManager outer;

  StatisticsUploadCallback(StatisticsManager statisticsManager) {
    super();
    outer = statisticsManager;
  }

  @Override
  public void onUploadStart() {
    outer.uploading = true;
  }

  /**
   * Stores in preferences whether the code was "0". On "0" it deletes the stats file under the
   * manager's lock, so no write runs at the same moment; any other code goes to onUploadError.
   */
  @Override
  public void onUploadFinish(String code){
    // 记录上传数据的结果
    PreferenceHelper.putBoolean("statistics_upload_success", code.equals("0"));
    if (code.equals("0")) {
      outer.uploading = false;

      synchronized(outer.lock){
        File statsFile = new File(StatisticsManager.statsFilePath);
        if(statsFile != null && statsFile.exists()){
          statsFile.delete();
          LogUtils.debug("StatisticsLog", "onUploadFinish: delete local file");
        }
      }
    } else {
      LogUtils.debug("StatisticsLog", "上传错误：状态码：" + code);
      onUploadError();
    }
  }

  @Override
  public void onUploadError(){
    LogUtils.debug("StatisticsLog", "onUploadError");
    outer.uploading = false;
  }
}
