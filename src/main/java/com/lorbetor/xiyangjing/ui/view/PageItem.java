package com.lorbetor.xiyangjing.ui.view;

import android.view.View;

/**
 *	某个列表页面的所有Item都必须实现此接口
 */
public interface PageItem {
	
	/** 创建当前item的View */
	View createView();
}
