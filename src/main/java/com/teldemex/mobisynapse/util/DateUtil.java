package com.teldemex.mobisynapse.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Parses str with the given SimpleDateFormat pattern. Returns null when the text does not match.
	 */
	public static Calendar getDateTimeFromStr(String str, String format) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat(format).parse(str));
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats date with the given SimpleDateFormat pattern. A null date gives an empty string.
	 */
	public static String getStrFromDateTime(Date date, String format) {
		if (date == null) return "";
		return new SimpleDateFormat(format).format(date);
	}
}
