/*
 * Reacts when the long image view reports that it cannot draw: it shows a short toast with the
 * out-of-memory edit message and finishes the editor.
 */
package com.lorbetor.xiyangjing.activity;

import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.ui.view.CanNotDrawListener;

class LongImageOomListener implements CanNotDrawListener {
    final LongImageEditActivity activity;

    LongImageOomListener(LongImageEditActivity activity) {
        this.activity = activity;
    }

    public void onCanNotDraw() {
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.tost_edit_oom), Toast.LENGTH_SHORT).show();
        this.activity.finish();
    }
}
