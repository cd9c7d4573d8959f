/*
 * Freehand drawing over a scrollable bitmap. initCanvas makes an editable copy of a bitmap, and
 * setPenColor or setEraser then turns on the pen. Each touch stroke is committed into the copy in
 * short segments through tmpCanvas, and onDraw paints the copy at a vertical offset plus the live
 * path. scrollBy moves that offset, and onDraw clamps it to the bitmap's range and reports the
 * edge to a listener. The saved flag goes false at the start of every stroke until a caller sets
 * it again.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.util.LogUtils;

/**
 * 画图界面
 */
public class PaintView extends View {
    
    private ScrollEdgeListener scrollListener;
    private NewEditListener newEditListener;
    private CanNotDrawListener canNotDrawListener;
    private boolean saved;// view是否保存
    private Bitmap tmpBitmap;// 临时bitmap
    private Canvas tmpCanvas;// 临时canvas
    private Canvas drawCanvas;
    private Paint bitmapPaint;// 画布的画笔
    private Paint strokePaint;// 真实的画笔
    private Path path;
    private float offsetY; // view滚动的偏移量
    private float lastX;// 用于控制画线效果
    private float lastY;// 用于控制画线效果
    /**
     * Off until setPenColor or setEraser; touches are still consumed while off.
     */
    private boolean penEnabled;
    private float bitmapHeight;
    private float viewHeight;
    private final float initialOffset = 0;// view的初始偏移量
    
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        saved = true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first canvas onDraw receives sets drawCanvas and the view height used for
        // clamping.
        if (drawCanvas == null) {
            drawCanvas = canvas;
            viewHeight = canvas.getHeight();
        }
        // Any exception while drawing, such as the null bitmap before initCanvas, is caught and
        // the frame stays blank.
        try {
            // Clamps offsetY between viewHeight - bitmapHeight and 0; e.g. a 3000 px bitmap in a
            // 1000 px view allows -2000..0. On every draw it calls onScrolledToTop at the top,
            // onScrolledToBottom at the bottom and onScrolledBetween in between.
            if (offsetY >= initialOffset) {
                offsetY = initialOffset;
                if (scrollListener != null) {
                    scrollListener.onScrolledToTop();
                }
            } else if (bitmapHeight + offsetY <= viewHeight) {
                offsetY = viewHeight - bitmapHeight;
                if (scrollListener != null) {
                    scrollListener.onScrolledToBottom();
                }
            } else {
                if (scrollListener != null) {
                    scrollListener.onScrolledBetween();
                }
            }
            // The listener is told when the copy is taller than the canvas can draw, and drawing
            // is still attempted.
            if (tmpBitmap.getHeight() > canvas.getMaximumBitmapHeight() && canNotDrawListener != null) {
                canNotDrawListener.onCanNotDraw();
            }
            canvas.drawBitmap(tmpBitmap, 0, offsetY, bitmapPaint);// 显示旧的画布
            canvas.drawPath(path, strokePaint);// 实时的显示
        } catch (Exception e) {
        }
    }
    
    public void initCanvas(Paint paint, Bitmap bitmap) {
        try {
            // A mutable copy, so strokes never change the caller's bitmap; if memory runs out the
            // listener is told and every drawing field stays unset.
            tmpBitmap = bitmap.copy(bitmap.getConfig(), true);
        } catch (OutOfMemoryError e) {
            if (canNotDrawListener != null) {
                canNotDrawListener.onCanNotDraw();
            }
            return;
        }
        bitmapHeight = tmpBitmap.getHeight();
        // The caller's Paint object itself is kept, so setPenColor and setEraser change that
        // object.
        strokePaint = paint;
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        tmpCanvas = new Canvas(tmpBitmap);
        tmpCanvas.drawColor(Color.TRANSPARENT);
    }
    
    public void scrollBy(float x, float y) {
        // A positive y moves the content down, and lastY shifts with it so the next movePath
        // measures from the same bitmap point. The clamp happens in the next onDraw, and x is
        // ignored.
        offsetY = offsetY + y;
        lastY = lastY + y;
        invalidate();
    }
    
    private void startPath(float x, float y) {
        path.reset();
        // Subtracting the offset maps view y to bitmap y; with offsetY -500, a touch at 200 lands
        // at 700.
        path.moveTo(x, y - offsetY);
        lastX = x;
        lastY = y;
    }
    
    private void movePath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // 判断是否在允许的创差范围内
        if (dx >= 4 || dy >= 4) {
            path.lineTo(x, y - offsetY);
            tmpCanvas.drawPath(path, strokePaint);// 将更新的内容画在canvas上
            path.reset();// 清空
            path.moveTo(x, y - offsetY);
            lastX = x;
            lastY = y;
        }
    }
    
    private void resetPath() {
        path.reset();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (penEnabled) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each stroke start marks the image unsaved and notifies the listener before
                    // the path begins.
                    saved = false;
                    if (newEditListener != null) {
                        newEditListener.onNewEdit();
                    }
                    startPath(x, y);
                    invalidate();// 刷新
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePath(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only segments movePath already committed stay in the copy; the path is just
                    // cleared.
                    resetPath();
                    invalidate();
                    LogUtils.debug("PaintView", "onTouchEvent  UP   " + saved);
                    break;
            }
        }
        return true;
    }
    
    /**
     * Returns the edited copy, not the bitmap given to initCanvas.
     */
    public Bitmap getTmpBitmap() {
        return tmpBitmap;
    }
    
    public void setPenColor(int color) {
        penEnabled = true;
        // Needs initCanvas first, since strokePaint is set there; width 15 and no transfer mode
        // give normal painting.
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(15);
        strokePaint.setXfermode(null);
    }
    
    public void setEraser() {
        penEnabled = true;
        strokePaint.setStrokeWidth(50);
        // DST_OUT clears the copy's pixels under the 50 px stroke to transparent; setPenColor
        // removes the mode again.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    
    public boolean isSaved() {
        return saved;
    }
    
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
    
    public void setOnCanNotDrawListener(CanNotDrawListener canNotDrawListener) {
        this.canNotDrawListener = canNotDrawListener;
    }
    
    public void setOnNewEditListener(NewEditListener l) {
        newEditListener = l;
    }
    
    public void setOnScrollListener(ScrollEdgeListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
