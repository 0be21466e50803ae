/*
 * Holds a contact's id, name, starred flag and note. It is filled through one of three
 * constructors or through the setters.
 */
package com.teldemex.mobisynapse.domain;

public class BaseContact {
	private int id;
	private String name;
	private int starred;
	/**
	 * The initializer gives note an empty string, so the three-argument constructor, which never
	 * sets note, still leaves it non-null.
	 */
	private String note = "";
	
	public BaseContact() {
		id = 0;
		name = "";
		starred = 0;
		note = "";
	}

	public BaseContact(int id, String name, int star) {
		this.id = id;
		this.name = name;
		this.starred = star;
	}
	
	public BaseContact(int id, String name, int star, String notes) {
		this.id = id;
		this.name = name;
		this.starred = star;
		this.note = notes;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getStarred() {return starred;}
	public String getNote() {return note;}
	
	public void setStarred(int starred) {this.starred = starred;}
	public void setNote(String note) {this.note = note;}
}
