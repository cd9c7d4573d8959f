/*
 * Stand-in for the crop view library, written for this project. Shows a bitmap fitted into the
 * view (centred, aspect kept) with a crop rectangle over it. The user drags an edge or a corner of
 * the rectangle to resize it, or drags inside it to move it. The rectangle is kept in bitmap
 * pixels, so getTopY() / getBottomY() and getCroppedImage() are in the bitmap's own coordinates
 * whatever the view size is. XML attributes are not read.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    /** Crop rectangle in bitmap pixels. */
    private final RectF crop = new RectF();
    /** Crop rectangle when the drag started, in bitmap pixels. */
    private final RectF startCrop = new RectF();
    private a_2 touchListener;
    private int grab;
    private float downX, downY;
    /** Where the bitmap is drawn: left/top in view pixels and view pixels per bitmap pixel. */
    private float offsetX, offsetY, scale;
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float density;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /** Shows the bitmap and resets the crop rectangle to the bitmap inset by a tenth per side. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            crop.set(w / 10, h / 10, w - w / 10, h - h / 10);
        }
        updateLayout();
        invalidate();
    }

    public void setTouchListener(a_2 listener) {
        touchListener = listener;
    }

    /** Top of the crop rectangle, in bitmap pixel rows from the bitmap's top. */
    public float getTopY() {
        return crop.top;
    }

    /** Bottom of the crop rectangle, in bitmap pixel rows from the bitmap's top. */
    public float getBottomY() {
        return crop.bottom;
    }

    /** A new bitmap holding the part of the shown bitmap under the crop rectangle. */
    public Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(bitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(crop.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    private void updateLayout() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            scale = 0;
            return;
        }
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        offsetX = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2;
        offsetY = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2;
    }

    /**
     * No guidelines are drawn here, while the library's view by default shows rule-of-thirds
     * guidelines while the crop window is touched.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || scale <= 0) {
            return;
        }
        float imgRight = offsetX + bitmap.getWidth() * scale;
        float imgBottom = offsetY + bitmap.getHeight() * scale;
        float l = offsetX + crop.left * scale, t = offsetY + crop.top * scale;
        float r = offsetX + crop.right * scale, b = offsetY + crop.bottom * scale;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // darken the image outside the rectangle
        canvas.drawRect(offsetX, offsetY, imgRight, t, shadePaint);
        canvas.drawRect(offsetX, b, imgRight, imgBottom, shadePaint);
        canvas.drawRect(offsetX, t, l, b, shadePaint);
        canvas.drawRect(r, t, imgRight, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        // corner marks
        float m = 16 * density;
        float sw = borderPaint.getStrokeWidth();
        borderPaint.setStrokeWidth(sw * 2);
        canvas.drawLine(l, t, l + m, t, borderPaint);
        canvas.drawLine(l, t, l, t + m, borderPaint);
        canvas.drawLine(r, t, r - m, t, borderPaint);
        canvas.drawLine(r, t, r, t + m, borderPaint);
        canvas.drawLine(l, b, l + m, b, borderPaint);
        canvas.drawLine(l, b, l, b - m, borderPaint);
        canvas.drawLine(r, b, r - m, b, borderPaint);
        canvas.drawLine(r, b, r, b - m, borderPaint);
        borderPaint.setStrokeWidth(sw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        // finger position in bitmap pixels
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            grab = hit(x, y, 24 * density / scale);
            if (grab == 0) {
                return false;
            }
            downX = x;
            downY = y;
            startCrop.set(crop);
            if (touchListener != null) {
                touchListener.b_();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (grab != 0) {
                drag(x - downX, y - downY, 48 * density / scale);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (grab != 0) {
                grab = 0;
                if (touchListener != null) {
                    touchListener.a_();
                }
            }
            return true;
        default:
            return true;
        }
    }

    /** Which edges (or MOVE) a finger at x/y takes, within the tolerance t; 0 when none. */
    private int hit(float x, float y, float t) {
        int edges = 0;
        boolean inY = y > crop.top - t && y < crop.bottom + t;
        boolean inX = x > crop.left - t && x < crop.right + t;
        if (inY && Math.abs(x - crop.left) < t) {
            edges |= LEFT;
        } else if (inY && Math.abs(x - crop.right) < t) {
            edges |= RIGHT;
        }
        if (inX && Math.abs(y - crop.top) < t) {
            edges |= TOP;
        } else if (inX && Math.abs(y - crop.bottom) < t) {
            edges |= BOTTOM;
        }
        if (edges == 0 && crop.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Applies a drag of dx/dy bitmap pixels to the grabbed edges, keeping at least min size. */
    private void drag(float dx, float dy, float min) {
        // The edges move freely here, while the library's view can keep the crop window at a fixed
        // aspect ratio; that option is off by default.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        RectF s = startCrop;
        if (grab == MOVE) {
            dx = Math.max(-s.left, Math.min(w - s.right, dx));
            dy = Math.max(-s.top, Math.min(h - s.bottom, dy));
            crop.set(s.left + dx, s.top + dy, s.right + dx, s.bottom + dy);
            return;
        }
        min = Math.min(min, Math.min(w, h));
        if ((grab & LEFT) != 0) {
            crop.left = Math.max(0, Math.min(s.right - min, s.left + dx));
        }
        if ((grab & RIGHT) != 0) {
            crop.right = Math.min(w, Math.max(s.left + min, s.right + dx));
        }
        if ((grab & TOP) != 0) {
            crop.top = Math.max(0, Math.min(s.bottom - min, s.top + dy));
        }
        if ((grab & BOTTOM) != 0) {
            crop.bottom = Math.min(h, Math.max(s.top + min, s.bottom + dy));
        }
    }
}
