/*
 * Converts between Google calendar recurrence text, made of DTSTART, DTEND and RRULE lines, and
 * the time and repeat fields of a Task with its Recurrence. GoogleRepeatInfoToResurrence parses
 * the text into the task, and recurrenceToGoogleRepeatInfo rebuilds the text from those fields, so
 * a change to one side should be mirrored in the other. Both sides share static tables: repeat
 * types 1 to 4 for DAILY, WEEKLY, MONTHLY and YEARLY, and a weekday bit mask that starts with
 * Sunday as 1 and doubles up to Saturday as 64.
 */
package com.teldemex.isharesync.util;

import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Task;

import java.util.Calendar;
import java.util.HashMap;

public class GoogleRecurrenceUtil {
	/**
	 * Maps each day code to its mask bit. The values must match the positions in weekDays, where
	 * index i stands for bit 2^i, so that WeekInfoFromMask reverses ComputeMask.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> repeatTypeMap;
	private static String[] weekDays;
	static{
		//注意android中的是从周日开始的
		map.put("MO", 2);
		map.put("TU", 4);
		map.put("WE", 8);
		map.put("TH", 16);
		map.put("FR", 32);
		map.put("SA", 64);
		map.put("SU", 1);
		repeatTypeMap = new HashMap<String, Integer>();
		repeatTypeMap.put("WEEKLY", 2);
		repeatTypeMap.put("DAILY", 1);
		repeatTypeMap.put("MONTHLY", 3);
		repeatTypeMap.put("YEARLY", 4);
		weekDays = new String[] { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	}

	/**
	 * Checks the seven bits from Sunday upward and joins the matching codes with commas. For
	 * example, mask 42 = 2+8+32 gives "MO,WE,FR", mask 0 gives an empty string, and bits above 64
	 * are ignored.
	 */
	private static String WeekInfoFromMask(int mask) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			int bit = (int) Math.round(Math.pow(2, i));
			if ((mask & bit) == bit) {
				sb.append(weekDays[i] + ",");
			}
		}
		if (sb.length() > 0 && sb.substring(sb.length() - 1).equals(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();

	}

	/*
	 * eg: DTSTART;TZID=Asia/Shanghai:20130428T110000
	 * DTEND;TZID=Asia/Shanghai:20130428T130000
	 * RRULE:FREQ=DAILY;UNTIL=20130627T150000Z;INTERVAL=4;BYHOUR=3
	 * DAILY,WEEKLY,MONTHLY,YEARLY FREQ=WEEKLY;INTERVAL=2;COUNT=10
	 * FREQ=DAILY;COUNT=10 FREQ=YEARLY;INTERVAL=2;COUNT=10
	 * FREQ=YEARLY;INTERVAL=2;UNTIL=19971224T000000Z
	 */
	public static void GoogleRepeatInfoToResurrence(Task task, String value) {
		// Empty text means no recurrence. Only the repeat type is reset, and the times are left as
		// they were.
		if (value == null || value.equals("")) {
			task.setRepeat_type(0);
		} else {

			Recurrence result = null;

			String[] values = value.split("\n");
			for (int i = 0; i < values.length; i++) {
				String temp = values[i].trim();
				// Start_time
				if (temp.startsWith("DTSTART")) {
					String time = temp.substring(temp.lastIndexOf(':') + 1);
					// A date-only value such as 20130428 has 8 characters and a timed one such as
					// 20130428T110000 has 15, so the length alone decides both all-day and the
					// parse format.
					if (time.length() < 15) {
						task.setIs_all_day(1);
					} else {
						task.setIs_all_day(0);
					}
					String format = null;
					if (time.length() < 15) {
						format = "yyyyMMdd";
					} else {
						format = "yyyyMMdd'T'HHmmss";
					}
					task.setStart_time(DateUtil.getDateTimeFromStr(time, format)
							.getTime());
					// The end is the start unless a DTEND line follows.
					task.setEnd_time(task.getStart_time());
				}
				else if (temp.startsWith("DTEND")) {
					String time = temp.substring(temp.lastIndexOf(':') + 1);
					Calendar end = DateUtil.getDateTimeFromStr(time, time.length() < 15 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
					// A date-only end is exclusive, so it moves back into the last day, as for gd:when.
					if (time.length() < 15)
						end.add(Calendar.HOUR_OF_DAY, -1);
					task.setEnd_time(end.getTime());
				}
				else if (temp.startsWith("RRULE:FREQ=")) {
					result = new Recurrence();
					// Each part is split on "=", so the first part arrives with the key
					// "RRULE:FREQ" and the frequency as its value.
					String[] subVals = temp.split(";");
					for (int j = 0; j < subVals.length; j++) {
						String[] properties = subVals[j].split("=");
						if (properties[0].equals("RRULE:FREQ")) {
							task.setRepeat_type(repeatTypeMap
									.get(properties[1]));
						} else if (properties[0].equals("INTERVAL")) {
							task.setRepeat_interval(Integer
									.parseInt(properties[1]));
						} else if (properties[0].equals("UNTIL")) {
							result.setEnd_type(1);
							String s = null;
							if (properties[1].length() < 15)
								s = "yyyyMMdd";
							else {
								s = "yyyyMMdd'T'HHmmss'Z'";
							}
							task.setRepeat_end_time(DateUtil
											.getDateTimeFromStr(properties[1], s)
											.getTime());
						} else if (properties[0].equals("COUNT")) {
							result.setEnd_type(2);
							result.setOccurrence(Integer
									.valueOf(properties[1]));
						} else if (properties[0].equals("BYDAY")) {
							// BYDAY relies on the repeat type that the earlier FREQ part set.
							// Weekly takes a list of days, so "MO,WE" gives mask 10. Monthly takes
							// one nth-weekday item, so "-1SU" splits into instance -1 and day SU
							// with mask 1. Other types ignore BYDAY.
							if (task.getRepeat_type() == 2) {
								result.setDay_of_week_mask(ComputeMask(properties[1]));
							} else if (task.getRepeat_type() == 3) {
								int len = properties[1].length() - 2;
								String last = properties[1].substring(len);
								String pro = properties[1].substring(0, len);
								result.setInstance(Integer.valueOf(pro));
								result.setDay_of_week_mask(ComputeMask(last));
							}
						} else if (properties[0].equals("BYMONTHDAY")) {
							result.setDay_of_month(Integer
									.valueOf(properties[1]));
						}
					}
					// Lines after the first RRULE are ignored, so DTSTART and DTEND are only picked
					// up when they come before the RRULE.
					break;
				}
			}
			// Without an RRULE line there is no recurrence, even if DTSTART or DTEND already set
			// the times.
			if (result == null) {
				task.setRepeat_type(0);
			} else {
				task.setRecurrence(result);
			}
		}
	}

	/**
	 * Adds the bit of each comma-separated code, so a repeated code is counted twice. A code not
	 * in map makes map.get return null, and unboxing that null throws NullPointerException.
	 */
	private static int ComputeMask(String val) {

		int sum = 0;
		String[] week = val.split(",");
		for (int i = 0; i < week.length; i++) {
			sum += map.get(week[i]);
		}
		return sum;

	}

	public static String recurrenceToGoogleRepeatInfo(Task task) {
		String strTimeZone;
		{
			// Calendar.getInstance uses the default time zone and setTime does not change it, so
			// TZID names the device's zone rather than a zone read from the text.
			Calendar c = Calendar.getInstance();
			c.setTime(task.getStart_time());
			strTimeZone = c.getTimeZone().getID();
		}
		String header;
		String startTimeStr, endTimeStr;
		if (task.getIs_all_day() == 1) {// 全天
			startTimeStr = DateUtil.getStrFromDateTime(task.getStart_time(), "yyyyMMdd");
			// An end read above was moved back 1 hour into its last day. Moving it forward gives the
			// exclusive date-only end again, and an end at the next midnight keeps its date.
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(task.getEnd_time());
			endCal.add(Calendar.HOUR_OF_DAY, 1);
			endTimeStr = DateUtil.getStrFromDateTime(endCal.getTime(), "yyyyMMdd");
			
			header = "DTSTART;VALUE=DATE:" + startTimeStr + "\n"
					+ "DTEND;VALUE=DATE:" + endTimeStr + "\n" + "RRULE:";
		} else {
			startTimeStr = DateUtil.getStrFromDateTime(task.getStart_time(), "yyyyMMdd'T'HHmmss");
			endTimeStr = DateUtil.getStrFromDateTime(task.getEnd_time(), "yyyyMMdd'T'HHmmss");
			header = "DTSTART;TZID=" + strTimeZone + ":" + startTimeStr + "\n"
					+ "DTEND;TZID=" + strTimeZone + ":" + endTimeStr + "\n"
					+ "RRULE:";
		}

		String type = "";
		// A repeat type outside 1 to 4 adds no FREQ part.
		switch (task.getRepeat_type()) {
		case 1:
			type = "FREQ=DAILY;INTERVAL=" + task.getRepeat_interval() + ";";
			break;
		case 2:
			type = "FREQ=WEEKLY;INTERVAL=" + task.getRepeat_interval() + ";";
			// A rule read without BYDAY has no days, and then none is written.
			if (task.getRecurrence().getDay_of_week_mask() != 0)
				type += "BYDAY=" + WeekInfoFromMask(task.getRecurrence().getDay_of_week_mask()) + ";";
			break;
		case 3:
			// A non-zero instance writes an nth-weekday rule such as "BYDAY=2TU". Otherwise the
			// day of the month is written.
			if (task.getRecurrence().getInstance() != 0) {
				type = "FREQ=MONTHLY;INTERVAL=" + task.getRepeat_interval()
						+ ";BYDAY=" + task.getRecurrence().getInstance()
						+ WeekInfoFromMask(task.getRecurrence().getDay_of_week_mask())
						+ ";";
			} else {
				type = "FREQ=MONTHLY;INTERVAL=" + task.getRepeat_interval()
						+ ";BYMONTHDAY=" + task.getRecurrence().getDay_of_month()
						+ ";";
			}
			break;
		case 4:
			type = "FREQ=YEARLY;INTERVAL=" + task.getRepeat_interval() + ";";
			break;
		}
		// The recurrence is read here on every call, so every task passed in needs a Recurrence
		// set. End type 2 writes COUNT, 1 writes UNTIL, and any other value adds nothing.
		if (task.getRecurrence().getEnd_type() == 2) {// 有限次
			type += "COUNT=" + task.getRecurrence().getOccurrence();
		} else if (task.getRecurrence().getEnd_type() == 1) {// 指定结束日期
			// An all-day rule writes a date-only UNTIL to match its date-only DTSTART. A timed
			// rule writes the time followed by a literal Z.
			if (task.getIs_all_day() == 1) {
				type += "UNTIL="
						+ DateUtil.getStrFromDateTime(task.getRepeat_end_time(),
								"yyyyMMdd");
			} else {
				type += "UNTIL="
						+ DateUtil.getStrFromDateTime(task.getRepeat_end_time(),
								"yyyyMMdd'T'HHmmss'Z'");
			}
		}
		// Drops the ";" left by a FREQ part when no end clause follows. If type is empty at this
		// point, substring(-1) throws StringIndexOutOfBoundsException.
		if (type.substring(type.length() - 1).equals(";")) {
			type = type.substring(0, type.length() - 1);
		}
		return header + type + "\n";
	}
}
