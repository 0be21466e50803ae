/*
 * Holds one contact as a whole: its ids, names, starred state and group; lists of phone numbers,
 * emails, IMs, postal addresses, organizations and other entries; and the raw contact id, the
 * account and two version numbers. Only the no-argument constructor resets the name parts, group,
 * lists and account fields. The other constructors set just id, name, starred and sometimes photo
 * id, and leave the rest to field initializers and Java defaults. The getters return the stored
 * lists themselves, so a caller that changes a returned list changes the contact.
 */
package com.teldemex.mobisynapse.domain;

import java.util.List;

public class Contact {
	/**
	 * The list fields start as null here, not as empty lists, so code that reads them must check
	 * for null before iterating.
	 */
	public Contact(){	
		id = 0;
		name = "";
		givenName = "";
		familyName = "";
		nameId = 0;
		phoneNumber = null;
		email = null;
		postalAddress = null;
		group = "";
		im = null;
		organization = null;
		more = null;
		photoId = 0;

		rawContactId = 0;
		accountName = null;
		accountType = null;
	}
	
	/**
	 * Fields not passed here keep their initializers: empty strings for the name parts and group,
	 * 1 for dirty, zero for the other numbers, and null for the lists and account fields.
	 */
	public Contact(int id, String name){
		this.id = id;
		this.name = name;
		this.starred = 0;
	}
	
	public Contact(int id, String name, int isStared){
		this.id = id;
		this.name  = name;
		this.starred = isStared;
	}
	
	public Contact(int id, String name, int isStared, int photoId){
		this.id = id;
		this.name  = name;
		this.starred = isStared;
		this.photoId = photoId;
	}


	private int id;
	private String name = "";
	private int nameId;
	private String givenName = "";
	private String familyName = "";
	private List<BasePaarung> phoneNumber;
	private int starred;
	private String group = "";
	private List<BasePaarung> email;
	private List<BasePaarung> im;
	private List<BasePaarung> postalAddress;	
	private List<Organization> organization;
	private List<BasePaarung> more;
	/**
	 * Dirty starts at 1 whichever constructor is used, because only this initializer sets it.
	 */
	private int dirty = 1;
	private int photoId;

	/**
	 * This is kept apart from id. The no-argument constructor sets it to zero, and the other
	 * constructors leave it at Java's default of zero.
	 */
	private int rawContactId;
	private String accountName;
	private String accountType;

	public int getRawContactId(){return rawContactId;}
	public void setRawContactId(int id){this.rawContactId = id;}
	
	public int getDirty(){return dirty;}
	public void setDirty(int dirty){this.dirty = dirty;}
	
	public int getNameId(){return nameId;}
	public void setNameId(int nameId ){this.nameId = nameId;}
	
	public int getPhotoId(){return photoId;}
	public void setPhotoId(int photoId ){this.photoId = photoId;}
	
	public int getStarred(){return starred;}  
	public void setStarred(int isStarred){this.starred = isStarred;}
	
	public void setGivenName(String name){this.givenName = name;}
	public String getGivenName(){return this.givenName;}

	public void setFamilyName(String name){this.familyName = name;}
	public String getFamilyName(){return this.familyName;}

	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public List<BasePaarung> getPhoneNumber() {
		return phoneNumber;
	}

	public List<BasePaarung> getEmail() {
		return email;
	}

	public List<BasePaarung> getIm() {
		return im;
	}

	public List<BasePaarung> getPostalAddress() {
		return postalAddress;
	}

	public List<Organization> getOrganization() {
		return organization;
	}

	public List<BasePaarung> getMore() {
		return more;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPhoneNumber(List<BasePaarung> phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setEmail(List<BasePaarung> email) {
		this.email = email;
	}

	public void setIm(List<BasePaarung> im) {
		this.im = im;
	}

	public void setPostalAddress(List<BasePaarung> postalAddress) {
		this.postalAddress = postalAddress;
	}

	public void setOrganization(List<Organization> organization) {
		this.organization = organization;
	}

	public void setMore(List<BasePaarung> more) {
		this.more = more;
	}

	public void setAccountName(String value){ this.accountName = value;}
	public String getAccountName(){return this.accountName;}

	public void setAccountType(String value){this.accountType = value;}
	public String getAccountType(){ return this.accountType; }

	/**
	 * version is the raw contact's VERSION in the contacts provider; isharesync_version the
	 * version the app's own copy was last synced at.
	 */
	private int version;
	private int isharesync_version;

	public int getVersion(){return version;}
	public void setVersion(int version){this.version = version;}

	public void setIsharesync_version(int version){this.isharesync_version = version;}
}
