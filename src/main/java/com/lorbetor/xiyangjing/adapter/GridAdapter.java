/*
 * Shows a grid of thumbnails for a list of file paths, one cell per item. Each getView call reuses
 * or inflates a cell, tags its image with the thumbnail path and starts a load in the shared
 * BitmapCache. GridThumbnailCallback then sets the bitmap only while that tag still matches.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.FileUtils;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context = null;

    private List items = null;

    private BitmapCache imageLoader = null;

    public static boolean selectionEnabled = false;

    /**
     * Keeps the list passed in rather than a copy, so changes to it appear once the adapter is
     * told its data changed.
     */
    public GridAdapter(Context context, List items, int screenWidth) {
        super();
        this.context = context;
        this.items = items;
        this.imageLoader = BitmapCache.getInstance();
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new GridViewHolder(this);
            // On inflation the checkbox and play views are hidden, and the image is drawn unscaled
            // and centered.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.main_gridview_item, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.main_gridview_item_imageview);
            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            convertView.findViewById(R.id.main_gridview_item_checkbox).setVisibility(View.GONE);
            convertView.findViewById(R.id.main_gridview_item_play).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        // A load starts on every call, recycled views included. Items must be Strings or this cast
        // fails. The tag names the thumbnail the view shows now, for the callback to compare.
        String thumbPath = FileUtils.getScreencapThumbFilePath((String) this.items.get(position));
        viewHolder.thumbnail.setTag(thumbPath);
        this.imageLoader.loadImage(thumbPath, viewHolder.thumbnail, new GridThumbnailCallback(this));
        return convertView;
    }
}
