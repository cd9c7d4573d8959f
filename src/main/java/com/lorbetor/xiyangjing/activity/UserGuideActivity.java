/*
 * Full-screen introduction: the action bar is hidden, three image pages are built and handed with
 * the pager to ImagePreviewPager, and a GestureDetector sees every touch before normal dispatch.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.ui.ImagePreviewPager;
import com.lorbetor.xiyangjing.ui.view.ExtentedViewPager;
import com.lorbetor.xiyangjing.ui.view.PageItem;
import com.lorbetor.xiyangjing.ui.view.UserGuidePageItem;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity{
    private GestureDetector gestureDetector;
    
    private ActionBar actionBar = null;
    ExtentedViewPager viewPager = null;
    
    int pageCount;
    int swipeDistance;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_guide);

		actionBar = getActionBar();
		actionBar.hide();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// One third of the screen width; for example, a 1080 px wide screen gives 360, and integer
		// division drops any remainder.
		swipeDistance = ScreenWrapper.getInstance().screenWidth / 3;
		
		// dispatchTouchEvent uses this detector without a null check, so it must exist before
		// touches arrive.
		gestureDetector = new GestureDetector(this,new GuideGestureListener(this));
		
		// 创建指导页面
		List<PageItem> guidePageList = createGuidePages();
		
		viewPager = (ExtentedViewPager) findViewById(R.id.viewPager);
		new ImagePreviewPager(viewPager, null, guidePageList);
		
		super.initViews();
	}

	/**
	 * 创建三张引导页面
	 */
	private List<PageItem> createGuidePages() {
		List<PageItem> pageViews = new ArrayList<PageItem>();
		UserGuidePageItem page1 = new UserGuidePageItem(MyApplication.getAppContext(), R.drawable.huanyingye1);
		pageViews.add(page1);
		UserGuidePageItem page2 = new UserGuidePageItem(MyApplication.getAppContext(), R.drawable.huanyingye2);
		pageViews.add(page2);
		UserGuidePageItem page3 = new UserGuidePageItem(MyApplication.getAppContext(), R.drawable.huanyingye3);
		pageViews.add(page3);
		
		// pageCount is set here as a side effect, to 3 with the pages above, and holds 0 until
		// this runs.
		pageCount = pageViews.size();
		
		return pageViews;
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When the detector reports that it handled the event, the action is rewritten to
        // ACTION_CANCEL before normal dispatch. The pager and other children then get a cancel
        // instead of the original event and drop their current touch.
        if (gestureDetector.onTouchEvent(e)) {
			e.setAction(MotionEvent.ACTION_CANCEL);
		}
        
        return super.dispatchTouchEvent(e);
    }
}
