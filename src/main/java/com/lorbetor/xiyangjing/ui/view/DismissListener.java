package com.lorbetor.xiyangjing.ui.view;

/**
 *	某个控件消失时的回调接口
 */
public interface DismissListener {

	/**
	 * 控件已经消失
	 */
	void onDismiss();
}
