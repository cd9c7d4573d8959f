/*
 * Lists stored screen recordings from the database through a cursor loader, and switches to an
 * empty-state view when there are none. The view is inflated in onCreateView but wired in
 * onActivityCreated, which builds the adapter and starts loader 2. Each load result is swapped
 * into the adapter, and its row count drives updateEmptyView. Selection mode is a static adapter
 * flag set here and mirrored in MainActivity, whose action bar is refreshed after each selection
 * change.
 */
package com.lorbetor.xiyangjing.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.adapter.RecordFileAdapter;
import com.lorbetor.xiyangjing.adapter.SelectableCursorAdapter;
import com.lorbetor.xiyangjing.database.ExtendedCursorLoader;
import com.lorbetor.xiyangjing.util.LogUtils;

public class RecordFragment extends BaseLoaderFragment {

	/**
	 * The same array goes to the loader and to the adapter.
	 */
	private static final String[] PROJECTION = { "_id", "covername", "createdate", "filename", "serverfilename", "packagename", "duration" };  
	
    /**
     * Package-private so RecordRefreshRunnable can reach it.
     */
    RecordFileAdapter adapter;
    private ListView listView;
    /**
     * Row count of the latest cursor, read by updateEmptyView.
     */
    private int dataCount = 0;
    
    private View rootView;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadFinished(loader, (Cursor) data);
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		LogUtils.debug("RecordFragment", "onCreateLoader()");
		// Queries "recordfilelist" with PROJECTION, no selection, and the order clause "_id desc".
		return new ExtendedCursorLoader(MyApplication.getAppContext(), "recordfilelist", PROJECTION, null, null, "_id desc");
	}
	
	@Override
	public void handleLoadFinished(Loader loader, Cursor data) {  
        LogUtils.debug("RecordFragment", "onLoadFinished()");
		if(adapter != null) {
			adapter.swapCursor(data);
		}
		dataCount = data.getCount();
		updateEmptyView();
	} 
	
	@Override
	public void onLoaderReset(Loader loader) {  
        LogUtils.debug("RecordFragment", "onLoaderReset()");
		// Swapping in null drops the adapter's reference to the cursor the loader is about to
		// release.
		if(adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        LogUtils.debug("RecordFragment", "onCreateView()");
		// Only inflates here; the list is looked up in onActivityCreated, where the activity's
		// LoaderManager is used.
		rootView = inflater.inflate(R.layout.fragment_record, container, false);
		return rootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        LogUtils.debug("RecordFragment", "onActivityCreated()");
        listView = (ListView)rootView.findViewById(R.id.main_listview);  
        // Starts with a null cursor and is filled when the loader delivers.
        adapter = new RecordFileAdapter(getActivity(), R.layout.main_listview_item, null, PROJECTION, new int[]{}, 2, this);  
        listView.setAdapter(adapter);
        // Id 2 must match reloadData. ScreencapFragment uses id 1 on the same activity
        // LoaderManager, so the ids must stay distinct. Started once the adapter exists, as a
        // loader that already holds a cursor hands it over at once.
        getActivity().getLoaderManager().initLoader(2, null, this);
        // Three seconds later, the adapter is notified once more so its rows redraw; the Handler
        // posts to the calling thread's looper.
        new Handler().postDelayed(new RecordRefreshRunnable(this), 3000);
	}

	/**
	 * This and the lifecycle overrides below only log and defer to the superclass.
	 */
	@Override
	public void onResume() {
        LogUtils.debug("RecordFragment", "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
        LogUtils.debug("RecordFragment", "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
        LogUtils.debug("RecordFragment", "onStop()");
		super.onStop();
	}
	

	@Override
	public void onDestroyView() {
        LogUtils.debug("RecordFragment", "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
        LogUtils.debug("RecordFragment", "onDestroy()");
		super.onDestroy();
	}


	@Override
	public void onDetach() {
        LogUtils.debug("RecordFragment", "onDetach()");
		super.onDetach();
	}


	@Override
	public void onSelectionModeEntered() {
		// The adapter flag is set first, so rows redraw in selection mode before the activity
		// updates its action bar.
		setSelectionMode(true);
		MainActivity mainActivity = ((MainActivity) getActivity());
		mainActivity.setSelectionMode(true);
		mainActivity.refreshActionBar();
	}


	@Override
	public void onSelectionChanged() {
		((MainActivity) getActivity()).refreshActionBar();
	}
	
	public void updateEmptyView() {
		if(listView != null) {
			// Example: on API 17, which is at least JELLY_BEAN but below JELLY_BEAN_MR2 (18), the
			// empty view shows the enable_16_17 image; below API 16 it shows the disable image.
			if(dataCount == 0) {
				rootView.findViewById(R.id.fragment_record_nodata_layout).setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) rootView.findViewById(R.id.fragment_record_nodata_text);
				//判断录屏可用性
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		            //if NOT support
					imageView.setImageResource(R.drawable.main_nodata_screenrecord_disable);
		        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
		            //if support and low version
					imageView.setImageResource(R.drawable.main_nodata_screenrecord_enable_16_17);
		        } else {
		            //if support and high version
					imageView.setImageResource(R.drawable.main_nodata_screenrecord_enable);
		        }
				listView.setVisibility(View.GONE);
				// Message 0 is sent to MainActivity's handler each time the list is found empty.
				MainActivity.handler.sendEmptyMessage(0);
			} else {
				rootView.findViewById(R.id.fragment_record_nodata_layout).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// The flag is static, and ScreencapFragment writes it too, so both fragments set the same
		// selection mode.
		SelectableCursorAdapter.selectionMode = selectionMode;
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void reloadData() {
		// Restarting discards the current load for id 2 and queries again; the result comes back
		// through handleLoadFinished.
		getActivity().getLoaderManager().restartLoader(2, null, this);
	}

}
