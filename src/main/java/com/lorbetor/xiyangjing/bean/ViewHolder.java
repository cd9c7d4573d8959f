package com.lorbetor.xiyangjing.bean;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain container for view references; it creates no views and does no lookups. Every field starts
 * null, so a getter returns null for any view whose setter was never called.
 */
public class ViewHolder {
	/**
	 * Four layout slots; nothing here ties the top, center and bottom layouts to the root, so the
	 * caller decides how they relate.
	 */
	private RelativeLayout rootLayout = null;
    private TextView title = null;
    private TextView subtitle = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout centerLayout = null;
    private RelativeLayout topLayout = null;
    /**
     * Paired icons such as play and pause, or volume and mute, are separate fields; which one is
     * visible at a time is left to the caller.
     */
    private ImageView playIcon = null;
    private ImageView pauseIcon = null;
    private ImageView nextIcon = null;
    private ImageView prevIcon = null;
    private ImageView volumeIcon = null;
    private ImageView muteIcon = null;
    /**
     * Buttons are typed as Button and icons as ImageView, so each setter only accepts its matching
     * widget type.
     */
    private Button playButton = null;
    private Button stopButton = null;
    private Button closeButton = null;
    private ImageView shareIcon = null;
    private ImageView favoriteIcon = null;
    private ImageView downloadIcon = null;
    private TextView durationText = null;
    private TextView countText = null;
    private TextView timeText = null;
    public ViewHolder() {
    	super();
    }
    
	/**
	 * Setters store the given reference as is, without checks; passing null clears a slot, and a
	 * set view stays reachable as long as the holder is.
	 */
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}
	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	
	public TextView getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(TextView subtitle) {
		this.subtitle = subtitle;
	}
	
	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}
	public void setBottomLayout(RelativeLayout bottomLayout) {
		this.bottomLayout = bottomLayout;
	}
	
	public RelativeLayout getCenterLayout() {
		return centerLayout;
	}
	public void setCenterLayout(RelativeLayout centerLayout) {
		this.centerLayout = centerLayout;
	}
	
	public RelativeLayout getTopLayout() {
		return topLayout;
	}
	public void setTopLayout(RelativeLayout topLayout) {
		this.topLayout = topLayout;
	}
	
	public ImageView getPlayIcon() {
		return playIcon;
	}
	public void setPlayIcon(ImageView playIcon) {
		this.playIcon = playIcon;
	}
	
	public ImageView getPauseIcon() {
		return pauseIcon;
	}
	public void setPauseIcon(ImageView pauseIcon) {
		this.pauseIcon = pauseIcon;
	}
	
	public ImageView getNextIcon() {
		return nextIcon;
	}
	public void setNextIcon(ImageView nextIcon) {
		this.nextIcon = nextIcon;
	}
	
	public ImageView getPrevIcon() {
		return prevIcon;
	}
	public void setPrevIcon(ImageView prevIcon) {
		this.prevIcon = prevIcon;
	}
	
	public ImageView getVolumeIcon() {
		return volumeIcon;
	}
	public void setVolumeIcon(ImageView volumeIcon) {
		this.volumeIcon = volumeIcon;
	}
	
	public ImageView getMuteIcon() {
		return muteIcon;
	}
	public void setMuteIcon(ImageView muteIcon) {
		this.muteIcon = muteIcon;
	}
	
	public Button getPlayButton() {
		return playButton;
	}
	public void setPlayButton(Button playButton) {
		this.playButton = playButton;
	}
	
	public Button getStopButton() {
		return stopButton;
	}
	public void setStopButton(Button stopButton) {
		this.stopButton = stopButton;
	}
	
	public Button getCloseButton() {
		return closeButton;
	}
	public void setCloseButton(Button closeButton) {
		this.closeButton = closeButton;
	}

	public ImageView getShareIcon() {
		return shareIcon;
	}
	public void setShareIcon(ImageView shareIcon) {
		this.shareIcon = shareIcon;
	}

	public ImageView getFavoriteIcon() {
		return favoriteIcon;
	}
	public void setFavoriteIcon(ImageView favoriteIcon) {
		this.favoriteIcon = favoriteIcon;
	}

	public ImageView getDownloadIcon() {
		return downloadIcon;
	}
	public void setDownloadIcon(ImageView downloadIcon) {
		this.downloadIcon = downloadIcon;
	}
	
	public TextView getDurationText() {
		return durationText;
	}
	public void setDurationText(TextView durationText) {
		this.durationText = durationText;
	}

	public TextView getCountText() {
		return countText;
	}
	public void setCountText(TextView countText) {
		this.countText = countText;
	}

	public TextView getTimeText() {
		return timeText;
	}
	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}
}
