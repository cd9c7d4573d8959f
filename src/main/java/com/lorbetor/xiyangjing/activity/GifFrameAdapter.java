/*
 * Builds the gallery cells for the GIF frame list. Each cell stacks a frame image and a thumbnail
 * that BitmapCache loads asynchronously through FrameImageCallback. GifFrameSelectListener calls
 * setSelectedIndex, which redraws the gallery so that only the selected position shows its frame
 * and selected overlay.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.FileUtils;

import java.util.List;

/**
 * Gallery adapter with one thumbnail per frame path and a frame drawn around the selected one.
 */
class GifFrameAdapter extends BaseAdapter {
    final GIFGeneratorActivity activity;
    private Context context = null;
    private int selectedIndex = 0;
    private Gallery.LayoutParams galleryParams = null;
    RelativeLayout.LayoutParams thumbParams = null;
    private List<String> framePaths = null;

    public GifFrameAdapter(GIFGeneratorActivity activity, Context ctx, List<String> framePaths) {
        this.activity = activity;
        this.context = ctx;
        this.framePaths = framePaths;
        // Cells are 160 by 160 and thumbnails 150 by 150, so once the thumbnail is centred it
        // leaves a 5-pixel border on each side for the frame.
        this.galleryParams = new Gallery.LayoutParams(160, 160);
        this.thumbParams = new RelativeLayout.LayoutParams(150, 150);
        // Centres the thumbnail in the cell.
        this.thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    public int getCount() {
        return this.framePaths.size();
    }

    public Object getItem(int position) {
        return this.framePaths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning early for an unchanged index avoids redrawing every cell.
     */
    public void setSelectedIndex(int index) {
        if (index == this.selectedIndex) {
            return;
        }
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds fresh views and notifyDataSetChanged
        // rebuilds all cells.
        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(this.galleryParams);
        ImageView frame = new ImageView(this.context);
        frame.setLayoutParams(this.galleryParams);
        frame.setImageResource(R.drawable.gif_frame);
        layout.addView(frame);
        ImageView thumbView = new ImageView(this.context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbView.setLayoutParams(this.thumbParams);
        thumbView.setBackgroundResource(R.drawable.thumbnail_normal);
        layout.addView(thumbView);
        if (position == this.selectedIndex) {
            // The selected overlay goes in the image layer while the normal thumbnail stays as the
            // background; FrameImageCallback later replaces that background with the loaded
            // bitmap.
            thumbView.setImageResource(R.drawable.thumbnail_selected);
            // Only the selected cell shows the frame.
            frame.setVisibility(View.VISIBLE);
        } else {
            thumbView.setImageResource(0);
            frame.setVisibility(View.GONE);
        }
        // The thumbnail file path is derived from the frame path at this position.
        BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(this.framePaths.get(position)), thumbView, new FrameImageCallback(this));
        return layout;
    }
}
