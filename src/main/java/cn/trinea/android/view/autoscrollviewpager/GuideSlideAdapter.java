package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.activity.WebViewActivity;
import com.lorbetor.xiyangjing.bean.OnlineVideoBean;
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.ImageCallback;

import java.util.List;

/**
 * Slide adapter of the guide banner: one ImageView per video showing its imgUrl; a tap opens the
 * videoUrl in WebViewActivity with the video name as title.
 */
public class GuideSlideAdapter extends PagerAdapter {
    private Context context;
    private List<OnlineVideoBean> items;
    private boolean infiniteLoop;

    public GuideSlideAdapter(Context context, List<OnlineVideoBean> items) {
        this.context = context;
        this.items = items;
        this.infiniteLoop = false;
    }

    /**
     * 设置是否循环. While looping, pages run far past the slide count and map back by modulo.
     */
    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    @Override
    public int getCount() {
        return infiniteLoop && !items.isEmpty() ? Integer.MAX_VALUE : items.size();
    }

    private int getPosition(int position) {
        return infiniteLoop ? position % items.size() : position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final OnlineVideoBean item = items.get(getPosition(position));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, item.getVideoUrl(), item.getName());
            }
        });
        BitmapCache.getInstance().loadImage(item.getImgUrl(), imageView, new ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
                imageView.setImageBitmap(bitmap);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
