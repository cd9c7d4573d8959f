package com.lorbetor.xiyangjing.helper;

import android.view.View;

/**
 * 确认按钮点击事件
 */
public interface ConfirmListener extends View.OnClickListener {

}
