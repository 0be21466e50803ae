/*
 * Holds an artist record: an id, a name, and album and track counts. Each field has a getter and a
 * setter, and no values are checked.
 */
package com.teldemex.mobisynapse.domain;

public class Artist {
	
	private long id;
	private String name;
	private int albumNum;
	private int trackNum;
	
	/**
	 * The defaults give an empty name instead of null, and zero for every count.
	 */
	public Artist() {
		id = 0;
		name = "";
		albumNum = 0;
		trackNum = 0;
	}
	
	public Artist(long id, String name, int album_num, int track_num) {
		this.id = id;
		this.name = name;
		this.albumNum = album_num;
		this.trackNum = track_num;
	}
	
	public void setId(long id) {this.id = id;}
	public long getId() {return id;}
	
	public void setName(String name) {this.name = name;}
	public String getName() {return name;}
	
	public void setAlbumNum(int album_num) {this.albumNum = album_num;}
	public int getAlbumNum() {return albumNum;}
	
	public void setTrackNum(int track_num) {this.trackNum = track_num;}
	public int getTrackNum() {return trackNum;}
}
