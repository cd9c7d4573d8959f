/*
 * Implements the three callbacks of com.tencent.tauth.b_2. Each one only logs under the
 * "QZoneHelper" tag: the result object, the error field b, or "onCancel".
 */
package com.lorbetor.xiyangjing.helper;

import com.lorbetor.xiyangjing.util.LogUtils;

class QZoneListener implements com.tencent.tauth.b_2 {
	
	
	final QZoneShareRunnable shareRunnable;
	QZoneListener(QZoneShareRunnable qZoneShareRunnable) {
		this.shareRunnable = qZoneShareRunnable;
	}

	@Override
  public void a(Object o) {
  	LogUtils.debug("QZoneHelper", o.toString());
  }

  @Override
  public void a(com.tencent.tauth.d uiError) {
  	LogUtils.error("QZoneHelper", uiError.b);
  }

  @Override
  public void a() {
  	LogUtils.debug("QZoneHelper", "onCancel");
  }
  
}
