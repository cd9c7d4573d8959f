/*
 * Builds the guide tab: a looping slide pager with one dot per slide, four buttons that set modes
 * 0 to 3 for the floating view, and root-status text with a link. onCreateView finds the views and
 * starts a GuideSlideLoadTask, which fills slideItems in the background and calls initSlideView on
 * the main thread. Each resume reads the root flag and stored mode from PreferenceHelper, and
 * button taps start, stop or show FloatViewService before storing the mode. The loader and
 * selection hooks do nothing here.
 */
package com.lorbetor.xiyangjing.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;
import cn.trinea.android.view.autoscrollviewpager.GuideSlideAdapter;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.WebViewActivity;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseLoaderFragment implements View.OnClickListener {
	static final String TAG = "GuideFragment";

	// 轮播
	private AutoScrollViewPager slideViewPager;
	/**
	 * Written by GuideSlideLoadTask on its background thread, then read in its onPostExecute to
	 * build the pager.
	 */
	List slideItems;
	/**
	 * One dot per slide, in slide order; rebuilt by initSlideView and recoloured by updateDots.
	 */
	private List dotViews;
	/**
	 * Kept across view recreation so a pending task is reused rather than a second one started.
	 */
	private GuideSlideLoadTask slideTask;

	// 录屏方式
	private ImageView fullImage;
	private ImageView cropperImage;
	private ImageView rollImage;
	private ImageView recordImage;

	/**
	 * Mode whose button is drawn focused, 0 to 3, or -1 while the floating view is off;
	 * toggleFloatView compares taps against it.
	 */
	private int screencapMode = -1;
	private TextView rootAboutText;
	private TextView rootNowText;
	private ImageView dividerImage;
	View rootView;

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		handleLoadFinished(loader, (Cursor) cursor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreateView()");

		rootView = inflater.inflate(R.layout.fragment_guide, container, false);
		// 初始化录屏方式
		fullImage = (ImageView) rootView
				.findViewById(R.id.fragment_guide_iv_full);
		cropperImage = (ImageView) rootView
				.findViewById(R.id.fragment_guide_iv_cropper);
		rollImage = (ImageView) rootView
				.findViewById(R.id.fragment_guide_iv_roll);
		recordImage = (ImageView) rootView
				.findViewById(R.id.fragment_guide_iv_record);

		rootAboutText = (TextView) rootView
				.findViewById(R.id.fragment_guide_text_root_about);
		rootNowText = (TextView) rootView
				.findViewById(R.id.fragment_guide_text_root_now);
		dividerImage = (ImageView) rootView
				.findViewById(R.id.fragment_guide_divider_root_about);

		rootNowText.setOnClickListener(this);
		fullImage.setOnClickListener(this);
		cropperImage.setOnClickListener(this);
		rollImage.setOnClickListener(this);
		recordImage.setOnClickListener(this);

		// An AsyncTask runs only once, so a cancelled or finished task is replaced by a new one.
		if (slideTask == null || slideTask.isCancelled()
				|| slideTask.getStatus() == AsyncTask.Status.FINISHED) {
			slideTask = new GuideSlideLoadTask(this);
		}

		// Only a new task is executed; one still RUNNING is left to finish and fill the current
		// rootView.
		if (slideTask.getStatus() == AsyncTask.Status.PENDING) {
			slideTask.executeOnExecutor(VideoCatalog.executor);
		}

		return rootView;
	}

	/**
	 * Called from GuideSlideLoadTask.onPostExecute on the main thread. Adds a dot per item with
	 * the first one selected, then gives the pager a looping adapter and a listener that maps
	 * pages to dots; an empty list adds no dots.
	 */
	void initSlideView(final View rootview, final List viewList) {
		LogUtils.debug(TAG, "initSlideView");
		dotViews = new ArrayList();
		LinearLayout layout = (LinearLayout) rootview
				.findViewById(R.id.fragment_guide_dotview_layout);
		ImageView imageView;
		for (int i = 0; i < viewList.size(); i++) {
			imageView = new ImageView(getActivity());
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.fragment_guide_slideview_dot_selected);
			} else {
				imageView
						.setBackgroundResource(R.drawable.fragment_guide_slideview_dot_normal);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
			lp.setMargins(9, 0, 9, 0);
			imageView.setLayoutParams(lp);
			dotViews.add(imageView);
			layout.addView(imageView);
		}

		slideViewPager = (AutoScrollViewPager) rootview
				.findViewById(R.id.autoscrollviewpager);
		GuideSlideAdapter pagerAdapter = new GuideSlideAdapter(getActivity(),
				viewList);
		pagerAdapter.setInfiniteLoop(true);

		slideViewPager.setOnPageChangeListener(new GuidePageChangeListener(
				this, viewList));
		slideViewPager.setAdapter(pagerAdapter);
		// The start page is a multiple of the item count, so the first page maps to dot 0: 4
		// slides start at page 2000, and 2000 % 4 = 0.
		slideViewPager.setCurrentItem(viewList.size() * 500);
		slideViewPager.g();
	}

	/**
	 * Selects only the dot at index; an index outside 0 to size-1 leaves every dot normal.
	 */
	void updateDots(int index) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (i == index) {
				((ImageView) dotViews.get(i))
						.setBackgroundResource(R.drawable.fragment_guide_slideview_dot_selected);
			} else {
				((ImageView) dotViews.get(i))
						.setBackgroundResource(R.drawable.fragment_guide_slideview_dot_normal);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		LogUtils.debug(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		LogUtils.debug(TAG, "onResume()");
		// Preferences are re-read on each resume, so changes made elsewhere show when the tab
		// returns; a true root flag hides the link and its divider.
		if (PreferenceHelper.getPreferences().getBoolean(
				"root", false)) {
			rootAboutText.setText(R.string.tab_guide_root_rooted);
			rootNowText.setVisibility(View.INVISIBLE);
			dividerImage.setVisibility(View.INVISIBLE);
		} else {
			rootAboutText.setText(R.string.tab_guide_root_not);
			rootNowText.setVisibility(View.VISIBLE);
			dividerImage.setVisibility(View.VISIBLE);
		}
		// The stored mode goes through setScreencapMode, which writes it back unchanged and
		// redraws the buttons.
		setScreencapMode(PreferenceHelper.getPreferences().getInt(
				"setting_floatview_screencap_mode", 0));
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.debug(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtils.debug(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug(TAG, "onDestroyView()");
		// Only a RUNNING task is cancelled, with interruption; a cancelled AsyncTask skips
		// onPostExecute, so initSlideView is not called for this destroyed view.
		if (slideTask != null && slideTask.getStatus() == AsyncTask.Status.RUNNING) {
			slideTask.cancel(true);
		}
		if (slideViewPager != null) {
			slideViewPager.h();
			slideViewPager = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtils.debug(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogUtils.debug(TAG, "onDetach()");
		super.onDetach();
	}

	/**
	 * Stores mode first, whatever the floating view state. If setting_open_floatview is false
	 * (default true), screencapMode becomes -1 and all four buttons are drawn normal; otherwise
	 * only the button for mode 0 to 3 is focused, and any other mode is saved but changes no icon.
	 */
	private void setScreencapMode(int mode) {
		PreferenceHelper.putInt(
				"setting_floatview_screencap_mode", mode);
		if (!PreferenceHelper.getPreferences().getBoolean(
				"setting_open_floatview", true)) {
			screencapMode = -1;
			fullImage
					.setImageResource(R.drawable.fragment_guide_btn_full_selector);
			cropperImage
					.setImageResource(R.drawable.fragment_guide_btn_cropper_selector);
			rollImage
					.setImageResource(R.drawable.fragment_guide_btn_roll_selector);
			recordImage
					.setImageResource(R.drawable.fragment_guide_btn_record_selector);
		} else {
			screencapMode = mode;
			switch (mode) {
			case 0:
				fullImage
						.setImageResource(R.drawable.fragment_guide_btn_full_selector_focused);
				cropperImage
						.setImageResource(R.drawable.fragment_guide_btn_cropper_selector);
				rollImage
						.setImageResource(R.drawable.fragment_guide_btn_roll_selector);
				recordImage
						.setImageResource(R.drawable.fragment_guide_btn_record_selector);
				break;
			case 1:
				fullImage
						.setImageResource(R.drawable.fragment_guide_btn_full_selector);
				cropperImage
						.setImageResource(R.drawable.fragment_guide_btn_cropper_selector_focused);
				rollImage
						.setImageResource(R.drawable.fragment_guide_btn_roll_selector);
				recordImage
						.setImageResource(R.drawable.fragment_guide_btn_record_selector);
				break;
			case 2:
				fullImage
						.setImageResource(R.drawable.fragment_guide_btn_full_selector);
				cropperImage
						.setImageResource(R.drawable.fragment_guide_btn_cropper_selector);
				rollImage
						.setImageResource(R.drawable.fragment_guide_btn_roll_selector_focused);
				recordImage
						.setImageResource(R.drawable.fragment_guide_btn_record_selector);
				break;
			case 3:
				fullImage
						.setImageResource(R.drawable.fragment_guide_btn_full_selector);
				cropperImage
						.setImageResource(R.drawable.fragment_guide_btn_cropper_selector);
				rollImage
						.setImageResource(R.drawable.fragment_guide_btn_roll_selector);
				recordImage
						.setImageResource(R.drawable.fragment_guide_btn_record_selector_focused);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons pass modes 0 to 3 in the same order as the cases in setScreencapMode; the root
		// link adds the k_root_tc event, then opens ServerUrls.getRootUrl(4) in WebViewActivity.
		switch (v.getId()) {
		case R.id.fragment_guide_iv_full:
			toggleFloatView(0);
			break;
		case R.id.fragment_guide_iv_cropper:
			toggleFloatView(1);
			break;
		case R.id.fragment_guide_iv_roll:
			toggleFloatView(2);
			break;
		case R.id.fragment_guide_iv_record:
			toggleFloatView(3);
			break;
		case R.id.fragment_guide_text_root_now:
			StatisticsManager.getInstance().add("k_root_tc");
			WebViewActivity.start(getActivity(),
					ServerUrls.getRootUrl(4),
					getString(R.string.aboutroot_title));
			break;
		}
	}

	/**
	 * Off: turn the setting on and start the service. On with the tapped mode already focused:
	 * stop the service and turn it off. On with another mode: show the float view. Each path then
	 * saves and draws the mode; e.g. mode 1 focused, tap 1: the service stops, and
	 * setScreencapMode draws all buttons normal and sets -1.
	 */
	private void toggleFloatView(int mode) {
		boolean open = PreferenceHelper.getPreferences().getBoolean(
				"setting_open_floatview", true);
		boolean isSwitchMode = mode == screencapMode;
		if (!open) {
			PreferenceHelper.putBoolean(
					"setting_open_floatview", true);
			FloatViewService.startFloatViewService();
		} else {
			if (isSwitchMode) {
				FloatViewService.stopFloatViewService();
				PreferenceHelper.putBoolean(
						"setting_open_floatview", false);
			} else {
				FloatViewService.showFloatView();
			}
		}
		setScreencapMode(mode);
	}

	/**
	 * No loader is made for this tab; nothing here calls initLoader, and both load callbacks only
	 * log.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		LogUtils.debug(TAG, "onCreateLoader()");
		return null;
	}

	@Override
	public void handleLoadFinished(Loader loader, Cursor cursor) {
		LogUtils.debug(TAG, "onLoadFinished()");
	}

	@Override
	public void onLoaderReset(Loader loader) {
		LogUtils.debug(TAG, "onLoaderReset()");
	}

	/**
	 * Selection and reload hooks are empty, so the base onResume's reloadData and
	 * setSelectionMode(false) calls do nothing here.
	 */
	@Override
	public void onSelectionChanged() {
	}

	@Override
	public void onSelectionModeEntered() {
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
	}

	@Override
	public void reloadData() {
	}
}
