/*
 * Confirm handler for the player's delete dialog: it closes the dialog, deletes the open file
 * through the record-file delete with a one-path set, then closes the player.
 */
package com.lorbetor.xiyangjing.activity;

import android.view.View;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.ConfirmListener;

import java.util.LinkedHashSet;
import java.util.Set;

class PlayerDeleteListener implements ConfirmListener {
    final VideoPlayerActivity parent;

    PlayerDeleteListener(VideoPlayerActivity vpa) {
        parent = vpa;
    }

    @Override
    public void onClick(View v) {
        parent.deleteDialog.dismiss();
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(parent.filePath);
        ExtendedDBHandler.getInstance().deleteRecordFiles(ids);
        parent.finish();
    }
}
