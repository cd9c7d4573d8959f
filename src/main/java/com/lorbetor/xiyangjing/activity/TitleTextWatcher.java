/*
 * Caps the video title typed in SNSShareVideoActivity at 20 counted characters by deleting text
 * before the cursor and warning with a toast, then restoring the text and cursor.
 */
package com.lorbetor.xiyangjing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class TitleTextWatcher implements TextWatcher {
    final SNSShareVideoActivity parent;

    TitleTextWatcher(SNSShareVideoActivity sva) {
        parent = sva;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        parent.selectionStart = parent.titleEdit.getSelectionStart();
        parent.selectionEnd = parent.titleEdit.getSelectionEnd();
        // The watcher is detached while it edits and sets the text, so its own changes do not call
        // afterTextChanged again.
        parent.titleEdit.removeTextChangedListener(this);
        while (VideoCatalog.countChars(s.toString()) > 20) {
            // While the count exceeds 20, each pass deletes from one before the selection start to
            // the selection end and shifts the saved selection back by one.
            s.delete(parent.selectionStart - 1, parent.selectionEnd);
            parent.selectionStart--;
            parent.selectionEnd--;
            Toast.makeText(
                    parent,
                    String.format(parent.getString(R.string.toast_edit_max),
                            20), Toast.LENGTH_SHORT)
                    .show();
        }
        parent.titleEdit.setText(s);
        parent.titleEdit.setSelection(parent.selectionStart);
        parent.titleEdit.addTextChangedListener(this);
    }
}
