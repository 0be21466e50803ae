/*
 * Reads and writes task rows through a ContentResolver and maps cursor rows onto Task objects,
 * keeping tags, reminders, the calendar occurrence cache and widgets in step. Times are stored as
 * text made by DateUtil.dateTimeFormater, and the readers turn both null and "" into a null Date.
 * Saving runs saveTask, then doSave, which builds the row with setContentValue (deriving the
 * reminder fields on the way), rebuilds tag links, and then either schedules reminders or
 * refreshes the cache through saveCalendarTask. Deletion paths cancel pending reminders and record
 * the guids of synced rows through DeletedGuidDao. The type codes split behaviour: 2 carries
 * project fields, 1 and 3 carry calendar fields, and 3 also points at a base row via
 * original_task_id.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.EventException;
import com.teldemex.isharesync.domain.Project;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.domain.Task.TaskCol;
import com.teldemex.isharesync.domain.TaskTag;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.service.ReminderService;
import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TaskDao {
	
	/**
	 * Counts the rows matching a raw where clause. The result is 0 when the provider returns no
	 * cursor or no row.
	 */
	public static int countTasks(ContentResolver resolver,String queryWhere) {
		String[] columns={"count(task_id) as task_count"};
		
		Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, queryWhere, null, null);
		if (cur == null) {
			return 0;
		}
		int count=0;
		if(cur.moveToFirst()==true)
		{
			count = cur.getInt(cur.getColumnIndex("task_count"));
		}		
		cur.close();
		
		return count;
	}
	
	/**
	 * orderAndLimit is passed as the sort-order argument, so callers can append "limit ... offset
	 * ..." to it, as getTodayTasksLimit100 does. The result is null when the query yields no
	 * cursor and an empty list when no row matches.
	 */
	public static ArrayList<Task> getTasks(ContentResolver resolver,String queryWhere,String orderAndLimit) throws ParseException {
		String[] columns={"task_id","subject","todo_type","priority","status","start_time","start_time_type","end_time","end_time_type","project_id","project","stared","remind_time"};
		
		Cursor cur = resolver.query(TaskCol.CONTENT_V_TASK, columns, queryWhere, null, orderAndLimit);
		
		return getTasksFromCursor(cur);
	}
	/**
	 * Same contract as getTasks, but it reads only the id, subject and the start/end pairs from
	 * CONTENT_URI, which is all getTasksFromCursorForWidget maps.
	 */
	public static ArrayList<Task> getTasksForWidget(ContentResolver resolver,String queryWhere,String orderAndLimit) throws ParseException {
		String[] columns={"task_id","subject","start_time","start_time_type","end_time","end_time_type"};
		
		Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, queryWhere, null, orderAndLimit);
		
		return getTasksFromCursorForWidget(cur);
	}
	
	/**
	 * Loads only the timing fields of one row by id. The result is null when the id has no row. A
	 * stored time that fails to parse throws ParseException to the caller.
	 */
	public static Task getEvent4Time(ContentResolver resolver,int taskId) throws ParseException {
		Task task=null;
		
		String[] columns={"subject","is_all_day", "todo_type","start_time","end_time","remind_time"};
		Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, "task_id = " + String.valueOf(taskId), null, null);
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				task = new Task();
				task.setTask_id(taskId);
				task.setSubject(cur.getString(cur.getColumnIndex("subject")));
				task.setIs_all_day(cur.getInt(cur.getColumnIndex("is_all_day")));
				task.setTodo_type(cur.getInt(cur.getColumnIndex("todo_type")));
				
				String temp=cur.getString(cur.getColumnIndex("start_time"));
				task.setStart_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
				
				temp=cur.getString(cur.getColumnIndex("end_time"));
				task.setEnd_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
				
				temp=cur.getString(cur.getColumnIndex("remind_time"));
				task.setRemind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			}
			cur.close();
		}
		return task;
	}
	
	/**
	 * Lighter form of getEvent4Time for reminder display: only subject, start and remind time are
	 * read. The result is null when there is no row.
	 */
	public static Task getRemindTime(ContentResolver resolver,int taskId) throws ParseException {
		Task task=null;
		
		String[] columns={"subject","start_time","remind_time"};
		Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, "task_id = " + String.valueOf(taskId), null, null);
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				task = new Task();
				task.setTask_id(taskId);
				task.setSubject(cur.getString(cur.getColumnIndex("subject")));
				
				String temp=cur.getString(cur.getColumnIndex("start_time"));
				task.setStart_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
				
				temp=cur.getString(cur.getColumnIndex("remind_time"));
				task.setRemind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			}
			cur.close();
		}
		return task;
	}
	
	/**
	 * Loads the fields a reminder needs. A ParseException here is caught, so the returned task
	 * keeps every field set before remind_time and leaves remind_time unset, even though the
	 * method also declares the exception.
	 */
	public static Task getTaskForReminder(ContentResolver resolver,int taskId) throws ParseException {
		Task task=null;
		String[] columns={"task_id","type","subject","description","repeat","remind_time","remind_event","original_task_id"};
		Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, "task_id = " + String.valueOf(taskId), null, null);
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				task = new Task();
				try{
					task.setType(cur.getInt(cur.getColumnIndex("type")));
					task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
					task.setSubject(cur.getString(cur.getColumnIndex("subject")));
					task.setDescripton(cur.getString(cur.getColumnIndex("description")));
					task.setRepeat_type(cur.getInt(cur.getColumnIndex("repeat")));
					task.setRemind_event(cur.getInt(cur.getColumnIndex("remind_event")));
					task.setOriginal_task_id(cur.getInt(cur.getColumnIndex("original_task_id")));
					
					String temp=cur.getString(cur.getColumnIndex("remind_time"));
					task.setRemind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
			cur.close();
		}
		return task;
	}
	
	/**
	 * Full load of one row from CONTENT_V_TASK, whose projection holds project columns but no
	 * calendar columns. setTaskFromCursor is called with isBaseEvent false. The recurrence is
	 * fetched only when repeat is non-zero.
	 */
	public static Task getTask(ContentResolver resolver,int taskId) throws ParseException {
		Task task=null;
		String[] columns={"task_id","type","subject","description","location","guid","start_time","end_time","start_time_type","end_time_type","is_all_day","repeat","repeat_end_time","repeat_interval","todo_type","email","mail_cc","phone_number","reminder_minutes_before_start","priority","status","project_id","project","remind_time","sync_time","stared","main_tag_id"};
		Cursor cur = resolver.query(TaskCol.CONTENT_V_TASK, columns, "task_id = " + String.valueOf(taskId), null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {				
				task = new Task();
				setTaskFromCursor(resolver, cur, task, false);
				
				if (task.getRepeat_type() != 0) {
					task.setRecurrence(RecurrenceDao.getRecurrence(resolver,task.getTask_id()));
				}
			}			
			cur.close();
		}
		return task;
	}
	/**
	 * Loads a row from CONTENT_V_EVENT by its task id. isBaseEvent is true, so setTaskFromCursor
	 * skips calendar_task_id and the actual_* times, which this projection lacks.
	 */
	public static Task getBaseEvent(ContentResolver resolver,int taskId) throws ParseException {
		Task task=null;
		String[] columns={"task_id","type","subject","description","location","guid","start_time","end_time","start_time_type","end_time_type","is_all_day","repeat","repeat_end_time","repeat_interval","todo_type","email","mail_cc","phone_number","reminder_minutes_before_start","priority","status","calendar_id","calendar","color","remind_time","sync_time","stared","remind_event","main_tag_id"};
		Cursor cur = resolver.query(TaskCol.CONTENT_V_EVENT, columns, "task_id = " + String.valueOf(taskId), null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {				
				task = new Task();
				setTaskFromCursor(resolver, cur, task, true);
				
				if (task.getRepeat_type() != 0) {
					task.setRecurrence(RecurrenceDao.getRecurrence(resolver,task.getTask_id()));
				}
			}			
			cur.close();
		}
		return task;
	}
	
	/**
	 * Looks up one cached occurrence by calendar_task_id, not by task_id. taskType 3 reads the
	 * exception cache and any other value reads the event cache.
	 */
	public static Task getEvent(ContentResolver resolver,int calendarTaskId,int taskType) throws ParseException {
		Task task=null;
		
		String[] columns={"task_id","type","subject","description","location","guid","start_time","end_time","start_time_type","end_time_type","is_all_day","repeat","repeat_end_time","repeat_interval","todo_type","email","mail_cc","phone_number","reminder_minutes_before_start","priority","status","calendar_id","calendar","color","remind_time","sync_time","stared","remind_event","original_task_id","calendar_task_id","actual_start_time","actual_end_time","actual_remind_time","main_tag_id"};
		Cursor cur;
		if(taskType==3){
			cur = resolver.query(TaskCol.CONTENT_V_EXCEPTION_EVENT_CACHE, columns, "calendar_task_id = " + String.valueOf(calendarTaskId), null, null);
		}
		else{
			cur = resolver.query(TaskCol.CONTENT_V_EVENT_CACHE, columns, "calendar_task_id = " + String.valueOf(calendarTaskId), null, null);
		}
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				task = new Task();
				setTaskFromCursor(resolver, cur, task, false);
				// A type 3 row gets no recurrence of its own. When original_task_id is positive,
				// the base event is loaded and its recurrence replaces whatever was set here. Only
				// type 3 rows have original_task_id read from the cursor.
				if (task.getRepeat_type() != 0 && task.getType()!=3) {
					task.setRecurrence(RecurrenceDao.getRecurrence(resolver,task.getTask_id()));
				}
				
				if(task.getOriginal_task_id()>0){
					task.setOriginalTask(getBaseEvent(resolver,task.getOriginal_task_id()));
					if(task.getOriginalTask()!=null){
						task.setRecurrence(task.getOriginalTask().getRecurrence());
					}
				}				
			}
			cur.close();
		}
		return task;
	}
	
	/**
	 * Copies the common columns, then reads more columns depending on the row's type (project for
	 * 2, calendar fields for 1 and 3, original_task_id for 3). The caller's projection must
	 * therefore contain the columns for the row's type. On a ParseException, fields after the
	 * failing one stay unset and the cursor is closed.
	 */
	private static void setTaskFromCursor(ContentResolver resolver,Cursor cur,Task task,boolean isBaseEvent){
		try{
			task.setType(cur.getInt(cur.getColumnIndex("type")));
			task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
			task.setSubject(cur.getString(cur.getColumnIndex("subject")));
			task.setGuid(cur.getString(cur.getColumnIndex("guid")));
			task.setLocation(cur.getString(cur.getColumnIndex("location")));
			task.setDescripton(cur.getString(cur.getColumnIndex("description")));
			task.setEmail(cur.getString(cur.getColumnIndex("email")));
			task.setMail_cc(cur.getString(cur.getColumnIndex("mail_cc")));
			task.setPhone_number(cur.getString(cur.getColumnIndex("phone_number")));												
			task.setIs_all_day(cur.getInt(cur.getColumnIndex("is_all_day")));
			task.setPriority(cur.getInt(cur.getColumnIndex("priority")));
			
			task.setRepeat_interval(cur.getInt(cur.getColumnIndex("repeat_interval")));
			task.setRepeat_type(cur.getInt(cur.getColumnIndex("repeat")));
			task.setStatus(cur.getInt(cur.getColumnIndex("status")));
			task.setTodo_type(cur.getInt(cur.getColumnIndex("todo_type")));
			
			task.setReminder_minutes_before_start(cur.getString(cur.getColumnIndex("reminder_minutes_before_start")));
			
			task.setEnd_time_type(cur.getInt(cur.getColumnIndex("end_time_type")));
			String temp=cur.getString(cur.getColumnIndex("end_time"));
			task.setEnd_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			
			task.setStart_time_type(cur.getInt(cur.getColumnIndex("start_time_type")));
			temp=cur.getString(cur.getColumnIndex("start_time"));
			task.setStart_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			
			temp=cur.getString(cur.getColumnIndex("remind_time"));
			task.setRemind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			temp=cur.getString(cur.getColumnIndex("repeat_end_time"));
			task.setRepeat_end_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
			
			task.setSync_time(cur.getString(cur.getColumnIndex("sync_time")));
			
			task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
			// The main tag name comes from the id-keyed map returned by
			// mOffice.getTagHashMapKey_ID. An id missing from that map leaves maintagStr unset.
			if(task.getMain_tag_id()>0){
				java.util.Map<Integer,Tag> hmTagKey_ID=mOffice.getTagHashMapKey_ID(false);
				Tag tag=hmTagKey_ID.get(task.getMain_tag_id());
				if(tag!=null){
					task.setMaintagStr(tag.getName());
				}
			}
			// The tag string is built by TagDao from the task's links. The main tag id is handed
			// over along with the task id.
			task.setTaskTagStr(TagDao.getAllTagesStr4Task(resolver,task.getTask_id(),task.getMain_tag_id()));
			// Stored as 1 or 0; any value other than 1 reads as not starred.
			task.setStared(cur.getInt(cur.getColumnIndex("stared"))==1?true:false);
									
			if(task.getType() == 2){
				task.setProject_id(cur.getInt(cur.getColumnIndex("project_id")));
				task.setProject(cur.getString(cur.getColumnIndex("project")));
			}
			if(task.getType() == 1||task.getType() == 3){
				task.setCalendar_id(cur.getInt(cur.getColumnIndex("calendar_id")));
				task.setCalendar(cur.getString(cur.getColumnIndex("calendar")));
				task.setColor(cur.getInt(cur.getColumnIndex("color")));
				task.setRemind_event(cur.getInt(cur.getColumnIndex("remind_event")));
				
				// Base-event projections have no per-occurrence columns, so these are read only
				// for cache rows.
				if(!isBaseEvent){
					task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
					temp=cur.getString(cur.getColumnIndex("actual_start_time"));
					task.setActual_start_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
					temp=cur.getString(cur.getColumnIndex("actual_end_time"));
					task.setActual_end_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
					temp=cur.getString(cur.getColumnIndex("actual_remind_time"));
					task.setActual_remind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
				}				
			}
			
			if(task.getType()==3){
				task.setOriginal_task_id(cur.getInt(cur.getColumnIndex("original_task_id")));
			}
		}
		catch(ParseException e){
			e.printStackTrace();
			cur.close();
		}
	}
	/**
	 * Stamps update_time with the current time. The result is the number of rows changed, so 0
	 * means the id does not exist.
	 */
	public static int updateUpdateTime(ContentResolver resolver,int task_id)
	{
		ContentValues values = new ContentValues();
		values.put("update_time", DateUtil.getCurrentTimeStr());

		String [] selectionArgs={String.valueOf(task_id)};
		return resolver.update(TaskCol.CONTENT_URI, values,"task_id = ?",selectionArgs);
	}
	
	/**
	 * The recurrence is saved only after doSave, because a new task gets its id from the insert
	 * inside doSave and the recurrence must carry that id. Type 3 rows never save a recurrence.
	 * The result is false when doSave rejects or fails; in that case no recurrence is written and
	 * widgets are not notified.
	 */
	public static boolean saveTask(Context context,ContentResolver resolver,Task task,boolean useSettedUpdateTime,boolean needCancelReminder,boolean needReCache,boolean deleteException)
	{
		boolean result=false;		
		if(doSave(context,resolver, task,useSettedUpdateTime,needCancelReminder,needReCache,deleteException)==true){
			if(task.getType() != 3){
				if(task.getRepeat_type() != 0){
					if(task.getRecurrence()!=null){
						task.getRecurrence().setTask_id(task.getTask_id());
						RecurrenceDao.saveRecurrence(resolver,task.getRecurrence());
					}					
				}
			}
			notifyWidgetChange(context, task.getType());
			result=true;
		}
		return result;
	}
	
	/**
	 * Validation comes first and returns false before anything is written. After that, one catch
	 * covers everything, so a failure midway returns false while rows already written stay in
	 * place.
	 */
	private static boolean doSave(Context context,ContentResolver resolver,Task task,boolean useSettedUpdateTime,boolean needCancelReminder,boolean needReCache,boolean deleteException)
	{
		if (task.getType() != 3) {
			if (task.getRepeat_type() != 0) {
				if (task.getRepeat_end_time() != null) {
					if ((task.getRecurrence() == null)
							|| (task.getRecurrence() != null && task
									.getRecurrence().getEnd_type() == 1)) {
						// Rejects a repeating task whose end lies on a later day than its repeat
						// end, unless a recurrence with end_type other than 1 exists. Example: end
						// on the 10th at 09:00 and repeat end on the 5th at 18:00 compares the
						// 10th 18:00 with the 5th 18:00, gives 1, and the save returns false.
						if (compareDate(task.getEnd_time(),task.getRepeat_end_time()) > 0) {
							return false;
						}
					}
					// A count-limited recurrence (end_type 2) with zero occurrences is also
					// rejected.
					if (task.getRecurrence() != null
							&& task.getRecurrence().getEnd_type() == 2
							&& task.getRecurrence().getOccurrence() == 0) {
						return false;
					}
				}
			}
		}
		// Only a start on a later calendar day than the end is pulled back to the end. compareDate
		// copies the end's time of day, so a start on the 10th at 15:00 against an end on the 10th
		// at 09:00 compares equal and is left alone.
		if(task.getStart_time()!=null&&task.getEnd_time()!=null){
			if(compareDate(task.getStart_time(),task.getEnd_time())>0){
				task.setStart_time(task.getEnd_time());
			}
		}
		
		boolean result=false;
		try{
			boolean isNewTask = false;
			if(task.getProject()!=null && !task.getProject().equals("")){
				// Only the first name before a comma or semicolon is used, so "Home;Work" links to
				// "Home". An unknown name creates a project first, so project_id is filled in
				// before the row is written.
				String project = task.getProject().split(",|;")[0];
				Project p=ProjectDao.getProject(resolver, project);
				
				if(p!=null){
					task.setProject_id(p.getProject_id());
				}
				else{
					p=new Project();
					p.setName(project);
					ProjectDao.saveProject(context,resolver, p);
					task.setProject_id(p.getProject_id());
				}				
			}
			else
				task.setProject_id(0);
			
			// A task_id of 0 marks a new task. The id is parsed from the second path segment of
			// the returned Uri, and the guid is generated only afterwards because it is derived
			// from that id.
			if(task.getTask_id()==0)				
			{
				Uri rowUri=resolver.insert(TaskCol.CONTENT_URI, setContentValue(false,task,useSettedUpdateTime));				
				if(rowUri!=null)
				{
					isNewTask = true;
					task.setTask_id(Integer.parseInt(rowUri.getPathSegments().get(1)));
					LogUtil.log("iShareSync", Log.DEBUG, "save task, taskId:" +task.getTask_id());
					
					updateGuid(context,resolver, task);
				}
				else
					return false;
			}
			else{				
				String where = "task_id = " + String.valueOf(task.getTask_id());
				// setContentValue also writes an empty remind_event. saveCalendarTask may set it
				// again for the occurrence that holds the reminder.
				task.setRemind_event(0);
				if(resolver.update(TaskCol.CONTENT_URI, setContentValue(true,task,useSettedUpdateTime), where, null)==0)
					return false;
				else
				{
					// On update, all tag links are dropped here and rebuilt below from maintagStr
					// and taskTagStr. A new task has no links to drop.
					TaskTagDao.deleteTaskTagByTaskId(resolver, task.getTask_id());
				}
			}
			// The insert or update above stored the old main_tag_id. updateMainTag rewrites it
			// only when the resolved tag id differs, and a missing tag is created by name first.
			if(task.getMaintagStr()!=null&&!"".equals(task.getMaintagStr().trim())){
				int oldTaskMainTagId=task.getMain_tag_id();
				Tag tag=TagDao.getTag(resolver, task.getMaintagStr());
				if(tag==null){
					tag=new Tag();
					tag.setName(task.getMaintagStr());
					TagDao.saveTag(resolver, tag);
				}
				TaskTag taskTag=new TaskTag();
				taskTag.setTask_id(task.getTask_id());
				taskTag.setTag_id(tag.getTag_id());
				TaskTagDao.saveTaskTag(resolver, taskTag);
				if(oldTaskMainTagId!=taskTag.getTag_id()){
					task.setMain_tag_id(taskTag.getTag_id());
					updateMainTag(resolver,task);
				}				
			}
			// Names are split on commas and semicolons, trimmed, and blanks and repeats are
			// skipped using hmap. For example, " a, b;a ,," links tags a and b once each.
			if(task.getTaskTagStr()!=null&&!"".equals(task.getTaskTagStr().trim())){
				String[] tages=task.getTaskTagStr().split(",|;");
				if(tages!=null){
					HashMap<String, String> hmap=new HashMap<String, String>();
					for(int i=0;i<tages.length;i++){
						if(!"".equals(tages[i].trim())){
							String tagName=tages[i].trim();
							if(!hmap.containsKey(tagName)){								
								hmap.put(tagName, tagName);
								Tag tag=TagDao.getTag(resolver, tagName);
								if(tag==null){
									tag=new Tag();
									tag.setName(tagName);
									TagDao.saveTag(resolver, tag);
								}
								TaskTag taskTag=new TaskTag();
								taskTag.setTask_id(task.getTask_id());
								taskTag.setTag_id(tag.getTag_id());
								TaskTagDao.saveTaskTag(resolver, taskTag);
							}
						}
					}
				}	
			}
						
			// Types 2 and 3 schedule a reminder at remind_time directly, or cancel any existing
			// one when none is set and the caller asks for it. Type 1 hands off to
			// saveCalendarTask, which also maintains the occurrence cache.
			if(task.getType() == 2){
				if(task.getRemind_time()!=null){
					LogUtil.log("iShareSync", Log.DEBUG, "(TaskDao:doSave:task) will save reminder:"+task.getTask_id());				
					ReminderService.saveReminder(context, task, task.getRemind_time(),true);
				}
				else if(needCancelReminder==true){
					ReminderService.cancelReminder(context, task.getTask_id());	
				}
			}
			else if(task.getType() == 1){
				saveCalendarTask(context, resolver, task, isNewTask,needCancelReminder,needReCache,deleteException);
			}
			else if(task.getType() == 3){
				if(task.getRemind_time()!=null){
					LogUtil.log("iShareSync", Log.DEBUG, "(TaskDao:doSave:task) will save reminder:"+task.getTask_id());				
					ReminderService.saveReminder(context, task, task.getRemind_time(),true);
				}				
				else if(needCancelReminder==true){
					ReminderService.cancelReminder(context, task.getTask_id());	
				}
			}
			result=true;
		}
		catch(Exception e){
			Log.e("iShareSync","TaskDao,doSave:"+ (e.getMessage()==null?"":e.getMessage()));
		}	
		return result;
	}
	/**
	 * Writes main_tag_id only when it is positive; otherwise the stored value is left untouched.
	 */
	private static void updateMainTag(ContentResolver resolver,Task task) {
		if(task.getMain_tag_id()>0){
			ContentValues values = new ContentValues();
			values.put("main_tag_id", task.getMain_tag_id());
			String [] selectionArgs={String.valueOf(task.getTask_id())};
			resolver.update(TaskCol.CONTENT_URI, values,"task_id = ?", selectionArgs);
		}
	}
	/**
	 * For an existing event nothing happens unless needReCache is true. In that case the cached
	 * occurrences are removed first, and stored exceptions and the pending reminder are also
	 * removed when the matching flags ask for it. A new event always gets cache rows.
	 */
	private static void saveCalendarTask(Context context,ContentResolver resolver,Task task,boolean isNewTask,boolean needCancelReminder,boolean needReCache,boolean deleteException) {
		if(!isNewTask){				
			if(!needReCache){
				return;
			}
			CalendarTaskDao.deleteCalendarTaskByTaskId(resolver,task.getTask_id());
			if(deleteException){
				EventExceptionDao.deleteByTaskId(resolver, task.getTask_id());
			}
			if(needCancelReminder==true)
				ReminderService.cancelReminder(context, task.getTask_id());	
		}
		
		// A non-repeating event gets exactly one cache row, whose actual times are the event's own
		// times.
		if(task.getRepeat_type() == 0){
			CalendarTask event=new CalendarTask();
			event.setTask_id(task.getTask_id());
			event.setActual_start_time(task.getStart_time());
			event.setActual_end_time(task.getEnd_time());
			if(task.getRemind_time()!=null){
				event.setActual_remind_time(task.getRemind_time());
			}
			event.setSubject(task.getSubject());
			event.setRepeat(task.getRepeat_type());
			event.setIs_all_day(task.getIs_all_day());
			event.setTodo_type(task.getTodo_type());
			event.setCalendar_id(task.getCalendar_id());
			event.setHidden(0);
			event.setColor(task.getColor());
			event.setMain_tag_id(task.getMain_tag_id());
			event.setType(task.getType());
			CalendarTaskDao.saveCalendarTask(resolver, event);
			
			// A reminder is scheduled only when it is still in the future. The id of the new cache
			// row then becomes remind_event, marking which occurrence owns the reminder.
			if(task.getRemind_time()!=null&&event.getActual_remind_time().after(new Date())){
				LogUtil.log("iShareSync", Log.DEBUG, "(TaskDao:saveCalendarTask:event) will save reminder:"+task.getTask_id());				
				ReminderService.saveReminder(context, task, task.getRemind_time(),false);
				
				task.setRemind_event(event.getCalendar_task_id());
			}
		}
		// A repeating event needs both start and end times; a null here throws, and doSave then
		// returns false. Setting day 1 before adding months keeps the bound on the 1st whatever
		// the length of the end's month.
		if(task.getRepeat_type() != 0){
			Calendar calStart=Calendar.getInstance();
			calStart.setTimeInMillis(task.getStart_time().getTime());
			
			// cache occurrences up to the first day of the second month after the end time
			Calendar calEnd=Calendar.getInstance();
			calEnd.setTimeInMillis(task.getEnd_time().getTime());
			calEnd.set(Calendar.DAY_OF_MONTH,1);
			calEnd.add(Calendar.MONTH,2);
			
			// Both bounds are truncated to midnight so the cache covers whole days. For example,
			// an end on the 20th of a month gives a bound of 00:00 on the 1st of the month two
			// months later.
			calStart.set(Calendar.HOUR_OF_DAY, 0);
			calStart.set(Calendar.MINUTE, 0);
			calStart.set(Calendar.SECOND, 0);
			calStart.set(Calendar.MILLISECOND, 0);
			
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
			calEnd.set(Calendar.MILLISECOND, 0);
			EventDao.getInstance().geterateCacheForEvent(context,resolver, task, calStart, calEnd);
			
			if(task.getRemind_time()!=null){
				// For repeating events, CalendarTaskDao.setReminder picks the occurrence that gets
				// the reminder.
				CalendarTaskDao.setReminder(context,resolver,task);
			}
		}
		// Persists remind_event set above, or by CalendarTaskDao.setReminder, since
		// setContentValue stored an empty one.
		if(task.getRemind_event()>0){
			updateRemindEvent(resolver,task);
		}
	}
	/**
	 * Writes remind_event for the task's row. A value of 0 or less writes nothing.
	 */
	public static void updateRemindEvent(ContentResolver resolver,Task task) {
		if(task.getRemind_event()>0){
			ContentValues values = new ContentValues();
			values.put("remind_event", task.getRemind_event());
			String [] selectionArgs={String.valueOf(task.getTask_id())};
			resolver.update(TaskCol.CONTENT_URI, values,"task_id = ?", selectionArgs);
		}
	}
	
	/**
	 * Builds a time from s1's date and s2's time of day with milliseconds zeroed, then compares it
	 * with s2. The result is effectively a day-level comparison: 1 means s1 falls on a later day
	 * and 0 means the same day. If s2 has non-zero milliseconds, the same day gives -1.
	 */
	private static int compareDate(Date s1,Date s2) {
		@SuppressWarnings("deprecation")
		Calendar t=Calendar.getInstance();
		t.set(s1.getYear() + 1900, s1.getMonth(), s1.getDate(), s2.getHours(), s2.getMinutes(), s2.getSeconds());
		t.set(Calendar.MILLISECOND, 0);
		return t.getTime().compareTo(s2);
	}

	/**
	 * Builds the row values for insert (isUpdate false, which adds create_time) or update. With
	 * useSettedUpdateTime the task's own create and update times are written; otherwise the
	 * current time is used. The task object itself is modified, because the reminder fields are
	 * derived on it first.
	 */
	private static ContentValues setContentValue(boolean isUpdate,Task task,boolean useSettedUpdateTime){
		String currenttime=DateUtil.getCurrentTimeStr();
		ContentValues values = new ContentValues();
		values.put("priority", task.getPriority());		
		
		values.put("start_time_type", task.getStart_time_type());
		values.put("start_time", task.getStart_time()==null?"":DateUtil.dateTimeFormater.format(task.getStart_time()));
		values.put("end_time_type", task.getEnd_time_type());
		values.put("end_time", task.getEnd_time()==null?"":DateUtil.dateTimeFormater.format(task.getEnd_time()));
		values.put("project_id", task.getProject_id());
		values.put("todo_type", task.getTodo_type());
		values.put("type", task.getType());
		values.put("status", task.getStatus());
		if(!useSettedUpdateTime){
			if(!isUpdate)
				values.put("create_time", currenttime);
			values.put("update_time", currenttime);
		}
		else{
			if(!isUpdate)
				values.put("create_time", DateUtil.dateTimeFormater.format(task.getCreate_time()));
			values.put("update_time", DateUtil.dateTimeFormater.format(task.getUpdate_time()));
		}		
		values.put("subject", task.getSubject());
		values.put("location", task.getLocation());
		values.put("description", task.getDescripton());
		values.put("email", task.getEmail());
		values.put("mail_cc", task.getMail_cc());
		values.put("is_all_day", task.getIs_all_day());
		values.put("is_deleted", task.getIs_deleted());
		values.put("phone_number", task.getPhone_number());
		
		// derive remind_time and reminder_minutes_before_start from each other before saving
		processReminderTimeAndReminderMinutesBeforeStartValue(task);
		values.put("reminder_minutes_before_start", task.getReminder_minutes_before_start());
		values.put("remind_time",task.getRemind_time() == null ? null : DateUtil.dateTimeFormater.format(task.getRemind_time()));
		values.put("remind_event","");
		
		// With a recurrence whose instance is positive, repeat types 3 and 4 are stored as 5 and
		// 6. All other types are stored unchanged.
		int repeatType=task.getRepeat_type();
		
		if(task.getRepeat_type() != 0 && task.getRecurrence() != null){
			if(task.getRecurrence().getInstance()>0){
				if(task.getRepeat_type()==3){
					repeatType=5;
				}
				else if(task.getRepeat_type()==4){
					repeatType=6;
				}
			}
		}		
		values.put("repeat",repeatType);		
		
		values.put("repeat_end_time",task.getRepeat_end_time() == null ? null : DateUtil.dateTimeFormater.format(task.getRepeat_end_time()));
		values.put("repeat_interval",task.getRepeat_interval());
		
		// An empty sync_time is left out of the values, so an update does not clear the stored
		// one.
		if(task.getSync_time()!=null&&!task.getSync_time().equals(""))
			values.put("sync_time", task.getSync_time());
		
		values.put("stared", task.isStared()?"1":"0");
		values.put("calendar_id",task.getCalendar_id());	
		values.put("main_tag_id", task.getMain_tag_id());
		values.put("original_task_id", task.getOriginal_task_id());
				
		return values;
	}
	
	/**
	 * Skipped for status 1. A set remind_time wins and yields the minute offset from start, or
	 * from end when there is no start; for example, start 10:00 and remind 09:45 give "15".
	 * Division truncates, so a 90-second gap gives "1", and a remind after the start gives a
	 * negative value.
	 */
	private static void processReminderTimeAndReminderMinutesBeforeStartValue(Task task) {
		if(task.getStatus()!=1){
			if (task.getRemind_time() != null) {
				if (task.getStart_time()!=null) {
					long m = task.getStart_time().getTime()- task.getRemind_time().getTime();
					long minutes=m / 1000 / 60;
					task.setReminder_minutes_before_start(String.valueOf(minutes));
				} else if (task.getEnd_time()!=null) {
					long m = task.getEnd_time().getTime()- task.getRemind_time().getTime();
					long minutes=m/ 1000 / 60;
					task.setReminder_minutes_before_start(String.valueOf(minutes));					
				}
			}
			else{
				// Otherwise a non-empty minute offset gives remind_time. For example, "30" with a
				// start of 14:00 gives 13:30. With neither start nor end, nothing is set.
				if (task.getReminder_minutes_before_start() != null && !task.getReminder_minutes_before_start().equals("")) {
					if(task.getStart_time()!=null){
						Calendar start_time_calendar=Calendar.getInstance();
						start_time_calendar.setTime(task.getStart_time());
						// The reminder comes that many minutes before the start (or the end). A
						// non-numeric minutes string throws NumberFormatException here, before
						// the task row is written; doSave catches it and returns false.
						start_time_calendar.add(Calendar.MINUTE, -Integer.parseInt(task.getReminder_minutes_before_start()));
						task.setRemind_time(start_time_calendar.getTime());
					}
					else if (task.getEnd_time()!=null) {
						Calendar end_time_calendar=Calendar.getInstance();
						end_time_calendar.setTime(task.getEnd_time());
						end_time_calendar.add(Calendar.MINUTE, -Integer.parseInt(task.getReminder_minutes_before_start()));
						task.setRemind_time(end_time_calendar.getTime());
					}
				}
			}
		}		
	}
	
	
	/**
	 * The caller's task supplies only the id; the row is reloaded so the checks use stored values.
	 * A missing row shows a toast and returns 0. The result is the number of rows updated, and
	 * widgets are notified only when it is positive.
	 */
	public static int changeTaskStatus(Context context,ContentResolver resolver,Task task,int toStatus){
		int result=0;
		ContentValues values = new ContentValues();
		values.put("status", toStatus);
		values.put("update_time", DateUtil.getCurrentTimeStr());
		
		try {
			task=TaskDao.getTask(resolver, task.getTask_id());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(task==null){
			Toast.makeText(context, context.getString(R.string.item_does_not_exist), Toast.LENGTH_LONG).show();
		}
		else{		
			// Completing a repeating task spawns its next instance as a new task through
			// TaskRepeatUtil. The current row then loses its repetition so it stays as a single
			// finished item.
			if(task.getStatus()!=1&&toStatus==1){
				if(task.getRepeat_type() != 0){
					Task newTask=TaskRepeatUtil.regenerateTask(task);	
					if(newTask!=null){
						// This saves with current timestamps and without cancelling reminders,
						// re-caching or deleting exceptions.
						TaskDao.saveTask(context,resolver,newTask,false,false,false,false);
					}
					
					task.setRepeat_type(0);
					task.setRepeat_interval(0);
					task.setRepeat_end_time(null);
					values.put("repeat",task.getRepeat_type());
					values.put("repeat_interval",task.getRepeat_interval());
					values.put("repeat_end_time","");
				}
			}
			
			String [] selectionArgs={String.valueOf(task.getTask_id())};
			result=resolver.update(TaskCol.CONTENT_URI, values,"task_id = ?", selectionArgs);
			
			if(result>0){
				notifyWidgetChange(context, task.getType());			
			}
		}
		return result;
	}
	
	/**
	 * Reloads the row and writes the inverse of the stored starred flag. The result is the number
	 * of rows updated, or 0 with a toast when the row is gone.
	 */
	public static int staredTask(Context context,Task task){
		int i=0;
		try {
			task=TaskDao.getTask(context.getContentResolver(), task.getTask_id());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(task==null){
			Toast.makeText(context, context.getString(R.string.item_does_not_exist), Toast.LENGTH_LONG).show();
		}
		else{
			ContentValues values = new ContentValues();
			values.put("stared", task.isStared()?"0":"1");
			values.put("update_time", DateUtil.getCurrentTimeStr());
			String [] selectionArgs={String.valueOf(task.getTask_id())};
			i=context.getContentResolver().update(TaskCol.CONTENT_URI, values,"task_id = ?", selectionArgs);
		}
		return i;
	}
	
	/**
	 * type selects the filter. 0 takes any row with a future reminder, plus repeating type 1 rows
	 * whose repeat has not ended. 1 takes type 2 rows with a future reminder. 2 takes type 1 or 3
	 * rows that have a future reminder or a repeat that has not ended. Any other value runs no
	 * query and returns null.
	 */
	public static ArrayList<Task> getAllValidReminders(ContentResolver resolver,int type)
	{
		ArrayList<Task> results=new ArrayList<Task>();
		String[] columns={"task_id","subject","type", "repeat","status", "remind_time","repeat_end_time","remind_event"};		
		String now = DateUtil.getCurrentTimeStr();
		
		Cursor cur =null;
        if(type==0){
        	// Times are compared as text against the current time string, so the check follows
        	// time order only as far as the stored format sorts that way.
        	String strWhere="remind_time is not null and  remind_time != '' and (" +
        			"remind_time > ? or " +
        			"(type = ? and " +
        			"repeat != ? and " +
        			"(repeat_end_time is null or repeat_end_time > ? ))" +
        			")";
        	 
         	String args[]={now, String.valueOf(1), String.valueOf(0), now};
        	 
        	 cur = resolver.query(TaskCol.CONTENT_URI, columns, strWhere, args, "task_id");
        }
        
        if(type==1){
        	String strWhere="remind_time is not null and  remind_time != '' and " +
        			"remind_time > ? and " +
        			"type = ? ";
        	 
         	String args[] = {now,String.valueOf(2)};
        	 
        	cur = resolver.query(TaskCol.CONTENT_URI, columns, strWhere, args, "task_id");
        }
        
        if(type==2){
        	String strWhere="remind_time is not null and  remind_time != '' and " +
        			"type in (?,?) and " +
        			"(remind_time > ?  or (" +
        			"repeat != ? and " +
        			"(repeat_end_time is null or repeat_end_time > ? )" +
        			")" +
        			")";
        	 
         	String args[] = {String.valueOf(1),String.valueOf(3),now,
				String.valueOf(0),now};
        	 
        	cur = resolver.query(TaskCol.CONTENT_URI, columns, strWhere, args, "task_id");
        }
       
        if(cur!=null){
        	if(cur.moveToFirst()==true)
     		{
        		do{
        			Task task=new Task();
        			task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
        			task.setSubject(cur.getString(cur.getColumnIndex("subject")));
        			task.setType(cur.getInt(cur.getColumnIndex("type")));
        			task.setRepeat_type(cur.getInt(cur.getColumnIndex("repeat")));
        			task.setStatus(cur.getInt(cur.getColumnIndex("status")));
        			
        			String temp=cur.getString(cur.getColumnIndex("remind_time"));
        			try {
						// A time that fails to parse is logged and left null, and the row is still
						// added.
						task.setRemind_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
					} catch (ParseException e) {
						Log.e("iShareSync","getAllValidReminders"+ (e.getMessage()==null?"":e.getMessage()));
						e.printStackTrace();
					}
					
					temp=cur.getString(cur.getColumnIndex("repeat_end_time"));
        			try {
						task.setRepeat_end_time(temp==null||temp.equals("")?null:DateUtil.dateTimeFormater.parse(temp));
					} catch (ParseException e) {
						Log.e("iShareSync","getAllValidReminders"+ (e.getMessage()==null?"":e.getMessage()));
						e.printStackTrace();
					}
					task.setRemind_event(cur.getInt(cur.getColumnIndex("remind_event")));
					results.add(task);
        		}
        		while(cur.moveToNext()==true);        		
     		}
        	cur.close();
        }
        else {
        	results=null;
        }
		return results;
	}

	/**
	 * An id of 0 deletes nothing and returns 0. The result is the number of rows deleted.
	 */
	public static int deleteTask(Context context,ContentResolver resolver,Task task) {
		int d = 0;
		if (task.getTask_id() != 0) {
			String[] columns={"task_id"};			
			String now = DateUtil.getCurrentTimeStr();
			// Rows whose original_task_id points at this task and whose future reminder is in use
			// get that reminder cancelled. The rows themselves are not deleted by this method.
			String strWhere 
				= "original_task_id = ? and "
				+ "remind_time is not null and "
				+ " remind_time != '' and remind_time > ? and remind_event > 0 ";       	 
			String args[] = {String.valueOf(task.getTask_id()),now};      	 
			Cursor cur = resolver.query(TaskCol.CONTENT_URI, columns, strWhere, args, null);		       
	        if(cur!=null){
	        	if(cur.moveToFirst()==true)
	     		{
	        		do{
	        			ReminderService.cancelReminder(context, cur.getInt(cur.getColumnIndex("task_id")));
	        		}
	        		while(cur.moveToNext()==true);        		
	     		}
	        	cur.close();
	        }	        
			d = resolver.delete(TaskCol.CONTENT_URI, "task_id = "
					+ String.valueOf(task.getTask_id()), null);
			if (d > 0) {
				// The task's own reminder is cancelled when either the stored or the
				// per-occurrence remind time is still ahead.
				if ((task.getRemind_time() != null && task.getRemind_time().after(new Date()))||(task.getActual_remind_time()!= null && task.getActual_remind_time().after(new Date()))) {
					ReminderService.cancelReminder(context, task.getTask_id());	
				}
				// Only rows with a sync time have their type and guid recorded as deleted.
				if(task.getSync_time()!=null)
					DeletedGuidDao.insertGuid(resolver,task.getType(),task.getGuid());
				
				notifyWidgetChange(context, task.getType());
			}
		}

		return d;
	}
	/**
	 * Deletes by a raw where clause with no reminder, guid or widget handling. The result is true
	 * when at least one row was removed.
	 */
	public static boolean deleteTask(Context context,ContentResolver resolver,String strWhere,String [] strArgs) {
		int n=resolver.delete(TaskCol.CONTENT_URI, strWhere, strArgs);			
		return n>0;
	}
	/**
	 * Handles every row flagged is_deleted = 1: cancels future reminders, queues a deleted-guid
	 * insert, and commits the queue in batches of Constant.minOpsForCommit_200, moving sync
	 * progress by one per batch. The flagged rows are deleted only after all batches apply, so an
	 * exception from applyBatch leaves them in place.
	 */
	public static void deleteDeletedTasks(Context context,ContentResolver resolver,SyncService syncService) throws RemoteException, OperationApplicationException{
		String[] columns={"task_id","type","remind_time","guid"};		
		String where = "is_deleted = " + String.valueOf(1);
		
		Cursor cur=resolver.query(TaskCol.CONTENT_URI, columns, where, null, "task_id");
		if(cur!=null){
			ArrayList<ContentProviderOperation> ops=new ArrayList<ContentProviderOperation>();
			while(cur.moveToNext()){
				int taskId=cur.getInt(cur.getColumnIndex("task_id"));
				int taskType=cur.getInt(cur.getColumnIndex("type"));
				String guid=cur.getString(cur.getColumnIndex("guid"));
				
				String temp=cur.getString(cur.getColumnIndex("remind_time"));
				Date remindTime=null;
		        if(temp!=null){
	    			try {
	    				if(!temp.equals(""))
	    					remindTime=DateUtil.dateTimeFormater.parse(temp);
	    				else
	    					remindTime=null;
	    			} catch (ParseException e) {
	    				Log.e("iShareSync","getAllValidReminders"+ (e.getMessage()==null?"":e.getMessage()));
	    				e.printStackTrace();
	    			}
		        }
		        else
		        	remindTime=null;
				
				if (remindTime != null && remindTime.after(new Date())) {
					ReminderService.cancelReminder(context, taskId);	
				}				
				DeletedGuidDao.insertGuid(ops,taskType,guid);
				
				if(ops.size()>=Constant.minOpsForCommit_200){
					resolver.applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);
					ops.clear();
					syncService.setProgress(syncService.getProgress()+1);
				}
			}
			cur.close();
				
			if(ops.size()>0){
				resolver.applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);
			}
			
			where = "is_deleted = " + String.valueOf(1);
			// One more progress step follows the final delete.
			resolver.delete(TaskCol.CONTENT_URI, where,null);
			syncService.setProgress(syncService.getProgress()+1);
		}
	}

	/**
	 * Removes a single occurrence. A type 3 row is an exception: it is marked deleted and its row
	 * removed, and the base task's update_time is stamped. Any other row records a deleted
	 * exception at the occurrence's actual start. Either way, the cache row is removed by
	 * calendar_task_id. The result is true on every path.
	 */
	public static boolean deleteCurrentEvent(Context context,ContentResolver resolver,Task task) {
		EventException exception=new EventException();
		if(task.getType() == 3){
			exception.setException_task_id(task.getTask_id());
			EventExceptionDao.setDelete(resolver,exception);
			
			String where = "task_id = ? ";
			resolver.delete(TaskCol.CONTENT_URI, where, new String[] { String.valueOf(task.getTask_id())});
			updateUpdateTime(resolver, task.getOriginal_task_id());
		}
		else{
			exception.setTask_id(task.getTask_id());
			exception.setException_date(task.getActual_start_time());
			exception.setDeleted(1);
			EventExceptionDao.insert(resolver,exception);
			updateUpdateTime(resolver, task.getTask_id());
		}
		CalendarTaskDao.deleteCalendarTaskById(resolver,task.getCalendar_task_id());

		if(task.getType() == 3){
			if (task.getActual_remind_time()!= null && task.getActual_remind_time().after(new Date())) {
				ReminderService.cancelReminder(context, task.getTask_id());
			}
		}
		else{
			// When the removed occurrence held the series reminder, CalendarTaskDao.setReminder
			// chooses another occurrence for it.
			if(task.getRemind_event()==task.getCalendar_task_id()){
				CalendarTaskDao.setReminder(context,resolver,task);
			}
		}
		
		// Type 1 is passed so the event widget refreshes, whatever this row's type.
		notifyWidgetChange(context, 1);
		return true;
	}
	
	/**
	 * A null cursor gives null and a cursor with no rows gives an empty list; the cursor is closed
	 * once the rows are mapped.
	 */
	private static ArrayList<Task> getTasksFromCursor(Cursor cur) throws ParseException{
		ArrayList<Task> d = null;
		if (cur != null) {
			d = new ArrayList<Task>();
			if (cur.moveToFirst() == true) {
				do {
					Task task = new Task();
					task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
					task.setSubject(cur.getString(cur.getColumnIndex("subject")));
					task.setTodo_type(cur.getInt(cur.getColumnIndex("todo_type")));
					task.setPriority(cur.getInt(cur.getColumnIndex("priority")));
					task.setStatus(cur.getInt(cur.getColumnIndex("status")));
					
					String temp = cur.getString(cur.getColumnIndex("start_time"));
					task.setStart_time((temp == null || temp.equals("")) ? null: DateUtil.dateTimeFormater.parse(temp));
					
					task.setStart_time_type(cur.getInt(cur.getColumnIndex("start_time_type")));
					
					temp = cur.getString(cur.getColumnIndex("end_time"));
					task.setEnd_time((temp == null || temp.equals("")) ? null : DateUtil.dateTimeFormater.parse(temp));
					task.setEnd_time_type(cur.getInt(cur.getColumnIndex("end_time_type")));
					
					task.setProject_id(cur.getInt(cur.getColumnIndex("project_id")));
					task.setProject(cur.getString(cur.getColumnIndex("project")));
					
					task.setStared(cur.getInt(cur.getColumnIndex("stared"))==1?true:false);
					
					temp = cur.getString(cur.getColumnIndex("remind_time"));
					task.setRemind_time((temp == null || temp.equals("")) ? null: DateUtil.dateTimeFormater.parse(temp));
					
					d.add(task);
				} while (cur.moveToNext() == true);
			}			
			cur.close();
		}
		return d;
	}
	/**
	 * Maps only the columns getTasksForWidget selects, with the same null and empty rules as
	 * getTasksFromCursor.
	 */
	private static ArrayList<Task> getTasksFromCursorForWidget(Cursor cur) throws ParseException{
		ArrayList<Task> d = null;
		if (cur != null) {
			d = new ArrayList<Task>();
			if (cur.moveToFirst() == true) {
				do {
					Task task = new Task();
					task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
					task.setSubject(cur.getString(cur.getColumnIndex("subject")));
					
					String temp = cur.getString(cur.getColumnIndex("start_time"));
					task.setStart_time((temp == null || temp.equals("")) ? null: DateUtil.dateTimeFormater.parse(temp));
					
					task.setStart_time_type(cur.getInt(cur.getColumnIndex("start_time_type")));
					
					temp = cur.getString(cur.getColumnIndex("end_time"));
					task.setEnd_time((temp == null || temp.equals("")) ? null : DateUtil.dateTimeFormater.parse(temp));
					task.setEnd_time_type(cur.getInt(cur.getColumnIndex("end_time_type")));
					
					d.add(task);
				} while (cur.moveToNext() == true);
			}			
			cur.close();
		}
		return d;
	}
	/**
	 * The guid depends on the task id, so it can only be made after the insert has assigned one.
	 */
	private static void updateGuid(Context context,ContentResolver resolver,Task task) {
		task.setGuid(ShareSyncUtil.generateGUID(context, task.getTask_id()));
		ContentValues values = new ContentValues();
		values.put("guid",task.getGuid());
		String [] selectionArgs={String.valueOf(task.getTask_id())};
		resolver.update(TaskCol.CONTENT_URI, values,"task_id = ?", selectionArgs);
	}

	/**
	 * Selects open tasks (status 0) whose start (with start_time_type 0) or end (with
	 * end_time_type 0) sorts before the date text "yyyy-MM-dd" of today plus limitDays. For
	 * example, limitDays 1 uses tomorrow's date. At most 100 rows are returned, ordered by end
	 * time, and any exception gives null.
	 */
	public static ArrayList<Task> getTodayTasksLimit100(ContentResolver resoler,int limitDays) {
		ArrayList<Task> tasks=null;
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			GregorianCalendar tomorrow = new GregorianCalendar();
			tomorrow.setTime( new Date() );
			tomorrow.add( GregorianCalendar.DATE, limitDays );
			
			String queryWhere="status = "+0;
			queryWhere+=" and ( ( start_time_type = "+0+" and " +
					"start_time < '" + formater.format( tomorrow.getTime())+"') "+
					"or ( end_time_type = "+0 +" and " +
							"end_time < '"+formater.format( tomorrow.getTime())+"'))";
			String orderAndLimit=" end_time limit 100 offset 0";
			tasks=TaskDao.getTasks(resoler, queryWhere, orderAndLimit);
		} catch (Exception e) {
			tasks=null;
			e.printStackTrace();
		}
		return tasks;
	}
	
	/**
	 * Uses the same filter as getTodayTasksLimit100 but counts without the limit. Any exception is
	 * swallowed and yields 0.
	 */
	public static int getTodayTaskCount(ContentResolver resoler,int limitDays) {
		int count=0;
		
		try{
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			GregorianCalendar tomorrow = new GregorianCalendar();
			tomorrow.setTime( new Date() );
			tomorrow.add( GregorianCalendar.DATE, limitDays );
			
			String queryWhere="status = "+0;
			queryWhere+=" and ( ( start_time_type = "+0+" and " +
					"start_time < '" + formater.format( tomorrow.getTime())+"') "+
					"or ( end_time_type = "+0 +" and " +
							"end_time < '"+formater.format( tomorrow.getTime())+"'))";
			
			String[] columns={"count(*) as row_count"};
			Cursor cur=resoler.query(TaskCol.CONTENT_V_TASK, columns, queryWhere, null, null);
			if(cur!=null){
				if(cur.moveToFirst()==true)
					count=cur.getInt(cur.getColumnIndex("row_count"));
				cur.close();
			}
		}
		catch(Exception e){
			
		}
		return count;
	}
	
	/**
	 * The new reminder is now plus snoozed minutes with seconds cleared. Type 2 snoozes only when
	 * status is not 1. Other types always snooze and set remind_event to this occurrence's
	 * calendar_task_id, so the reminder is tied to that occurrence.
	 */
	public static void snooze(Context context,ContentResolver resolver,Task task,int snoozed,String errorMsg) {
		java.util.Calendar remindTime = java.util.Calendar.getInstance();
		remindTime.add(Calendar.MINUTE,snoozed);
		remindTime.clear(Calendar.SECOND); 
		
		if(task.getType() == 2){
			if(task.getStatus()!=1){					
				ReminderService.saveReminder(context, task, remindTime.getTime(),true);
				
				ContentValues values = new ContentValues();
				values.put("snooze", DateUtil.dateTimeFormater.format(remindTime.getTime()));
				String [] selectionArgs={String.valueOf(task.getTask_id())};
				resolver.update(TaskCol.CONTENT_URI, values,"task_id = ? ",selectionArgs);	
			}
		}
		else{
			ReminderService.saveReminder(context, task, remindTime.getTime(),true);
			
			ContentValues values = new ContentValues();
			values.put("remind_event", task.getCalendar_task_id());
			values.put("snooze", DateUtil.dateTimeFormater.format(remindTime.getTime()));
			String [] selectionArgs={String.valueOf(task.getTask_id())};
			resolver.update(TaskCol.CONTENT_URI, values,"task_id = ? ",selectionArgs);			
		}
	}
	
	/**
	 * Type 2 sends the task-refresh broadcast and every other value sends the event-refresh one.
	 * Both actions are read from string resources.
	 */
	private static void notifyWidgetChange(Context context,int type){
		Intent broadcastIntent;
		if(type == 2){   
	    	LogUtil.log("iShareSync", Log.DEBUG, "send ActionReceiverTaskRefresh notify");		    	
	    	broadcastIntent= new Intent(context.getString(R.string.taskRefreshWidget));
			context.sendBroadcast(broadcastIntent);
		}
		else{
			broadcastIntent = new Intent(context.getString(R.string.eventRefreshWidget));
			context.sendBroadcast(broadcastIntent);
		}
	}
}
