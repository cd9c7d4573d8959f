/*
 * Fetches the video list for OnlineVideoFragment on a background thread and merges it into that
 * fragment's list. It reads and writes the fragment's package-private fields directly, and the
 * refreshing flag decides three things: whether a progress bar replaces the refresh button,
 * whether old items are cleared, and whether a cancelled load is started again. As an AsyncTask,
 * each instance runs at most once.
 */
package com.lorbetor.xiyangjing.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.List;

/**
 * 加载数据
 *
 */
class LoadVideoTask extends AsyncTask<Void, Void, Void> {
	
	final OnlineVideoFragment fragment;
	
	LoadVideoTask(OnlineVideoFragment fragment) {
		this.fragment = fragment;
	}

	//获取到的数据
	List results;
	
	@Override
	protected void onPreExecute() {
		LogUtils.debug(fragment.TAG, "onPreExecute");
		if(fragment.refreshing) {
			fragment.refreshButton.setVisibility(View.GONE);
			fragment.refreshProgress.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	protected Void doInBackground(Void... params) {
		LogUtils.debug(fragment.TAG, "doInBackground");
		ApiClient client = new ApiClient();
		// A null or empty response leaves results null, which onPostExecute treats as a failed
		// load.
		String response = client.postText(ServerUrls.getVideoList(), null);
		if (TextUtils.isEmpty(response)) {
			LogUtils.debug(fragment.TAG, "加载失败");
		} else {
			results = VideoCatalog.parseVideoList(response);
			LogUtils.debug(fragment.TAG, "加载成功");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		LogUtils.debug(fragment.TAG, "onPostExecute");
		fragment.listView.finishLoading();
		if (results == null || results.size() == 0) {
			if(fragment.isOnScreen()) {
				MyApplication.showToastResource(R.string.tab_onlinevideo_load_failed);
			}
		} else {
			// A refresh replaces the list with the new page, while a plain load-more appends to
			// it.
			if(fragment.refreshing) {
				fragment.items.clear();
			}
			fragment.items.addAll(results);
			fragment.adapter.notifyDataSetChanged();
		}
		resetLoadingState();
	}
	
	@Override
	protected void onCancelled() {
		LogUtils.debug(fragment.TAG, "onCancelled()" + "  refreshing = " + fragment.refreshing);
		fragment.listView.finishLoading();
		if(fragment.refreshing) {
			fragment.listView.startLoading(true);
		}
	}
	
	@Override
	protected void onCancelled(Void result) {
		LogUtils.debug(fragment.TAG, "onCancelled(Void result)" + "  refreshing = " + fragment.refreshing);
		fragment.listView.finishLoading();
		// onPostExecute does not run after a cancel, so refreshing stays set and the next task to
		// finish still clears the old items.
		if(fragment.refreshing) {
			fragment.listView.startLoading(true);
		}
	}
	
	/**
	 * Runs after both success and failure, so the refresh button comes back once a fetch
	 * completes.
	 */
	private void resetLoadingState() {
		if(fragment.refreshing) {
			fragment.refreshing = false;
		}
		fragment.refreshButton.setVisibility(View.VISIBLE);
		fragment.refreshProgress.setVisibility(View.GONE);
	}
}
