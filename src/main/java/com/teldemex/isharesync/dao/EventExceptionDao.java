/*
 * Stores and reads per-date exceptions of a recurring task, keyed by task id and an exception date
 * kept as text produced by DateUtil.dateTimeFormater. Writes go through setContentValue, and every
 * full-row read goes through setObjFromCur, which parses that text back into a Date. getList and
 * getExceptions then key their results by day (yyyy-MM-dd), so callers can test a calendar day for
 * an exception. deleteByTaskId clears a task's exceptions together with the Task rows that point
 * back to it through original_task_id.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.teldemex.isharesync.domain.EventException;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventExceptionDao {

	public static void insert(ContentResolver resolver, EventException eventException) {
		ContentValues contentValue = setContentValue(eventException);
		resolver.insert(EventException.EventExceptionCol.CONTENT_URI, contentValue);
	}

	/**
	 * Matches rows on the exception's current exception_task_id, then flags them deleted and
	 * zeroes that link in the same update. Returns the number of rows changed.
	 */
	public static int setDelete(ContentResolver resolver, EventException eventException) {
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		values.put("exception_task_id", 0);
		String strWhere = "exception_task_id = ? ";
		String[] selectionArgs = new String[]{String.valueOf(eventException.getException_task_id())};
		return resolver.update(EventException.EventExceptionCol.CONTENT_URI, values, strWhere, selectionArgs);
	}

	public static EventException getEventException(ContentResolver resolver, int task_id, Calendar dateStart) {
		EventException returnObj = null;
		// Matching is by equality on the formatted text, so dateStart must format to exactly the
		// stored string.
		String formatedDate = DateUtil.dateTimeFormater.format(dateStart.getTime());
		String strWhere = "task_id = ? and exception_date = ? ";
		String[] selectionArgs = new String[]{String.valueOf(task_id), formatedDate};
		Cursor cur = resolver.query(EventException.EventExceptionCol.CONTENT_URI, null, strWhere, selectionArgs, null);

		if (cur != null) {
			// Only the first matching row is read; null is returned when there is none.
			if (cur.moveToFirst()) {
				returnObj = new EventException();
				setObjFromCur(cur, returnObj);
			}
			cur.close();
		}

		return returnObj;
	}

	private static ContentValues setContentValue(EventException eventException) {
		ContentValues values = new ContentValues();
		values.put("task_id", eventException.getTask_id());
		// A missing date is stored as an empty string rather than null.
		String formatedDate = eventException.getException_date() == null ? "" : DateUtil.dateTimeFormater.format(
				eventException.getException_date());
		values.put("exception_date", formatedDate);
		values.put("deleted", eventException.getDeleted());
		values.put("exception_task_id", eventException.getException_task_id());
		return values;
	}

	public static HashMap<String, EventException> getList(ContentResolver resolver, int task_id, Calendar dateStart,
	                                                      Calendar dateEnd) {
		String formatedDateStart = DateUtil.dateTimeFormater.format(dateStart.getTime());
		String formatedDateEnd = DateUtil.dateTimeFormater.format(dateEnd.getTime());
		// Half-open range compared on the stored text: rows at dateStart are included, rows at
		// dateEnd are not.
		String strWhere = "task_id = ? and exception_date >= ? and exception_date < ? ";
		String[] selectionArgs = new String[]{String.valueOf(task_id), formatedDateStart, formatedDateEnd};
		Cursor cur = resolver.query(EventException.EventExceptionCol.CONTENT_URI, null, strWhere, selectionArgs, null);
		HashMap<String, EventException> returnMap = null;
		try {
			returnMap = getEventExceptionsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the caller gets an empty map rather than null.
			returnMap = new HashMap<String, EventException>();
		}
		return returnMap;
	}

	public static HashMap<String, String> getExceptions(ContentResolver resolver, int task_id, Calendar dateStart) {
		String[] projection = new String[]{"exception_date"};
		String formatedDateStart = DateUtil.dateTimeFormater.format(dateStart.getTime());
		// Open-ended: every exception from dateStart onward, fetching only the date column.
		String strWhere = "task_id = ? and exception_date >= ? ";
		String[] selectionArgs = new String[]{String.valueOf(task_id), formatedDateStart};
		HashMap<String, String> returnMap = new HashMap<String, String>();

		Cursor cur = resolver.query(EventException.EventExceptionCol.CONTENT_URI, projection, strWhere, selectionArgs, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					try {
						Date d = DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("exception_date")));
						String exceptionDateStr = DateUtil.getStrFromDateTime(d, "yyyy-MM-dd");
						// Time of day is dropped, so two exceptions on the same day give one
						// entry. A row whose date fails to parse is skipped and the loop goes on.
						returnMap.put(exceptionDateStr, exceptionDateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return returnMap;
	}

	private static HashMap<String, EventException> getEventExceptionsFromCursor(Cursor cur) throws ParseException {
		EventException obj;
		HashMap<String, EventException> returnMap = new HashMap<String, EventException>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					obj = new EventException();
					setObjFromCur(cur, obj);
					String exceptionDateStr = DateUtil.getStrFromDateTime(obj.getException_date(), "yyyy-MM-dd");
					// Keyed by day, so a later row on the same day replaces the earlier one.
					returnMap.put(exceptionDateStr, obj);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return returnMap;
	}

	private static void setObjFromCur(Cursor cur, EventException obj) {
		obj.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
		obj.setDeleted(cur.getInt(cur.getColumnIndex("deleted")));
		obj.setException_task_id(cur.getInt(cur.getColumnIndex("exception_task_id")));
		try {
			obj.setException_date(
					DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("exception_date"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public static boolean deleteByTaskId(ContentResolver resolver, int task_id) {
		String strWhere = "task_id = ? ";
		// Exceptions are removed first, then Task rows whose original_task_id is this task. The
		// result is true whatever the row counts are.
		resolver.delete(EventException.EventExceptionCol.CONTENT_URI, strWhere, new String[]{String.valueOf(task_id)});
		strWhere = "original_task_id = ? ";
		resolver.delete(Task.TaskCol.CONTENT_URI, strWhere, new String[]{String.valueOf(task_id)});
		return true;
	}
}
