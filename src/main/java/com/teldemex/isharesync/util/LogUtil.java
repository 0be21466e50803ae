/*
 * Forwards a message to android.util.Log at the given priority under the caller's tag, but writes
 * it only when the fixed tag "iShareSync" is loggable at that level, so that one tag's setting
 * controls output for every caller. A null message becomes empty, and any other priority, such as
 * ASSERT, is written as debug.
 */
package com.teldemex.isharesync.util;

import android.util.Log;

public class LogUtil {

	public static void log(String tag, int priority, String msg) {
		if (msg == null)
			msg = "";
		switch (priority) {
			case Log.VERBOSE:
				if (Log.isLoggable("iShareSync", Log.VERBOSE)) {
					Log.v(tag, msg);
				}
				break;
			case Log.DEBUG:
				if (Log.isLoggable("iShareSync", Log.DEBUG)) {
					Log.d(tag, msg);
				}
				break;
			case Log.INFO:
				if (Log.isLoggable("iShareSync", Log.INFO)) {
					Log.i(tag, msg);
				}
				break;
			case Log.WARN:
				if (Log.isLoggable("iShareSync", Log.WARN)) {
					Log.w(tag, msg);
				}
				break;
			case Log.ERROR:
				if (Log.isLoggable("iShareSync", Log.ERROR)) {
					Log.e(tag, msg);
				}
				break;
			default:
				if (Log.isLoggable("iShareSync", Log.DEBUG)) {
					Log.d(tag, msg);
				}
				break;
		}
	}

	/**
	 * Uses the same gating as the method above. Log adds the exception's stack trace to the
	 * message.
	 */
	public static void log(String tag, int priority, String msg,
			Exception exception) {
		if (msg == null)
			msg = "";
		switch (priority) {
			case Log.VERBOSE:
				if (Log.isLoggable("iShareSync", Log.VERBOSE)) {
					Log.v(tag, msg, exception);
				}
				break;
			case Log.DEBUG:
				if (Log.isLoggable("iShareSync", Log.DEBUG)) {
					Log.d(tag, msg, exception);
				}
				break;
			case Log.INFO:
				if (Log.isLoggable("iShareSync", Log.INFO)) {
					Log.i(tag, msg, exception);
				}
				break;
			case Log.WARN:
				if (Log.isLoggable("iShareSync", Log.WARN)) {
					Log.w(tag, msg, exception);
				}
				break;
			case Log.ERROR:
				if (Log.isLoggable("iShareSync", Log.ERROR)) {
					Log.e(tag, msg, exception);
				}
				break;
			default:
				if (Log.isLoggable("iShareSync", Log.DEBUG)) {
					Log.d(tag, msg, exception);
				}
				break;
		}
	}
}
