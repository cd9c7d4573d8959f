/*
 * Turns a cursor of screenshot records into list rows: swapCursor regroups the file names into
 * per-row lists, and getCount and getView read only those lists. Each row shows up to three
 * thumbnails under an optional date header. Thumbnails load through BitmapCache, and the three
 * callback classes pass results back to setThumbIfMatch, which drops loads for views that have
 * since been rebound. Clicks open a preview. After a long click starts selection mode, clicks
 * toggle the file in the shared selection set and tell the SelectionListener.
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
import com.lorbetor.xiyangjing.helper.BitmapCache;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.listener.SelectionListener;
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
 * Shows screenshots three to a row, grouped by creation date, with a multi-select mode kept in
 * VideoCatalog.selectedFiles.
 */
public class ScreencapAdapter extends SelectableCursorAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used to inflate rows, show the selection-limit toast and start the preview activity.
     */
    private Context context = null;
    private List selectedPaths = new ArrayList();
    /**
     * One entry per list row. Each entry is a List holding the row's creation date, a
     * "true"/"false" flag for whether the row shows the date header, then one to three file paths,
     * so a full row has size 5.
     */
    private List groups = new ArrayList();
    
	/**
	 * selectionListener is an inherited field. onClick calls it without a null check on every
	 * selection change, so it must be non-null once selection mode can be entered.
	 */
	public ScreencapAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, SelectionListener selectionListener) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.selectionListener = selectionListener;
	}

	/**
	 * Rebuilds groups from the new cursor in one pass before handing the cursor to the base
	 * adapter. Files missing on disk are skipped and their records are deleted after the pass. A
	 * null cursor skips the rebuild, so the previous groups stay.
	 */
	@Override
    public Cursor swapCursor(Cursor cursor) {
		LogUtils.debug("ScreencapFileAdapter", "swapCursor()");
    	
    	if (cursor != null) {
    		groups.clear();

        	//分组时判断是否已满5项（日期、标志和3个文件），满了就新建一个分组
    		List currentGroup = null;
        	
        	//用户判断是否显示日期
            List dateList = new ArrayList();
            
            // A set, so a missing path listed in several records is passed to deleteFiles only
            // once.
            Set invalidFiles = new HashSet();

            // Reading starts from the cursor's current position; a freshly queried cursor sits
            // before its first row, so every record is read.
            while(cursor.moveToNext()) {
            	
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                if(!new File(filename).exists()) {
                    invalidFiles.add(filename);
                    continue;
                }
                
                String createdate = cursor.getString(cursor.getColumnIndex("createdate"));
                
                //超过几个就换行
                if (currentGroup == null || currentGroup.size() == 5 || !createdate.equalsIgnoreCase((String)currentGroup.get(0))) {
                	// For example, seven files of one date give rows holding 3, 3 and 1 files with
                	// flags true, false, false, and a following file of another date starts a
                	// fourth row flagged true.
                	currentGroup = new ArrayList();
                	groups.add(currentGroup);

                	//加入日期
                	currentGroup.add(createdate);
                    
                    //加入是否显示的flag
                    if (dateList.contains(createdate)) {
                    	// dateList keeps every date seen in this pass, so a date that comes back
                    	// after other dates also gets "false" and shows no second header.
                    	currentGroup.add("false");
                    }
                    else {
                    	currentGroup.add("true");
                    	dateList.add(createdate);
                    }
                }
                
                currentGroup.add(filename);
            }
            // Removes the records of every path found missing above in a single call.
            ExtendedDBHandler.getInstance().deleteFiles(invalidFiles);
    	}
    	
        return super.swapCursor(cursor);
    }
    
    /**
     * Counts rows, not records: seven screenshots of one date give 3.
     */
    @Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	/**
	 * Reuses or builds the row's holder, takes the row's files by group size, sets the date
	 * header, starts thumbnail loads, and then draws the check boxes and masks for the current
	 * selection.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.debug("ScreencapFileAdapter", "Item position   " + position);
		
		ViewHolder holder = null;

        // Listeners are attached only when a view is first inflated. They read the file name from
        // the ImageView tag at click time, so re-binding a recycled view only has to update the
        // tags.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.main_listview_item, null);
            holder = new ViewHolder();
            
            holder.setRootLayout((RelativeLayout) convertView.findViewById(R.id.item_list_timeline_layout_layout));

            holder.setTitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_year));
            holder.setSubtitle((TextView) convertView.findViewById(R.id.main_listview_item_createdate_date));

            //左中右三个图片布局
            holder.setBottomLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_left));
            holder.setCenterLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_middle));
            holder.setTopLayout((RelativeLayout) convertView.findViewById(R.id.item_list_image_layout_right));
            
            //左中右缩略图
            holder.setPlayIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_left));
            holder.setPauseIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_middle));
            holder.setNextIcon((ImageView) convertView.findViewById(R.id.item_list_image_imageview_right));
            
            //选中状态的遮罩
            holder.setPrevIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_left));
            holder.setVolumeIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_middle));
            holder.setMuteIcon((ImageView) convertView.findViewById(R.id.item_list_image_selected_mask_right));
            
            //图片选择框
            holder.setPlayButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_left));
            holder.setStopButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_middle));
            holder.setCloseButton((Button) convertView.findViewById(R.id.item_list_image_checkbox_right));
            
            //播放图标
            holder.setShareIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_left));
            holder.setFavoriteIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_middle));
            holder.setDownloadIcon((ImageView) convertView.findViewById(R.id.item_list_image_play_right));
            
            //时长
            holder.setDurationText((TextView) convertView.findViewById(R.id.item_list_image_duration_left));
            holder.setCountText((TextView) convertView.findViewById(R.id.item_list_image_duration_middle));
            holder.setTimeText((TextView) convertView.findViewById(R.id.item_list_image_duration_right));
            
            //默认隐藏播放图标
            holder.getShareIcon().setVisibility(View.GONE);
            holder.getFavoriteIcon().setVisibility(View.GONE);
            holder.getDownloadIcon().setVisibility(View.GONE);
            
            //不可见
            holder.getDurationText().setVisibility(View.GONE);
            holder.getCountText().setVisibility(View.GONE);
            holder.getTimeText().setVisibility(View.GONE);

            holder.getPlayIcon().setOnClickListener(this);
            holder.getPlayIcon().setOnLongClickListener(this);
            holder.getPauseIcon().setOnClickListener(this);
            holder.getPauseIcon().setOnLongClickListener(this);
            holder.getNextIcon().setOnClickListener(this);
            holder.getNextIcon().setOnLongClickListener(this);
            
            convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }

        //取一行的内容
        List group = (List)groups.get(position);

        // Slots left empty keep "", and their layouts are made invisible below for rows of size 4
        // (right slot) or 3 (middle and right).
        String lineLeftFilename = "";
        String lineMiddleFilename = "";
        String lineRightFilename = "";
        // The size is 2 plus the number of files in the row, from 3 for one file to 5 for three.
        switch(group.size()) {
        case 5:
        	lineLeftFilename = (String)group.get(2);//第一个截图
        	lineMiddleFilename = (String)group.get(3);//第二个截图
        	lineRightFilename = (String)group.get(4);//第三个截图
        	holder.getBottomLayout().setVisibility(View.VISIBLE);
            holder.getCenterLayout().setVisibility(View.VISIBLE);
            holder.getTopLayout().setVisibility(View.VISIBLE);
            break;
        case 4:
        	lineLeftFilename = (String)group.get(2);//第一个截图
        	lineMiddleFilename = (String)group.get(3);//第二个截图
        	holder.getBottomLayout().setVisibility(View.VISIBLE);
            holder.getCenterLayout().setVisibility(View.VISIBLE);
            holder.getTopLayout().setVisibility(View.INVISIBLE);
            break;
        case 3:
        	lineLeftFilename = (String)group.get(2);//第一个截图
        	holder.getPlayIcon().setVisibility(View.VISIBLE);
            holder.getCenterLayout().setVisibility(View.INVISIBLE);
            holder.getTopLayout().setVisibility(View.INVISIBLE);
            break;
        default:
        	break;
        }
        
        //显示日期标题
        String createdate = (String)group.get(0);
        // Only the first row of each date carries "true", so the date header appears once above
        // that date's rows.
        if (group.contains("false")) {
            holder.getRootLayout().setVisibility(View.GONE);
        }
        else if (group.contains("true")) {
        	// The value must be 8 characters in yyyyMMdd form. Null or any other length is
        	// replaced with today's date, so the substrings below stay in range.
        	if (createdate == null || createdate.length() != 8) {
        		createdate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        	}
        	
        	String year = createdate.substring(0, 4);
        	// A "yyyyMMdd" value splits into the title "yyyy" and the subtitle "/MM/dd".
        	String dateString = "/" + createdate.substring(4, 6) + "/" + createdate.substring(6);
        	holder.getTitle().setText(year);
        	holder.getSubtitle().setText(dateString);
        	
            holder.getRootLayout().setVisibility(View.VISIBLE);
        }
        
        // The tag is set before the load starts, so setThumbIfMatch can reject a result that
        // arrives after this view was bound to another file.
        if(holder.getBottomLayout().getVisibility() == View.VISIBLE) {
                holder.getPlayIcon().setTag(lineLeftFilename);
                
                Bitmap cachedThumb = BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(lineLeftFilename));
            	// The placeholder is set only on a cache miss, so a recycled view does not keep
            	// the previous row's picture while the load runs.
            	if (cachedThumb == null) {
                	holder.getPlayIcon().setImageResource(R.drawable.thumbnail_normal);
                }
            	
            	BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(lineLeftFilename), holder.getPlayIcon(), new ScreencapLeftThumbCallback(this));
        }

        if(holder.getCenterLayout().getVisibility() == View.VISIBLE) {
            holder.getPauseIcon().setTag(lineMiddleFilename);
            
            Bitmap cachedThumb = BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(lineMiddleFilename));
            if (cachedThumb == null) {
                holder.getPauseIcon().setImageResource(R.drawable.thumbnail_normal);
            }
            
        	BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(lineMiddleFilename), holder.getPauseIcon(), new ScreencapMiddleThumbCallback(this));
        }
        
        if(holder.getTopLayout().getVisibility() == View.VISIBLE) {
            holder.getNextIcon().setTag(lineRightFilename);
            
            Bitmap cachedThumb = BitmapCache.getInstance().getBitmapFromMemCache(FileUtils.getScreencapThumbFilePath(lineRightFilename));
            if (cachedThumb == null) {
            	holder.getNextIcon().setImageResource(R.drawable.thumbnail_normal);
            }
            
        	BitmapCache.getInstance().loadImage(FileUtils.getScreencapThumbFilePath(lineRightFilename), holder.getNextIcon(), new ScreencapRightThumbCallback(this));
        }

        //显示按钮
        if (selectionMode) {
        	// A slot whose file is in VideoCatalog.selectedFiles shows its number from
        	// getSelectionIndex and its mask. Any other slot shows an empty usable box and no
        	// mask.
        	holder.getPlayButton().setVisibility(View.VISIBLE);
            holder.getStopButton().setVisibility(View.VISIBLE);
            holder.getCloseButton().setVisibility(View.VISIBLE);
            
            if (VideoCatalog.selectedFiles.contains(lineLeftFilename)) {
                holder.getPlayButton().setText(String.valueOf(getSelectionIndex(lineLeftFilename, selectedPaths)));
                holder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
                
            	holder.getPrevIcon().setVisibility(View.VISIBLE);
            }
            else {
            	holder.getPlayButton().setText("");
    			holder.getPlayButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
    			
    			holder.getPrevIcon().setVisibility(View.GONE);
            }

            if (VideoCatalog.selectedFiles.contains(lineMiddleFilename)) {
            	holder.getStopButton().setText(String.valueOf(getSelectionIndex(lineMiddleFilename, selectedPaths)));
            	holder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
				
				holder.getVolumeIcon().setVisibility(View.VISIBLE);
			}
            else {
            	holder.getStopButton().setText("");
            	holder.getStopButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
            	
	    		holder.getVolumeIcon().setVisibility(View.GONE);
			}

			if (VideoCatalog.selectedFiles.contains(lineRightFilename)) {
				holder.getCloseButton().setText(String.valueOf(getSelectionIndex(lineRightFilename, selectedPaths)));
				holder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_selected);
				
				holder.getMuteIcon().setVisibility(View.VISIBLE);
			}
            else {
				holder.getCloseButton().setText("");
				holder.getCloseButton().setBackgroundResource(R.drawable.preview_checkbox_usable);
				
			    holder.getMuteIcon().setVisibility(View.GONE);
			}
		}
        else {
        	// Outside selection mode all boxes and masks are hidden, so a recycled view carries no
        	// selected look.
        	holder.getPlayButton().setVisibility(View.GONE);
            holder.getStopButton().setVisibility(View.GONE);
            holder.getCloseButton().setVisibility(View.GONE);
            
            holder.getPrevIcon().setVisibility(View.GONE);
            holder.getVolumeIcon().setVisibility(View.GONE);
            holder.getMuteIcon().setVisibility(View.GONE);
        }
        
        return convertView;
	}
	
	/**
	 * The tag holds the file name that getView set. It is turned into the normal-size path with
	 * FileUtils before it is compared with or stored in the selection.
	 */
	@Override
	public void onClick(View view) {
		String filename = FileUtils.getScreencapNormalFilePath((String)view.getTag());

		if (selectionMode) {
			if (VideoCatalog.selectedFiles.contains(filename)) {
				VideoCatalog.selectedFiles.remove(filename);
			}
			else {
				// Adding is allowed only while at most 23 files are selected, so the set holds at
				// most 24. With 24 already selected, the toast shows and the set is unchanged.
				if (VideoCatalog.selectedFiles.size() > 23) {
            		Toast.makeText(context, context.getString(R.string.select_max), Toast.LENGTH_SHORT).show();
            	}
            	else {
            		VideoCatalog.selectedFiles.add(filename);
            	}
			}

			// Redraws the rows so the numbers and masks match the set, then notifies the listener.
			// This also runs when the limit blocked the add.
			notifyDataSetChanged();
	
			selectionListener.onSelectionChanged();
		}
		else {
			// A leftover selection is cleared before the preview opens, so it does not carry into
			// a later selection mode.
			VideoCatalog.selectedFiles.clear();
			
			//显示截屏文件
			ImagePreviewActivity.start(context, filename);
		}
	}
	
	/**
	 * The first long click enters selection mode with the pressed file as the only selection.
	 * Later long clicks change nothing. Returning true marks the event consumed, so the same press
	 * is not also delivered as a click.
	 */
	@Override
	public boolean onLongClick(View view) {
		if (!selectionMode) {
			VideoCatalog.selectedFiles.clear();
			
			selectionMode = true;
			
			String filename = FileUtils.getScreencapNormalFilePath((String)view.getTag());
			
			VideoCatalog.selectedFiles.add(filename);

			notifyDataSetChanged();

			selectionListener.onSelectionModeEntered();
		}
		
        return true;
	}
	
	/**
	 * Called by the three thumbnail callbacks. The loaded URL is compared, ignoring case, with the
	 * thumbnail path derived from the view's current tag, and a non-String or null tag draws
	 * nothing.
	 */
	void setThumbIfMatch(Bitmap bitmap, ImageView imageView, String imageUrl) {
        if (imageView.getTag() instanceof String && imageUrl.equalsIgnoreCase(FileUtils.getScreencapThumbFilePath((String) imageView.getTag()))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
