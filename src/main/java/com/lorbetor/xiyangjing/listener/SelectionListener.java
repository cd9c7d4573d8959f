/*
 * Callback for selection changes and for entering selection mode.
 */
package com.lorbetor.xiyangjing.listener;

public interface SelectionListener {
        public abstract void onSelectionChanged();
        public abstract void onSelectionModeEntered();
}
