/*
 * Runs once on an executor thread: it sets the manager's checking flag, waits one minute, flushes
 * statistics only if the app is not in the foreground, and then clears the flag.
 */
package com.lorbetor.xiyangjing.util;

class BackgroundCheckTask implements Runnable {
  final StatisticsManager outer;

  BackgroundCheckTask(StatisticsManager statisticsManager) {
    super();
    outer = statisticsManager;
  }

  @Override
  public void run(){
    outer.checking = true;
    try{
      LogUtils.debug("StatisticsLog", "开始等待检测，60秒后检测");
      Thread.sleep(60000L);
    } catch(InterruptedException e){
      // An interruption only ends the wait early; the foreground check still runs.
      LogUtils.error("StatisticsLog", e.toString());
    }
    if(!AppUtils.isAppOnTop()){
      LogUtils.debug("StatisticsLog", "应用在后台,发送统计");
      outer.flush();
    } else {
      LogUtils.debug("StatisticsLog", "应用在前台,忽略发送统计");
    }
    outer.checking = false;
  }
}
