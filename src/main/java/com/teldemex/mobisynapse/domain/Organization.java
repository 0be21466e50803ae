package com.teldemex.mobisynapse.domain;

/**
 * One organization row of a contact. As ContactService reads and writes it: label holds the type
 * code (DATA2), type the custom label text (DATA3), title the company (DATA1) and content the job
 * title (DATA4).
 */
public class Organization {
	private int id;
	private int label;
	private String type;
	private String title;
	private String content;

	public Organization() {
		id = 0;
		label = 0;
		type = "";
		title = "";
		content = "";
	}

	public Organization(int id, int label, String type, String title, String content) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.title = title;
		this.content = content;
	}

	public int getId() {return id;}
	public void setId(int id) {this.id = id;}

	public int getLabel() {return label;}
	public void setLabel(int label) {this.label = label;}

	public String getType() {return type;}
	public void setType(String type) {this.type = type;}

	public String getTitle() {return title;}
	public void setTitle(String title) {this.title = title;}

	public String getContent() {return content;}
	public void setContent(String content) {this.content = content;}
}
