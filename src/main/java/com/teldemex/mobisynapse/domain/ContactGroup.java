/*
 * Holds one contact group: its id, a sysId, a name and a member count, all set by the constructor
 * and changeable by setters.
 */
package com.teldemex.mobisynapse.domain;

public class ContactGroup {
    private int sysId = 0;
    private int id = 0;
    private String groupName = "";
    private int number = 0;
    public ContactGroup(int id,int sysId,String title,int num) {
		this.id =id;
		this.sysId = sysId;
		this.groupName = title;
		this.number = num;
	}
    
    public int getSysId() {
		return sysId;
	}
	public void setSysId(int sysId) {
		this.sysId = sysId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * getNum and getNumber both read the same number field.
	 */
	public int getNum() {
		return number;
	}
	// DataUtil writes a field through get + its name
	public int getNumber() {
		return number;
	}
	/**
	 * This is the only setter for number; there is no setNumber.
	 */
	public void setNum(int num) {
		this.number = num;
	}
}
