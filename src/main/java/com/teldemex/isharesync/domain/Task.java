/*
 * Holds one task or calendar event as a mutable record, with integer codes for repeat, priority,
 * status, to-do kind, time presence and sorting. The nested TaskCol class gives the matching
 * column names and content URIs. clone builds a fresh incomplete copy of another task's editable
 * fields. getRepeat_type folds the two NTH repeat codes into plain monthly and yearly and saves
 * that change in the field. toString4Share turns the record into labelled plain-text lines,
 * picking which time fields to print by type.
 */
package com.teldemex.isharesync.domain;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.teldemex.isharesync.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Task {

	/**
	 * A type value. The two-argument constructor sets only type and groupName, so a group entry
	 * built with it keeps every other field at its default.
	 */
	public static final int TYPE_GROUP = -1;

	public static final int DELETE_CURRENT = 0;
	public static final int DELETE_ALL = 1;

	/**
	 * toString4Share uses the repeat code directly as an index into the items_repeat_status_dialog
	 * string array, so that array's entries must follow the order of these constants.
	 */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_DAILY = 1;
	public static final int REPEAT_WEEKLY = 2;
	public static final int REPEAT_MONTHLY = 3;
	public static final int REPEAT_YEARLY = 4;
	/**
	 * getRepeat_type turns MONTH_NTH (5) into MONTHLY (3) and YEAR_NTH (6) into YEARLY (4). It
	 * also writes the new value back into the field.
	 */
	public static final int REPEAT_MONTH_NTH = 5;
	public static final int REPEAT_YEAR_NTH = 6;

	// is deleted: 0 false 1 true

	// 0 not all day
	public static final int IS_NOT_ALL_DAY = 0;
	// 1 all day
	public static final int IS_ALL_DAY = 1;

	public static final int STATUS_INCOMPLETE = 0;
	public static final int STATUS_COMPLETE = 1;

	/**
	 * Used by start_time_type and end_time_type. toString4Share prints the matching date only
	 * under TIME_NORMAL, so TIME_NULL leaves that line out of the share text.
	 */
	public static final int TIME_NORMAL = 0;
	public static final int TIME_NULL = 1;

	/**
	 * getPriorityStr maps 0 to Low and 1 to Normal. Any other value, not only 2, becomes High.
	 */
	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_NORMAL = 1;
	public static final int PRIORITY_HIGH = 2;

	public static final int TODOTYPE_NORMAL = 0;
	public static final int TODOTYPE_CALL = 1;
	public static final int TODOTYPE_EMAIL = 2;
	public static final int TODOTYPE_SMS = 3;

	// not stared = 0, stared = 1
	public static final int NOT_STARED = 0;
	public static final int STARED = 1;

	public static final int SORT_BY_PROJECT = 0;
	public static final int SORT_BY_PRIORITY = 1;
	public static final int SORT_BY_START_DATE = 2;
	public static final int SORT_BY_DUE_DATE = 3;
	public static final int SORT_BY_SUBJECT = 4;

	/**
	 * task_id 唯一識別號
	 */
	private int task_id;

	/**
	 * Starts at PRIORITY_NORMAL.
	 */
	private int priority = 1;

	/**
	 * start_time startTime
	 */
	private Date start_time;

	/**
	 * end_time endTime
	 */
	private Date end_time;

	/**
	 * remind_time 提醒時間
	 */
	private Date remind_time;

	private String subject = "";

	/**
	 * project_id 專案ID
	 */
	private int project_id;

	/**
	 * project 專案名稱
	 */
	private String project;

	/**
	 * todo_type 
	 * normal, call, email, sms
	 */
	private int todo_type = 0;

	/**
	 * email email地址
	 */
	private String email = "";

	/**
	 * phone_number 電話號碼
	 */
	private String phone_number = "";

	/**
	 * mail_cc cc to :
	 */
	private String mail_cc = "";

	/**
	 * location
	 */
	private String location = "";

	/**
	 * descripton description,
	 */
	private String descripton = "";

	/**
	 * guid
	 */
	private String guid = "";

	/**
	 * repeat_type 重複屬性
	 */
	private int repeat_type;

	/**
	 * repeat_interval 重複間距
	 */
	private int repeat_interval = 1;

	/**
	 * repeat_end_time 重複結束日期
	 */
	private Date repeat_end_time;

	/**
	 * is_all_day 是否全天
	 */
	private int is_all_day;

	/**
	 * is_deleted 是否刪除
	 */
	private int is_deleted;

	/** 
	 * start_time_type 開始時間是否為空
	 */
	private int start_time_type = 1;

	/**
	 * end_time_type 結束時間是否為空
	 */
	private int end_time_type = 1;

	/**
	 * sync_time sync_time
	 */
	private String sync_time = "";

	/**
	 *  create_time 建立時間
	 */
	private Date create_time;

	/**
	 * update_time 更新時間
	 */
	private Date update_time;

	/**
	 * status 任務狀態
	 */
	private int status = 0;

	/**
	 * type
	 */
	private int type;

	//----------------------------------------------

	/**
	 * 重複結構
	 */
	private Recurrence recurrence;

	private String reminder_minutes_before_start = "";

	/**
	 * Held as a boolean here, while NOT_STARED and STARED give its 0/1 integer forms.
	 */
	private boolean stared = false;

	/**
	 * Comma-separated tag names. toString4Share drops one trailing comma, so "work,home," is
	 * printed as "work,home".
	 */
	private String taskTagStr = "";

	/**
	 * group的名稱
	 */
	private String groupName = "";

	private String gc_id;

	private Date generate_repeat_to;

	/**
	 * Calendar_id
	 */
	private int calendar_id;

	/**
	 * Calendar Name
	 */
	private String calendar;

	/**
	 * 實際時間，在分享文字中事件優先使用實際時間
	 */
	private Date actual_start_time;

	/**
	 * For types 1 and 3, toString4Share formats this and actual_start_time without a null check,
	 * so both must be set for those types.
	 */
	private Date actual_end_time;

	/**
	 * 實際提醒時間
	 */
	private Date actual_remind_time;

	private int calendar_task_id;

	private int color;

	private int hidden;

	private int remind_event;

	//-----Google Calendar model---from-----
	private int googleAccountId;
	private int google_item_id;
	private int original_task_id;

	/**
	 * toString4Share reads this object's start time and repeat end time for a type 3 task that
	 * repeats. It must be non-null in that case.
	 */
	private Task originalTask;
	//-----Google Calendar model---to-----

	private Date snooze;

	private int main_tag_id = 0;

	/**
	 * Unlike most string fields, this one starts as null rather than "". toString4Share checks for
	 * both.
	 */
	private String maintagStr;

	/**
	 * Reads only the argument, never this. It copies the editable fields and forces status to
	 * incomplete. Fields not listed here, such as task_id, guid, the create and update times, the
	 * actual times and the Google ids, keep the defaults of a new Task.
	 */
	public Task clone(final Task task) {
		Task t = new Task();
		t.type = task.type;
		t.todo_type = task.todo_type;
		t.email = task.email;
		t.mail_cc = task.mail_cc;
		t.phone_number = task.phone_number;
		t.stared = task.stared;
		t.subject = task.subject;
		t.project_id = task.project_id;
		t.project = task.project;
		t.priority = task.priority;
		t.start_time = task.start_time;
		t.start_time_type = task.start_time_type;
		t.end_time = task.end_time;
		t.end_time_type = task.end_time_type;
		t.remind_time = task.remind_time;
		t.repeat_type = task.repeat_type;
		t.repeat_interval = task.repeat_interval;
		t.repeat_end_time = task.repeat_end_time;
		t.taskTagStr = task.taskTagStr;
		t.location = task.location;
		t.descripton = task.descripton;
		t.status = Task.STATUS_INCOMPLETE;
		t.calendar_id = task.calendar_id;
		t.main_tag_id = task.main_tag_id;
		// setRecurrence stores the reference as is, so the copy holds the same Recurrence object
		// as the source, and the recurrence_id reset below acts on that shared object.
		t.setRecurrence(task.getRecurrence());
		if (t.getRecurrence() != null)
			t.getRecurrence().setRecurrence_id(0);

		return t;
	}

	/**
	 * Leaves every field at its declared default: priority normal, both time types TIME_NULL,
	 * repeat interval 1 and status incomplete.
	 */
	public Task(){

	}

	/**
	 * 建立群組使用的task物件
	 * @param groupId task類型
	 * @param name 群組名稱
	 */
	public Task(int groupId, String name) {
		type = groupId;
		groupName = name;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getStart_time() {
		return start_time;
	}

	public void setStart_time(Date start_time) {
		this.start_time = start_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public int getTodo_type() {
		return todo_type;
	}

	public void setTodo_type(int todo_type) {
		this.todo_type = todo_type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getMail_cc() {
		return mail_cc;
	}

	public void setMail_cc(String mail_cc) {
		this.mail_cc = mail_cc;
	}

	public String getDescripton() {
		return descripton;
	}

	public void setDescripton(String descripton) {
		this.descripton = descripton;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Has a side effect: a stored 5 or 6 is overwritten with 3 or 4 before it is returned, so the
	 * NTH distinction is lost after the first call. toString4Share reads the field directly, so it
	 * sees whatever value is stored at that moment.
	 */
	public int getRepeat_type() {

		if (repeat_type == Task.REPEAT_MONTH_NTH) {
			repeat_type = Task.REPEAT_MONTHLY;
		}

		if (repeat_type == Task.REPEAT_YEAR_NTH) {
			repeat_type = Task.REPEAT_YEARLY;
		}

		return repeat_type;
	}

	public void setRepeat_type(int repeat_type) {
		this.repeat_type = repeat_type;
	}

	public int getRepeat_interval() {
		return repeat_interval;
	}

	public void setRepeat_interval(int repeat_interval) {
		// Zero is stored as 1, so an interval of 0 acts like every period. Other values, negatives
		// included, are stored unchanged.
		this.repeat_interval = repeat_interval == 0 ? 1 : repeat_interval;
	}

	public Date getRepeat_end_time() {
		return repeat_end_time;
	}

	public void setRepeat_end_time(Date repeat_end_time) {
		this.repeat_end_time = repeat_end_time;
	}

	public int getIs_all_day() {
		return is_all_day;
	}

	public void setIs_all_day(int is_all_day) {
		this.is_all_day = is_all_day;
	}

	public int getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(int is_deleted) {
		this.is_deleted = is_deleted;
	}

	public int getStart_time_type() {
		return start_time_type;
	}

	public void setStart_time_type(int start_time_type) {
		this.start_time_type = start_time_type;
	}

	public int getEnd_time_type() {
		return end_time_type;
	}

	public void setEnd_time_type(int end_time_type) {
		this.end_time_type = end_time_type;
	}

	public String getSync_time() {
		return sync_time;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public String getReminder_minutes_before_start() {
		return reminder_minutes_before_start;
	}

	public void setReminder_minutes_before_start(
			String reminder_minutes_before_start) {
		this.reminder_minutes_before_start = reminder_minutes_before_start;
	}

	public Date getRemind_time() {
		return remind_time;
	}

	public void setRemind_time(Date remind_time) {
		this.remind_time = remind_time;
	}

	public boolean isStared() {
		return stared;
	}

	public void setStared(boolean stared) {
		this.stared = stared;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTaskTagStr() {
		return taskTagStr;
	}

	public void setTaskTagStr(String taskTagStr) {
		this.taskTagStr = taskTagStr;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Always returns one of three non-empty labels. For example, a priority of 7 gives "High".
	 */
	public String getPriorityStr() {
		return getPriority() == PRIORITY_LOW ? "Low"
				: getPriority() == PRIORITY_NORMAL ? "Normal" : "High";
	}

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public Date getGenerate_repeat_to() {
		return generate_repeat_to;
	}

	public void setGenerate_repeat_to(Date generate_repeat_to) {
		this.generate_repeat_to = generate_repeat_to;
	}

	/**
	 * @return the calendar_id
	 */
	public int getCalendar_id() {
		return calendar_id;
	}

	/**
	 * @param calendar_id the calendar_id to set
	 */
	public void setCalendar_id(int calendar_id) {
		this.calendar_id = calendar_id;
	}

	/**
	 * @return the calendar
	 */
	public String getCalendar() {
		return calendar;
	}

	/**
	 * @param calendar the calendar to set
	 */
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	/**
	 * @return the calendar_task_id
	 */
	public int getCalendar_task_id() {
		return calendar_task_id;
	}

	/**
	 * @param calendar_task_id the calendar_task_id to set
	 */
	public void setCalendar_task_id(int calendar_task_id) {
		this.calendar_task_id = calendar_task_id;
	}

	/**
	 * @return the actual_start_time
	 */
	public Date getActual_start_time() {
		return actual_start_time;
	}

	/**
	 * @param actual_start_time the actual_start_time to set
	 */
	public void setActual_start_time(Date actual_start_time) {
		this.actual_start_time = actual_start_time;
	}

	/**
	 * @return the actual_end_time
	 */
	public Date getActual_end_time() {
		return actual_end_time;
	}

	/**
	 * @param actual_end_time the actual_end_time to set
	 */
	public void setActual_end_time(Date actual_end_time) {
		this.actual_end_time = actual_end_time;
	}

	/**
	 * @return the actual_remind_time
	 */
	public Date getActual_remind_time() {
		return actual_remind_time;
	}

	/**
	 * @param actual_remind_time the actual_remind_time to set
	 */
	public void setActual_remind_time(Date actual_remind_time) {
		this.actual_remind_time = actual_remind_time;
	}

	/**
	 * Column names for the task table. BaseColumns adds _ID and _COUNT. Some names differ from the
	 * field names: repeat_type is stored in "repeat", descripton in "description", and EMAIL_CC
	 * names the "mail_cc" column.
	 */
	public static final class TaskCol implements BaseColumns {
		public final static String TASK_ID = "task_id";

		public final static String PRIORITY = "priority";

		/**
		 * start_time startTime
		 */
		public final static String START_TIME = "start_time";

		/**
		 * end_time endTime
		 */
		public final static String END_TIME = "end_time";

		/**
		 * remind_time 提醒時間
		 */
		public final static String REMIND_TIME = "remind_time";

		public final static String SUBJECT = "subject";

		/**
		 * project_id 專案ID
		 */
		public final static String PROJECT_ID = "project_id";

		/**
		 * todo_type normal, call, email, sms
		 */
		public final static String TODO_TYPE = "todo_type";

		/**
		 * email email地址
		 */
		public final static String EMAIL = "email";

		/**
		 * phone_number 電話號碼
		 */
		public final static String PHONE_NUMBER = "phone_number";

		/**
		 * mail_cc mailcc
		 */
		public final static String EMAIL_CC = "mail_cc";

		/**
		 * location location
		 */
		public final static String LOCATION = "location";

		/**
		 * descripton description,
		 */
		public final static String DESCRIPTION = "description";

		/**
		 * guid
		 */
		public final static String GUID = "guid";

		/**
		 * repeat_interval 重複間距
		 */
		public final static String REPEAT_INTERVAL = "repeat_interval";

		/**
		 * repeat_type 重複屬性
		 */
		public final static String REPEAT = "repeat";

		/**
		 * repeat_end_time 重複結束日期
		 */
		public final static String REPEAT_END_TIME = "repeat_end_time";

		/**
		 * is_all_day 是否全天
		 */
		public final static String IS_ALL_DAY = "is_all_day";

		/**
		 * is_deleted 是否刪除
		 */
		public final static String IS_DELETED = "is_deleted";

		/** 
		 * start_time_type 開始時間是否為空
		 */
		public final static String START_TIME_TYPE = "start_time_type";

		/**
		 * end_time_type 結束時間是否為空
		 */
		public final static String END_TIME_TYPE = "end_time_type";

		/**
		 * sync_time sync_time
		 */
		public final static String SYNC_TIME = "sync_time";

		/** 
		 * create_time 
		 */
		public final static String CREATE_TIME = "create_time";

		/** 
		 * update_time 
		 */
		public final static String UPDATE_TIME = "update_time";

		/**
		 * status 任務狀態
		 */
		public final static String STATUS = "status";

		public final static String TYPE = "type";

		public final static String REMINDER_MINUTES_BEFORE_START = "reminder_minutes_before_start";

		public final static String STARED = "stared";

		public final static String GENERATE_REPEAT_TO = "generate_repeat_to";

		public final static String CALENDAR_ID = "calendar_id";

		public final static String REMIND_EVENT = "remind_event";

		//-----Google Calendar model---from-----
		public final static String ORIGINAL_TASK_ID = "original_task_id";
		//-----Google Calendar model---to-----

		public final static String SNOOZE = "snooze";

		public final static String MAIN_TAG_ID = "main_tag_id";

		/**
		 * Each URI joins the same provider authority with a table or view path. Only task and
		 * task_tag are table names written here. The v_ paths and task_changed are separate
		 * resources of that provider.
		 */
		public final static Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/task");

		public final static Uri CONTENT_URI_CHANGED = Uri
		.parse("content://com.teldemex.isharesync.dao.DBProvider/task_changed");

		public final static Uri CONTENT_V_TASK = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_task");

		public final static Uri CONTENT_V_EVENT = Uri
		.parse("content://com.teldemex.isharesync.dao.DBProvider/v_event");

		public final static Uri CONTENT_V_EVENT_CACHE = Uri
		.parse("content://com.teldemex.isharesync.dao.DBProvider/v_event_cache");

		public final static Uri CONTENT_V_EXCEPTION_EVENT_CACHE = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_exception_event_cache");

		//-----Google Calendar model---from-----
		public final static Uri CONTENT_V_TASK_GOOGLE_URI = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/v_task_google");
		//-----Google Calendar model---to-----
	}

	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(final int color) {
		this.color = color;
	}

	/**
	 * @return the hidden
	 */
	public int getHidden() {
		return hidden;
	}

	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(final int hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return the remind_event
	 */
	public int getRemind_event() {
		return remind_event;
	}

	/**
	 * @param remindEvent the remind_event to set
	 */
	public void setRemind_event(final int remindEvent) {
		remind_event = remindEvent;
	}

	/**
	 * @return the googleAccountId
	 */
	public int getGoogleAccountId() {
		return googleAccountId;
	}

	/**
	 * @param googleAccountId the googleAccountId to set
	 */
	public void setGoogleAccountId(final int googleAccountId) {
		this.googleAccountId = googleAccountId;
	}

	/**
	 * @return the google_item_id
	 */
	public int getGoogle_item_id() {
		return google_item_id;
	}

	/**
	 * @param googleItemId the google_item_id to set
	 */
	public void setGoogle_item_id(final int googleItemId) {
		google_item_id = googleItemId;
	}

	/**
	 * @return the original_task_id
	 */
	public int getOriginal_task_id() {
		return original_task_id;
	}

	/**
	 * @param originalTaskId the original_task_id to set
	 */
	public void setOriginal_task_id(final int originalTaskId) {
		original_task_id = originalTaskId;
	}

	/**
	 * @return the originalTask
	 */
	public Task getOriginalTask() {
		return originalTask;
	}

	/**
	 * @param originalTask the originalTask to set
	 */
	public void setOriginalTask(final Task originalTask) {
		this.originalTask = originalTask;
	}

	public Date getSnooze() {
		return snooze;
	}

	public void setSnooze(final Date snooze) {
		this.snooze = snooze;
	}

	public int getMain_tag_id() {
		return main_tag_id;
	}

	public void setMain_tag_id(final int mainTagId) {
		main_tag_id = mainTagId;
	}

	public String getMaintagStr() {
		return maintagStr;
	}

	public void setMaintagStr(final String maintagStr) {
		this.maintagStr = maintagStr;
	}

	/**
	 * Builds the share text as a run of "\nLabel:value" lines, so the result starts with a newline
	 * when any section is present. A section is left out when its value is empty. The description,
	 * when present, comes last after a blank line.
	 */
	public String toString4Share(final Context ctx) {

		// Uses the device's date and time formats. When the platform returns null, it falls back
		// to fixed ISO-style date and 24-hour time patterns.
		DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(ctx);
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}

		DateFormat timeFormater = android.text.format.DateFormat.getTimeFormat(ctx);
		if (timeFormater == null) {
			timeFormater = new SimpleDateFormat("HH:mm");
		}

		StringBuffer sb = new StringBuffer();

		// types 1 and 3 are shown with their actual times. An all-day end comes in already moved
		// back to its last day, as TaskViewActivity, which shares events, loads it.

		String tmpStart = "";
		String tmpEnd = "";
		// Types 1 and 3 print their actual times, and dates are always printed. For example, a
		// non-all-day event gives "Start Time:" followed by its date, a space and its time.
		if (this.getType() == 1 || this.getType() == 3) {
			tmpStart = dateFormater.format(this.getActual_start_time());
			tmpEnd = dateFormater.format(this.getActual_end_time());
			// An all-day item prints dates only. Anything other than IS_ALL_DAY, including unknown
			// values, gets times added.
			if (this.getIs_all_day() != Task.IS_ALL_DAY) {
				tmpStart += " " + timeFormater.format(this.getActual_start_time());
				tmpEnd += " " + timeFormater.format(this.getActual_end_time());
			}
		} else {
			// Other types print dates without times, and only when the time type is TIME_NORMAL. A
			// new Task has TIME_NULL for both, so neither line appears until those are set to 0.
			if (this.getStart_time_type() == Task.TIME_NORMAL) {
				tmpStart = dateFormater.format(this.getStart_time());
			}

			if (this.getEnd_time_type() == Task.TIME_NORMAL) {
				tmpEnd = dateFormater.format(this.getEnd_time());
			}
		}

		if (!tmpStart.equals("")) {
			sb.append("\nStart Time:");
			sb.append(tmpStart);
		}

		if (!tmpEnd.equals("")) {
			sb.append("\nEnd Time:");
			sb.append(tmpEnd);
		}

		// A project line needs both a positive project_id and a non-blank name. An id of 0 hides
		// it even when a name is set.
		if (this.getProject_id() > 0 && this.getProject() != null && !this.getProject().trim().equals("")) {
			sb.append("\nProject:");
			sb.append(this.getProject());
		}

		// getPriorityStr never returns blank, so this test always passes and every share text has
		// a Priority line.
		if (!this.getPriorityStr().trim().equals("")) {
			sb.append("\nPriority:");
			sb.append(this.getPriorityStr());
		}

		if (this.getLocation() != null && !this.getLocation().trim().equals("")) {
			sb.append("\nLocation:");
			sb.append(this.getLocation());
		}

		// Types 1 and 3 take the reminder from actual_remind_time, and type 2 from remind_time.
		// Any other type gets no Reminder line even when a time is set.
		if ((this.getType() == 1 || this.getType() == 3) && this.getActual_remind_time() != null) {
			sb.append("\nReminder:");
			sb.append(dateFormater.format(this.getActual_remind_time()) + " " + timeFormater.format(this.getActual_remind_time()));
		} else if (this.getType() == 2 && this.getRemind_time() != null) {
			sb.append("\nReminder:");
			sb.append(dateFormater.format(this.getRemind_time()) + " " + timeFormater.format(this.getRemind_time()));
		}

		// Reads the field, not getRepeat_type, so the code is used as stored at the time of the
		// call.
		if (this.repeat_type != Task.REPEAT_NONE) {
			String[] repeatTypes = ctx.getResources().getStringArray(R.array.items_repeat_status_dialog);
			String str = repeatTypes[this.repeat_type];

			// The effective date comes from this task's start_time for type 1, and from
			// originalTask's start time for type 3. Other types get no effective date.
			if (this.getType() == 1) {
				str += "：effective " + dateFormater.format(this.getStart_time());
			} else if (this.getType() == 3) {
				str += "：effective " + dateFormater.format(this.getOriginalTask().getStart_time());
			}

			// The Recurring lines are appended only inside this block. A repeating task with no
			// Recurrence object therefore shares no recurrence text at all.
			if (this.getRecurrence() != null) {
				// End types 1 and 2 share one branch. Any other end type adds nothing beyond the
				// repeat name and effective date. Within the branch, a repeat end date comes
				// before the occurrence count.
				switch (this.getRecurrence().getEnd_type()) {
				case 1 :
				case 2 :
					if (this.getType() == 1) {
						if (this.getRepeat_end_time() != null) {
							str += " until " + dateFormater.format(this.getRepeat_end_time());
						} else if (this.getRecurrence().getOccurrence() > 1) {
							str += ". There are " + this.getRecurrence().getOccurrence() + " more occurrences.";
						}
					} else if (this.getType() == 3) {
						if (this.getOriginalTask().getRepeat_end_time() != null) {
							str += " until " + dateFormater.format(this.getOriginalTask().getRepeat_end_time());
						} else if (this.getRecurrence().getOccurrence() > 1) {
							str += ". There are " + this.getRecurrence().getOccurrence() + " more occurrences.";
						}
					}   
					break;
				}
				sb.append("\nRecurring:");
				sb.append("\n" + str);
			}
		}

		if (this.getMaintagStr() != null && !this.getMaintagStr().equals("")) {
			sb.append("\nMain Tag:");
			sb.append(this.getMaintagStr());
		}

		if (this.getTaskTagStr() != null && !this.getTaskTagStr().equals("")) {
			sb.append("\nTags:");
			// Strips a single trailing comma only. "a,b,," becomes "a,b," and a lone "," becomes
			// an empty tag list after the label.
			if (this.getTaskTagStr().substring(this.getTaskTagStr().length() - 1).equals(",")) {
				sb.append(this.getTaskTagStr().substring(0, this.getTaskTagStr().length() - 1));
			} else {
				sb.append(this.getTaskTagStr());
			}
		}

		// Appended after a blank line, so the free text sits apart from the labelled fields above
		// it.
		if (this.getDescripton() != null && !this.getDescripton().equals("")) {
			sb.append("\n\n");
			sb.append(this.getDescripton());
		}

		return sb.toString();
	}

}
