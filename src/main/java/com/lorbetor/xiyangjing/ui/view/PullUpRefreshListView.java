/*
 * List view that loads more rows when the user stops scrolling at the bottom. It listens to its
 * own scroll events and keeps the latest visible range. When scrolling goes idle with the last row
 * in view, it shows a footer and calls the LoadMoreCallback. The loading flag blocks new loads
 * until finishLoading hides the footer again.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.LogUtils;

public class PullUpRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Set by startLoading and cleared only by finishLoading.
     */
    private boolean loading;
    private View footerView;
    private int firstVisible;
    private int visibleCount;
    private int totalCount;
    private LoadMoreCallback loadMoreCallback;
    
    public PullUpRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }
    
    public PullUpRefreshListView(Context context) {
        super(context);
        initFooter(context);
    }
    
    public PullUpRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && firstVisible + visibleCount == totalCount && getCount() > 1) {
            startLoading(false);
        }
    }
    
    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.pull_up_refresh_footer, null);
        footerView.setVisibility(View.GONE);
        // Added in the constructor, ahead of any setAdapter call, and hidden until a load starts.
        addFooterView(footerView);
        // Replacing this scroll listener from outside would stop automatic loading.
        setOnScrollListener(this);
    }
    
    public void startLoading(boolean back2top) {
        LogUtils.debug("PullUpRefreshListView", "loadStart" + " back2top : " + back2top);
        loading = true;
        footerView.setVisibility(View.VISIBLE);
        if (back2top) {
            setSelection(0);
        } else {
            // Jumps to the last position, the footer, so the loading view shows.
            setSelection(getCount() - 1);
        }
        
        // The callback must be set before any load starts, or this throws NullPointerException.
        loadMoreCallback.onLoadMore();
    }
    
    public void finishLoading() {
        LogUtils.debug("PullUpRefreshListView", "loadComplete");
        loading = false;
        footerView.setVisibility(View.GONE);
    }
    
    public boolean isLoading() {
        return loading;
    }
    
    public void setMoreCallBack(LoadMoreCallback l) {
        loadMoreCallback = l;
    }
    
}
