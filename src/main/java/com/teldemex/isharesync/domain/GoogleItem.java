/*
 * Bean for one google_item row, which ties a local item_id to a google_account_id and a gc_id
 * string, with a type number. GoogleItemCol gives the provider URI and the column names used to
 * build queries and values for it.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Google Item. Record the items which are sync with google account.
 */
public class GoogleItem {

	private int google_item_id;
	private int item_id;
	private int google_account_id;
	private String gc_id;
	/**
	 * A free int with no constants declared here, so its meaning rests on the code that sets it.
	 */
	private int type;

	public int getGoogle_item_id() {
		return google_item_id;
	}

	public void setGoogle_item_id(int google_item_id) {
		this.google_item_id = google_item_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getGoogle_account_id() {
		return google_account_id;
	}

	public void setGoogle_account_id(int google_account_id) {
		this.google_account_id = google_account_id;
	}

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Column of Google item.
	 */
	public static final class GoogleItemCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/google_item");

		/**
		 * Both google_item_id and the inherited _ID exist as names; the bean has a field only for
		 * the former.
		 */
		public static final String GOOGLE_ITEM_ID = "google_item_id";
		public static final String ITEM_ID = "item_id";
		public static final String GOOGLE_ACCOUNT_ID = "google_account_id";
		public static final String GC_ID = "gc_id";
		public static final String TYPE = "type";
	}
}
