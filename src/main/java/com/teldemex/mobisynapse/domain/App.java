package com.teldemex.mobisynapse.domain;

import java.util.Date;

/**
 * One installed application: package, label, version name, description, whether it counts as a
 * system app, its apk and data folders, size in bytes and the apk's modification time.
 */
public class App {
	private String packageName;
	private String name;
	private String version;
	private String description;
	private boolean system;
	private String sourceDir;
	private String dataDir;
	private long size;
	private Date updateTime;

	public App() {
		packageName = "";
		name = "";
		version = "";
		description = "";
		sourceDir = "";
		dataDir = "";
	}

	public String getPackageName() {return packageName;}
	public void setPackageName(String packageName) {this.packageName = packageName;}

	public String getName() {return name;}
	public void setName(String name) {this.name = name;}

	public String getVersion() {return version;}
	public void setVersion(String version) {this.version = version;}

	public String getDescription() {return description;}
	public void setDescription(String description) {this.description = description;}

	public boolean isSystem() {return system;}
	public void setSystem(boolean system) {this.system = system;}

	public String getSourceDir() {return sourceDir;}
	public void setSourceDir(String sourceDir) {this.sourceDir = sourceDir;}

	public String getDataDir() {return dataDir;}
	public void setDataDir(String dataDir) {this.dataDir = dataDir;}

	public long getSize() {return size;}
	public void setSize(long size) {this.size = size;}

	public Date getUpdateTime() {return updateTime;}
	public void setUpdateTime(Date updateTime) {this.updateTime = updateTime;}
}
