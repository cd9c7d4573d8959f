/*
 * Holds the data of one recorded video file as plain fields with getters and setters, and renders
 * them as one bracketed text line in toString. The constructor fills every string field with an
 * empty string and both numbers with zero, so getters return non-null values until a setter stores
 * null.
 */
package com.lorbetor.xiyangjing.bean;

public class FileRecordBean extends BaseBean {
	private int id;				//视频文件ID
	private String coverName;		//封面裁图文件名称
    private String fileName;		//视频文件名称
    private String serverFileName;	//服务器视频文件名称
    private String createDate;		//视频文件创建时间
    private String timestamp;		//视频文件创建时间毫秒级
    private String packageName;		//应用包名
    private int duration;			//视频时长
    
    /**
     * Defaults are set explicitly so toString prints empty values rather than the word null for a
     * record whose setters were never called.
     */
    public FileRecordBean() {
    	super();
        this.id = 0;
		this.coverName = "";
		this.fileName = "";
		this.serverFileName = "";
		this.createDate = "";
		this.timestamp = "";
		this.packageName = "";
		this.duration = 0;
    }
    
    public int getId() {
		return id;
	}
    
    public void setId(int id) {
		this.id = id;
	}
    
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getServerFileName() {
		return serverFileName;
	}
	
	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * For a default record this produces {[id : 0],[covername : ],[filename : ],...,[duration :
	 * 0]}. Every field appears, including coverName and timestamp, which only this method reads.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{[id : "); sb.append(this.id); sb.append("],");
		sb.append("[covername : "); sb.append(this.coverName); sb.append("],");
		sb.append("[filename : "); sb.append(this.fileName); sb.append("],");
		sb.append("[serverfilename : "); sb.append(this.serverFileName); sb.append("],");
		sb.append("[createdate : "); sb.append(this.createDate); sb.append("],");
		sb.append("[timestamp : "); sb.append(this.timestamp); sb.append("],");
		sb.append("[packagename : "); sb.append(this.packageName); sb.append("],");
		sb.append("[duration : "); sb.append(this.duration); sb.append("]}");
		return sb.toString();
	}
}
