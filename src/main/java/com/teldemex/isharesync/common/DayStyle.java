package com.teldemex.isharesync.common;

/**
 * Calendar grid helpers.
 */
public class DayStyle {

	/**
	 * Calendar.DAY_OF_WEEK value of grid column (0 to 6) when weeks start on firstDayOfWeek. For
	 * example column 0 with a Monday start gives MONDAY, column 6 gives SUNDAY.
	 */
	public static int getWeekDay(int column, int firstDayOfWeek) {
		return (firstDayOfWeek - 1 + column) % 7 + 1;
	}
}
