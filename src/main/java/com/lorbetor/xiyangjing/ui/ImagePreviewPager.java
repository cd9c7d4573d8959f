/*
 * Wires a list of page objects into an ExtentedViewPager through a ViewPagerAdapter and relays
 * page events to an optional PageIndicator and a PageChangeListener. Both constructors store their
 * arguments and run setup. Setup attaches the adapter and registers this object as the pager's
 * page-change listener only when the pager is non-null and the list is non-empty. The adapter
 * reads the pages list from this object on demand, so after the list changes, refresh rebuilds the
 * pages from it.
 */
package com.lorbetor.xiyangjing.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorbetor.xiyangjing.ui.view.ExtentedViewPager;
import com.lorbetor.xiyangjing.ui.view.PageIndicator;

import java.util.List;

/**
 * Binds a list of pages to a view pager, with an optional page indicator.
 */
public class ImagePreviewPager implements ViewPager.OnPageChangeListener {
    private ExtentedViewPager viewPager;
    private PageIndicator indicator;
    /**
     * Package-private so ViewPagerAdapter can read it; elements must be PageItem instances.
     */
    List pages;
    private ViewPagerAdapter adapter;
    private PageChangeListener listener;
    
    /**
     * constructor
     * 
     * @param viewPager viewPager必须指定
     * @param pages 页面列表必须指定
     */
    public ImagePreviewPager(ExtentedViewPager viewPager, List pages) {
        this.viewPager = viewPager;
        this.pages = pages;
        
        setup();
    }
    
    public ImagePreviewPager(ExtentedViewPager viewPager, PageIndicator indicator, List pages) {
        this.viewPager = viewPager;
        this.indicator = indicator;
        this.pages = pages;
        
        setup();
    }
    
    private boolean setup() {
        boolean result = false;
        // With a null pager or a null or empty list nothing is attached and adapter stays null, so
        // refresh does nothing and getAdapter returns null.
        if (viewPager != null && pages != null && !pages.isEmpty()) {
            adapter = new ViewPagerAdapter(this);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
            if (indicator != null) {
                // The indicator counts one fewer page than the list; with 5 pages it gets 4, and
                // onPageSelected hides it on the last page, position 4.
                indicator.setPagerCount(pages.size() - 1);
            }
            result = true;
        }
        return result;
    }
    
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    public void setPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }
    
    public ViewPagerAdapter getAdapter() {
        return adapter;
    }
    
    public void scrollTo(int position) {
        // Steps forward two pages at a time before the final jump; from page 0 to 5 it goes to 2,
        // then 4, then 5. Moving backward or by two or fewer pages skips the loop.
        for (int i = getCurrentPage() + 2; position > i; i += 2) {
            viewPager.setCurrentItem(i, true);
        }
        viewPager.setCurrentItem(position, true);
    }
    
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.setCurrentPage(position);
            if (position >= indicator.getPagerCount()) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
