/*
 * Stand-in for the palette (drawing) library, written for this project. a(path) loads an image,
 * shown fitted into the view (centred, aspect kept). Touches on the image draw strokes into a
 * separate layer of the image's pixel size: tool 0 is the pen in the paint colour (red until
 * setPaintColor), tool 6 the eraser, which clears strokes only. b() writes image and strokes as a
 * JPEG to a new file next to the source, named by the current time in ms plus the source's suffix.
 */
package com.tted.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaletteView extends View {

    private static final int TOOL_PEN = 0;
    private static final int TOOL_ERASER = 6;

    private String sourcePath;
    private String newImagePath;
    private Bitmap photo;
    private Bitmap strokes;
    private Canvas strokeCanvas;
    private PaletteCallback callback;
    private boolean saved = true;
    private boolean drawing;
    private float lastX, lastY;
    /** Where the image is drawn: left/top in view pixels and view pixels per image pixel. */
    private float offsetX, offsetY, scale;
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint toolPaint = penPaint;
    private final float density;

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.set(penPaint);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setOnSavedListener(PaletteCallback callback) {
        this.callback = callback;
    }

    /** Loads the image to draw on, with an empty stroke layer. */
    public void a(String path) {
        sourcePath = path;
        photo = BitmapFactory.decodeFile(path);
        if (photo != null) {
            strokes = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokes);
        }
        saved = true;
        updateLayout();
        invalidate();
    }

    /** Picks the tool: 0 pen, 6 eraser; other values and both floats are ignored. */
    public void a(int tool, float unused1, float unused2) {
        if (tool == TOOL_PEN) {
            toolPaint = penPaint;
        } else if (tool == TOOL_ERASER) {
            toolPaint = eraserPaint;
        }
    }

    public void setPaintColor(int color) {
        penPaint.setColor(color);
    }

    /** True when nothing drawn is unsaved. */
    public boolean c() {
        return saved;
    }

    /** The file the last b() wrote, or null before any save. */
    public String getNewImagePath() {
        return newImagePath;
    }

    /**
     * Saves image and strokes as a JPEG to a new file in the source's folder, then reports the
     * save through setButtonsEnabled(false) and onRefresh().
     */
    public void b() {
        if (photo == null) {
            return;
        }
        File source = new File(sourcePath);
        String name = source.getName();
        int dot = Math.max(name.lastIndexOf('_'), name.lastIndexOf('.'));
        String suffix = dot >= 0 ? name.substring(dot) : "";
        File out = new File(source.getParentFile(), System.currentTimeMillis() + suffix);
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(strokes, 0, 0, null);
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return;
        } finally {
            result.recycle();
        }
        newImagePath = out.getAbsolutePath();
        saved = true;
        if (callback != null) {
            callback.setButtonsEnabled(false);
            callback.onRefresh();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    private void updateLayout() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            scale = 0;
            return;
        }
        scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
        offsetX = (getWidth() - photo.getWidth() * scale) / 2;
        offsetY = (getHeight() - photo.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null || scale <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(photo, 0, 0, bitmapPaint);
        canvas.drawBitmap(strokes, 0, 0, bitmapPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null || scale <= 0) {
            return false;
        }
        // finger position in image pixels
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (x < 0 || y < 0 || x > photo.getWidth() || y > photo.getHeight()) {
                return false;
            }
            drawing = true;
            // pen 4dp and eraser 20dp wide on screen
            penPaint.setStrokeWidth(4 * density / scale);
            eraserPaint.setStrokeWidth(20 * density / scale);
            lastX = x;
            lastY = y;
            strokeCanvas.drawPoint(x, y, toolPaint);
            saved = false;
            if (callback != null) {
                callback.setButtonsEnabled(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!drawing) {
                return false;
            }
            strokeCanvas.drawLine(lastX, lastY, x, y, toolPaint);
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            drawing = false;
            break;
        default:
            return drawing;
        }
        invalidate();
        return true;
    }
}
