/*
 * Binds a list of OnlineVideoBean items to rows showing a thumbnail, title, duration, up count and
 * play count. getView reuses rows through a VideoViewHolder kept as the view tag, clears every
 * field and then fills it from the item at that position. The thumbnail loads through BitmapCache
 * with a ThumbLoadCallback that checks the row still shows the same URL. A VideoClickListener
 * built for the row's item opens the video on tap.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.bean.OnlineVideoBean;
import com.lorbetor.xiyangjing.helper.BitmapCache;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    /**
     * Package-private so VideoClickListener can start the web activity and read the app name
     * string.
     */
    Context context;
    private LayoutInflater inflater;
    /**
     * Expected to hold only OnlineVideoBean items; getVideo casts each one, so any other type
     * throws ClassCastException.
     */
    private List videos;

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    public VideoAdapter(Context context, List videos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }
    /**
     * Returns null for a null list or a position at or past the end instead of throwing.
     */
    public OnlineVideoBean getVideo(int position) {
        return videos != null && position < videos.size() ? (OnlineVideoBean) videos.get(position) : null;
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot and not the video when the list changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OnlineVideoBean video = getVideo(position);

        VideoViewHolder holder;

        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new VideoViewHolder(this);
            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.item_onlinevideo, null);
            // 初始化布局的控件
            holder.thumb = (ImageView) convertView.findViewById(R.id.item_video_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.item_video_title);
            holder.duration = (TextView) convertView.findViewById(R.id.item_video_duration);
            holder.upCount = (TextView) convertView.findViewById(R.id.item_video_up);
            holder.playCount = (TextView) convertView.findViewById(R.id.item_video_play);
            // 为view设置标签
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (VideoViewHolder) convertView.getTag();
        }

        // 设置布局中控件要显示的视图
        holder.title.setText("");
        holder.duration.setText("");
        holder.upCount.setText("");
        holder.playCount.setText("");
        holder.thumb.setImageResource(R.drawable.fragment_onlinevideo_thumb_default);
        // Every field was cleared above, so a recycled row with no item shows blank text and the
        // default thumbnail instead of a previous video's data.
        if (video != null) {
            holder.title.setText(video.getName());
            // getTimeLength is a whole number of seconds in decimal, for example "125" formats as
            // "02:05". A missing or other value leaves the duration empty.
            try {
                String duration = DateUtils.formatElapsedTime(Long.parseLong(video.getTimeLength()));
                holder.duration.setText(duration);
            } catch (NumberFormatException e) {
            }
            holder.upCount.setText(video.getUpCountStr());
            holder.playCount.setText(video.getPlayCountStr());
            // The URL tag is set before loading so ThumbLoadCallback can ignore a result for a row
            // that has since been rebound.
            holder.thumb.setTag(video.getImgUrl());
            BitmapCache.getInstance().loadImage(video.getImgUrl(), holder.thumb, new ThumbLoadCallback(this));
            // A new listener is made on each bind so the tap opens the video now shown in this
            // row.
            convertView.setOnClickListener(new VideoClickListener(this, video));
        }

        return convertView;
    }
}
