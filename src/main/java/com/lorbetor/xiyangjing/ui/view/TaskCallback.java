package com.lorbetor.xiyangjing.ui.view;

/**
 *	某个任务进行中途取消时的回调接口
 */
public interface TaskCallback {

	/**
	 * Called only when the task is cancelled partway; this interface has no completion method.
	 */
	void onCancel();
}
