/*
 * Carries the fields of one online video entry as strings, filled through setters and read through
 * getters, with no parsing or validation of counts, lengths or URLs. The fields coverUrl,
 * playCount, upCount and vid can be set but are read only by toString. toString returns a
 * bracketed summary and also writes it to the debug log under the tag PublicVideoBean.
 */
package com.lorbetor.xiyangjing.bean;

import com.lorbetor.xiyangjing.util.LogUtils;

/**
 * 在线视频
 */
public class OnlineVideoBean extends BaseBean {
	private String coverUrl;
	private String imgUrl;
	private String name; 		//描述
	private String timeLength; 	//时长
	private String playCount; 	//播放次数
	/**
	 * playCount and playCountStr are stored independently, so setting one does not change the
	 * other; the same holds for upCount and upCountStr.
	 */
	private String playCountStr;//播放次数
	private String upCount; 	//赞
	private String upCountStr; 	//赞
	private String vid; 		//视频ID
	private String videoUrl; 	//视频地址
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
	
	public void setVid(String vid) {
		this.vid = vid;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getPlayCountStr() {
		return playCountStr;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public void setUpCount(String upCount) {
		this.upCount = upCount;
	}

	public void setPlayCountStr(String playCountStr) {
		this.playCountStr = playCountStr;
	}
	
	public String getUpCountStr() {
		return upCountStr;
	}
	
	public void setUpCountStr(String upCountStr) {
		this.upCountStr = upCountStr;
	}
	
    /**
     * Leaves every field null, so getters return null and toString prints the word null for each
     * field until its setter runs.
     */
    public OnlineVideoBean() {
    	super();
    }
    
    /**
     * The text is built once and converted twice, for the log call and for the return value. Every
     * call therefore emits a debug log line, including implicit calls made when the object is
     * concatenated or printed.
     */
    @Override
    public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OnlineVideoBean   "); sb.append("[");
		sb.append("coverUrl : "); sb.append(this.coverUrl); sb.append(" ; ");
		sb.append("imgUrl : "); sb.append(this.imgUrl); sb.append(" ; ");
		sb.append("name : "); sb.append(this.name); sb.append(" ; ");
		sb.append("timeLength : "); sb.append(this.timeLength); sb.append(" ; ");
		sb.append("playCount : "); sb.append(this.playCount); sb.append(" ; ");
		sb.append("playCountStr : "); sb.append(this.playCountStr); sb.append(" ; ");
		sb.append("upCount : "); sb.append(this.upCount); sb.append(" ; ");
		sb.append("upCountStr : "); sb.append(this.upCountStr); sb.append(" ; ");
		sb.append("vid : "); sb.append(this.vid); sb.append(" ; ");
		sb.append("videoUrl : "); sb.append(this.videoUrl); 
		sb.append("]");
		LogUtils.debug("PublicVideoBean", sb.toString());
		return sb.toString();
    }
}
