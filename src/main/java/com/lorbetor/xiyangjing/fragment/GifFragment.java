/*
 * Lists GIF records from the giffilelist table, newest _id first, and shows a no-data layout when
 * there are none. onActivityCreated builds the adapter without a cursor and starts loader 4. Each
 * finished load swaps the cursor in, stores its count and updates the empty view, and each resume
 * restarts the loader. The selection callbacks cast the host to MainActivity.
 */
package com.lorbetor.xiyangjing.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.adapter.GifFileAdapter;
import com.lorbetor.xiyangjing.adapter.SelectableCursorAdapter;
import com.lorbetor.xiyangjing.database.ExtendedCursorLoader;
import com.lorbetor.xiyangjing.util.LogUtils;

public class GifFragment extends BaseLoaderFragment {
	private static final String TAG = "GifFragment";

	/**
	 * Columns the loader queries; the same array is passed to the adapter, so a change here
	 * reaches both.
	 */
	private static final String[] projection = new String[] { "_id",
			"covername", "createdate", "filename" };
	/**
	 * Package-private for AdapterRefreshRunnable; null until onActivityCreated, hence the null
	 * checks in the loader and selection code.
	 */
	GifFileAdapter adapter;
	private View rootView;
	private ListView listView;

	/**
	 * 列表里的GIF数量
	 */
	private int cursorCount = 0;

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		handleLoadFinished(loader, (Cursor) cursor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreateView()");
		rootView = inflater.inflate(R.layout.fragment_gif, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.debug(TAG, "onActivityCreated()");
		// 初始化列表
		listView = (ListView) rootView.findViewById(R.id.main_listview);
		// No cursor yet: the list stays empty until handleLoadFinished swaps in the first result.
		adapter = new GifFileAdapter(getActivity(), R.layout.main_listview_item,
				null, projection, new int[] {}, 4, this);
		listView.setAdapter(adapter);
		// Loader id 4 must match restartLoader in reloadData. The loader sits on the activity's
		// LoaderManager, so the id must not clash with other fragments there. It starts after the
		// adapter exists, as a loader that already holds a cursor hands it over at once.
		getActivity().getLoaderManager().initLoader(
				4, null, this);

		// Posts one extra adapter refresh 3000 ms later on this thread's Handler; the runnable
		// holds the fragment until it runs.
		new Handler().postDelayed(new AdapterRefreshRunnable(this), 3000);
	}

	@Override
	public void onResume() {
		LogUtils.debug(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.debug(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtils.debug(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtils.debug(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogUtils.debug(TAG, "onDetach()");
		super.onDetach();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		LogUtils.debug(TAG, "onCreateLoader()");
		// Ignores id and args: every call queries all giffilelist rows (null selection and
		// arguments) in _id descending order.
		return new ExtendedCursorLoader(MyApplication.getAppContext(),
				"giffilelist", projection, null, null,
				"_id desc");
	}

	@Override
	public void handleLoadFinished(Loader loader, Cursor cursor) {
		LogUtils.debug(TAG, "onLoadFinished()");
		// updateEmptyState skips the views while listView is still null.
		if (adapter != null) {
			adapter.swapCursor(cursor);
		}

		// Counted even when adapter is null, and stored before updateEmptyState, which reads this
		// field.
		cursorCount = cursor.getCount();
		updateEmptyState();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		LogUtils.debug(TAG, "onLoaderReset()");
		if (adapter != null) {
			// Null stops the adapter from reading the cursor the loader is releasing.
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onSelectionChanged() {
		((MainActivity) getActivity()).refreshActionBar();
	}

	/**
	 * Entering selection mode switches it on for the list and the activity menu.
	 */
	@Override
	public void onSelectionModeEntered() {
		setSelectionMode(true);
		((MainActivity) getActivity()).setSelectionMode(true);
		((MainActivity) getActivity()).refreshActionBar();
	}

	/**
	 * Does nothing until listView exists. A count of 0 shows the no-data layout, hides the list
	 * and sends message 0 to MainActivity's static handler on every such call; any other count
	 * does the reverse and sends nothing.
	 */
	public void updateEmptyState() {
		if (listView != null) {
			if (cursorCount == 0) {
				rootView.findViewById(R.id.fragment_gif_nodata_layout)
						.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				MainActivity.handler
						.sendEmptyMessage(0);
			} else {
				rootView.findViewById(R.id.fragment_gif_nodata_layout)
						.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// The flag is static, so it is shared by every adapter instance; the refresh rebinds
		// visible rows in the new mode.
		SelectableCursorAdapter.selectionMode = selectionMode;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void reloadData() {
		// Restart rather than init, so the query runs again and a fresh cursor arrives through
		// handleLoadFinished.
		getActivity().getLoaderManager().restartLoader(
				4, null, this);
	}
}
