/*
 * Carries one calendar_task row as a plain bean: a task occurrence with its actual start, end and
 * remind times, year, month, type and display attributes. The nested CalendarTaskCol gives the
 * column names and two URIs under the DBProvider authority, one for the calendar_task path and one
 * for a v_event_cached path. toString builds a short multi-line summary of the task id and the
 * three times, formatted through DateUtil.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import com.teldemex.isharesync.util.DateUtil;

import java.util.Date;

public class CalendarTask {

	private int calendar_task_id;
	private int task_id;
	/**
	 * Any of the three Date fields may be null, and toString checks each one before formatting it.
	 */
	private Date actual_start_time;
	private Date actual_end_time;
	private Date actual_remind_time;
	private int year;
	private int month;
	private int type;
	private int real_task_id;
	private int repeat;
	private String subject;
	/**
	 * is_all_day and hidden are ints, unlike the boolean flags in CalendarObj, so callers compare
	 * them against numbers rather than true or false.
	 */
	private int is_all_day;
	private int todo_type;
	private int calendar_id;
	private int hidden;
	
	/**
	 * color and main_tag_id sit apart from the fields above but still have COLOR and MAIN_TAG_ID
	 * constants in CalendarTaskCol.
	 */
	private int color;
	private int main_tag_id;
	
	/**
	 * Extends BaseColumns, so _ID and _COUNT come with it. Each constant here matches one field of
	 * the bean by name, one for one.
	 */
	public static final class CalendarTaskCol implements BaseColumns
	{
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/calendar_task");
		public static final Uri CONTENT_V_EVENT_CACHED_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_event_cached");

		public static final String CALENDAR_TASK_ID = "calendar_task_id";
		public static final String TASK_ID = "task_id";
		public static final String ACTUAL_START_TIME = "actual_start_time";
		public static final String ACTUAL_END_TIME = "actual_end_time";
		public static final String ACTUAL_REMIND_TIME = "actual_remind_time";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String TYPE = "type";
		public static final String REAL_TASK_ID = "real_task_id";
		public static final String REPEAT = "repeat";
		public static final String SUBJECT = "subject";
		public static final String IS_ALL_DAY = "is_all_day";
		public static final String TODO_TYPE = "todo_type";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String HIDDEN = "hidden";
		
		public static final String MAIN_TAG_ID = "main_tag_id";
		public static final String COLOR = "color";

	}
	
	public int getCalendar_task_id() {
		return calendar_task_id;
	}

	public void setCalendar_task_id(int calendar_task_id) {
		this.calendar_task_id = calendar_task_id;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public Date getActual_start_time() {
		return actual_start_time;
	}

	public void setActual_start_time(Date actual_start_time) {
		this.actual_start_time = actual_start_time;
	}

	public Date getActual_end_time() {
		return actual_end_time;
	}

	public void setActual_end_time(Date actual_end_time) {
		this.actual_end_time = actual_end_time;
	}

	public Date getActual_remind_time() {
		return actual_remind_time;
	}

	public void setActual_remind_time(Date actual_remind_time) {
		this.actual_remind_time = actual_remind_time;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReal_task_id() {
		return real_task_id;
	}

	public void setReal_task_id(int real_task_id) {
		this.real_task_id = real_task_id;
	}
	
	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getIs_all_day() {
		return is_all_day;
	}

	public void setIs_all_day(int is_all_day) {
		this.is_all_day = is_all_day;
	}

	public int getTodo_type() {
		return todo_type;
	}

	public void setTodo_type(int todo_type) {
		this.todo_type = todo_type;
	}

	public int getCalendar_id() {
		return calendar_id;
	}

	public void setCalendar_id(int calendar_id) {
		this.calendar_id = calendar_id;
	}
	

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMain_tag_id() {
		return main_tag_id;
	}

	public void setMain_tag_id(int main_tag_id) {
		this.main_tag_id = main_tag_id;
	}

	
	/**
	 * Prints only task_id and the three actual times, each on its own line ending in CRLF,
	 * followed by one extra empty line. A null time prints the literal NULL instead of calling
	 * DateUtil, so a task with no remind time shows "actualRemindtime : NULL". Other fields, such
	 * as subject or calendar_id, are left out.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("taskId : " + task_id + "\r\n");
		// All three times use the same DateUtil.dateTimeFormatStr pattern.
		sb.append("actualStartTime : " + (actual_start_time!=null?DateUtil.getStrFromDateTime(actual_start_time, DateUtil.dateTimeFormatStr):"NULL") + "\r\n");
		sb.append("actualEndtime : " + (actual_end_time!=null?DateUtil.getStrFromDateTime(actual_end_time, DateUtil.dateTimeFormatStr):"NULL") + "\r\n");
		sb.append("actualRemindtime : " + (actual_remind_time!=null?DateUtil.getStrFromDateTime(actual_remind_time, DateUtil.dateTimeFormatStr):"NULL") + "\r\n");
		sb.append("\r\n");
		return sb.toString();
		
	}
}
