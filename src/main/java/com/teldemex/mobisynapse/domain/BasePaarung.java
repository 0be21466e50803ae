package com.teldemex.mobisynapse.domain;

/**
 * One detail row of a contact (phone, email, IM, address, note): data row id, type code, label
 * text and value.
 */
public class BasePaarung {
	private int id;
	private int type;
	private String title;
	private String content;

	public BasePaarung() {
		id = 0;
		type = 0;
		title = "";
		content = "";
	}

	public BasePaarung(int id, int type, String title, String content) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
	}

	public int getId() {return id;}
	public void setId(int id) {this.id = id;}

	public int getType() {return type;}
	public void setType(int type) {this.type = type;}

	public String getTitle() {return title;}
	public void setTitle(String title) {this.title = title;}

	public String getContent() {return content;}
	public void setContent(String content) {this.content = content;}
}
