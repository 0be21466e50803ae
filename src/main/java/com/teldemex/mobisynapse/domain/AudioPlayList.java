package com.teldemex.mobisynapse.domain;

/**
 * One audio playlist: store id, name and modification time as "yyyy-MM-dd HH:mm:ss".
 */
public class AudioPlayList {
	private int id;
	private String name;
	private String dateModified;

	public AudioPlayList(int id, String name, String dateModified) {
		this.id = id;
		this.name = name;
		this.dateModified = dateModified;
	}

	public int getId() {return id;}

	public String getName() {return name;}

	public String getDateModified() {return dateModified;}
}
