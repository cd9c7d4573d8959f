/*
 * Callbacks ImagePreviewPager relays from the view pager, with the same arguments it received.
 */
package com.lorbetor.xiyangjing.ui;

public interface PageChangeListener {
    public void onPageScrollStateChanged(int state);
    
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    
    public void onPageSelected(int position);
    
}
