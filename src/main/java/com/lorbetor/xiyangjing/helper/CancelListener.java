package com.lorbetor.xiyangjing.helper;

import android.view.View;

/**
 * 取消按钮点击事件
 */
public interface CancelListener extends View.OnClickListener {

}
