/*
 * Describes a calendar in two places: a local native_calendars table reached through the app's own
 * provider URI, and the platform calendar provider, whose authority and column names differ by
 * Android API level. NativeCalendarCol fixes the local column names as constants and fills the
 * platform-dependent names once, in its static blocks, when the class is first used.
 * NativeEventCol builds its events URI from the prefix chosen here.
 */
package com.teldemex.isharesync.domain;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.SparseIntArray;

public class NativeCalendar {
	private int id;
	private String guid;
	private String displayName;
	private int color;
	private String ownerAccount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	/**
	 * Maps each of nine Color constants to itself; it is public and mutable, so other code can add
	 * or change entries.
	 */
	public static SparseIntArray colorMap = new SparseIntArray();

	static {
		colorMap.put(Color.CYAN, Color.CYAN);
		colorMap.put(Color.BLUE, Color.BLUE);
		colorMap.put(Color.GREEN, Color.GREEN);
		colorMap.put(Color.YELLOW, Color.YELLOW);
		colorMap.put(Color.MAGENTA, Color.MAGENTA);
		colorMap.put(Color.RED, Color.RED);
		colorMap.put(Color.GRAY, Color.GRAY);
		colorMap.put(Color.DKGRAY, Color.DKGRAY);
		colorMap.put(Color.LTGRAY, Color.LTGRAY);
	}
	public static long DEFAULT_COLOR = 0x6033FF00L;
	
	public static final class NativeCalendarCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/native_calendars");

		// share column
		public static final String GUID = "guid";

		// iShare Sync Specific
		public static final String DELETED = "deleted";
		/**
		 * Fixed names for columns of the local table; on newer platforms SYNC_ACCOUNT and
		 * SYNC_ACCOUNT_TYPE resolve to the same strings, on older ones they do not.
		 */
		public static final String DISPLAY_NAME_4_ISHARESYNC = "display_name";
		public static final String SYNC_ACCOUNT_4_ISHARESYNC = "account_name";
		public static final String SYNC_ACCOUNT_TYPE_4_ISHARESYNC = "account_type";

		// native content provider columns used for selecting and updating the
		// native calendar
		public static final String NAME = "name";
		public static final String COLOR_4_ISHARESYNC = "color";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String HIDDEN = "hidden";
		public static final String OWNERACCOUNT = "ownerAccount";
		public static final String SYNC_EVENTS = "sync_events";
		public static final String SYNC_ID = "_sync_id";

		/**
		 * Not final because the value depends on the platform; both static blocks below assign
		 * them before any static method here can run.
		 */
		public static String NATIVE_CONTENT_AUTHORITY;
		public static String SYNC_ACCOUNT;
		public static String SYNC_ACCOUNT_TYPE;
		public static String DISPLAY_NAME;
		public static String COLOR;
		public static String TIMEZONE;
		public static String ACCESS_LEVEL;
		public static String VISIBLE;

		/**
		 * Adds caller_is_syncadapter=true plus a fixed account name and type under the
		 * platform-specific parameter names, which the calendar provider needs in order to treat
		 * the caller as a sync adapter for that account.
		 */
		public static Uri getSyncAdapterURI4NativeContent() {
			return NATIVE_CONTENT_URI.buildUpon()
					.appendQueryParameter("caller_is_syncadapter", "true")
					.appendQueryParameter(SYNC_ACCOUNT, "mOffice")
					.appendQueryParameter(SYNC_ACCOUNT_TYPE, "com.teldemex.isharesync")
					.build();
		}

		public static String NATIVE_CONTENT_URI_PREFIX;
		public final static Uri NATIVE_CONTENT_URI;

		static {
			if (Build.VERSION.SDK_INT <= 7) { // OLD API
				NATIVE_CONTENT_AUTHORITY = "calendar";
				NATIVE_CONTENT_URI_PREFIX = "content://" + NATIVE_CONTENT_AUTHORITY
						+ "/";
			} else { // API version above 7
				NATIVE_CONTENT_AUTHORITY = "com.android.calendar";
				NATIVE_CONTENT_URI_PREFIX = "content://" + NATIVE_CONTENT_AUTHORITY
						+ "/";
			}
			NATIVE_CONTENT_URI = Uri.parse(NATIVE_CONTENT_URI_PREFIX
					+ "calendars");
		}

		static {
			// Before ICE_CREAM_SANDWICH the legacy names apply, so VISIBLE is "selected"; from
			// that level on it is "visible".
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // OLD API
				SYNC_ACCOUNT = "_sync_account";
				SYNC_ACCOUNT_TYPE = "_sync_account_type";

				DISPLAY_NAME = "displayName";
				COLOR = "color";
				TIMEZONE = "timezone";

				ACCESS_LEVEL = "access_level";
				VISIBLE = "selected";
			} else { // >= ICE CREAM SANDWICH
				SYNC_ACCOUNT = "account_name";
				SYNC_ACCOUNT_TYPE = "account_type";

				DISPLAY_NAME = "calendar_displayName";
				COLOR = "calendar_color";
				TIMEZONE = "calendar_timezone";

				ACCESS_LEVEL = "calendar_access_level";
				VISIBLE = "visible";
			}
		}

	}

}
