/*
 * Base for fragments that act as their own loader callbacks and selection listeners.
 * onLoadFinished casts the result to Cursor for handleLoadFinished, and each resume calls
 * reloadData and then setSelectionMode(false), so subclasses must supply those three hooks.
 */
package com.lorbetor.xiyangjing.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbetor.xiyangjing.listener.SelectionListener;

public abstract class BaseLoaderFragment extends Fragment implements
		LoaderManager.LoaderCallbacks, SelectionListener {
	/**
	 * 从数据库加载数据完成
	 */
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		// A loader result that is not a Cursor throws ClassCastException here.
		handleLoadFinished(loader, (Cursor) cursor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 每次重新进入界面 重新查找数据库
		reloadData();
		// 离开编辑模式
		setSelectionMode(false);
	}

	public abstract void reloadData();

	/**
	 * 从数据库加载数据完成
	 */
	public abstract void handleLoadFinished(Loader loader, Cursor cursor);

	public abstract void setSelectionMode(boolean selectionMode);
}
