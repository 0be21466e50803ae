/*
 * Holds one call-log entry: an id, a phone number, a contact name, a date kept as a string, a type
 * code and a long duration. No value is checked.
 */
package com.teldemex.mobisynapse.domain;

public class CallLog {
	
	private int id;
	private String number;
	private int type;
	private String name;
	private String date;
	private long duration;
	
	public CallLog() {
		id = 0;
		number = "";
		// The type defaults to 3 rather than zero, so an entry built with the no-argument
		// constructor carries that code.
		type = 3;
		name = "";
		date = "";
		duration = 0;
	}

	/**
	 * The parameter order puts type before number, unlike the field order, so positional calls
	 * must follow this signature.
	 */
	public CallLog(int id, int type, String number, String name, String date, long duration) {
		this.id = id;
		this.type = type;
		this.number = number;
		this.name = name;
		this.date = date;
		this.duration = duration;
	}
	
	public void setId(int id) {this.id = id;}
	public int getId() {return id;}
				
	public void setNumber(String number){this.number = number;}
	public String getNumber(){return number;}
			
	public void setName(String name){this.name = name;}
	public String getName(){return name;}
			
	public void setDate(String date){this.date = date;}
	public String getDate(){return date;}
						
	public void setType(int type) {this.type = type;}
	public int getType(){return type;}
			
	public void setDuration(long duration) {this.duration = duration;}
	public long getDuration(){return duration;}
}
