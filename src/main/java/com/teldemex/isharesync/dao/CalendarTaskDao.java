/*
 * Stores and reads calendar_task rows, which hold one dated occurrence of a task, and schedules
 * reminders for repeating tasks. Reads go through the content provider, and setObjFromCur turns
 * each cursor row into a CalendarTask. Writes build ContentValues with setContentValue or
 * setContentValue4Update, and bulk inserts use either batched ContentProviderOperations or raw SQL
 * on a directly opened DatabaseHelper. The public setReminder moves a task's start forward with
 * the calculator for its repeat type until the reminder lies in the future and not on an exception
 * date, then finds the matching cached row, generating one month of cache first if the row is
 * missing. All times are stored as strings from DateUtil.dateTimeFormater, so lookups by time only
 * match values written with that same formatter.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.dao.DBProvider.DatabaseHelper;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.CalendarTask.CalendarTaskCol;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.service.ReminderService;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarTaskDao {
	/**
	 * Shared static helper that each insertCalendarTasks1 call replaces; no other method here
	 * reads it.
	 */
	private static DatabaseHelper mOpenHelper;
	
	/**
	 * Returns null only when the provider returns no cursor; when no row matches, it returns a
	 * CalendarTask with default fields, so a null check cannot detect a missing row.
	 */
	public static CalendarTask getCalendarTask(ContentResolver cr, int taskId){
		CalendarTask obj = null;
		// taskId is an int, so concatenating it only ever puts digits into the clause.
		String strWhere = "calendar_task_id = " + taskId;
		Cursor cur = cr.query(CalendarTaskCol.CONTENT_URI, null, strWhere, null, null);
		if (cur != null){
			obj = new CalendarTask();
			if (cur.moveToFirst()){
				setObjFromCur(cur, obj);
			}
			cur.close();
		}
		return obj;
	}
	
	/**
	 * Same contract as getCalendarTask(cr, taskId), but matches real_task_id and keeps only the
	 * first matching row.
	 */
	public static CalendarTask getCalendarTaskByRealTaskId(ContentResolver cr, int taskId){
		CalendarTask obj = null;
		String strWhere = "real_task_id = " + taskId;
		Cursor cur = cr.query(CalendarTask.CalendarTaskCol.CONTENT_URI, null, strWhere, null, null);
		if (cur != null){
			obj = new CalendarTask();
			if (cur.moveToFirst()){
				setObjFromCur(cur, obj);
			}
			cur.close();
		}
		return obj;
	}

	
	
	/**
	 * Unlike the two lookups above, this returns null when no row matches the task id and the
	 * formatted start time, and the reminder code relies on that null.
	 */
	public static CalendarTask getCalendarTask(ContentResolver contentResover, int taskId, Calendar actualStartTime){
		CalendarTask obj = null;
		// The start is formatted with the same formatter used on insert, because the column is
		// compared as text.
		String strStartTime = DateUtil.dateTimeFormater.format(actualStartTime.getTime());
		String strWhere = "task_id = ? and " + 
		                  "actual_start_time = ? ";
		String[] selectionArgs = new String[]{String.valueOf(taskId), strStartTime};
		
		Cursor cur = contentResover.query(CalendarTaskCol.CONTENT_URI, null, strWhere, selectionArgs, null);
		if (cur != null){
			if (cur.moveToFirst()){
				obj = new CalendarTask();
				setObjFromCur(cur, obj);
			}
			cur.close();
		}
		return obj;
	}
	
	/**
	 * Counts the task's rows in the cached-event view for a year, or for a year and month when
	 * isYear is false; any count above zero means cached.
	 */
	public static boolean isCached(ContentResolver contentResover, int taskId, int year, int month, boolean isYear){
		boolean ret = false;
		String[] projection = new String[]{"count(*) as row_count" };
		String strWhere = " task_id = ? and " + 
		                  "year = ? ";
		String[] selectionArgs;
		if (isYear){
			selectionArgs = new String[]{String.valueOf(taskId), String.valueOf(year)};
		}
		else{
			strWhere += " and month = ?";
			selectionArgs = new String[]{String.valueOf(taskId), String.valueOf(year), String.valueOf(month)};
		}
		// The count(*) projection is aliased as row_count so the single result row can be read by
		// name below.
		Cursor cur = contentResover.query(CalendarTaskCol.CONTENT_V_EVENT_CACHED_URI, 
				          projection, strWhere, selectionArgs, null);
		// A missing cursor is reported as not cached.
		if (cur == null){			
			return ret;
		}
		
		int rowCount = 0;
		if (cur.moveToFirst()) {
			rowCount = cur.getInt(cur.getColumnIndex("row_count"));
		}
		cur.close();
		
		if (rowCount > 0) {
			ret = true;
		}		
		
		return ret;
		
	}
	
	/**
	 * Inserts one row and writes the new id back into ct; it returns false on a null URI or on any
	 * exception, including a non-numeric id segment.
	 */
	public static boolean saveCalendarTask(ContentResolver contentResover, CalendarTask ct){
		boolean result = false;
		try {
			Uri uri = contentResover.insert(CalendarTaskCol.CONTENT_URI, setContentValue(ct));
			if (uri == null){
				result = false;
			}
			else {
				// The id is taken from the second path segment, so a returned path shaped like
				// /calendar_task/42 gives 42.
				ct.setCalendar_task_id(Integer.parseInt(uri.getPathSegments().get(1)));
				result = true;
			}
			
		} catch (Exception e) {
			Log.e("iShareSync", "(CalendarTaskDao:saveCalendarTask) Failed : " + e.toString());
			Log.e("iShareSync", e.getMessage() == null? "" : e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Writes only the columns from setContentValue4Update for the row with ct's calendar_task_id,
	 * and returns true whatever the number of rows updated.
	 */
	public static boolean updateCalendarTask(ContentResolver cr, CalendarTask ct){
		cr.update(CalendarTaskCol.CONTENT_URI, setContentValue4Update(ct), 
		                  "calendar_task_id = ? ", 
				new String[] { String.valueOf(ct.getCalendar_task_id()) });
		return true;
	}

	/**
	 * insert with raw SQL inside a single transaction.
	 * @param ctx
	 * @param ctList
	 * @return
	 */
	public static boolean insertCalendarTasks1(Context ctx, List<CalendarTask> ctList){
		// The database is opened before the empty-list check, so an empty or null list still opens
		// a helper.
		mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		if (ctList == null || ctList.size() == 0)
			return false;
		
		// Column list built once and reused as the prefix of every row's insert; unlike the batch
		// path it has no type or main_tag_id column.
		StringBuilder sqlInsert = new StringBuilder();
		sqlInsert.append("insert into calendar_task ( ");
		sqlInsert
				.append("task_id,");
		sqlInsert
				.append("actual_start_time,");
		sqlInsert
				.append("actual_end_time,");
		sqlInsert
				.append("actual_remind_time,");
		sqlInsert
				.append("year,");
		sqlInsert
				.append("month,");
		sqlInsert
				.append("subject,");
		sqlInsert
				.append("repeat,");
		sqlInsert
				.append("is_all_day,");
		sqlInsert
				.append("todo_type,");
		sqlInsert
				.append("calendar_id,");
		sqlInsert
				.append("hidden,");
		sqlInsert
				.append("color,");
		sqlInsert
				.append("real_task_id) values ");
		
		db.beginTransaction();
		// The transaction is marked successful before any insert runs, so endTransaction below
		// commits every row that was executed.
		db.setTransactionSuccessful();
		for(CalendarTask ct : ctList){
			StringBuilder tmp = new StringBuilder();
			tmp.append(sqlInsert.toString());
			tmp.append("("+ct.getTask_id()+",");
			String actualStartTime = "";
			String year = "";
			String month = "";
			// Without a start time, the start, year and month are all written as empty strings.
			if (ct.getActual_start_time() != null) {				
				year = DateUtil.getStrFromDateTime(ct.getActual_start_time(), "yyyy");
				month = DateUtil.getStrFromDateTime(ct.getActual_start_time(), "MM");
				actualStartTime = DateUtil.dateTimeFormater.format(ct.getActual_start_time()); // store string format date time
			}
			
			String actualEndTime = ct.getActual_end_time() == null ? "" : 
				                   DateUtil.dateTimeFormater.format(ct.getActual_end_time());
			
			String actualRemindTime = ct.getActual_remind_time() == null? "" :
									  DateUtil.dateTimeFormater.format(ct.getActual_remind_time()); 
				
			// Null end and remind times become '' literals rather than SQL NULL.
			tmp.append("'"+actualStartTime+"',");
			tmp.append("'"+actualEndTime+"',");
			tmp.append("'"+actualRemindTime+"',");
			tmp.append("'"+year+"',");
			tmp.append("'"+month+"',");			
			// subject is free text, so it is bound instead of concatenated
			tmp.append("?,");
			// The remaining fields are written as quoted literals through string concatenation, so
			// a color of 5 becomes '5'.
			tmp.append("'"+ct.getRepeat()+"',");
			tmp.append("'"+ct.getIs_all_day()+"',");
			tmp.append("'"+ct.getTodo_type()+"',");			
			tmp.append("'"+ct.getCalendar_id()+"',");
			tmp.append("'"+ct.getHidden()+"',");
			tmp.append("'"+ct.getColor()+"',");
			tmp.append("'"+ct.getReal_task_id()+"')");
							
			// The only bind argument fills the single ? placeholder with the subject.
			db.execSQL(tmp.toString(), new Object[] { ct.getSubject() });
		}
		// Commits the rows, since the transaction was already marked successful, and then closes
		// the database.
		db.endTransaction();
		db.close();
		return true;
	}
	
	/**
	 * Queues one insert per task and submits a batch whenever the queue reaches
	 * Constant.minOpsForCommit_200, then submits the remainder; it always returns true, even if a
	 * batch fails.
	 */
	public static boolean insertCalendarTasks(Context ctx, List<CalendarTask>  ctList){
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		for(CalendarTask ct : ctList){
			String actualEndTime = ct.getActual_end_time() == null ? "" : 
                DateUtil.dateTimeFormater.format(ct.getActual_end_time());

			String actualRemindTime = ct.getActual_remind_time() == null? "" :
				  DateUtil.dateTimeFormater.format(ct.getActual_remind_time()); 

			String actualStartTime = "";
			String year = "";
			String month = "";
			if (ct.getActual_start_time() != null) {				
				year = DateUtil.getStrFromDateTime(ct.getActual_start_time(), "yyyy");
				month = DateUtil.getStrFromDateTime(ct.getActual_start_time(), "MM");
				actualStartTime = DateUtil.dateTimeFormater.format(ct.getActual_start_time()); // store string format date time
			}
			
			// Unlike insertCalendarTasks1, this also writes type and main_tag_id, and it passes
			// non-string fields as typed values.
			contentProviderOperations.add(
					ContentProviderOperation.newInsert(CalendarTaskCol.CONTENT_URI)
					.withValue("task_id", ct.getTask_id())
					.withValue("actual_start_time", actualStartTime)
					.withValue("actual_end_time", actualEndTime)
					.withValue("actual_remind_time", actualRemindTime)
					.withValue("year", year)
					.withValue("month", month)
					.withValue("type", ct.getType())
					.withValue("subject", ct.getSubject())
					.withValue("repeat", ct.getRepeat())
					.withValue("is_all_day", ct.getIs_all_day())
					.withValue("todo_type", ct.getTodo_type())
					.withValue("calendar_id", ct.getCalendar_id())
					.withValue("hidden", ct.getHidden())
					.withValue("color", ct.getColor())
					.withValue("main_tag_id", ct.getMain_tag_id())
					.withValue("real_task_id", ct.getReal_task_id()).build());
			// Flushing in chunks bounds the size of each applyBatch call.
			if (contentProviderOperations.size() >= Constant.minOpsForCommit_200) {
				try {
					// The authority string must match the provider's registered authority, or
					// applyBatch throws and the loop stops.
					ctx.getContentResolver().applyBatch("com.teldemex.isharesync.dao.DBProvider", contentProviderOperations);
				} catch (Exception ex) {
					Log.e("iShareSync", "insertCalendarTasks:" + ex.toString());
					// After a failed batch the list is not cleared, so the trailing block below
					// submits the same operations once more.
					break;
				}
				// must clean up the ArrayList to store the other info
				contentProviderOperations.clear();
			}
		}
		// Submits whatever remains after the last full chunk, or nothing when the list size was an
		// exact multiple.
		if (contentProviderOperations.size() > 0){
			try {
				ctx.getContentResolver().applyBatch("com.teldemex.isharesync.dao.DBProvider", contentProviderOperations);
			} catch (Exception ex) {
				Log.e("iShareSync", "insertCalendarTasks:" + ex.toString());
			}
		}
		return true;
	}	

	/**
	 * Removes every cached occurrence of the task and reports whether any row was deleted.
	 */
	public static boolean deleteCalendarTaskByTaskId(ContentResolver cr, int task_id){
		String strWhere = "task_id = ? ";
		int n = cr.delete(CalendarTaskCol.CONTENT_URI, strWhere,
				new String[] { String.valueOf(task_id) });
		return n > 0;		
	}
	
	/**
	 * Removes one occurrence by its primary id.
	 */
	public static boolean deleteCalendarTaskById(ContentResolver cr, int id){
		String strWhere = "calendar_task_id = ? ";
		int n = cr.delete(CalendarTaskCol.CONTENT_URI, strWhere,
				new String[] { String.valueOf(id) });
		return n > 0;		
	}
	
	/**
	 * Compares only the calendar date, formatted yyyy-MM-dd, against the keys of the exception
	 * map; the time of day is ignored.
	 */
	private static boolean isException(HashMap<String, String> exceptions, Calendar actualStartTime){
		String strDate = DateUtil.getStrFromDateTime(actualStartTime, "yyyy-MM-dd");
		if(exceptions.containsKey(strDate)){
			return true;
		}
		return false;	
	}
	
	/**
	 * Does nothing for a task without a remind time; otherwise it finds the first future,
	 * non-exception occurrence and attaches its cached row as the task's reminder.
	 */
	public static void setReminder(Context context, ContentResolver contentResover, Task task) {
		
		if (task.getRemind_time() != null) { 		
			Calendar now = Calendar.getInstance();			
			Calendar actualStartTime = Calendar.getInstance();
			Calendar actualRemindTime = Calendar.getInstance();
			actualStartTime.setTime(task.getStart_time());
			actualRemindTime.setTime(task.getRemind_time());
			
			// The lead time stays fixed for every occurrence; a start of 10:00 with a reminder at
			// 09:45 gives 900000 ms.
			long alertBefore = actualStartTime.getTimeInMillis()
					- actualRemindTime.getTimeInMillis(); // alert before how
															// many milliseconds
			HashMap<String, String> exceptions = EventExceptionDao
					.getExceptions(contentResover, task.getTask_id(), now);

			// repeat types: 1 daily, 2 weekly, 3 monthly, 4 yearly
			while (actualRemindTime.after(now) == false
					|| isException(exceptions, actualRemindTime)) {
				// The loop runs while the reminder is not after now or falls on an exception date,
				// and each branch moves actualStartTime forward according to the repeat type.
				if (task.getRepeat_type() == 1) {
					calcNextStartTimeDaily(context, task, actualStartTime,
							actualRemindTime, alertBefore);
				}
				if (task.getRepeat_type() == 2) {
					calcNextStartTimeWeekly(context, task, actualStartTime,
							actualRemindTime, alertBefore);
				}
				if (task.getRepeat_type() == 3) {
					calcNextStartTimeMonthly(context, task, actualStartTime,
							actualRemindTime, alertBefore);
				}
				if (task.getRepeat_type() == 4) {
					processYearly(context, task, actualStartTime,
							actualRemindTime, alertBefore);
				}
				// Derives the reminder from the advanced start so the loop condition tests the new
				// occurrence.
				actualRemindTime.setTimeInMillis(actualStartTime.getTimeInMillis() - alertBefore);
			}

			// Looks up the cached row whose start equals the computed occurrence.
			CalendarTask ct = setReminder(context, contentResover, task,actualStartTime);
			if (ct == null) {
				// the calendar_task not found, did not generate cache yet
				Calendar rangeStartTime = Calendar.getInstance();
				Calendar rangeEndTime = Calendar.getInstance();
				rangeStartTime.setTimeInMillis(actualStartTime
						.getTimeInMillis());
				rangeStartTime.set(Calendar.DAY_OF_MONTH, 1);
				rangeStartTime.clear(Calendar.HOUR);
				rangeStartTime.clear(Calendar.MINUTE);
				rangeStartTime.clear(Calendar.SECOND);
				rangeStartTime.clear(Calendar.MILLISECOND);
				
				rangeEndTime.setTimeInMillis(rangeStartTime.getTimeInMillis());
				rangeEndTime.add(Calendar.MONTH, 1);

				// Fills the cache for that month and then repeats the lookup; if the row is still
				// absent, no reminder is saved and the result is ignored.
				EventDao.getInstance().geterateCacheForEvent(
						context, context.getContentResolver(), task,
						rangeStartTime, rangeEndTime);

				setReminder(context, contentResover, task,actualStartTime);
			}
		}
	}
	
	/**
	 * Looks up the occurrence row, stores its id as the task's remind_event, persists that through
	 * TaskDao, and hands the row's remind time to ReminderService; it returns the row, or null
	 * when none was found.
	 */
	private static CalendarTask setReminder(Context context, ContentResolver contentResover, Task task, Calendar actualStartTime){
		
		CalendarTask ct = CalendarTaskDao.getCalendarTask(
				context.getContentResolver(), task.getTask_id(),
				actualStartTime);
		if (ct != null) {
			task.setRemind_event(ct.getCalendar_task_id());
			TaskDao.updateRemindEvent(context.getContentResolver(), task);
			// save reminder to ireminder
			ReminderService.saveReminder(context, task,
					ct.getActual_remind_time(), false);

		} 
		
		return ct;
	}
	
	/**
	 * Jumps the start by whole days toward now in one step instead of stepping day by day, then
	 * adds one more interval if the reminder is still in the past.
	 */
	private static void calcNextStartTimeDaily(Context context, Task task, 
			Calendar actualStartTime, Calendar actualRemindTime, long alertBefore){		
		Calendar now = Calendar.getInstance();
		int daysFromStartTime = DateUtil
				.getDaysBetween(actualStartTime, now) - 1;
		
		// A start that is already ahead of now still advances by at least one interval.
		if (daysFromStartTime < 0) {
			daysFromStartTime = 0;
		}
		// With interval 1, a day count of 4 moves the start 5 days ahead.
		if (task.getRepeat_interval() == 1) {
			actualStartTime.add(Calendar.DAY_OF_MONTH,
					daysFromStartTime + 1);
			actualRemindTime.setTimeInMillis(actualStartTime
					.getTimeInMillis()
					- alertBefore);
			if (actualRemindTime.before(now)) {
				actualStartTime.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else {
			// Rounding up to a multiple of the interval keeps the occurrence on the task's grid:
			// interval 3 with a day count of 4 gives repeatCount 2, so the start moves 6 days.
			int repeatCount = (daysFromStartTime / task
					.getRepeat_interval()) + 1;
			daysFromStartTime = repeatCount
					* task.getRepeat_interval();

			actualStartTime.add(Calendar.DAY_OF_MONTH,
					daysFromStartTime);
			actualRemindTime.setTimeInMillis(actualStartTime
					.getTimeInMillis()
					- alertBefore);
			if (actualRemindTime.before(now)) {
				actualStartTime.add(Calendar.DAY_OF_MONTH,
						task.getRepeat_interval());
			}
		}
	}
	
	/**
	 * Same approach as the daily calculator, working in whole weeks converted to days.
	 */
	private static void calcNextStartTimeWeekly(Context context, Task task,
			Calendar actualStartTime, Calendar actualRemindTime, long alertBefore) {
		Calendar now = Calendar.getInstance();
		int daysFromStartTime = DateUtil
				.getDaysBetween(actualStartTime, now) - 1;
		if (daysFromStartTime < 0) {
			daysFromStartTime = 0;
		}
		
		// Whole weeks elapsed, so a day count of 20 gives 2 weeks, and with interval 1 the start
		// moves 21 days.
		int weeksFromStartTime = daysFromStartTime / 7;
		if (task.getRepeat_interval() == 1) {
			actualStartTime.add(Calendar.DAY_OF_MONTH,
					(weeksFromStartTime + 1) * 7);
			actualRemindTime.setTimeInMillis(actualStartTime
					.getTimeInMillis()
					- alertBefore);
			if (actualRemindTime.before(now)) {
				actualStartTime.add(Calendar.DAY_OF_MONTH, 7);
			}

		} else {
			// With interval 2 and 2 weeks elapsed, repeatCount is 2, so the start moves 2 × 2 × 7
			// = 28 days.
			int repeatCount = (weeksFromStartTime / (task.getRepeat_interval())) + 1;
			daysFromStartTime = repeatCount
					* task.getRepeat_interval() * 7;

			actualStartTime.add(Calendar.DAY_OF_MONTH,
					daysFromStartTime);
			actualRemindTime.setTimeInMillis(actualStartTime
					.getTimeInMillis()
					- alertBefore);
			if (actualRemindTime.before(now)) {
				actualStartTime.add(Calendar.DAY_OF_MONTH,
						task.getRepeat_interval() * 7);
			}
		}
	}
	
	private static void calcNextStartTimeMonthly(Context context, Task task,
			Calendar actualStartTime, Calendar actualRemindTime, long alertBefore) {
		
		// 每月重新评估下一个repeat日期
		Calendar now = Calendar.getInstance();

		// Subtracting one and clamping at zero means the start always advances by at least one
		// interval.
		int monthsFromStartTime = DateUtil.getMonthsBetween(actualStartTime, now) - 1;
		if (monthsFromStartTime < 0) {
			monthsFromStartTime = 0;
		}
		
		if (task.getRepeat_interval() == 1) {
			actualStartTime.add(Calendar.MONTH, monthsFromStartTime + 1);
		} else {
			int repeatCount = (monthsFromStartTime / (task
					.getRepeat_interval())) + 1;
			monthsFromStartTime = repeatCount
					* task.getRepeat_interval();

			actualStartTime.add(Calendar.MONTH, monthsFromStartTime);
		}
		
		// 获取正确的日期
		int dayOfWeekInMonth = 0;
		int dayOfWeekInWeek = 0;
		// For an ordinal-weekday rule (instance above zero), the weekday index is the bit position
		// of the mask, so a mask of 8 gives 3.
		if(task.getRecurrence().getInstance() > 0){
			dayOfWeekInMonth = TaskRepeatUtil.getTypeByMask(task.getRecurrence().getDay_of_week_mask());
			// The guard keeps Math.log away from zero or negative masks.
			if(task.getRecurrence().getDay_of_week_mask() > 0)
				dayOfWeekInWeek = (int)Math.round(Math.log(task.getRecurrence().getDay_of_week_mask()) / Math.log(2));
		}
		
		int repeatDayOfMonth = 0;
		// For a rule by day of month, Calendar.add may have clamped the day, so the rule's day is
		// restored; day 31 lands on 30 in a 30-day month and returns to 31 in the next 31-day
		// month.
		if(task.getRecurrence().getInstance() == 0){
			// 按日
			int dayOfMonth = actualStartTime.get(Calendar.DAY_OF_MONTH);
			int lastDayOfMonth = actualStartTime.getActualMaximum(Calendar.DAY_OF_MONTH);
			// A date already on the month's last day is kept, which covers rules whose day exceeds
			// the month length.
			if(task.getRecurrence().getDay_of_month() != dayOfMonth && dayOfMonth != lastDayOfMonth){
				if(task.getRecurrence().getDay_of_month() > lastDayOfMonth)
					actualStartTime.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
				else
					actualStartTime.set(Calendar.DAY_OF_MONTH, task.getRecurrence().getDay_of_month());
			}
		}else {
			// For an ordinal-weekday rule, TaskRepeatUtil supplies the day number within the new
			// month.
			repeatDayOfMonth  = TaskRepeatUtil.getDayOfMonth(actualStartTime.get(Calendar.YEAR), 
					actualStartTime.get(Calendar.MONTH), dayOfWeekInMonth, 
					task.getRecurrence().getInstance(), dayOfWeekInWeek);
			
			actualStartTime.set(Calendar.DAY_OF_MONTH, repeatDayOfMonth);
		}
		
		actualRemindTime.setTimeInMillis(actualStartTime
				.getTimeInMillis()
				- alertBefore);
		// Recursion moves at least one interval per call, so it stops once the reminder is no
		// longer before now.
		if (actualRemindTime.before(now)) {
			calcNextStartTimeMonthly(context, task, actualStartTime, actualRemindTime, alertBefore);
		}
	}
	
	/**
	 * Moves the start to a later year and keeps the same day rules as the monthly calculator; the
	 * repeat interval is not used here.
	 */
	private static void processYearly(Context context, Task task,
			Calendar actualStartTime, Calendar actualRemindTime, long alertBefore) {
		
		Calendar now = Calendar.getInstance();

		// Years between the two calendar years minus one, clamped at zero; a start three years
		// before now's year adds 3 years below.
		int yearsFromStartTime = now.get(Calendar.YEAR) - actualStartTime.get(Calendar.YEAR) - 1;
		if (yearsFromStartTime < 0) {
			yearsFromStartTime = 0;
		}
		
		// 获取正确的日期
		int dayOfWeekInMonth = 0;
		int dayOfWeekInWeek = 0;
		if(task.getRecurrence().getInstance() > 0){
			dayOfWeekInMonth = TaskRepeatUtil.getTypeByMask(task.getRecurrence().getDay_of_week_mask());
			if(task.getRecurrence().getDay_of_week_mask() > 0)
				dayOfWeekInWeek = (int)Math.round(Math.log(task.getRecurrence().getDay_of_week_mask()) / Math.log(2));
		}
		
		int repeatDayOfMonth = 0;
		
		actualStartTime.add(Calendar.YEAR,  yearsFromStartTime + 1);
		if(task.getRecurrence().getInstance() == 0){
			// 按日
			int dayOfMonth = actualStartTime.get(Calendar.DAY_OF_MONTH);
			int lastDayOfMonth = actualStartTime.getActualMaximum(Calendar.DAY_OF_MONTH);
			if(task.getRecurrence().getDay_of_month() != dayOfMonth && dayOfMonth != lastDayOfMonth){
				if(task.getRecurrence().getDay_of_month() > lastDayOfMonth)
					actualStartTime.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
				else
					actualStartTime.set(Calendar.DAY_OF_MONTH, task.getRecurrence().getDay_of_month());
			}
		}else {
			repeatDayOfMonth  = TaskRepeatUtil.getDayOfMonth(actualStartTime.get(Calendar.YEAR), 
					actualStartTime.get(Calendar.MONTH), dayOfWeekInMonth, 
					task.getRecurrence().getInstance(), dayOfWeekInWeek);
			
			actualStartTime.set(Calendar.DAY_OF_MONTH, repeatDayOfMonth);
		}
		
		actualRemindTime.setTimeInMillis(actualStartTime
				.getTimeInMillis()
				- alertBefore);
		// Recursion adds at least one year per call until the reminder is no longer before now.
		if (actualRemindTime.before(now)) {
			processYearly(context, task, actualStartTime, actualRemindTime, alertBefore);
		}
		
	}
	
	/**
	 * Fills only the ids and the three time fields, so other CalendarTask fields keep their
	 * defaults.
	 */
	private static void setObjFromCur(Cursor cur, CalendarTask obj) {
		obj.setCalendar_task_id(cur.getInt(cur
				.getColumnIndex("calendar_task_id")));
		obj.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
		obj.setReal_task_id(cur.getInt(cur.getColumnIndex("real_task_id")));
		
		try {
			// An unparseable start time throws ParseException, which is only printed, leaving the
			// end and remind times unset.
			obj.setActual_start_time(DateUtil.dateTimeFormater.parse(cur.getString(cur
					.getColumnIndex("actual_start_time"))));
			String endTime = cur.getString(cur
					.getColumnIndex("actual_end_time"));
			// Empty or null end and remind strings are skipped, so those fields stay unset.
			if (endTime != null && !endTime.equals(""))
				obj.setActual_end_time(DateUtil.dateTimeFormater.parse(endTime));
			String tmp = cur.getString(cur
					.getColumnIndex("actual_remind_time"));
			if (tmp == null || tmp.equals(""))
				return;
			obj.setActual_remind_time(DateUtil.dateTimeFormater
					.parse(tmp));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		
	}

	// build content value
	private static ContentValues setContentValue(CalendarTask task) {
		// Null start time puts SQL NULL in actual_start_time and leaves out year and month, while
		// null end and remind times are stored as empty strings; real_task_id is not written.
		ContentValues cv = new ContentValues();
		String strTime = null;
		
		cv.put("task_id", task.getTask_id());
		cv.put("type", task.getType());	
		
		if(task.getActual_start_time() != null){
			String year = DateUtil.getStrFromDateTime(task.getActual_start_time(), "yyyy");
			String month = DateUtil.getStrFromDateTime(task.getActual_start_time(), "MM");
			strTime = DateUtil.dateTimeFormater.format(task.getActual_start_time());
			
			cv.put("year", year);
			cv.put("month", month);
		}
		cv.put("actual_start_time", strTime);
		
		strTime = task.getActual_end_time() == null ? "" : DateUtil.dateTimeFormater.format(task.getActual_end_time());
		cv.put("actual_end_time", strTime);
		
		strTime = task.getActual_remind_time() == null? "" :
			  DateUtil.dateTimeFormater.format(task.getActual_remind_time());
		cv.put("actual_remind_time", strTime);
		
		cv.put("subject", task.getSubject());
		cv.put("repeat", task.getRepeat());
		
		cv.put("is_all_day", task.getIs_all_day());
		cv.put("todo_type", task.getTodo_type());
		cv.put("calendar_id", task.getCalendar_id());
		cv.put("hidden", task.getHidden());
		
		cv.put("color", task.getColor());
		cv.put("main_tag_id", task.getMain_tag_id());
		
		return cv;
	}
	
	/**
	 * Update values cover a subset of columns; year and month are not recomputed, and a null start
	 * is stored as an empty string, unlike on insert.
	 */
	private static ContentValues setContentValue4Update(CalendarTask task) {
		ContentValues cv = new ContentValues();
		cv.put("subject", task.getSubject());
		cv.put("is_all_day", task.getIs_all_day());
		cv.put("todo_type", task.getTodo_type());
		cv.put("type", task.getType());
		
		String strTime = null;
		strTime = task.getActual_start_time() == null? "" : DateUtil
				.dateTimeFormater.format(task.getActual_start_time());
		cv.put("actual_start_time", strTime);
		
		strTime = task.getActual_end_time() == null? "" : DateUtil
				.dateTimeFormater.format(task.getActual_end_time());
		cv.put("actual_end_time", strTime);
		
		strTime = task.getActual_remind_time() == null? "" : DateUtil
				.dateTimeFormater.format(task.getActual_remind_time());
		cv.put("actual_remind_time", strTime);
		
		cv.put("real_task_id", task.getReal_task_id());
		
		return cv;
	}


	/**
	 * Copies a calendar's hidden flag and color onto every cached row that belongs to that
	 * calendar.
	 */
	public static void updateCalendarInfo(ContentResolver cr, CalendarObj cal) {
		ContentValues cv = new ContentValues();
		cv.put("hidden", cal.isHidden());
		cv.put("color", cal.getColor());
		
		String id = String.valueOf(cal.getCalendar_id());
		String strWhere = "calendar_id = ? ";
		String[] strWhereParms = new String[] { id };
		cr.update(CalendarTask.CalendarTaskCol.CONTENT_URI, cv, strWhere, strWhereParms);
		
	}	

}
