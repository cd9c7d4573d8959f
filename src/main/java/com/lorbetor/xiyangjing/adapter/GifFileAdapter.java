/*
 * Turns a cursor of GIF records into date-grouped rows and drives selection over them. swapCursor
 * walks every row, skips files no longer on disk, asks the database to delete their records, and
 * stores the rest in groups. getCount and getView read only those groups, never the cursor.
 * Thumbnails load through the shared BitmapCache, and the three callback classes pass results back
 * to setThumbnailIfMatch, which checks the view's tag so a recycled view is not given another
 * file's image. While the static selectionMode flag is on, clicks toggle entries in the static
 * selection; otherwise they open a preview, and a long click turns the mode on.
 */
package com.lorbetor.xiyangjing.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.ImagePreviewActivity;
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

/**
 * Lists GIF files with one row per group: a date header plus up to three thumbnails. The selection
 * lives in the static VideoCatalog.selectedFiles.
 */
public class GifFileAdapter extends SelectableCursorAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Used to inflate rows, resolve the limit message and start the preview screen.
     */
    private Context context = null;

    /**
     * Scratch list for getSelectionIndex, which fills and empties it on each call, so it holds
     * nothing between calls.
     */
    private List selectionOrder = new ArrayList();

    /**
     * One List per row, laid out as createdate, "true" or "false", then one to three filenames;
     * rebuilt by swapCursor and indexed by the getView position.
     */
    private List groups = new ArrayList();

    /**
     * onClick and onLongClick call selectionListener without a null check, so a listener must be
     * given here.
     */
    public GifFileAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, SelectionListener selectionListener) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.selectionListener = selectionListener;
    }

    /**
     * Rebuilds groups before handing the cursor to the superclass. Rows are read with moveToNext
     * from the cursor's current position, so the loop leaves the cursor past its last row. A null
     * cursor skips the rebuild and keeps the previous groups.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        LogUtils.debug("GifFileAdapter","swapCursor()");
        if (newCursor != null) {
            this.groups.clear();
            List group = null;
            List createDates = new ArrayList();
            // Collected so that every missing record is removed in one call after the loop.
            Set missingFiles = new HashSet();
            String filename = null;
            String createDate = null;
            while (newCursor.moveToNext()) {
                filename = newCursor.getString(newCursor.getColumnIndex("filename"));
                // A file whose path no longer exists on disk gets no slot in any row.
                if (!(new File(filename)).exists())
                    missingFiles.add(filename);
                else {
                    createDate = newCursor.getString(newCursor.getColumnIndex("createdate"));
                    // a group holds the date, a first-of-day flag and up to three files
                    if ((group == null) || (group.size() == 5) || (!createDate.equalsIgnoreCase((String) group.get(0)))) {
                        // A new group starts when none exists yet, when the current group already
                        // holds three files (size 5), or when the date differs ignoring case. Rows
                        // dated A, A, A, A, B give [A, true, f1, f2, f3], [A, false, f4] and [B,
                        // true, f5].
                        group = new ArrayList();
                        this.groups.add(group);
                        group.add(createDate);
                        // Only the first group of each date gets "true". createDates remembers
                        // every date seen, so a date that comes back after another date, as in A,
                        // B, A, also gets "false" the second time.
                        if (createDates.contains(createDate))
                            group.add("false");
                        else {
                            group.add("true");
                            createDates.add(createDate);
                        }
                    }
                    group.add(filename);
                }
            }
            // Called with the set even when it is empty.
            ExtendedDBHandler.getInstance().deleteGifFiles(missingFiles);
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public int getCount() {
        // Counts groups, not cursor rows, so the list length follows the grouping built in
        // swapCursor.
        return this.groups == null ? 0 : this.groups.size();
    }


    /**
     * A recycled view reuses the holder stored in its tag; a new view is inflated and wired once.
     * The left, middle and right slots each have a layout, thumbnail, selected mask, checkbox
     * button, play image and duration text, stored in the holder under the setter names used here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.debug("GifFileAdapter","Item position   " + position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.main_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.setRootLayout((RelativeLayout) convertView.findViewById(R.id.item_list_timeline_layout_layout));
            viewHolder.setTitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_year));
            viewHolder.setSubtitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_date));
            viewHolder.setBottomLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_left));
            viewHolder.setCenterLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_middle));
            viewHolder.setTopLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_right));
            viewHolder.setPlayIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_left));
            viewHolder.setPauseIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_middle));
            viewHolder.setNextIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_right));
            viewHolder.setPrevIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_left));
            viewHolder.setVolumeIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_middle));
            viewHolder.setMuteIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_right));
            viewHolder.setPlayButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_left));
            viewHolder.setStopButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_middle));
            viewHolder.setCloseButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_right));
            viewHolder.setShareIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_left));
            viewHolder.setFavoriteIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_middle));
            viewHolder.setDownloadIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_right));
            viewHolder.setDurationText((TextView) convertView.findViewById(R.id.item_list_image_duration_left));
            viewHolder.setCountText((TextView) convertView.findViewById(R.id.item_list_image_duration_middle));
            viewHolder.setTimeText((TextView) convertView.findViewById(R.id.item_list_image_duration_right));

            // These settings are made only when the view is inflated, so later calls never change
            // them: the duration texts stay hidden and the play images stay shown.
            viewHolder.getDurationText().setVisibility(View.GONE);
            viewHolder.getCountText().setVisibility(View.GONE);
            viewHolder.getTimeText().setVisibility(View.GONE);
            viewHolder.getShareIcon().setVisibility(View.VISIBLE);
            viewHolder.getFavoriteIcon().setVisibility(View.VISIBLE);
            viewHolder.getDownloadIcon().setVisibility(View.VISIBLE);
            // Only the three thumbnail images get click and long-click listeners, and this adapter
            // handles both. The filename each click acts on comes from the image's tag.
            viewHolder.getPlayIcon().setOnClickListener(this);
            viewHolder.getPlayIcon().setOnLongClickListener(this);
            viewHolder.getPauseIcon().setOnClickListener(this);
            viewHolder.getPauseIcon().setOnLongClickListener(this);
            viewHolder.getNextIcon().setOnClickListener(this);
            viewHolder.getNextIcon().setOnLongClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        List group = (List) this.groups.get(position);
        String left = "";
        String middle = "";
        String right = "";
        // Group size minus two is the number of files, so sizes 3, 4 and 5 show one, two or three
        // slots. Unused slots are INVISIBLE, so they keep their space, and their names stay empty
        // strings.
        switch (group.size()) {
            case 3: {
                left = (String) group.get(2);
                viewHolder.getBottomLayout().setVisibility(View.VISIBLE);
                viewHolder.getCenterLayout().setVisibility(View.INVISIBLE);
                viewHolder.getTopLayout().setVisibility(View.INVISIBLE);
            }
            break;
            case 4: {
                left = (String) group.get(2);
                middle = (String) group.get(3);
                viewHolder.getBottomLayout().setVisibility(View.VISIBLE);
                viewHolder.getCenterLayout().setVisibility(View.VISIBLE);
                viewHolder.getTopLayout().setVisibility(View.INVISIBLE);
            }
            break;
            case 5: {
                left = (String) group.get(2);
                middle = (String) group.get(3);
                right = (String) group.get(4);
                viewHolder.getBottomLayout().setVisibility(View.VISIBLE);
                viewHolder.getCenterLayout().setVisibility(View.VISIBLE);
                viewHolder.getTopLayout().setVisibility(View.VISIBLE);
            }
            break;
        }
        String createDate = (String) group.get(0);
        // A "false" flag hides the header layout on later rows of a date, so the date appears only
        // above its first row.
        if (group.contains("false")) {
            viewHolder.getRootLayout().setVisibility(View.GONE);
        } else if (group.contains("true")) {
            // A date that is not 8 characters long is replaced with today's date as yyyyMMdd. The
            // value then splits into the title "yyyy" and the subtitle "/MM/dd".
            createDate = createDate != null && createDate.length() != 8 ? (new SimpleDateFormat("yyyyMMdd")).format(Calendar.getInstance().getTime()) : createDate;
            String year = createDate.substring(0, 4);
            String date = "/" + createDate.substring(4, 6) + "/" + createDate.substring(6);
            viewHolder.getTitle().setText(year);
            viewHolder.getSubtitle().setText(date);
            viewHolder.getRootLayout().setVisibility(View.VISIBLE);
        }
        // Each visible slot first gets its filename as tag, then the placeholder if no thumbnail
        // is in the memory cache, so a recycled view shows the placeholder instead of the previous
        // file while the load runs.
        if (viewHolder.getBottomLayout().getVisibility() == View.VISIBLE) {
            viewHolder.getPlayIcon().setTag(left);
            if (BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(left)) == null)
                viewHolder.getPlayIcon().setImageResource(R.drawable.thumbnail_normal);
            BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(left), viewHolder.getPlayIcon(), new GifThumbnailLeftCallback(this));
        }
        if (viewHolder.getCenterLayout().getVisibility() == View.VISIBLE) {
            viewHolder.getPauseIcon().setTag(middle);
            if (BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(middle)) == null)
                viewHolder.getPauseIcon().setImageResource(R.drawable.thumbnail_normal);
            BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(middle), viewHolder.getPauseIcon(), new GifThumbnailMiddleCallback(this));
        }
        if (viewHolder.getTopLayout().getVisibility() == View.VISIBLE) {
            viewHolder.getNextIcon().setTag(right);
            if (BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(right)) == null)
                viewHolder.getNextIcon().setImageResource(R.drawable.thumbnail_normal);
            BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(right), viewHolder.getNextIcon(), new GifThumbnailRightCallback(this));
        }
        // A selected file's checkbox shows its 1-based selection order with the selected
        // background and mask; an unselected file gets an empty label. Outside selection mode all
        // buttons and masks are hidden.
        if (this.selectionMode) {
            viewHolder.getPlayButton().setVisibility(View.VISIBLE);
            viewHolder.getStopButton().setVisibility(View.VISIBLE);
            viewHolder.getCloseButton().setVisibility(View.VISIBLE);
            if (VideoCatalog.selectedFiles.contains(left)) {
                viewHolder.getPlayButton().setText(String.valueOf(getSelectionIndex(left, this.selectionOrder)));
                viewHolder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
                viewHolder.getPrevIcon().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getPlayButton().setText("");
                viewHolder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
                viewHolder.getPrevIcon().setVisibility(View.GONE);
            }
            if (VideoCatalog.selectedFiles.contains(middle)) {
                viewHolder.getStopButton().setText(String.valueOf(getSelectionIndex(middle, this.selectionOrder)));
                viewHolder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
                viewHolder.getVolumeIcon().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getStopButton().setText("");
                viewHolder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
                viewHolder.getVolumeIcon().setVisibility(View.GONE);
            }
            if (VideoCatalog.selectedFiles.contains(right)) {
                viewHolder.getCloseButton().setText(String.valueOf(getSelectionIndex(right, this.selectionOrder)));
                viewHolder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
                viewHolder.getMuteIcon().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getCloseButton().setText("");
                viewHolder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
                viewHolder.getMuteIcon().setVisibility(View.GONE);
            }
        } else {
            viewHolder.getPlayButton().setVisibility(View.GONE);
            viewHolder.getStopButton().setVisibility(View.GONE);
            viewHolder.getCloseButton().setVisibility(View.GONE);
            viewHolder.getPrevIcon().setVisibility(View.GONE);
            viewHolder.getVolumeIcon().setVisibility(View.GONE);
            viewHolder.getMuteIcon().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The tag set in getView is the file path, not the thumbnail path.
     */
    @Override
    public void onClick(View view) {
        String filename = (String) view.getTag();
        if (this.selectionMode) {
            // In selection mode a click removes a selected file or adds a new one. The add runs
            // only while the size is 23 or less, so with 24 files already selected a new one is
            // refused with a toast.
            if (VideoCatalog.selectedFiles.contains(filename))
                VideoCatalog.selectedFiles.remove(filename);
            else if (VideoCatalog.selectedFiles.size() > 23)
                Toast.makeText(this.context, this.context.getString(R.string.select_max), Toast.LENGTH_SHORT).show();
            else
                VideoCatalog.selectedFiles.add(filename);
            // Redraws all rows so the checkbox numbers shift after a removal, then tells the
            // listener.
            notifyDataSetChanged();
            this.selectionListener.onSelectionChanged();
        } else {
            // Outside selection mode the selection is emptied before the preview opens for the
            // clicked file.
            VideoCatalog.selectedFiles.clear();
            ImagePreviewActivity.start(this.context, filename);
        }
    }

    /**
     * Enters selection mode with the pressed file as the only selection; if the mode is already
     * on, it does nothing. Returning true consumes the long press, so the click listener does not
     * also fire.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!this.selectionMode) {
            VideoCatalog.selectedFiles.clear();
            this.selectionMode = true;
            VideoCatalog.selectedFiles.add((String) view.getTag());
            notifyDataSetChanged();
            this.selectionListener.onSelectionModeEntered();
        }
        return true;
    }

    /**
     * Called from the thumbnail callbacks. The bitmap is applied only if the view's tag, turned
     * into its thumbnail path, equals the loaded url ignoring case, so a view bound to another
     * file in the meantime keeps its new image.
     */
    void setThumbnailIfMatch(Bitmap bitmap, ImageView imageView, String url) {
        if (((imageView.getTag() instanceof String) && (url.equalsIgnoreCase(FileUtils.getScreencapThumbFilePath((String) imageView.getTag())))))
            imageView.setImageBitmap(bitmap);
    }
}
