/*
 * Pager adapter that builds each page view on demand from the owning ImagePreviewPager's pages
 * list and removes it from the pager when the pager discards it.
 */
package com.lorbetor.xiyangjing.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorbetor.xiyangjing.ui.view.PageItem;
import com.lorbetor.xiyangjing.util.LogUtils;

public class ViewPagerAdapter extends PagerAdapter {
    final ImagePreviewPager manager;
    
    public ViewPagerAdapter(ImagePreviewPager manager) {
        this.manager = manager;
    }
    
    @Override
    public int getCount() {
        // Counts the owner's live list, so the count follows changes to it.
        return manager.pages.size();
    }
    
    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all current
        // page views.
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        LogUtils.debug("ViewPagerManager", "destroyItem = " + position);
    }
    
    @Override
    public Object instantiateItem(View viewPager, int position) {
        // A list element that is not a PageItem throws ClassCastException here.
        PageItem pageInfo = (PageItem) manager.pages.get(position);
        View view = pageInfo.createView();
        ((ViewPager) viewPager).addView(view);
        LogUtils.debug("ViewPagerManager", "instantiateItem:position = " + position);
        return view;
    }
}
