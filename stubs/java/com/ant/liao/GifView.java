/*
 * Stand-in for the GIF view library, written for this project. setGifImage decodes a GIF file with
 * ImageDecoder and shows it fitted into the view; an animated GIF plays its frames in a loop with
 * their own delays (AnimatedImageDrawable). A file that cannot be decoded leaves the view empty.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(String path) {
        Drawable drawable;
        try {
            drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
        } catch (IOException e) {
            drawable = null;
        }
        setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
