/*
 * Plain bean for one google_account row, with GoogleAccountCol naming the provider URI and one
 * column per field, so a cursor row maps onto the setters name by name. Fields start null or zero
 * until set; nothing here checks or formats them.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Google Account.
 */
public class GoogleAccount {

	private int google_account_id;
	private String account_name;
	private String auth_token;
	private String gsessionid;
	/**
	 * Held as a Date; the column constant only names the column and does no conversion.
	 */
	private Date last_sync_time;

	public int getGoogle_account_id() {
		return google_account_id;
	}

	public void setGoogle_account_id(int google_account_id) {
		this.google_account_id = google_account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public String getGsessionid() {
		return gsessionid;
	}

	public void setGsessionid(String gsessionid) {
		this.gsessionid = gsessionid;
	}

	public Date getLast_sync_time() {
		return last_sync_time;
	}

	public void setLast_sync_time(Date last_sync_time) {
		this.last_sync_time = last_sync_time;
	}

	/**
	 * Columns of Google account.
	 */
	public static final class GoogleAccountCol implements BaseColumns {

		/**
		 * BaseColumns adds the _ID and _COUNT names alongside the table-specific ones below.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/google_account");

		public static final String GOOGLE_ACCOUNT_ID = "google_account_id";
		public static final String ACCOUNT_NAME = "account_name";
		public static final String AUTH_TOKEN = "auth_token";
		public static final String GSESSIONID = "gsessionid";
		public static final String LAST_SYNC_TIME = "last_sync_time";
	}
}
