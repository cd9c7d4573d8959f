/*
 * Supplies the five pages of a ViewPager at positions 0 to 4. It creates each fragment the first
 * time that position is asked for and returns the same instance afterward.
 */
package com.lorbetor.xiyangjing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorbetor.xiyangjing.fragment.GifFragment;
import com.lorbetor.xiyangjing.fragment.GuideFragment;
import com.lorbetor.xiyangjing.fragment.OnlineVideoFragment;
import com.lorbetor.xiyangjing.fragment.RecordFragment;
import com.lorbetor.xiyangjing.fragment.ScreencapFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * One cached instance per page, null until getItem first reaches its position.
     */
    private GuideFragment firstFragment;
    private ScreencapFragment secondFragment;
    private RecordFragment thirdFragment;
    private OnlineVideoFragment fourthFragment;
    private GifFragment fifthFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A position outside 0 to 4 matches no case and returns null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            // The order of the cases is the page order: guide, screencap, record, online video,
            // then GIF.
            case 0:
                if (firstFragment == null)
                    firstFragment = new GuideFragment();
                fragment = firstFragment;
                break;
            case 1:
                if (secondFragment == null)
                    secondFragment = new ScreencapFragment();
                fragment = secondFragment;
                break;
            case 2:
                if (thirdFragment == null)
                    thirdFragment = new RecordFragment();
                fragment = thirdFragment;
                break;
            case 3:
                if (fourthFragment == null)
                    fourthFragment = new OnlineVideoFragment();
                fragment = fourthFragment;
                break;
            case 4:
                if (fifthFragment == null)
                    fifthFragment = new GifFragment();
                fragment = fifthFragment;
                break;
        }
        return fragment;
    }

    /**
     * Must match the number of cases in getItem; a larger count would ask for a page that comes
     * back null.
     */
    @Override
    public int getCount() {
        return 5;// 有几个界面要更新这里必须要加几
    }
}
