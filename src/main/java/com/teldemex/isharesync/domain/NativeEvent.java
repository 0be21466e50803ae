/*
 * Bean for one event row in the local native_events table, holding its guid, content, owning
 * calendar guid, deleted and outlookDirty flags and a version number. NativeEventCol lists the
 * local column names, then names the platform event columns it selects and updates, choosing the
 * two that vary by API level in a static block. Its events URI reuses the prefix from
 * NativeCalendarCol, so both point at the same platform authority.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

public class NativeEvent {

	private String guid;
	private String content;
	private String calendar_guid;
	private boolean deleted;
	private boolean outlookDirty;
	private int version;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCalendar_guid() {
		return calendar_guid;
	}

	public void setCalendar_guid(String calendar_guid) {
		this.calendar_guid = calendar_guid;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isOutlookDirty() {
		return outlookDirty;
	}

	public void setOutlookDirty(boolean outlookDirty) {
		this.outlookDirty = outlookDirty;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public static final class NativeEventCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/native_events");

		// share column
		public static final String GUID = "guid";
		public static final String CONTENT = "content";
		public static final String CALENDAR_GUID = "calendar_guid";
		public static final String DELETED = "deleted";
		public static final String OUTLOOK_DIRTY = "outlook_dirty";
		public static final String VERSION = "version";

		// native content provider columns used for selecting and updating the
		// native event
		public static final String CALENDAR_ID = "calendar_id";
		public static final String SYNC_ID = "_sync_id";
		// the column names differ between platforms, so these are not
		// constants
		public static String SYNC_DIRTY;
		public static final String DTSTART = "dtstart";
		public static String ORIGINAL_SYNC_ID;
		public static final String EVENTSTATUS = "eventStatus";
		public static final String ALLDAY = "allDay";
		public static final String ORIGINALINSTANCETIME = "originalInstanceTime";
		public static final String HASALARM = "hasAlarm";
		public static final String HASATTENDEEDATA = "hasAttendeeData";
		public static final String ORGANIZER = "organizer";
		public static final String EVENTTIMEZONE = "eventTimezone";

		static {
			// Runs once when the class loads, before any read of these fields, so callers can use
			// SYNC_DIRTY and ORIGINAL_SYNC_ID without their own platform check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				SYNC_DIRTY = "_sync_dirty";
				ORIGINAL_SYNC_ID = "originalEvent";
			} else {
				SYNC_DIRTY = "dirty";
				ORIGINAL_SYNC_ID = "original_sync_id";
			}
		}

		/**
		 * Uses the same query parameters as the calendar version but on the events URI; the
		 * parameter names come from NativeCalendarCol, so that class's static blocks run first.
		 */
		public static Uri getSyncAdapterURI4NativeContent() {
			return NATIVE_CONTENT_URI
					.buildUpon()
					.appendQueryParameter("caller_is_syncadapter", "true")
					.appendQueryParameter(NativeCalendar.NativeCalendarCol.SYNC_ACCOUNT, "mOffice")
					.appendQueryParameter(NativeCalendar.NativeCalendarCol.SYNC_ACCOUNT_TYPE,
							"com.teldemex.isharesync").build();
		}

		/**
		 * Declared after the method that reads it, yet set during class initialization, which
		 * completes before the method can be called; reading the prefix here loads
		 * NativeCalendarCol if it is not loaded yet.
		 */
		public final static Uri NATIVE_CONTENT_URI = Uri.parse(NativeCalendar.NativeCalendarCol.NATIVE_CONTENT_URI_PREFIX + "events");

	}
}
