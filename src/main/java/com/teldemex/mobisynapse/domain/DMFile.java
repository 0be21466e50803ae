package com.teldemex.mobisynapse.domain;

import java.io.File;
import java.util.Date;

/**
 * One entry of the file browser: its name, full path, whether it is a file (false for a folder),
 * its size in bytes and its last modification time.
 */
public class DMFile {
	private String name;
	private String fullName;
	private boolean file;
	private long size;
	private Date updateTime;

	public DMFile() {
		name = "";
		fullName = "";
	}

	public DMFile(File f) {
		name = f.getName();
		fullName = f.getAbsolutePath();
		file = f.isFile();
		size = f.length();
		updateTime = new Date(f.lastModified());
	}

	public String getName() {return name;}
	public void setName(String name) {this.name = name;}

	public String getFullName() {return fullName;}
	public void setFullName(String fullName) {this.fullName = fullName;}

	public boolean isFile() {return file;}
	public void setFile(boolean file) {this.file = file;}

	public long getSize() {return size;}
	public void setSize(long size) {this.size = size;}

	public Date getUpdateTime() {return updateTime;}
	public void setUpdateTime(Date updateTime) {this.updateTime = updateTime;}
}
