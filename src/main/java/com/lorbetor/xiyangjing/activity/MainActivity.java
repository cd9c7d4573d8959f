package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.adapter.MainPagerAdapter;
import com.lorbetor.xiyangjing.fragment.BaseLoaderFragment;
import com.lorbetor.xiyangjing.helper.CancelListener;
import com.lorbetor.xiyangjing.helper.CommonDialog;
import com.lorbetor.xiyangjing.helper.ConfirmListener;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.ui.view.MoreMenuPopup;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

/**
 * Main screen: five tabs (0 guide, 1 screenshots, 2 recordings, 3 online videos, 4 GIFs) in a pager
 * tied to the action-bar tabs. A long press in a list starts selection mode, whose action-bar menu
 * deletes the selected files (BatchDeleteTask), shares or makes a GIF of selected screenshots or
 * cancels. In normal mode the "more" item or the menu key opens MoreMenuPopup, whose items come to
 * onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		ActionBar.TabListener, ViewPager.OnPageChangeListener {

	/** Message 0 hides the progress indicator. */
	public static Handler handler = null;
	/** True between onResume and onPause. */
	public static boolean isShowing = false;
	/** Set for a moment after the menu key opened the popup, so that key does not close it. */
	public static boolean isLocked = false;
	public static MainActivity instance = null;
	/** The tab whose selection BatchDeleteTask deletes: 1, 2 or 4. */
	public static int batchType = 0;
	private static int currentTab = 0;

	private static final int[] TAB_TITLES = { R.string.main_tab_guide,
			R.string.main_tab_screencap, R.string.main_tab_record,
			R.string.main_tab_onlinevideo, R.string.main_tab_gif };

	boolean backPressed = false;
	ProgressDialog progressDialog = null;

	private ActionBar actionBar = null;
	private ViewPager viewPager = null;
	private MainPagerAdapter pagerAdapter = null;
	private ProgressBar progressBar = null;
	private MoreMenuPopup moreMenuPopup = null;
	private Dialog deleteDialog = null;
	private boolean selectionMode = false;
	/** The update server's answer; "0" (no update) until one arrives. */
	private String updateFlag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		instance = this;
		handler = new MainActivityHandler(this);
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// No fragments are restored: the pager's fragments are those MainPagerAdapter makes and
		// keeps, which exitBatchMode and refreshList reach through getItem.
		super.onCreate(null);
	}

	@Override
	protected void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.main_progressbar);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		currentTab = 0;
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		for (int title : TAB_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		showNotificationTab(getIntent());

		// Checked once at start, so the version dot of the "more" popup is right.
		new UpdateCheckTask(false).executeOnExecutor(VideoCatalog.executor);
		super.initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showNotificationTab(intent);
	}

	/**
	 * The quick-bar notification opens the screenshots tab.
	 */
	private void showNotificationTab(Intent intent) {
		if ("intent_from_notification".equals(intent.getStringExtra("intent_from"))) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		// The lists leave selection mode in their own onResume, so the menu leaves it too.
		if (selectionMode) {
			setSelectionMode(false);
			refreshActionBar();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowing = false;
		if (moreMenuPopup != null) {
			moreMenuPopup.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Selection mode shows delete, share and GIF (screenshots tab only) and cancel, enabled while
	 * something is selected; normal mode shows only "more".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean hasSelection = !VideoCatalog.selectedFiles.isEmpty();
		menu.findItem(R.id.menu_main_more).setVisible(!selectionMode);
		menu.findItem(R.id.menu_main_delete).setVisible(selectionMode).setEnabled(hasSelection);
		menu.findItem(R.id.menu_main_share).setVisible(selectionMode && getCurrentTab() == 1)
				.setEnabled(hasSelection);
		menu.findItem(R.id.menu_main_gif).setVisible(selectionMode && getCurrentTab() == 1)
				.setEnabled(hasSelection);
		menu.findItem(R.id.menu_main_cancel).setVisible(selectionMode);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_main_more:
			showMoreMenu();
			break;
		case R.id.menu_main_delete:
			showDeleteDialog();
			break;
		case R.id.menu_main_share:
			// The image share screen shares the whole selection in VideoCatalog.selectedFiles.
			SNSShareActivity.launch(this, 0);
			break;
		case R.id.menu_main_gif:
			// GIFGeneratorActivity reads the selected screenshots from VideoCatalog.selectedFiles
			// (the lists allow at most 24).
			startActivity(new Intent(this, GIFGeneratorActivity.class));
			break;
		case R.id.menu_main_cancel:
			exitBatchMode();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The menu key opens the "more" popup. The popup takes focus and would close on the same key,
	 * so isLocked holds it open for half a second.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!selectionMode) {
				isLocked = true;
				showMoreMenu();
				handler.postDelayed(new MainActivityFlagResetRunnable(this), 500);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back leaves selection mode. Otherwise a second back within 2 s leaves the app; the first
	 * one only shows a toast.
	 */
	@Override
	public void onBackPressed() {
		if (selectionMode) {
			exitBatchMode();
		} else if (backPressed) {
			super.onBackPressed();
		} else {
			backPressed = true;
			Toast.makeText(this, R.string.main_exit_confirm, Toast.LENGTH_SHORT).show();
			handler.postDelayed(new MainActivityResetRunnable(this), 2000);
		}
	}

	@Override
	public void onClick(View v) {
		moreMenuPopup.dismiss();
		switch (v.getId()) {
		case R.id.actionbar_more_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.actionbar_more_help:
			WebViewActivity.start(this, ServerUrls.getHelperServer(), getString(R.string.menu_main_help));
			break;
		case R.id.actionbar_more_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.actionbar_more_version:
			showProgress(true);
			new UpdateCheckTask(true).executeOnExecutor(VideoCatalog.executor);
			break;
		case R.id.actionbar_more_aboutus:
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(getString(R.string.main_about_version,
							ApplicationWrapper.getInstance().versionName))
					.setPositiveButton(R.string.confirm, null)
					.show();
			break;
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A selection belongs to its tab, so it ends before the tab changes.
	 */
	@Override
	public void onPageSelected(int position) {
		if (selectionMode) {
			exitBatchMode();
		}
		currentTab = position;
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public static boolean isMenuPressed() {
		return isLocked;
	}

	/**
	 * The pager's current tab: 0 guide, 1 screenshots, 2 recordings, 3 online videos, 4 GIFs.
	 */
	public static int getCurrentTab() {
		return currentTab;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void refreshActionBar() {
		invalidateOptionsMenu();
	}

	/**
	 * Clears the selection and leaves selection mode in the current list and the menu.
	 */
	public void exitBatchMode() {
		VideoCatalog.selectedFiles.clear();
		((BaseLoaderFragment) pagerAdapter.getItem(getCurrentTab())).setSelectionMode(false);
		setSelectionMode(false);
		refreshActionBar();
	}

	/**
	 * Reloads the current tab's list from the database.
	 */
	public void refreshList() {
		((BaseLoaderFragment) pagerAdapter.getItem(getCurrentTab())).reloadData();
	}

	public void showProgress(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	/**
	 * Drops the popup from the "more" item, or from the top right of the pager when the item's
	 * view is not there (the menu key may come first).
	 */
	private void showMoreMenu() {
		if (moreMenuPopup == null) {
			moreMenuPopup = new MoreMenuPopup(this);
		}
		View anchor = findViewById(R.id.menu_main_more);
		if (anchor != null) {
			moreMenuPopup.showAsDropDown(anchor);
		} else {
			moreMenuPopup.showAsDropDown(viewPager,
					viewPager.getWidth() - moreMenuPopup.getWidth(), -viewPager.getHeight());
		}
	}

	/**
	 * Asks before deleting the selection of the current tab in BatchDeleteTask.
	 */
	private void showDeleteDialog() {
		deleteDialog = CommonDialog.createCommonDialog(this,
				getString(R.string.dialog_delete_tilte),
				getString(R.string.dialog_delete_content),
				getString(R.string.cancel),
				getString(R.string.confirm),
				new CancelListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				},
				new ConfirmListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						batchType = getCurrentTab();
						progressDialog.show();
						new BatchDeleteTask(MainActivity.this).execute();
					}
				});
		deleteDialog.show();
	}

	/**
	 * Posts to the update server; a non-null answer becomes the update flag, in which "0" means no
	 * update. Only a check started from the menu shows its result.
	 */
	private class UpdateCheckTask extends AsyncTask<Void, Void, String> {
		private final boolean showResult;

		UpdateCheckTask(boolean showResult) {
			this.showResult = showResult;
		}

		@Override
		protected String doInBackground(Void... params) {
			return new ApiClient().postText(ServerUrls.getCheckUpdateServer(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				updateFlag = result;
			}
			if (showResult) {
				handler.sendEmptyMessage(0);
				int message;
				if (result == null) {
					message = R.string.network_unavailable;
				} else if (updateFlag.contains("0")) {
					message = R.string.main_update_latest;
				} else {
					message = R.string.main_update_available;
				}
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
