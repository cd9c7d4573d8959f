/*
 * Shows recordings as rows of up to three thumbnails grouped by create date, with a date header on
 * a date's first row, a duration label per slot, and a numbered selection mode. swapCursor turns
 * each new cursor into row groups and refills the shared VideoCatalog.videos list, dropping
 * records whose file is gone. getCount and getView then read only those groups. getView starts
 * thumbnail loads that return through setThumbnailBitmap and queues a duration probe for each slot
 * whose duration is zero. Clicks toggle selection or open the player; a long click enters
 * selection mode.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.VideoPlayerActivity;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.bean.ViewHolder;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.listener.SelectionListener;
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordFileAdapter extends SelectableCursorAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Used to inflate row layouts, show the selection-limit toast and start the player activity.
	 */
	private Context context = null;

	/**
	 * A single worker, shared by every adapter, runs the duration probes one at a time, in the
	 * order getView submits them.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(1);

	private List selectedOrder = new ArrayList();

	/**
	 * Rows of the list, rebuilt by swapCursor; getCount and getView index these instead of the
	 * cursor.
	 */
	private List groups = new ArrayList();

	public RecordFileAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			SelectionListener listener) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		// The listener is told when a long click enters selection mode and after every click in
		// selection mode.
		this.selectionListener = listener;
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		LogUtils.debug("ScreenrecordFileAdapter", "swapCursor()");
		// A null cursor skips the rebuild, so the previous rows stay until the base class swaps.
		if (c != null) {

			// Both lists are emptied first so a new cursor does not append to the old rows, and
			// player indexes follow the new record order.
			groups.clear();

			VideoCatalog.videos.clear();

			List group = null;
			List createDateList = new ArrayList();
			Set invalidFiles = new HashSet();

			while (c.moveToNext()) {
				String fileName = c.getString(c.getColumnIndex("filename"));
				File file = new File(fileName);
				// A record whose file no longer exists gets no slot; its name is collected and
				// removed from the database after the loop.
				if (!file.exists()) {
					invalidFiles.add(fileName);
					continue;
				}
				int id = c.getInt(c.getColumnIndex("_id"));
				String createDate = c.getString(c.getColumnIndex("createdate"));
				String serverFileName = c.getString(c.getColumnIndex("serverfilename"));
				String packageName = c.getString(c.getColumnIndex("packagename"));
				int duration = c.getInt(c.getColumnIndex("duration"));

				// Each group holds the create date, a "true"/"false" flag telling whether the
				// date header is shown, then up to three records of that date.
				if (group == null || group.size() == 5 || !createDate.equalsIgnoreCase((String) group.get(0))) {
					group = new ArrayList();
					groups.add(group);

					group.add(createDate);
					// Only a date's first row gets "true". That covers both the continuation rows
					// of a full row and a date that reappears later in cursor order.
					if (createDateList.contains(createDate)) {
						group.add("false");
					} else {
						group.add("true");
						createDateList.add(createDate);
					}
				}

				FileRecordBean fileRecord = new FileRecordBean();
				fileRecord.setId(id);
				fileRecord.setFileName(fileName);
				fileRecord.setCreateDate(createDate);
				fileRecord.setDuration(duration);
				fileRecord.setServerFileName(serverFileName);
				fileRecord.setPackageName(packageName);

				group.add(fileRecord);
				
				// Records are appended in row order, so a record's index here is the one the
				// player receives from onClick.
				VideoCatalog.videos.add(fileRecord);
			}

			// Runs once per swap with every missing file name gathered above.
			ExtendedDBHandler.getInstance().deleteRecordFiles(invalidFiles);
		}
		// The base class swap happens after the rows are built, so any redraw it triggers already
		// sees the new groups.
		return super.swapCursor(c);
	}

	@Override
	public int getCount() {
		// One per row, not per cursor record: a date with seven records counts as three rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.debug("ScreenrecordFileAdapter", "Item position   " + position);
		ViewHolder holder = null;
		// Layout lookup and listener wiring happen only for a new view; recycled views reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_listview_item, null);

			holder = new ViewHolder();

			holder.setRootLayout((RelativeLayout) convertView.findViewById(R.id.item_list_timeline_layout_layout))
					.setTitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_year))
					.setSubtitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_date))
					.setBottomLayout(
							(RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_left))
					.setCenterLayout(
							(RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_middle))
					.setTopLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_right))
					.setPlayIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_imageview_left))
					.setPauseIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_imageview_middle))
					.setNextIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_imageview_right))
					.setPrevIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_selected_mask_left))
					.setVolumeIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_selected_mask_middle))
					.setMuteIcon((ImageView) convertView
							.findViewById(R.id.item_list_image_selected_mask_right))
					.setPlayButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_left))
					.setStopButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_middle))
					.setCloseButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_right))
					.setShareIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_left))
					.setFavoriteIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_middle))
					.setDownloadIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_right))
					.setDurationText((TextView) convertView.findViewById(R.id.item_list_image_duration_left))
					.setCountText((TextView) convertView.findViewById(R.id.item_list_image_duration_middle))
					.setTimeText((TextView) convertView.findViewById(R.id.item_list_image_duration_right));

			holder.getShareIcon().setVisibility(View.VISIBLE);
			holder.getFavoriteIcon().setVisibility(View.VISIBLE);
			holder.getDownloadIcon().setVisibility(View.VISIBLE);

			// Only the three thumbnail image views take clicks. Each one's tag is set to its
			// record below, and onClick and onLongClick read that tag.
			holder.getPlayIcon().setOnClickListener(this);
			holder.getPlayIcon().setOnLongClickListener(this);
			holder.getPauseIcon().setOnClickListener(this);
			holder.getPauseIcon().setOnLongClickListener(this);
			holder.getNextIcon().setOnClickListener(this);
			holder.getNextIcon().setOnLongClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Unused slots keep an empty name and a null record; their layouts are hidden by the
		// switch below, so the slot blocks below never read them.
		String leftFileName = "";
		String middleFileName = "";
		String rightFileName = "";

		FileRecordBean leftFileRecord = null;
		FileRecordBean middleFileRecord = null;
		FileRecordBean rightFileRecord = null;

		List group = (List) groups.get(position);
		int childCount = group.size();
		// The group size fixes how many slots are filled: 3 means one record, 4 means two, 5 means
		// three. Unused slots are INVISIBLE, so they keep their space and row alignment stays
		// fixed. For example, [A, false, r4] has size 3 and shows only the left slot.
		switch (childCount) {
		case 3:
			leftFileRecord = (FileRecordBean) group.get(2);
			leftFileName = leftFileRecord.getFileName();

			holder.getBottomLayout().setVisibility(View.VISIBLE);
			holder.getCenterLayout().setVisibility(View.INVISIBLE);
			holder.getTopLayout().setVisibility(View.INVISIBLE);
			break;
		case 4:
			leftFileRecord = (FileRecordBean) group.get(2);
			leftFileName = leftFileRecord.getFileName();
			middleFileRecord = (FileRecordBean) group.get(3);
			middleFileName = middleFileRecord.getFileName();

			holder.getBottomLayout().setVisibility(View.VISIBLE);
			holder.getCenterLayout().setVisibility(View.VISIBLE);
			holder.getTopLayout().setVisibility(View.INVISIBLE);
			break;
		case 5:
			leftFileRecord = (FileRecordBean) group.get(2);
			leftFileName = leftFileRecord.getFileName();
			middleFileRecord = (FileRecordBean) group.get(3);
			middleFileName = middleFileRecord.getFileName();
			rightFileRecord = (FileRecordBean) group.get(4);
			rightFileName = rightFileRecord.getFileName();

			holder.getBottomLayout().setVisibility(View.VISIBLE);
			holder.getCenterLayout().setVisibility(View.VISIBLE);
			holder.getTopLayout().setVisibility(View.VISIBLE);
			break;
		}
		String createDate = (String) group.get(0);
		// The flag is found by searching the whole group; a "false" row hides the header with
		// GONE, so the row collapses to just the thumbnails.
		if (group.contains("false")) {
			holder.getRootLayout().setVisibility(View.GONE);
		} else if (group.contains("true")) {

			// A date that is not exactly eight characters is replaced by today's date in yyyyMMdd.
			// That keeps the substrings below in range.
			if (createDate != null && createDate.length() != 8) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				createDate = sdf.format(Calendar.getInstance().getTime());
			}

			// An eight-character yyyyMMdd value splits into the title yyyy and the subtitle
			// /MM/dd.
			String year = createDate.substring(0, 4);
			String date = "/" + createDate.substring(4, 6) + "/" + createDate.substring(6);

			holder.getTitle().setText(year);
			holder.getSubtitle().setText(date);
			holder.getRootLayout().setVisibility(View.VISIBLE);
		}

		// These visibility checks reuse the states set by the switch, so a hidden slot is never
		// bound.
		if (holder.getBottomLayout().getVisibility() == View.VISIBLE) {
			// The tag is set before the load starts, so setThumbnailBitmap can compare a late
			// bitmap with the record the view shows now.
			holder.getPlayIcon().setTag(leftFileRecord);
			if (BitmapCache.getInstance().getBitmapFromMemCache(
					FileUtils.getScreencapThumbFilePath(leftFileName)) == null) {
				holder.getPlayIcon().setImageResource(R.drawable.thumbnail_normal);
			}
			BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(leftFileName),
					holder.getPlayIcon(), new LeftThumbnailCallback(this));

			// The label stays hidden until a duration is known. A zero duration queues a probe on
			// the single worker, which later fills this TextView; otherwise the stored value is
			// shown at once.
			holder.getDurationText().setVisibility(View.INVISIBLE);

			int duration = leftFileRecord.getDuration();
			LogUtils.debug("ScreenrecordFileAdapter", "左 duration = " + duration);
			if (duration == 0) {
				executor.execute(createDurationTask(leftFileRecord, holder.getDurationText()));
			} else {
				holder.getDurationText().setText(formatDuration(duration));
				holder.getDurationText().setVisibility(View.VISIBLE);
			}
		}

		// The middle slot follows the left one; its duration goes to the holder's count text.
		if (holder.getCenterLayout().getVisibility() == View.VISIBLE) {
			holder.getPauseIcon().setTag(middleFileRecord);
			if (BitmapCache.getInstance().getBitmapFromMemCache(
					FileUtils.getScreencapThumbFilePath(middleFileName)) == null) {
				holder.getPauseIcon().setImageResource(R.drawable.thumbnail_normal);
			}
			BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(middleFileName),
					holder.getPauseIcon(), new MiddleThumbnailCallback(this));

			holder.getCountText().setVisibility(View.INVISIBLE);

			int duration = middleFileRecord.getDuration();
			LogUtils.debug("ScreenrecordFileAdapter", "中 duration = " + duration);
			if (duration == 0) {
				executor.execute(createDurationTask(middleFileRecord, holder.getCountText()));
			} else {
				holder.getCountText().setText(formatDuration(duration));
				holder.getCountText().setVisibility(View.VISIBLE);
			}
		}

		// The right slot follows the left one; its duration goes to the holder's time text.
		if (holder.getTopLayout().getVisibility() == View.VISIBLE) {
			holder.getNextIcon().setTag(rightFileRecord);
			if (BitmapCache.getInstance().getBitmapFromMemCache(
					FileUtils.getScreencapThumbFilePath(rightFileName)) == null) {
				holder.getNextIcon().setImageResource(R.drawable.thumbnail_normal);
			}
			BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(rightFileName),
					holder.getNextIcon(), new RightThumbnailCallback(this));

			holder.getTimeText().setVisibility(View.INVISIBLE);

			int duration = rightFileRecord.getDuration();
			LogUtils.debug("ScreenrecordFileAdapter", "右 duration = " + duration);
			if (duration == 0) {
				executor.execute(createDurationTask(rightFileRecord, holder.getTimeText()));
			} else {
				holder.getTimeText().setText(formatDuration(duration));
				holder.getTimeText().setVisibility(View.VISIBLE);
			}
		}

		// VideoCatalog.selectedFiles holds the file names of the selected records. A selected slot
		// shows its number from getSelectionIndex and its mask icon.
		if (selectionMode) {
			holder.getPlayButton().setVisibility(View.VISIBLE);
			holder.getStopButton().setVisibility(View.VISIBLE);
			holder.getCloseButton().setVisibility(View.VISIBLE);

			// A selected slot shows its selection number on the checkbox and makes its mask
			// visible; an unselected one shows a blank checkbox and no mask.
			if (VideoCatalog.selectedFiles.contains(leftFileName)) {
				holder.getPlayButton().setText(String.valueOf(getSelectionIndex(leftFileName, selectedOrder)));
				holder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_selected);

				holder.getPrevIcon().setVisibility(View.VISIBLE);
			} else {
				holder.getPlayButton().setText("");
				holder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_usable);

				holder.getPrevIcon().setVisibility(View.GONE);
			}
			if (VideoCatalog.selectedFiles.contains(middleFileName)) {
				holder.getStopButton().setText(String.valueOf(getSelectionIndex(middleFileName, selectedOrder)));
				holder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_selected);

				holder.getVolumeIcon().setVisibility(View.VISIBLE);
			} else {
				holder.getStopButton().setText("");
				holder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_usable);

				holder.getVolumeIcon().setVisibility(View.GONE);
			}
			if (VideoCatalog.selectedFiles.contains(rightFileName)) {
				holder.getCloseButton().setText(String.valueOf(getSelectionIndex(rightFileName, selectedOrder)));
				holder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_selected);

				holder.getMuteIcon().setVisibility(View.VISIBLE);
			} else {
				holder.getCloseButton().setText("");
				holder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_usable);

				holder.getMuteIcon().setVisibility(View.GONE);
			}
		} else {
			// Outside selection mode every checkbox and mask is removed, whatever selectedFiles
			// still holds.
			holder.getPlayButton().setVisibility(View.GONE);
			holder.getStopButton().setVisibility(View.GONE);
			holder.getCloseButton().setVisibility(View.GONE);

			holder.getPrevIcon().setVisibility(View.GONE);
			holder.getVolumeIcon().setVisibility(View.GONE);
			holder.getMuteIcon().setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the record set in getView for the clicked thumbnail.
		FileRecordBean fileRecord = (FileRecordBean) v.getTag();
		LogUtils.debug("ScreenrecordFileAdapter", fileRecord.toString());
		if (selectionMode) {
			if (VideoCatalog.selectedFiles.contains(fileRecord.getFileName())) {
				VideoCatalog.selectedFiles.remove(fileRecord.getFileName());
			} else {
				// An add is refused once 24 names are selected. The check is size > 23, so the
				// 24th add still passes and the 25th shows the toast. The list is redrawn and the
				// listener notified even when an add is refused.
				if (VideoCatalog.selectedFiles.size() > 23) {
					Toast.makeText(context, context.getString(R.string.select_max), Toast.LENGTH_SHORT).show();
				} else {
					VideoCatalog.selectedFiles.add(fileRecord.getFileName());
				}
			}
			// The redraw makes every visible slot pick up new selection numbers and masks.
			notifyDataSetChanged();
			selectionListener.onSelectionChanged();
		} else {
			// A plain click drops any leftover selection. The record is then located in
			// VideoCatalog.videos, the same list swapCursor filled with these instances, and that
			// index is passed to VideoPlayerActivity.
			VideoCatalog.selectedFiles.clear();
			
			int index = VideoCatalog.videos.indexOf(fileRecord);
			Intent intent = new Intent(context, VideoPlayerActivity.class);
			intent.putExtra("index", index);
			context.startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long click enters selection mode with the pressed record as the only selection. It
		// always returns true, which consumes the event so no click follows, even when selection
		// mode is already on.
		if (!selectionMode) {
			VideoCatalog.selectedFiles.clear();

			selectionMode = true;

			FileRecordBean fileRecord = (FileRecordBean) v.getTag();
			VideoCatalog.selectedFiles.add(fileRecord.getFileName());
			notifyDataSetChanged();
			selectionListener.onSelectionModeEntered();
		}
		return true;
	}

	private Runnable createDurationTask(FileRecordBean fileRecord, TextView durationText) {
		return new DurationLoadTask(this, fileRecord, durationText);
	}

	/**
	 * A recycled image view can be rebound to another record before an earlier load finishes. The
	 * bitmap is set only when the view's current record maps to the loaded path, compared
	 * case-insensitively; otherwise it is dropped.
	 */
	void setThumbnailBitmap(Bitmap bitmap, ImageView imageView, String path) {
		if (imageView.getTag() instanceof FileRecordBean) {
			String fileName = ((FileRecordBean) imageView.getTag()).getFileName();
			if (path.equalsIgnoreCase(FileUtils.getScreencapThumbFilePath(fileName))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * The duration is in milliseconds and is clamped to at least one second, then truncated to
	 * whole seconds. For example, 0 or 800 becomes 1 second, and 65500 becomes 65 seconds, which
	 * formatElapsedTime renders as minutes and seconds.
	 */
	String formatDuration(int duration) {
		int _duration = duration > 1000 ? duration : 1000;
		int displayDuration = _duration / 1000;
		return DateUtils.formatElapsedTime(displayDuration);
	}
}
