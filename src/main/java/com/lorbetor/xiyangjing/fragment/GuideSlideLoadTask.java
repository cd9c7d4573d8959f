/*
 * Fetches the guide slide list in the background and hands it to GuideFragment. With no network,
 * an empty server reply, or a parse that yields no items, it parses a bundled asset instead. The
 * result goes straight into fragment.slideItems, and onPostExecute builds the slide view from it
 * on the main thread.
 */
package com.lorbetor.xiyangjing.fragment;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.io.IOException;

class GuideSlideLoadTask extends AsyncTask<Void, Void, Void> {
	final GuideFragment fragment;

	GuideSlideLoadTask(GuideFragment guideFragment) {
		fragment = guideFragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadSlideData(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		applySlideData(result);
	}

	/**
	 * Always returns null; the Void result carries nothing, and the data travels through the
	 * shared field.
	 */
	protected Void loadSlideData(Void... params) {
		if (!NetworkUtils.isNetWorkEnable(MyApplication.getAppContext())) {
			LogUtils.debug(GuideFragment.TAG, "网络不可用");
			loadDefaultSlides();
		} else {
			ApiClient apiClient = new ApiClient();

			String str = apiClient.postText(ServerUrls.getHostVideos(),
					null);
			if (TextUtils.isEmpty(str)) {
				LogUtils.debug(GuideFragment.TAG, "获取轮播数据失败");
				loadDefaultSlides();
			} else {
				LogUtils.debug(GuideFragment.TAG, "获取轮播数据成功");
				fragment.slideItems = VideoCatalog.parseVideoList(str);
				if (fragment.slideItems.size() == 0)
					loadDefaultSlides();
			}
		}
		return null;
	}

	protected void applySlideData(Void result) {
		// Uses the fragment's rootView as it is when the task completes, not when it started.
		fragment.initSlideView(fragment.rootView, fragment.slideItems);
	}

	/**
	 * A read failure is swallowed and leaves str null, and that value is still passed to
	 * parseVideoList.
	 */
	private void loadDefaultSlides() {
		AssetManager assetManager = MyApplication.getAppContext().getAssets();
		String str = null;
		try {
			str = AppUtils.readStreamToString(assetManager
					.open("defaultres/defaultvideoinfo"));
		} catch (IOException e) {
		}
		fragment.slideItems = VideoCatalog.parseVideoList(str);
	}
}
