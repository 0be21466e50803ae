/*
 * Holds one row of the event_exception table as a plain bean with getters and setters.
 * EventExceptionCol gives the provider URI for that table and one column name per field, so code
 * that reads or writes rows can line bean fields up with columns by name.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Event exception. (event_exception)
 */
public class EventException {

	private int task_id;
	private Date exception_date;
	/**
	 * Kept as an int rather than a boolean, so callers store and compare this flag as a number.
	 */
	private int deleted;
	private int exception_task_id;

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public Date getException_date() {
		return exception_date;
	}

	public void setException_date(Date exception_date) {
		this.exception_date = exception_date;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getException_task_id() {
		return exception_task_id;
	}

	public void setException_task_id(int exception_task_id) {
		this.exception_task_id = exception_task_id;
	}

	/**
	 * Column of event exception entity.
	 */
	public static final class EventExceptionCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/event_exception");

		public static final String TASK_ID = "task_id";

		public static final String EXCEPTION_DATE = "exception_date";

		public static final String DELETED = "deleted";

		public static final String EXCEPTION_TASK_ID = "exception_task_id";
	}
}
