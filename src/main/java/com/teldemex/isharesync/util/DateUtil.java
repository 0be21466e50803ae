package com.teldemex.isharesync.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Times are stored in the database as text in dateTimeFormatStr, so that text order
 * is time order and SQL can compare them with 'yyyy-MM-dd' strings. create_time and update_time
 * also carry a 6-character zone suffix such as "+08:00" (see getCurrentTimeStr); parsing with
 * dateTimeFormater ignores it.
 */
public class DateUtil {

	public static final String dateTimeFormatStr = "yyyy-MM-dd HH:mm:ss";

	public static final SimpleDateFormat dateTimeFormater = new SimpleDateFormat(dateTimeFormatStr);

	/**
	 * The current local time in dateTimeFormatStr followed by the zone offset, e.g.
	 * "2011-05-22 14:03:00+08:00". The offset is always 6 characters, "+00:00" included.
	 */
	public static String getCurrentTimeStr() {
		Date now = new Date();
		int offset = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
		String sign = offset < 0 ? "-" : "+";
		offset = Math.abs(offset);
		return getStrFromDateTime(now, dateTimeFormatStr) + sign
				+ String.format("%02d:%02d", offset / 60, offset % 60);
	}

	public static String getStrFromDateTime(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static String getStrFromDateTime(Calendar calendar, String format) {
		return getStrFromDateTime(calendar.getTime(), format);
	}

	/**
	 * The day only, as "yyyy-MM-dd", so two results are equal when the dates fall on the same day.
	 */
	public static String getStrFromDateTime(Date date) {
		return getStrFromDateTime(date, "yyyy-MM-dd");
	}

	/**
	 * Text that does not parse (or null) gives the current time, so callers always get a Calendar.
	 */
	public static Calendar getDateTimeFromStr(String str, String format) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format).parse(str));
		} catch (Exception e) {
			FileUtil.writeLogFile(true, "DateUtil->getDateTimeFromStr: cannot parse '" + str + "' as " + format, false);
		}
		return calendar;
	}

	/**
	 * Signed number of calendar days from start to end, times of day ignored: later today is 0,
	 * any time tomorrow is 1, yesterday is -1.
	 */
	public static int getDaysBetween(Calendar start, Calendar end) {
		return (int) (getDayNumber(end) - getDayNumber(start));
	}

	public static int getDaysBetweenIgnorTime(Date start, Date end) {
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		return getDaysBetween(s, e);
	}

	/**
	 * Signed number of calendar months from start to end, days ignored: Jan 31 to Feb 1 is 1.
	 */
	public static int getMonthsBetween(Calendar start, Calendar end) {
		return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
	}

	/**
	 * The number of days in the calendar's month, e.g. 29 for February 2012.
	 */
	public static int getMonthMaxinum(Calendar calendar) {
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Today at 00:00:00.000 local time.
	 */
	public static Date getToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	/**
	 * Month and day in the order of the user's date setting: "MM/dd" or "dd/MM".
	 */
	public static String getDateFormat4MMDD(Context context) {
		String order = new String(android.text.format.DateFormat.getDateFormatOrder(context));
		return order.indexOf('d') < order.indexOf('M') ? "dd/MM" : "MM/dd";
	}

	// Days since the epoch of the calendar's local date, so a DST change does not shift it.
	private static long getDayNumber(Calendar c) {
		long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return (long) Math.floor(local / 86400000d);
	}
}
