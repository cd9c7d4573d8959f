/*
 * Draws one small circle per page in a horizontal row centred in the view, the current one opaque
 * white and the rest half-transparent white. Each setter stores its value and calls invalidate, so
 * the next onDraw repaints the whole row. Radius and spacing are fixed pixel values and are not
 * scaled for screen density.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is drawn opaque.
 */
public class PageIndicator extends View {
    
    /**
     * Zero by default, which makes onDraw draw no dots at all.
     */
    private int pagerCount;
    /**
     * Zero-based; a value outside 0 to pagerCount - 1 leaves every dot half-transparent.
     */
    private int currentPage;
    private Paint paint;
    private final float radius = 6;// 圆点半径
    private final float spacing = 21;// 相邻圆点圆心的距离
    
    public PageIndicator(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public void setPagerCount(int pagerCount) {
        this.pagerCount = pagerCount;
        invalidate();
    }
    
    public int getPagerCount() {
        return pagerCount;
    }
    
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row's span from first to last centre is (n - 1) * spacing, and half of what is left
        // goes on each side. For example, 5 pages on a 300 px view give (300 - 84) / 2 = 108, so
        // the centres run from 108 to 192.
        float startX = (getWidth() - (pagerCount - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pagerCount; i++) {
            // 当前页的圆点不透明，其它半透明
            paint.setColor(i == currentPage ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }
    }
}
