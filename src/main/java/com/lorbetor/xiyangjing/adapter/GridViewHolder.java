/*
 * Holds one grid cell's thumbnail view, set once when the cell is inflated.
 */
package com.lorbetor.xiyangjing.adapter;

import android.widget.ImageView;

class GridViewHolder {

    final GridAdapter owner;

    ImageView thumbnail;

    GridViewHolder(GridAdapter owner) {
        this.owner = owner;
        this.thumbnail = null;

    }
}
