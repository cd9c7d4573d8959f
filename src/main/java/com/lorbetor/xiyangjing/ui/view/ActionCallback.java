package com.lorbetor.xiyangjing.ui.view;

/**
 *	某个动作完成的时候回调接口
 */
public interface ActionCallback {

	/** 动作执行完毕 */
	void onComplete();
}
