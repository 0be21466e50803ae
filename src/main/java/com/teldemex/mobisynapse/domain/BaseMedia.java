package com.teldemex.mobisynapse.domain;

/**
 * One media store row (image, video or audio). The id is the store id as text, updateTime is
 * "yyyy-MM-dd HH:mm:ss", size is in bytes and duration in milliseconds.
 */
public class BaseMedia {
	private String id;
	private String title;
	private String path;
	private String displayName;
	private String updateTime;
	private long size;
	private String mimeType;
	private String artist;
	private long duration;
	private String album;

	public BaseMedia() {
	}

	public String getId() {return id;}
	public void setId(String id) {this.id = id;}

	public String getTitle() {return title;}
	public void setTitle(String title) {this.title = title;}

	public String getPath() {return path;}
	public void setPath(String path) {this.path = path;}

	public String getDisplayName() {return displayName;}
	public void setDisplayName(String displayName) {this.displayName = displayName;}

	public String getUpdateTime() {return updateTime;}
	public void setUpdateTime(String updateTime) {this.updateTime = updateTime;}

	public long getSize() {return size;}
	public void setSize(long size) {this.size = size;}

	public String getMimeType() {return mimeType;}
	public void setMimeType(String mimeType) {this.mimeType = mimeType;}

	public String getArtist() {return artist;}
	public void setArtist(String artist) {this.artist = artist;}

	public long getDuration() {return duration;}
	public void setDuration(long duration) {this.duration = duration;}

	public String getAlbum() {return album;}
	public void setAlbum(String album) {this.album = album;}
}
