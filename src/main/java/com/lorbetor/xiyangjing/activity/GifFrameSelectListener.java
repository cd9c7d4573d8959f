package com.lorbetor.xiyangjing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.List;

/**
 * Keeps the frame highlight and VideoCatalog.gifCoverPath in step with the selected item.
 */
class GifFrameSelectListener implements AdapterView.OnItemSelectedListener {
    final GIFGeneratorActivity activity;
    final List framePaths;

    GifFrameSelectListener(GIFGeneratorActivity activity, List list) {
        this.activity = activity;
        this.framePaths = list;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.galleryAdapter.setSelectedIndex(position);
        // framePaths must be indexed like the adapter's items; GifEncodeTask reads gifCoverPath
        // for the saved record.
        VideoCatalog.gifCoverPath = (String) this.framePaths.get(position);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
