/*
 * Shows a list of online videos that grows by pages and can be refreshed. Loads start through the
 * PullUpRefreshListView. Its load-more callback reaches loadMore, which checks the network and
 * visibility and then runs a LoadVideoTask. That task fills items, notifies the adapter and ends
 * the list's loading state. The refreshing flag, set by the refresh button, is shared with the
 * task and makes the next result replace the list instead of extending it. A missing network swaps
 * the list for a retry layout.
 */
package com.lorbetor.xiyangjing.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.adapter.VideoAdapter;
import com.lorbetor.xiyangjing.ui.view.PullUpRefreshListView;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.ArrayList;
import java.util.List;

public class OnlineVideoFragment extends BaseLoaderFragment implements View.OnClickListener {
	
	String TAG = "OnlineVideoFragment";
	
	//播放列表
	PullUpRefreshListView listView;
	/**
	 * Backing list shared with the adapter; LoadVideoTask fills it in place and then notifies the
	 * adapter.
	 */
	List items = new ArrayList();
    VideoAdapter adapter;
    
    private View rootView;
    
    /**
     * True from a refresh click until a fetch completes; LoadVideoTask reads it and clears it.
     */
    boolean refreshing;
    Button refreshButton;
    ProgressBar refreshProgress;
    /**
     * Created in onCreateView so cancel calls work before any load has run; loadMore replaces it
     * once it is spent.
     */
    private LoadVideoTask loadTask;
    
    private LinearLayout listLayout;
    private LinearLayout noNetworkLayout;
    
    private ImageButton noNetworkRetryButton;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadFinished(loader, (Cursor) data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreateView");
		loadTask = new LoadVideoTask(this);
		rootView = inflater.inflate(R.layout.fragment_onlinevideo, container, false);
		//无网络
		noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.fragment_onlinevideo_nonetwork_layout);
		noNetworkRetryButton = (ImageButton) rootView.findViewById(R.id.fragment_onlinevideo_nonetwork_retry);
		noNetworkRetryButton.setOnClickListener(this);
		//加载视图
		refreshProgress = (ProgressBar) rootView.findViewById(R.id.fragment_onlinevideo_refresh_progress);
		listLayout = (LinearLayout) rootView.findViewById(R.id.fragment_onlinevideo_list_layout);
		listView = (PullUpRefreshListView) rootView.findViewById(R.id.fragment_onlinevideo_listview);
		refreshButton = (Button) rootView.findViewById(R.id.fragment_onlinevideo_refresh_btn);
		refreshButton.setOnClickListener(this);
		adapter = new VideoAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		// Loads that the list starts come back into loadMore through this callback.
		listView.setMoreCallBack(new LoadMoreListener(this));
		if(!NetworkUtils.isNetWorkEnable(MyApplication.getAppContext())) {
			LogUtils.debug(TAG, "网络不可用");
			noNetworkLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		} else {
			noNetworkLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}
		LogUtils.debug(TAG, "onCreateView   " + isVisible());
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first page loads as soon as the view exists, with false, whereas refresh clicks pass
		// true.
		listView.startLoading(false);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return null;
	}

	/** 
	 * 加载更多
	 */
	final void loadMore() {
		LogUtils.debug(TAG, "loadMore");
		// With no network, the list's loading state ends at once, and a toast shows only when the
		// tab is on screen.
		if(!NetworkUtils.isNetWorkEnable(MyApplication.getAppContext())) {
			listView.finishLoading();
			if(isOnScreen()) {
				MyApplication.showToastResource(R.string.network_unavailable);
			}
			return;
		}
		// A hidden fragment starts no fetch, and its list's loading state ends.
		if(!isVisible()) {
			listView.finishLoading();
			return;
		}
        // An AsyncTask can execute only once, so a finished or cancelled task is swapped for a
        // fresh one.
        if(loadTask.isCancelled() || loadTask.getStatus() == AsyncTask.Status.FINISHED) { 
        	loadTask = new LoadVideoTask(this);
        }
        LogUtils.debug(TAG, "Task's Status is "+loadTask.getStatus());
        // Only a PENDING task is executed; if a fetch is still RUNNING, this call does nothing, so
        // a load-more during an active fetch starts no second request.
        if(loadTask.getStatus() == AsyncTask.Status.PENDING) { 
            loadTask.executeOnExecutor(VideoCatalog.executor, new Void[0]);
        }
        
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.fragment_onlinevideo_refresh_btn:
			LogUtils.debug(TAG, "换一换" + "   refreshing : " + refreshing + " ; isLoading : " + listView.isLoading());
			//网络不可用
			if(!NetworkUtils.isNetWorkEnable(MyApplication.getAppContext())) {
				MyApplication.showToastResource(R.string.network_unavailable);
				loadTask.cancel(true);
				return;
			}
			refreshing = true;
			refreshButton.setVisibility(View.GONE);
			refreshProgress.setVisibility(View.VISIBLE);
			//如果当前正在加载，则取消当前加载
			if(listView.isLoading()) {
				LogUtils.debug(TAG, "click btn  refresh" + "   cancel");
				loadTask.cancel(true);
				return;
			}
			// refreshing is set before this call, so the page it leads to replaces the old items.
			listView.startLoading(true);//加载
			break;
		case R.id.fragment_onlinevideo_nonetwork_retry:
			LogUtils.debug(TAG, "重试刷新");
			//如果网络不可用
			if(!NetworkUtils.isNetWorkEnable(MyApplication.getAppContext())) {
				noNetworkLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				MyApplication.showToastResource(R.string.network_unavailable);
				return;
			} else {
				noNetworkLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
			}
			listView.startLoading(false);//加载
			break;
		default:
			break;
		}
	}
	
	public boolean isOnScreen() {
		// Toasts show only when MainActivity reports tab 3 as current, MainActivity.isShowing is
		// true, and this fragment is visible.
		boolean outerVisible =  MainActivity.getCurrentTab() == 3;
		boolean innerVisible = MainActivity.isShowing && isVisible();
		LogUtils.debug(TAG, "无数据   " + outerVisible + "   " + "isVisible() " + innerVisible);
		return  outerVisible && innerVisible;
	}

	@Override
	public void handleLoadFinished(Loader loader, Cursor data) {
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void reloadData() {
		
	}

	@Override
	public void onSelectionModeEntered() {
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
	}

	@Override
	public void onSelectionChanged() {
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug(TAG, "onDestroyView()");
		// cancel(true) interrupts a running fetch; onPostExecute will then not run, though the
		// task's cancel callback still does.
		loadTask.cancel(true);
		super.onDestroyView();
	}

	
	
}
