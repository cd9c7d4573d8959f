/*
 * Groups references to the widgets of one item or panel view so they can be looked up once and
 * reused. Each widget has a getter and a setter, and each setter returns the holder itself, so a
 * caller can fill it in one chain such as new ViewHolder().setTitle(t).setSubtitle(s). The holder
 * only stores references. It does not inflate, find, bind or listen to any view, and it checks
 * nothing for null.
 */
package com.lorbetor.xiyangjing.bean;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	/**
	 * Every reference starts null and stays null until its setter is called, so callers must
	 * handle null for any widget their layout does not provide.
	 */
	private RelativeLayout rootLayout = null;
    private TextView title = null;
    private TextView subtitle = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout centerLayout = null;
    private RelativeLayout topLayout = null;
    /**
     * Play, pause, next, previous, volume and mute icons are separate fields with nothing linking
     * them. Switching between play and pause, or between volume and mute, is left to whoever holds
     * the references.
     */
    private ImageView playIcon = null;
    private ImageView pauseIcon = null;
    private ImageView nextIcon = null;
    private ImageView prevIcon = null;
    private ImageView volumeIcon = null;
    private ImageView muteIcon = null;
    /**
     * The three control buttons are typed as Button rather than ImageView, so their setters need
     * an actual Button or a subclass of it.
     */
    private Button playButton = null;
    private Button stopButton = null;
    private Button closeButton = null;
    private ImageView shareIcon = null;
    private ImageView favoriteIcon = null;
    private ImageView downloadIcon = null;
    /**
     * The duration, count and time texts are held only as TextView references; the holder does not
     * format or set their text.
     */
    private TextView durationText = null;
    private TextView countText = null;
    private TextView timeText = null;
    public ViewHolder() {
    	super();
    }
    
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}
	/**
	 * Each setter overwrites the previous reference without checks and returns this, which allows
	 * chaining. Passing null clears that slot.
	 */
	public ViewHolder setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
		return this;
	}

	public TextView getTitle() {
		return title;
	}
	public ViewHolder setTitle(TextView title) {
		this.title = title;
		return this;
	}
	
	public TextView getSubtitle() {
		return subtitle;
	}
	public ViewHolder setSubtitle(TextView subtitle) {
		this.subtitle = subtitle;
		return this;
	}
	
	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}
	public ViewHolder setBottomLayout(RelativeLayout bottomLayout) {
		this.bottomLayout = bottomLayout;
		return this;
	}
	
	public RelativeLayout getCenterLayout() {
		return centerLayout;
	}
	public ViewHolder setCenterLayout(RelativeLayout centerLayout) {
		this.centerLayout = centerLayout;
		return this;
	}
	
	public RelativeLayout getTopLayout() {
		return topLayout;
	}
	public ViewHolder setTopLayout(RelativeLayout topLayout) {
		this.topLayout = topLayout;
		return this;
	}
	
	public ImageView getPlayIcon() {
		return playIcon;
	}
	public ViewHolder setPlayIcon(ImageView playIcon) {
		this.playIcon = playIcon;
		return this;
	}
	
	public ImageView getPauseIcon() {
		return pauseIcon;
	}
	public ViewHolder setPauseIcon(ImageView pauseIcon) {
		this.pauseIcon = pauseIcon;
		return this;
	}
	
	public ImageView getNextIcon() {
		return nextIcon;
	}
	public ViewHolder setNextIcon(ImageView nextIcon) {
		this.nextIcon = nextIcon;
		return this;
	}
	
	public ImageView getPrevIcon() {
		return prevIcon;
	}
	public ViewHolder setPrevIcon(ImageView prevIcon) {
		this.prevIcon = prevIcon;
		return this;
	}
	
	public ImageView getVolumeIcon() {
		return volumeIcon;
	}
	public ViewHolder setVolumeIcon(ImageView volumeIcon) {
		this.volumeIcon = volumeIcon;
		return this;
	}
	
	public ImageView getMuteIcon() {
		return muteIcon;
	}
	public ViewHolder setMuteIcon(ImageView muteIcon) {
		this.muteIcon = muteIcon;
		return this;
	}
	
	public Button getPlayButton() {
		return playButton;
	}
	public ViewHolder setPlayButton(Button playButton) {
		this.playButton = playButton;
		return this;
	}
	
	public Button getStopButton() {
		return stopButton;
	}
	public ViewHolder setStopButton(Button stopButton) {
		this.stopButton = stopButton;
		return this;
	}
	
	public Button getCloseButton() {
		return closeButton;
	}
	public ViewHolder setCloseButton(Button closeButton) {
		this.closeButton = closeButton;
		return this;
	}

	public ImageView getShareIcon() {
		return shareIcon;
	}
	public ViewHolder setShareIcon(ImageView shareIcon) {
		this.shareIcon = shareIcon;
		return this;
	}

	public ImageView getFavoriteIcon() {
		return favoriteIcon;
	}
	public ViewHolder setFavoriteIcon(ImageView favoriteIcon) {
		this.favoriteIcon = favoriteIcon;
		return this;
	}

	public ImageView getDownloadIcon() {
		return downloadIcon;
	}
	public ViewHolder setDownloadIcon(ImageView downloadIcon) {
		this.downloadIcon = downloadIcon;
		return this;
	}
	
	public TextView getDurationText() {
		return durationText;
	}
	public ViewHolder setDurationText(TextView durationText) {
		this.durationText = durationText;
		return this;
	}

	public TextView getCountText() {
		return countText;
	}
	public ViewHolder setCountText(TextView countText) {
		this.countText = countText;
		return this;
	}

	public TextView getTimeText() {
		return timeText;
	}
	public ViewHolder setTimeText(TextView timeText) {
		this.timeText = timeText;
		return this;
	}
}
