package com.tted.palette;

/**
 * Stand-in for the callback of the palette (drawing) library, written for this project.
 * PaletteView calls setButtonsEnabled(true) when the drawing gets unsaved changes, and after a
 * save setButtonsEnabled(false) then onRefresh().
 */
public interface PaletteCallback {

    void onRefresh();

    void setButtonsEnabled(boolean isEnabled);
}
