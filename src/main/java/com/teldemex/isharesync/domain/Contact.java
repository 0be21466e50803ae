/*
 * Represents one contact as a mutable bean, either as a raw contact tied to an account with its
 * version counters or as an entry with a photo id and display name. Each constructor fills a
 * different subset of fields. Unset fields keep Java defaults (0 or null), except guid, which
 * starts empty. Static URIs name DBProvider paths for contacts, raw contacts, data, contacts in
 * visible groups and a raw contacts, data and group path, and ContactCol holds the column keys.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contact {

	private int id;
	private int rawContactId;
	private String accountName;
	private String accountType;
	private String guid = "";
	private int version;
	/**
	 * version, iSharesyncVersion and mOfficeVersion are three separate counters. Only
	 * iSharesyncVersion and mOfficeVersion have column names in ContactCol.
	 */
	private int iSharesyncVersion;
	private int mOfficeVersion;
	private int outlookNewData;
	private int deleted;
	private int photoId;
	private String displayName;
	
	/**
	 * No constructor sets newContactId and it has no column constant, so it stays 0 until
	 * setNewContactId is called.
	 */
	private int newContactId;

	/**
	 * OUTLOOK_NEW_DATA and DELETED share the value 1, and NOT_OUTLOOK_NEW_DATA is 0. The flags are
	 * therefore plain int comparisons.
	 */
	public final static int NOT_OUTLOOK_NEW_DATA = 0;
	public final static int OUTLOOK_NEW_DATA = 1;
	public final static int DELETED = 1;

	public static final Uri CONTENT_URI_CONTACTS = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/contact_contacts");
	public static final Uri CONTENT_URI_RAW_CONTACTS = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/contact_raw_contacts");
	public static final Uri CONTENT_URI_DATA = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/contact_data");
	public static final Uri CONTENT_URI_CONTACT_IN_VISIABLE_GROUP = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/contact_in_visible_group");
	public static final Uri CONTENT_URI_RAW_CONTACTS_DATA_GROUP = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/raw_contacts_data_group");

	/**
	 * Sets id, rawContactId and the three versions to 0, both account fields to null and guid to
	 * empty. deleted is assigned from NOT_OUTLOOK_NEW_DATA, which gives it 0.
	 */
	public Contact() {
		this.id = 0;
		this.rawContactId = 0;

		this.accountName = null;
		this.accountType = null;

		this.guid = "";
		this.outlookNewData = Contact.NOT_OUTLOOK_NEW_DATA;
		this.deleted = Contact.NOT_OUTLOOK_NEW_DATA;

		this.version = 0;
		this.iSharesyncVersion = 0;
		this.mOfficeVersion = 0;
	}

	/**
	 * Takes rawContactId before id, the reverse of the seven-argument constructor. Swapping the
	 * two ints still compiles, so the argument order must be checked at each call.
	 */
	public Contact(int rawContactId, int id, int version) {
		super();
		this.id = id;
		this.rawContactId = rawContactId;
		this.version = version;
	}

	/**
	 * Java picks this overload over the previous one because the third argument is a String. It
	 * fills only id, photoId and displayName.
	 */
	public Contact(int id, int photoId, String displayName) {
		this.id = id;
		this.photoId = photoId;
		this.displayName = displayName;
	}

	public Contact(int id, int rawContactId, String accountName,
			String accountType, int version, int iSharesyncVersion,
			int mOfficeVersion) {
		super();
		this.id = id;
		this.rawContactId = rawContactId;
		this.accountName = accountName;
		this.accountType = accountType;

		this.version = version;
		this.iSharesyncVersion = iSharesyncVersion;
		this.mOfficeVersion = mOfficeVersion;
	}

	/**
	 * Builds a contact known only by guid and account, so every numeric field stays 0.
	 */
	public Contact(String guid, String accountName, String accountType) {
		super();
		this.guid = guid;

		this.accountName = accountName;
		this.accountType = accountType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(int rawContactId) {
		this.rawContactId = rawContactId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getOutlookNewData() {
		return outlookNewData;
	}

	public void setOutlookNewData(int outlookNewData) {
		this.outlookNewData = outlookNewData;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getiSharesyncVersion() {
		return iSharesyncVersion;
	}

	public void setiSharesyncVersion(int iSharesyncVersion) {
		this.iSharesyncVersion = iSharesyncVersion;
	}

	public int getmOfficeVersion() {
		return mOfficeVersion;
	}

	public void setmOfficeVersion(int mOfficeVersion) {
		this.mOfficeVersion = mOfficeVersion;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getNewContactId() {
		return newContactId;
	}

	public void setNewContactId(int newContactId) {
		this.newContactId = newContactId;
	}

	/**
	 * Redeclares _ID with the same "_id" value that BaseColumns already provides. CONTACT_ID and
	 * MIMETYPE_ID name columns with no matching field in Contact.
	 */
	public static final class ContactCol implements BaseColumns {

		public static final String _ID = "_id";
		public static final String RAW_CONTACT_ID = "raw_contact_id";
		public static final String CONTACT_ID = "contact_id";
		public static final String MIMETYPE_ID = "mimetype_id";

		public static final String GUID = "guid";
		public static final String OUTLOOK_NEW_DATA = "outlook_new_data";
		public static final String DELETED = "deleted";

		public static final String PHOTO_ID = "photo_id";
		public static final String DISPLAY_NAME = "display_name";

		public static final String ISHARESYNC_VERSION = "isharesync_version";
		public static final String MOFFICE_VERSION = "moffice_version";
	}
}
