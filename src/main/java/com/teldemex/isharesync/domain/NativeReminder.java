package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Reminders of the device's calendar provider (event_id, minutes). There is no local table.
 */
public class NativeReminder {

	public static final class NativeReminderCol implements BaseColumns {

		public final static Uri NATIVE_CONTENT_URI = Uri.parse(NativeCalendar.NativeCalendarCol.NATIVE_CONTENT_URI_PREFIX + "reminders");

		/**
		 * The sync adapter parameters and account values match NativeCalendarCol, but this one
		 * targets the reminders URI.
		 */
		public static Uri getSyncAdapterURI4NativeContent() {
			return NATIVE_CONTENT_URI
					.buildUpon()
					.appendQueryParameter("caller_is_syncadapter", "true")
					.appendQueryParameter(NativeCalendar.NativeCalendarCol.SYNC_ACCOUNT, "mOffice")
					.appendQueryParameter(NativeCalendar.NativeCalendarCol.SYNC_ACCOUNT_TYPE,
							"com.teldemex.isharesync").build();
		}
	}
}
