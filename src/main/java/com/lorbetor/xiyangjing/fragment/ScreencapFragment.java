/*
 * Lists stored screenshots from the database through a cursor loader, in the same way
 * RecordFragment lists recordings. onActivityCreated builds the adapter and starts loader 1 on the
 * activity's LoaderManager. Each result is swapped into the adapter, and its row count decides
 * between the list and the empty-state layout. Selection mode is kept in a static adapter flag
 * that RecordFragment also writes, and it is reported to MainActivity, which refreshes its action
 * bar.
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
import com.lorbetor.xiyangjing.adapter.ScreencapAdapter;
import com.lorbetor.xiyangjing.adapter.SelectableCursorAdapter;
import com.lorbetor.xiyangjing.database.ExtendedCursorLoader;
import com.lorbetor.xiyangjing.util.LogUtils;

public class ScreencapFragment extends BaseLoaderFragment {
	
	/**
	 * The same array goes to the loader and to the adapter.
	 */
	private static final String[] PROJECTION = { "_id", "createdate", "filename" };  

    /**
     * Public and read by ScreencapRefreshRunnable; null until onActivityCreated.
     */
    public ScreencapAdapter adapter;
    private ListView listView;
    private int dataCount = 0;
    
    private View rootView;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadFinished(loader, (Cursor) data);
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
        LogUtils.debug("ScreencapFragment", "onCreateLoader()");
		// Queries "filelist" with PROJECTION, no selection, and the order clause "_id desc".
		return new ExtendedCursorLoader(MyApplication.getAppContext(), "filelist", PROJECTION, null, null, "_id desc");
	}
	
	@Override
	public void handleLoadFinished(Loader loader, Cursor data) {  
        LogUtils.debug("ScreencapFragment", "onLoadFinished()");
		if(adapter != null) {
			adapter.swapCursor(data);
		}
		dataCount = data.getCount();
		updateEmptyView();
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
        LogUtils.debug("ScreencapFragment", "onLoaderReset()");
		// Swapping in null clears the adapter's reference to the cursor the loader is releasing.
		if(adapter != null) {
			adapter.swapCursor(null);
		}
	}
	
	/**
	 * This and the lifecycle overrides below only log and defer to the superclass.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("ScreencapFragment", "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        LogUtils.debug("ScreencapFragment", "onCreateView()");
		// Only inflates here; list setup waits for onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_screencap, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.debug("ScreencapFragment", "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
        listView = (ListView)rootView.findViewById(R.id.main_listview);  
        // Starts without a cursor; the first load result fills it.
        adapter = new ScreencapAdapter(getActivity(), R.layout.main_listview_item, null, PROJECTION, new int[]{}, 1, this);  
        listView.setAdapter(adapter);
        // Id 1 must match reloadData. RecordFragment uses id 2 on the same activity LoaderManager,
        // so the ids must stay distinct. Started once the adapter exists, as a loader that
        // already holds a cursor hands it over at once.
        getActivity().getLoaderManager().initLoader(1, null, this);
        // After three seconds, the adapter is notified again so its rows redraw; the Handler posts
        // to the calling thread's looper.
        new Handler().postDelayed(new ScreencapRefreshRunnable(this), 3000);
	}


	@Override
	public void onStart() {
        LogUtils.debug("ScreencapFragment", "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
        LogUtils.debug("ScreencapFragment", "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
        LogUtils.debug("ScreencapFragment", "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
        LogUtils.debug("ScreencapFragment", "onStop()");
		super.onStop();
	}
	

	@Override
	public void onDestroyView() {
        LogUtils.debug("ScreencapFragment", "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
        LogUtils.debug("ScreencapFragment", "onDestroy()");
		super.onDestroy();
	}


	@Override
	public void onDetach() {
        LogUtils.debug("ScreencapFragment", "onDetach()");
		super.onDetach();
	}

	@Override
	public void onSelectionModeEntered() {
		// The flag is set first, then the activity's mode, then its action bar, so the bar is
		// drawn for the new mode.
		setSelectionMode(true);
		MainActivity mainActivity = ((MainActivity) getActivity());
		mainActivity.setSelectionMode(true);
		mainActivity.refreshActionBar();
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// The flag is static, and RecordFragment writes the same flag.
		SelectableCursorAdapter.selectionMode = selectionMode;
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSelectionChanged() {
		((MainActivity) getActivity()).refreshActionBar();
	}
	
	/**
	 * Does nothing until onActivityCreated has set listView; unlike RecordFragment, the empty
	 * layout has no version-dependent image.
	 */
	public void updateEmptyView() {
		if(listView != null) {
			if(dataCount == 0) {
				rootView.findViewById(R.id.fragment_screencap_nodata_layout).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// Message 0 goes to MainActivity's handler whenever the list is empty.
				MainActivity.handler.sendEmptyMessage(0);
			} else {
				rootView.findViewById(R.id.fragment_screencap_nodata_layout).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void reloadData() {
		// Restarts loader 1, discarding its cursor and querying again; the result comes back
		// through handleLoadFinished.
		getActivity().getLoaderManager().restartLoader(1, null, this);
	}

}
