/*
 * Stand-in for the scale image view library, written for this project. Shows an image file scaled
 * to the view width (never above the max scale), anchored at the top left like PaintView's layer,
 * and lets the user drag it, double-tap to zoom and pinch. Positions are kept in source (file)
 * pixels: the view shows source point (sx, sy) at view point (tx + sx * scale, ty + sy * scale).
 * Files whose decoded size would pass MAX_BYTES are decoded with a power-of-two sample size and
 * drawn stretched back to their source size. Drawn in a software layer, so tall images need no
 * GPU texture.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class SubsamplingScaleImageView extends View {

    private static final long MAX_BYTES = 48L * 1024 * 1024;

    private Bitmap bitmap;
    private int sample = 1;
    private int sWidth, sHeight;
    private float scale = 1, tx, ty;
    private boolean positioned;
    private float pendingScale = -1;
    private PointF pendingCenter;
    private float maxScale = 2, doubleTapZoomScale = 1;
    private boolean doubleTapEnabled = true, pinchEnabled = true, dragEnabled = true, zoomEnabled = true;
    private boolean zoomed;
    private k zoomListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragEnabled) {
                    a(-distanceX, -distanceY, false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The scale jumps at once here, while the library animates a double-tap zoom.
                if (doubleTapEnabled && zoomEnabled && bitmap != null) {
                    zoomAt(zoomed ? minScale() : doubleTapZoomScale, e.getX(), e.getY());
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (pinchEnabled && zoomEnabled && bitmap != null) {
                    zoomAt(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    /** Decodes the file and shows it from its top at the fit scale (or the scale given by a()). */
    public void setImageFile(String path) {
        // The whole file is decoded into one bitmap here, while the library decodes tiles of the
        // visible region with BitmapRegionDecoder and loads finer tiles as the user zooms in.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        sWidth = options.outWidth;
        sHeight = options.outHeight;
        sample = 1;
        while ((long) (sWidth / sample) * (sHeight / sample) * 4 > MAX_BYTES) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        positioned = false;
        pendingScale = -1;
        position();
        invalidate();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float doubleTapZoomScale) {
        this.doubleTapZoomScale = doubleTapZoomScale;
    }

    public void setDoubleTabEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomListener(k listener) {
        zoomListener = listener;
    }

    /**
     * Sets the scale (kept between the fit scale and the max scale) and puts source point center
     * in the middle of the view, as far as the image edges allow. Before the view has a size, it
     * is applied at the first layout.
     */
    public void a(float scale, PointF center) {
        if (bitmap == null || getWidth() == 0) {
            pendingScale = scale;
            pendingCenter = new PointF(center.x, center.y);
            return;
        }
        this.scale = clampScale(scale);
        tx = getWidth() / 2f - center.x * this.scale;
        ty = getHeight() / 2f - center.y * this.scale;
        update();
    }

    /**
     * Moves the image by dx/dy view pixels (positive dy moves it down, showing what is above), then
     * keeps it inside the view like PaintView.scrollBy does. The flag is not used.
     */
    public void a(float dx, float dy, boolean unused) {
        tx += dx;
        ty += dy;
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        position();
    }

    /**
     * The first placement fits the width at the top left, while the library by default shows the
     * whole image centred inside the view (its center-inside minimum scale type).
     */
    private void position() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        if (!positioned) {
            positioned = true;
            scale = minScale();
            tx = 0;
            ty = 0;
            if (pendingScale >= 0) {
                a(pendingScale, pendingCenter);
                pendingScale = -1;
                return;
            }
        }
        scale = clampScale(scale);
        update();
    }

    private float minScale() {
        return Math.min((float) getWidth() / sWidth, maxScale);
    }

    private float clampScale(float s) {
        return Math.max(minScale(), Math.min(Math.max(maxScale, minScale()), s));
    }

    /** Zooms to the new scale keeping the source point under view point (vx, vy) in place. */
    private void zoomAt(float newScale, float vx, float vy) {
        newScale = clampScale(newScale);
        float sx = (vx - tx) / scale;
        float sy = (vy - ty) / scale;
        scale = newScale;
        tx = vx - sx * scale;
        ty = vy - sy * scale;
        update();
    }

    /** Keeps the image anchored at the top left when it is smaller than the view, and tells the
     * zoom listener when the zoomed state changes. */
    private void update() {
        tx = Math.min(0, Math.max(getWidth() - sWidth * scale, tx));
        ty = Math.min(0, Math.max(getHeight() - sHeight * scale, ty));
        boolean nowZoomed = scale > minScale() * 1.001f;
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed;
            if (zoomListener != null) {
                zoomListener.a(zoomed);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(tx, ty);
        canvas.scale(scale * sample, scale * sample);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? tx < -0.5f : tx + sWidth * scale > getWidth() + 0.5f;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? ty < -0.5f : ty + sHeight * scale > getHeight() + 0.5f;
    }
}
