/*
 * Holds the five views of one online-video row so getView can refill a recycled row without
 * repeating findViewById lookups.
 */
package com.lorbetor.xiyangjing.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
    final VideoAdapter adapter;
    ImageView thumb;
    TextView title;
    TextView duration;
    TextView upCount;
    TextView playCount;

    VideoViewHolder(VideoAdapter adapter) {
        this.adapter = adapter;
    }
}
