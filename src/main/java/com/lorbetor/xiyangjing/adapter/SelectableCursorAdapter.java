/*
 * Adds a selection listener and a static selection-mode flag to SimpleCursorAdapter, plus a helper
 * that numbers selected files.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lorbetor.xiyangjing.listener.SelectionListener;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.List;

public class SelectableCursorAdapter extends SimpleCursorAdapter {

    public SelectionListener selectionListener;
    /**
     * Static, so every instance and subclass shares one mode.
     */
    public static boolean selectionMode = false;

    public SelectableCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    // 1-based position of the entry in the current selection, 0 if not selected
    int getSelectionIndex(String path, List all) {
        // The list is filled from VideoCatalog.selectedFiles in its iteration order and emptied
        // before returning; if the selection iterates a, b, c, path b gives 2.
        all.addAll(VideoCatalog.selectedFiles);
        int selectionIndex = all.indexOf(path) + 1;
        all.clear();
        return selectionIndex;
    }

}
