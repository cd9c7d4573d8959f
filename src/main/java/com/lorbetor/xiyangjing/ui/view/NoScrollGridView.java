/*
 * Grid view that measures itself tall enough for all its rows, for use inside a scrolling parent.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NoScrollGridView(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits
        // store the mode; AT_MOST lets the grid take as much height as its content needs.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
