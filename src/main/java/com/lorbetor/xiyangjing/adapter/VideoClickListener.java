/*
 * Handles a tap on an online-video row. It adds one to the "k_video_views" statistic, then opens
 * the item's video URL in WebViewActivity with the app name as title, using the adapter's context.
 */
package com.lorbetor.xiyangjing.adapter;

import android.view.View;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.WebViewActivity;
import com.lorbetor.xiyangjing.bean.OnlineVideoBean;
import com.lorbetor.xiyangjing.util.StatisticsManager;

class VideoClickListener implements View.OnClickListener {
    final VideoAdapter adapter;
    final OnlineVideoBean video;

    VideoClickListener(VideoAdapter adapter, OnlineVideoBean video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        StatisticsManager.getInstance().add("k_video_views");
        WebViewActivity.start(adapter.context, video.getVideoUrl(), adapter.context.getString(R.string.app_name));
    }
}
