/*
 * Records a deleted item as a bean holding its guid, gc_id, google account id and a type code.
 * DeletedGuidCol gives the deleted_guid URI under the DBProvider authority and its column names.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

public class DeletedGuid {

	private int deleted_guid_id;
	private int type;
	private String guid;
	private String gc_id;
	private int google_account_id;

	/**
	 * type starts at 2 and both strings start empty rather than null. The two ids stay 0 until
	 * set.
	 */
	public DeletedGuid() {
		this.type = 2;
		this.guid = "";
		this.gc_id = "";
	}

	public int getDeleted_guid_id() {
		return deleted_guid_id;
	}

	public void setDeleted_guid_id(int deleted_guid_id) {
		this.deleted_guid_id = deleted_guid_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public int getGoogle_account_id() {
		return google_account_id;
	}

	public void setGoogle_account_id(int google_account_id) {
		this.google_account_id = google_account_id;
	}

	public static final class DeletedGuidCol implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/deleted_guid");

		public static final String DELETED_GUID_ID = "deleted_guid_id";
		public static final String TYPE = "type";
		public static final String GUID = "guid";
		/**
		 * The constant is named GCID, but its value and the field are both gc_id.
		 */
		public static final String GCID = "gc_id";
		public static final String GOOGLE_ACCOUNT_ID = "google_account_id";
	}

}
