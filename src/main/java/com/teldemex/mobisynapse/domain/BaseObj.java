/*
 * Holds an int id and a text description, starting at zero and an empty string.
 */
package com.teldemex.mobisynapse.domain;

public class BaseObj {
	private int id;
	private String desc;
	
	public BaseObj() {
		id = 0;
		desc = "";
	}
	
	public void setDesc(String desc) { this.desc = desc; }
	public String getDesc() { return this.desc; }
	
	public void setId(int id) { this.id = id; }
	public int getId() { return this.id; }
}
