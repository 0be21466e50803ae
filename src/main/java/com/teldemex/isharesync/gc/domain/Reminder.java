/*
 * Maps a reminder element's method and minutes attributes to fields; the constants below are
 * possible method strings, and GoogleSyncService sets METHOD_ALERT when it sends one.
 */
package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

/**
 * Structured representation of an Event reminder.
 *
 */
public class Reminder {

	/**
	 * method
	 */
	@Key("@method")
	public String method;

	/**
	 * minutes
	 */
	@Key("@minutes")
	public int minutes;

	public static final String METHOD_NONE = "none";

	public static final String METHOD_ALERT = "alert";

	public static final String METHOD_EMAIL = "email";

	public static final String METHOD_SMS = "sms";

}
