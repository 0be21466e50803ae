/*
 * Reads calendar occurrences from the CalendarTask content provider for month, week, day and
 * "today" views. Before most reads, processNeedGenerateCacheTask finds repeating tasks whose start
 * or end month has no cached rows yet. It hands each one to geterateCacheForEvent, which runs a
 * daily, weekly, monthly or yearly expander that writes occurrence rows through CalendarTaskDao.
 * Loads are queued as EventCommond objects through setCommond on one worker thread. When a view
 * reader finishes, it drops its command key from commonds and futures and notifies the
 * EventGetListener. One shared instance is used, and its synchronized methods run one at a time.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teldemex.isharesync.activity.calendar.EventCommond;
import com.teldemex.isharesync.activity.calendar.EventGetListener;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.EventException;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The synchronized methods lock on the single instance. A view load and the cache build it
 * triggers therefore never overlap with another synchronized read.
 */
public class EventDao {

	/**
	 * volatile is needed by the double-checked lock in getInstance, so that another thread never
	 * sees a reference to a partly built instance.
	 */
	private static volatile EventDao uniqueInstance;
	
	/**
	 * A single worker thread runs submitted commands one at a time, in the order setCommond
	 * submitted them.
	 */
	public ExecutorService pool;
    /**
     * Keyed by the same command keys as commonds. setCommond cancels through these entries, and
     * each view reader removes its own entry when it finishes. The synchronized wrapper guards a
     * map that keeps insertion order.
     */
    public Map<String, Future> futures;
    /**
     * Holds the commands that are queued or running, by key. Because it is a ConcurrentHashMap,
     * setCommond can remove entries while iterating its key set without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, EventCommond> commonds;

    /**
     * The constructor is private, so getInstance is the only way to obtain the object, and the
     * pool and maps are created exactly once.
     */
    private EventDao() {
        // init pool
        pool = Executors.newSingleThreadExecutor();
        futures = Collections.synchronizedMap(new LinkedHashMap<String, Future>());
        commonds = new ConcurrentHashMap<String, EventCommond>();
    }

    /**
     * After creation the unlocked null test is the fast path. The second test inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static EventDao getInstance() {
        if (uniqueInstance == null) {
            synchronized (EventDao.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new EventDao();
                }
            }
        }
        return uniqueInstance;
    }
	
	/**
	 * Queues a command unless one with the same key is already registered; in that case it returns
	 * false and changes nothing. Before adding, it removes every registered command of the same
	 * type whose isInProgress is false and cancels its future, so only the newest request of a
	 * type waits. Example: keys A and B, both of type 1. A is still waiting when B arrives, so A
	 * is dropped and cancelled and B is submitted. If A had already set isInProgress, it would
	 * stay.
	 */
	public boolean setCommond(EventCommond commond) {
        String key = commond.getKey();
        if (!commonds.containsKey(key)) {

            // purge queue
            Set<String> keys = commonds.keySet();
            for (String keyTmp : keys) {
                // get can return null if another thread removed the key after the iterator yielded
                // it, which is why the result is null-checked.
                EventCommond commondTmp = commonds.get(keyTmp);
                if (commondTmp != null && commondTmp.isInProgress == false
                        && commondTmp.type == commond.type) {
                	LogUtil.log("iShareSync", Log.DEBUG, "remove commond:" + keyTmp);
                    commonds.remove(keyTmp);

                    Future futureTmp = futures.remove(keyTmp);
                    // cancel(true) can interrupt the worker thread if that command has already
                    // started running. A future that has already completed is not affected.
                    if (futureTmp != null) futureTmp.cancel(true);
                }
            }

            // add commond
            LogUtil.log("iShareSync", Log.DEBUG, "added commond:" + key);
            // The entry must exist before submission. processNeedGenerateCacheTask looks the key
            // up in commonds to mark the command in progress, and the view readers remove the key
            // when they finish.
            commonds.put(key, commond);
            futures.put(key, pool.submit(commond));

            LogUtil.log("iShareSync", Log.DEBUG, "commonds.size:" + commonds.size() + ":futures.size:" + futures.size());
            return true;

        } else {
            return false;
        }
    }
	
	/**
	 * 获取 某日的日程
	 * @param resolver
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param queryWhere 用于根据给定条件筛选
	 * @param strStart
	 * @param strEnd
	 * @return
	 * @throws ParseException
	 */
	public synchronized ArrayList<Task> getEvents(Context context, ContentResolver resolver, 
			int calendar_color, String queryWhere, 
			String strStart, String strEnd) throws ParseException
	{
		// 获取符合查询条件的日程列表 Cursor， 生成并更新日程的Cache
		processNeedGenerateCacheTask(context, resolver, 
				null, strStart, strEnd);
		
    	// 查询 cursor
    	ArrayList<Task> tasks = new ArrayList<Task>();
		// Cache generation above is called with a null key, so no queued command is marked in
		// progress. The two column lists differ only in their last column: color when
		// calendar_color is 0, main_tag_id otherwise. The row loop reads whichever one was
		// requested.
		final String[] columns = new String[] {
				"calendar_task_id",
				"type", "task_id",
				"subject", "is_all_day",
				"todo_type",
				"actual_start_time", "actual_end_time",
				"actual_remind_time", "color"
		};
		final String[] columns4Tag = new String[] {
				"calendar_task_id",
				"type", "task_id",
				"subject", "is_all_day",
				"todo_type",
				"actual_start_time", "actual_end_time",
				"actual_remind_time", "main_tag_id"
		};
		
		// queryWhere is prepended and joined with "and". It must not be null, because trim is
		// called on it. A blank value adds nothing.
		String strWhere = "";
		if(!queryWhere.trim().isEmpty()) strWhere += queryWhere + " and ";
		
    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 and ";
    	
		// A row matches when it starts inside [strStart, strEnd), or began before strStart and
		// ends after it. Example: an event from 23:00 on the previous day to 01:00 on strStart's
		// day matches by the second clause, while one ending exactly at strStart matches neither
		// clause. The bounds are quoted literals, so they must be in the same form as the stored
		// times for the comparison to order them.
		strWhere += " ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
		
		// Rows come back with the earliest start first, and the returned list keeps that order.
		String orderAndLimit = "actual_start_time asc";
		
		Cursor cur = null;
		
		// 最终获取到的当前日历的日程列表 Cursor
		if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
			
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}
    	
    	// A null cursor yields a null result, but a cursor with no rows yields an empty list, so
    	// callers must handle both.
    	if (cur == null) {
    		tasks = null;
    	} else {
    		// An empty or null time string becomes a null date instead of a parse error. Any other
    		// value that fails to parse throws ParseException out of the method.
    		if (cur.moveToFirst() == true) {
    			do {
    				Task task = new Task();
    				task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
    				task.setType(cur.getInt(cur.getColumnIndex("type")));
    				task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
    				task.setIs_all_day(cur.getInt(cur.getColumnIndex("is_all_day")));
    				task.setTodo_type(cur.getInt(cur.getColumnIndex("todo_type")));
    				task.setSubject(cur.getString(cur.getColumnIndex("subject")));
    				
    				String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
    				task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
    				
					strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
					task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);

					strTmp = cur.getString(cur.getColumnIndex("actual_remind_time"));
					task.setActual_remind_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					
					// The branch must match the projection chosen above, because the other column
					// is not in the cursor.
					if(calendar_color == 0) {
						task.setColor(cur.getInt(cur.getColumnIndex("color")));
	    			} else {
	    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
	    			}
					
					tasks.add(task);
    			} while (cur.moveToNext() == true);
    		}
    		cur.close();
    	}
    	
    	return tasks;
	}
	
	/**
	 * 获取 月视图 日历图标的日程列表
	 * @param resolver
	 * @param listener
	 * @param cmdKey
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param strStart
	 * @param strEnd
	 * @param taskMap
	 * @throws ParseException
	 */
	public synchronized void getEventMapForCalendarMonthView(Context context, ContentResolver resolver,
			EventGetListener listener, String cmdKey,
			int calendar_color, String strStart, String strEnd,
			ConcurrentHashMap<Integer, List<Task>> taskMap) throws ParseException
	{
		// Fills the caller's taskMap with one list per day, keyed by the integer form of MMdd.
		// Only after the map is complete does it signal listener.getEventsFinished. The cache is
		// built under cmdKey first, which marks that command in progress so setCommond will not
		// cancel it.
		LogUtil.log("iShareSync", Log.DEBUG, "start:" + cmdKey);
		
		// Clearing comes first, so entries from a previous range never mix with this load.
		taskMap.clear();
		
		// 获取符合查询条件的日程列表 Cursor， 生成并更新日程的Cache
		processNeedGenerateCacheTask(context, resolver, 
				cmdKey, strStart, strEnd);

		// The range bounds are parsed as dates only. calStart skips events that ended before the
		// range, and calEnd stops the per-day walk past the range.
		Calendar calStart = DateUtil.getDateTimeFromStr(strStart, "yyyy-MM-dd");
		Calendar calEnd = DateUtil.getDateTimeFromStr(strEnd, "yyyy-MM-dd");
		
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
		// Uses the same overlap filter as getEvents, but without a caller-supplied condition.
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
    	
    	String orderAndLimit = "actual_start_time asc";
    	
		final String[] columns = new String[] {
				"subject",
				"actual_start_time", "actual_end_time",
				"color"
		};
		final String[] columns4Tag = new String[] {
				"subject",
				"actual_start_time", "actual_end_time",
				"main_tag_id"
		};
		
		Cursor cur = null;
		if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
			
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}

		// When the query returns no cursor, nothing below runs: the command stays registered and
		// the listener is not called.
		if (cur != null) {
			if (cur.moveToFirst()) {
				// These two Calendars are reused for every row; each row resets them with
				// setTimeInMillis.
				Calendar startTime = Calendar.getInstance();
    			Calendar dueTime = Calendar.getInstance();
				
				do {
					Task task = new Task();
					task.setSubject(cur.getString(cur.getColumnIndex("subject")));
					if(calendar_color == 0) {
    					task.setColor(cur.getInt(cur.getColumnIndex("color")));
	    			} else {
	    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
	    			}
					
					String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
					task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);

					strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
					task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					
					// 由于日程跨多日的情况很多，所以将其按照天进行划分，以日程为单位存储
					if(task.getActual_end_time().after(calStart.getTime())){
		    			// Only events ending after calStart are walked. The walk starts at the
		    			// event's own start and is not clamped to calStart, so an event that began
		    			// earlier also puts keys on days before the range.
		    			startTime.setTimeInMillis(task.getActual_start_time().getTime());
		    			dueTime.setTimeInMillis(task.getActual_end_time().getTime());
		    			
		    			// The i test forces at least one pass, so an event whose start equals its
		    			// end is still placed on its start day. After that, the walk ends through
		    			// the break below, or when the next midnight lands exactly on the end.
		    			for(int i=0; !startTime.equals(dueTime) || i <= 0; i++){
	    					// Example: month 3, day 5 formats as "0305" and parses to 305. The key
	    					// has no year, so the same day of the month in another year maps to
	    					// the same key.
	    					int date = Integer.parseInt(DateUtil.getStrFromDateTime(startTime, "MMdd"));
	    					List<Task> tasks;
	    					// Rows arrive in start order, so within each day's list the tasks also
	    					// appear in order of start time.
	    					if(!taskMap.containsKey(date)) {
	    						tasks = new ArrayList<Task>();
	    						tasks.add(task);
	    						taskMap.put(date, tasks);
	    					} else {
	    						tasks = taskMap.get(date);
	    						tasks.add(task);
	    					}
	
							// Moves to the next midnight, as the week view does, so an event that
							// runs into a day is shown on it. Bucketing stops once that moment
							// passes the event end or the range end.
							startTime.add(Calendar.DATE, 1);
							// Example: an event from 22:00 to 01:00 the next day is keyed on its
							// start day. startTime then moves to 00:00 of the next day, which is
							// not after the end, so that day is keyed too. The following midnight
							// is after the end and stops the walk. Milliseconds are not reset
							// here.
							startTime.set(Calendar.HOUR_OF_DAY, 0);
							startTime.set(Calendar.MINUTE, 0);
							startTime.set(Calendar.SECOND, 0);
		    				
		    				if(startTime.after(dueTime)
		    						|| startTime.after(calEnd)) {
		    					break;
		    				}
		    			}
					}
				} while (cur.moveToNext() == true);
			}
			cur.close();
			
			// Removing the key lets a later setCommond with the same key be accepted again.
			commonds.remove(cmdKey);
			futures.remove(cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "finished:" + cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "===============================");
			
			// The callback runs on the thread that called this method, while the instance lock is
			// still held.
			listener.getEventsFinished();
		}
	}

	/**
	 * 获取 周视图 日历图标的日程列表,仅返回当周00:00~23:30时间之间的日程，24时间格式
	 * @param resolver
	 * @param listener
	 * @param cmdKey
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param strStart
	 * @param strEnd
	 * @param taskMap
	 */
	public synchronized void getEventMapForCalendarWeekView(ContentResolver resolver, 
			EventGetListener listener, String cmdKey,
			int calendar_color, String strStart, String strEnd,
			ConcurrentHashMap<String, List<Task>> taskMap)
	{
		// Fills taskMap with timed events keyed by weekday and half-hour slot. Unlike the month
		// and all-day readers, it does not call processNeedGenerateCacheTask, so it reads only the
		// occurrence rows that already exist.
		Calendar calStart = DateUtil.getDateTimeFromStr(strStart, "yyyy-MM-dd");
		Calendar calEnd = DateUtil.getDateTimeFromStr(strEnd, "yyyy-MM-dd");
		
		taskMap.clear();
		
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
    	// Only timed events are read here; getIsAllDayEventMapForCalendarWeekView reads the
    	// all-day ones.
    	strWhere += " and is_all_day = 0";
    	
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
    	
    	String orderAndLimit = "actual_start_time asc";
    	
    	final String[] columns = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "color"
		};
    	final String[] columns4Tag = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "main_tag_id"
		};
		
		Cursor cur = null;
    	
    	if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}
    	
    	// When the query returns no cursor, the command stays registered and the listener is not
    	// called, as in the month view.
    	if (cur != null) {
	    	if (cur.moveToFirst()) {
	    		do {
	    		    Task task = new Task();
	    			task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
	    			task.setSubject(cur.getString(cur.getColumnIndex("subject")));
	    			task.setType(cur.getInt(cur.getColumnIndex("type")));
    			
	    			try {
	    				String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
	    				task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
	    				
						strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
						task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
						if(calendar_color == 0) {
	    					task.setColor(cur.getInt(cur.getColumnIndex("color")));
		    			} else {
		    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
		    			}
	    			} catch (ParseException e1) {
						e1.printStackTrace();
						cur.close();
					}
	    			
	    			// 由于日程跨多日的情况很多，所以将其按照天进行划分，以日程为单位存储
	    			Calendar start = Calendar.getInstance();
	    			Calendar due = Calendar.getInstance();
	    			start.setTimeInMillis(task.getActual_start_time().getTime());
	    			// An event begun before the week is keyed from the week's first day.
	    			if(start.before(calStart)) start.setTimeInMillis(calStart.getTimeInMillis());
	    			due.setTimeInMillis(task.getActual_end_time().getTime());
	    			
	    			for(int i=0; !start.equals(due) || i <= 0; i++){
	    				// The key is the Calendar weekday (1 Sunday through 7 Saturday), then the
	    				// two-digit hour, then "_30" when the minute is 30 or more. Example:
	    				// Tuesday 09:45 gives "3_09_30". Later days of a multi-day event start at
	    				// midnight, so Wednesday gives "4_00".
	    				String key = String.valueOf(start.get(Calendar.DAY_OF_WEEK)) + "_" + String.format("%02d", start.get(Calendar.HOUR_OF_DAY));
	    				if(start.get(Calendar.MINUTE) >= 30) {
	    					key += "_30";
	    				}
	    				
	    				// If a list already exists, it is taken out and put back with the new task
	    				// appended. Either way, the slot's list grows in cursor order.
	    				List<Task> tasks = taskMap.get(key);
	    				if(tasks == null) {
	    					tasks = new ArrayList<Task>();
	    				} else {
	    					taskMap.remove(key);
	    				}
	    				
	    				tasks.add(task);
	    				taskMap.put(key, tasks);

	    				// Milliseconds are cleared as well, so start lands exactly on the next
	    				// midnight before the stop test.
	    				start.set(Calendar.HOUR_OF_DAY, 0);
	    				start.set(Calendar.MINUTE, 0);
	    				start.set(Calendar.SECOND, 0);
	    				start.set(Calendar.MILLISECOND, 0);
	    				start.add(Calendar.DAY_OF_MONTH, 1);
	    				
	    				// Example: an event from Saturday 22:00 to Sunday 02:00 gets keys "7_22"
	    				// and then "1_00". The next midnight, Monday 00:00, is after the end and
	    				// stops the walk.
	    				if(start.after(due)
	    						|| start.after(calEnd)) {
	    					break;
	    				}
	    				
	    			}
	    		} while (cur.moveToNext() == true);
	    	}
	    	cur.close();
	    	
	    	// Runs only after the whole cursor has been walked, so the key is released just before
	    	// the listener is told.
	    	commonds.remove(cmdKey);
			futures.remove(cmdKey);

	    	listener.getEventsFinished();
	    	LogUtil.log("iShareSync", Log.DEBUG, "finished: getEventMapForCalendarWeekView" + cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "===============================");
    	}
	}
	
	/**
	 * 获取 周视图 日历图标的全天日程列表,按星期几整合
	 * @param resolver
	 * @param listener
	 * @param cmdKey
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param strStart
	 * @param strEnd
	 * @param taskMap
	 */
	public synchronized void getIsAllDayEventMapForCalendarWeekView(Context context, 
			ContentResolver resolver, 
			EventGetListener listener, String cmdKey,
			int calendar_color, String strStart, String strEnd,
			ConcurrentHashMap<Integer, List<Task>> taskMap)
	{
		// Groups the week's all-day events by weekday number alone. This reader does run cache
		// generation under cmdKey, which marks that command in progress.
		Calendar calStart = DateUtil.getDateTimeFromStr(strStart, "yyyy-MM-dd");
		Calendar calEnd = DateUtil.getDateTimeFromStr(strEnd, "yyyy-MM-dd");
		
		// 获取符合查询条件的日程列表 Cursor， 生成并更新日程的Cache
		processNeedGenerateCacheTask(context, resolver, 
				cmdKey, strStart, strEnd);
		
		taskMap.clear();
		
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
    	// Only rows flagged all-day are read, which complements the timed-event week reader.
    	strWhere += " and is_all_day = 1";
    	
		// As in the timed views, an all-day event that started before the range is included when it
		// ends after strStart.
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
		
    	String orderAndLimit = "actual_start_time asc";
    	
    	final String[] columns = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "color"
		};
    	final String[] columns4Tag = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "main_tag_id"
		};
		
		Cursor cur = null;
    	
    	if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}
    	
    	if (cur != null) {
	    	if (cur.moveToFirst()) {
	    		do {
	    		    Task task = new Task();
	    			task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
	    			task.setSubject(cur.getString(cur.getColumnIndex("subject")));
	    			task.setType(cur.getInt(cur.getColumnIndex("type")));
    			
	    			try {
	    				String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
	    				task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
	    				
						strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
						task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
						if(calendar_color == 0) {
	    					task.setColor(cur.getInt(cur.getColumnIndex("color")));
		    			} else {
		    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
		    			}
	    			} catch (ParseException e1) {
						e1.printStackTrace();
						cur.close();
					}
	    			
	    			// 由于日程跨多日的情况很多，所以将其按照天进行划分，以日程为单位存储
	    			Calendar start = Calendar.getInstance();
	    			Calendar due = Calendar.getInstance();
	    			start.setTimeInMillis(task.getActual_start_time().getTime());
	    			// An event begun before the week is keyed from the week's first day.
	    			if(start.before(calStart)) start.setTimeInMillis(calStart.getTimeInMillis());
	    			due.setTimeInMillis(task.getActual_end_time().getTime());
	    			
	    			for(int i=0; !start.equals(due) || i <= 0; i++){
	    				// The key is the Calendar weekday, 1 (Sunday) through 7 (Saturday). An
	    				// event covering three days appears in three lists, and the same Task
	    				// object is shared by them.
	    				int key = start.get(Calendar.DAY_OF_WEEK);
	    				
	    				List<Task> tasks = taskMap.get(key);
	    				if(tasks == null) {
	    					tasks = new ArrayList<Task>();
	    				} else {
	    					taskMap.remove(key);
	    				}
	    				
	    				tasks.add(task);
	    				taskMap.put(key, tasks);

	    				start.set(Calendar.HOUR_OF_DAY, 0);
	    				start.set(Calendar.MINUTE, 0);
	    				start.set(Calendar.SECOND, 0);
	    				start.set(Calendar.MILLISECOND, 0);
	    				start.add(Calendar.DAY_OF_MONTH, 1);
	    				
	    				// The walk stops once the next midnight passes the event end or calEnd, so
	    				// a long event is never listed past the displayed week.
	    				if(start.after(due)
	    						|| start.after(calEnd)) {
	    					break;
	    				}
	    				
	    			}
	    		} while (cur.moveToNext() == true);
	    	}
	    	cur.close();
	    	
	    	// Releasing the key happens only when a cursor was obtained; otherwise the command
	    	// stays registered.
	    	commonds.remove(cmdKey);
			futures.remove(cmdKey);

	    	listener.getEventsFinished();
	    	LogUtil.log("iShareSync", Log.DEBUG, "finished: getIsAllDayEventMapForCalendarWeekView" + cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "===============================");
    	}
	}
	

	/**
	 * 获取 日视图 日历图标的日程列表,仅返回当前日期00:00~下一日00:00之间的日程列表,按半小时整合 24时间格式
	 * @param resolver
	 * @param listener
	 * @param cmdKey
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param strStart
	 * @param strEnd
	 * @param taskMap
	 */
	public synchronized void getEventMapForCalendarDayView(ContentResolver resolver, 
			EventGetListener listener, String cmdKey,
			int calendar_color, String strStart, String strEnd,
			ConcurrentHashMap<Float, List<Task>> taskMap)
	{
		// Groups one day's timed events into half-hour slots keyed by Float. It does not build the
		// cache itself.
		taskMap.clear();
		
		// calStart is midnight of the requested day. It is used to drop events that end exactly
		// then, and to move earlier starts into key 0.
		Calendar calStart = DateUtil.getDateTimeFromStr(strStart, "yyyy-MM-dd");
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
    	// 显示非全天的日程:日志页面，全天日程在日历表头
    	strWhere += " and is_all_day = 0";
    	
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
    	
    	String orderAndLimit = "actual_start_time asc";
    	
    	final String[] columns = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "color"
		};
    	final String[] columns4Tag = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "main_tag_id"
		};
		
		Cursor cur = null;
    	
    	if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}
		
		// 查询到日程，则加到taskMap中
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {	
					Task task = new Task();
		    		task.setSubject(cur.getString(cur.getColumnIndex("subject")));
		    		task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
		    		task.setType(cur.getInt(cur.getColumnIndex("type")));
		    		try {
		    			String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
		    			task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					
		    			strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
		    			task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);

		    			if(calendar_color == 0) {
		    				task.setColor(cur.getInt(cur.getColumnIndex("color")));
		    			} else {
		    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
		    			}
					
		    			// 跳过结束时间为 00:00的日程
		    			if(task.getActual_end_time().getTime() == calStart.getTimeInMillis()) {
		    				// In a do-while, continue jumps to the while test, so the cursor still
		    				// advances and the skipped row is simply left out of the map.
		    				continue;
		    			}
					
		    		} catch (ParseException e) {
		    			e.printStackTrace();
		    			cur.close();
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			cur.close();
		    		}
				
		    		Calendar c = Calendar.getInstance();
		    		c.setTime(task.getActual_start_time());
	    		
		    		// Example: a start at 14:40 gives 14 and then 14.5, and a start at 09:10 gives
		    		// 9.0. A start on the previous evening gives 0 with no half added, so it sits
		    		// in the first slot. Whole and half values are exact in float, so keys built
		    		// from different rows compare equal.
		    		float key = c.get(Calendar.HOUR_OF_DAY);
		    		
	    			// 将跨天的日程以00:00为开始，整合到 00:00-00:30之间
	    			if(c.before(calStart)){
	    				key = 0;
	    			}
	    		
	    			// 时分，精确到半小时
		    		if(!c.before(calStart) && c.get(Calendar.MINUTE) >= 30) {
		    			key += 0.5;
		    		}

		    		// Existing slot lists grow in start order because the query sorts by
		    		// actual_start_time.
		    		List<Task> tasks = taskMap.get(key);
		    		if(tasks == null) {
		    			tasks = new ArrayList<Task>();
		    		} else {
		    			taskMap.remove(key);
		    		}

		    		tasks.add(task);
	    			taskMap.put(key, tasks);
				} while (cur.moveToNext() == true);
			}
			cur.close();
			
			// The key is released only after every row is placed and only when a cursor was
			// returned. Until then, a second setCommond with the same key is refused.
			commonds.remove(cmdKey);
			futures.remove(cmdKey);

			listener.getEventsFinished();
			LogUtil.log("iShareSync", Log.DEBUG, "finished: getEventMapForCalendarDayView" + cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "===============================");
		}
	}
	
	/**
	 * 获取 日视图 的全天日程列表
	 * @param resolver
	 * @param listener
	 * @param cmdKey
	 * @param calendar_color 0:日历颜色  1:日志标签
	 * @param strStart
	 * @param strEnd
	 * @param tasks
	 */
	public synchronized void getIsAllDayEventsForCalendarDayView(Context context, 
			ContentResolver resolver, 
			EventGetListener listener, String cmdKey,
			int calendar_color, String strStart, String strEnd, 
			List<Task> tasks)
	{
		// Fills the caller's list, unsorted by slot, with the range's all-day events in start
		// order. The cache is generated under cmdKey first.
		tasks.clear();
		
		// 获取符合查询条件的日程列表 Cursor， 生成并更新日程的Cache
		processNeedGenerateCacheTask(context, resolver, 
				cmdKey, strStart, strEnd);
		
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
    	// Only all-day rows are read; getEventMapForCalendarDayView reads the timed ones.
    	strWhere += " and is_all_day = 1";
    	
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
					+ "actual_start_time < '" + strEnd + "')"
					+ " or (  actual_start_time < '" + strStart + "' and "
						+ "actual_end_time > '" + strStart + "'))";
		
    	String orderAndLimit = "actual_start_time asc";
    	
    	final String[] columns = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "color"
		};
    	final String[] columns4Tag = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"actual_end_time", "main_tag_id"
		};
		
		Cursor cur = null;
    	
    	if(calendar_color == 0) {
			// 当前日志衡量的日程数据
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
					strWhere, null, orderAndLimit);
		} else {
			cur = resolver.query(
					CalendarTask.CalendarTaskCol.CONTENT_URI, columns4Tag,
					strWhere, null, orderAndLimit);
		}
    	
    	if (cur != null) {
	    	if (cur.moveToFirst()) {
	    		do {
	    			Task task = new Task();
	    			task.setSubject(cur.getString(cur.getColumnIndex("subject")));
	    			task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
	    			task.setType(cur.getInt(cur.getColumnIndex("type")));
    			
	    			try {
	    				String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
	    				task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
	    				
						strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
						task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
						if(calendar_color == 0) {
	    					task.setColor(cur.getInt(cur.getColumnIndex("color")));
		    			} else {
		    				task.setMain_tag_id(cur.getInt(cur.getColumnIndex("main_tag_id")));
		    			}
	    			} catch (ParseException e1) {
						e1.printStackTrace();
						cur.close();
					}
	    			
	    			// Each row is appended directly. No grouping is done, so a multi-day all-day
	    			// event appears once.
	    			tasks.add(task);
	    		} while (cur.moveToNext() == true);
	    	}
	    	cur.close();
	    	
	    	// The key is released, as in the other view readers, only when a cursor was returned.
	    	commonds.remove(cmdKey);
			futures.remove(cmdKey);

	    	listener.getEventsFinished();
	    	LogUtil.log("iShareSync", Log.DEBUG, "finished: getIsAllDayEventsForCalendarDayView" + cmdKey);
			LogUtil.log("iShareSync", Log.DEBUG, "===============================");
    	}
	}
	
	/**
	 * 检测需要生成 Cache Task的数据列表，根据strStart,strEnd的值，遍历相应的event记录，不存在相应日程的cache的则进行相应cache生成
	 * @param strStart
	 * @param strEnd
	 */
	private synchronized void processNeedGenerateCacheTask(Context context, ContentResolver resolver, 
			String cmdKey, String strStart, String strEnd)
	{	
		// A non-blank cmdKey that is no longer registered in commonds is left unmarked. Setting
		// isInProgress stops setCommond from cancelling this command while the cache is being
		// generated.
		EventCommond cmd = (cmdKey != null && !cmdKey.trim().isEmpty()) ? commonds.get(cmdKey) : null;
		if(cmd != null)
			cmd.isInProgress = true;
		
		// The cmdKey is null when called from getEvents or getTodayEventCount, so in those cases
		// no command is marked.
		LogUtil.log("iShareSync", Log.DEBUG, "processNeedGenerateCacheTask：" + strStart + ":::" + strEnd);
		
        // Both bounds are parsed as dates; only their year and month are used below, plus calStart
        // and calEnd as month anchors.
        Calendar calStart = DateUtil.getDateTimeFromStr(strStart, "yyyy-MM-dd");
    	Calendar calEnd = DateUtil.getDateTimeFromStr(strEnd, "yyyy-MM-dd");
    	
    	int startYear = calStart.get(Calendar.YEAR);
		int startMonth = calStart.get(Calendar.MONTH) + 1;
		// strEnd is exclusive, so one day is subtracted before the end month is read. Example: a
		// strStart on the first day of month 3 and a strEnd on the first day of month 4 make
		// calEnd the last day of month 3. startMonth and endMonth are then both 3, and only one
		// month is checked.
		calEnd.add(Calendar.DAY_OF_MONTH, -1);
		int endYear = calEnd.get(Calendar.YEAR);
		int endMonth = calEnd.get(Calendar.MONTH) + 1;
		
		// 查询cache 中已经生成的列表
		final String[] columns4Cached = new String[] {
				"task_id", "repeat", "year", "month"
		};
		// Matches non-yearly cached rows of the start month or the end month, and any yearly
		// (repeat 4) cached rows of the start year or the end year.
		String strWhere4Cached = "( year = ? and month = ? )"
				+ " or ( year = ? and month = ? )"
				+ " or ( year = ? and repeat = ? ) "
				+ " or ( year = ? and repeat = ? )";
		
		// 重复类型 4:每年
		String[] args4Cached = new String[] {
				String.valueOf(startYear), String.valueOf(startMonth), 
				String.valueOf(endYear), String.valueOf(endMonth),
				String.valueOf(startYear), String.valueOf(4), 
				String.valueOf(endYear), String.valueOf(4),
			};
		
		Cursor cur4Cached = resolver.query(CalendarTask.CalendarTaskCol.CONTENT_V_EVENT_CACHED_URI, 
				columns4Cached, strWhere4Cached, args4Cached, "task_id");
		// Used only as a set of cached task-period keys; the value just repeats the key.
		HashMap<String, String> map4Cached = new HashMap<String, String>();
		
		if(cur4Cached != null) {
			if(cur4Cached.getCount() > 0) {
				while(cur4Cached.moveToNext()) {
					int taskIdTmp = cur4Cached.getInt(cur4Cached.getColumnIndex("task_id"));
					int repeatTmp = cur4Cached.getInt(cur4Cached.getColumnIndex("repeat"));
					int yearTmp = cur4Cached.getInt(cur4Cached.getColumnIndex("year"));
					int monthTmp = cur4Cached.getInt(cur4Cached.getColumnIndex("month"));
					
					String key = "";
					
					// Keys use the same form as key4Start and key4End below: "taskId_year" for
					// yearly tasks and "taskId_year_month" otherwise. A yearly task therefore
					// counts as cached for the whole year once any row exists for that year.
					if(repeatTmp == 4) {
						key = taskIdTmp + "_" + yearTmp;
					} else {
						key = taskIdTmp + "_" + yearTmp + "_" + monthTmp;
					}
					
					map4Cached.put(key, key);
				}
			}
			
			cur4Cached.close();
		}
		
		// 查询出所有本月有重复日程未缓存的重复日程（year, month, day_of_month）
		String where = "type = 1 and repeat <> 0 and "
				+ "( repeat_end_time is null or repeat_end_time >= '" + strStart + "')"
				+ " and start_time < '" + strEnd + "'";
		
		// For a single-month range, the subquery excludes tasks that already have any
		// calendar_task row for that year and month. For two months, the map decides per task.
		if(startMonth == endMonth) {
			where += " and task_id not in (select distinct task_id"
					+ "  from calendar_task where year = " + startYear + " and month = " + startMonth + ")";
		}
		
		String orderAndLimit = null;
		
		final String[] columns = new String[] {
				"task_id",
				"start_time",
				"repeat"
		};
		
		Cursor cur = resolver.query(
				Task.TaskCol.CONTENT_URI, columns,
				where, null, orderAndLimit);
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Task task = new Task();

				    task.setTask_id(cur.getInt(cur.getColumnIndex("task_id")));
				    task.setRepeat_type(cur.getInt(cur.getColumnIndex("repeat")));
				
				    String strTmp = cur.getString(cur.getColumnIndex("start_time"));
					try {
						task.setStart_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
					boolean needCache = false;
					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
				
					// Generation always covers whole months, so start is moved to the first day of
					// the start month.
					start.setTimeInMillis(calStart.getTimeInMillis());
					start.set(Calendar.DAY_OF_MONTH, 1);
					
					String key4Start;
				    String key4End;
				    if(task.getRepeat_type() == 4) {
				    	key4Start = task.getTask_id() + "_" +  startYear;
				    	key4End = task.getTask_id() + "_" +  endYear;
				    } else {
				    	key4Start = task.getTask_id() + "_" +  startYear + "_" +  startMonth;
				    	key4End = task.getTask_id() + "_" +  endYear + "_" +  endMonth;
				    }
					
					// tmpStart is the first day of the month after the start month. A task whose
					// first start is on or after it has no occurrence in the start month.
					Calendar tmpStart = Calendar.getInstance();
					tmpStart.setTimeInMillis(start.getTimeInMillis());
					tmpStart.add(Calendar.MONTH, 1);
					
					// 开始时间不早于下个月的日程无需生成开始月份的cache
					boolean startMonthCached = !task.getStart_time().before(tmpStart.getTime()) 
							|| map4Cached.containsKey(key4Start);
					
					// There are three outcomes. If the start month is missing, rows are generated
					// from its first day, up to the next month's first day if the end month is
					// cached, or else up to the first day after the end month. If only the end
					// month is missing, just that month is generated. If both are present, nothing
					// is generated. Example: a range over months 3 and 4 with neither cached gives
					// the first day of month 3 to the first day of month 5.
					if(startMonthCached == false) {
						needCache = true;
						
						if(map4Cached.containsKey(key4End)) {
							end.setTimeInMillis(calStart.getTimeInMillis());
							end.set(Calendar.DAY_OF_MONTH, 1);
							end.add(Calendar.MONTH, 1);
						} else {
							// For a single-month range both keys coincide, so this branch also
							// ends at the first day of the month after the start month.
							end.setTimeInMillis(calEnd.getTimeInMillis());
							end.set(Calendar.DAY_OF_MONTH, 1);
							end.add(Calendar.MONTH, 1);
						} 
					} else if(map4Cached.containsKey(key4End) == false) {
						needCache = true;
						// Only the end month is generated: from its first day to the first day of
						// the following month.
						start.setTimeInMillis(calEnd.getTimeInMillis());
						start.set(Calendar.DAY_OF_MONTH, 1);
						
						end.setTimeInMillis(start.getTimeInMillis());
						end.add(Calendar.MONTH, 1);
					}
					
					if(needCache) {
				    	final String[] columns1 = new String[] {
				    			"subject", "end_time",
				    			"repeat_end_time", "repeat_interval",
				    			"remind_time", "is_all_day",
				    			"calendar_id", "hidden",
				    			"color", "main_tag_id"
				    	};
				    	
				    	// The task's remaining fields come from the event view by task_id, and
				    	// only the first row is read. A task with no row there is skipped.
				    	Cursor cur1 = resolver.query(
				    			Task.TaskCol.CONTENT_V_EVENT, columns1,
				    			"task_id = " + String.valueOf(task.getTask_id()),
				    			null, null);
				    	
				    	if (cur1 != null && cur1.moveToFirst() == true) {
				    		try {				    			
				    			task.setSubject(cur1.getString(cur1.getColumnIndex("subject")));
				    			
				    			strTmp = cur1.getString(cur1.getColumnIndex("end_time"));
				    			task.setEnd_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
				    			
				    			strTmp = cur1.getString(cur1.getColumnIndex("repeat_end_time"));
				    			task.setRepeat_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
				    			task.setRepeat_interval(cur1.getInt(cur1.getColumnIndex("repeat_interval")));
				    			
				    			strTmp = cur1.getString(cur1.getColumnIndex("remind_time"));
				    			task.setRemind_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
				    			
				    			task.setIs_all_day(cur1.getInt(cur1.getColumnIndex("is_all_day")));
				    			task.setCalendar_id(cur1.getInt(cur1.getColumnIndex("calendar_id")));
				    			task.setHidden(cur1.getInt(cur1.getColumnIndex("hidden")));
				    			task.setColor(cur1.getInt(cur1.getColumnIndex("color")));
				    			task.setMain_tag_id(cur1.getInt(cur1.getColumnIndex("main_tag_id")));
				    		} catch (ParseException e) {
				    			e.printStackTrace();
				    			// A parse failure is logged and the task is skipped. In the
				    			// do-while, continue goes to the while test, so the next task is
				    			// still handled.
				    			FileUtil.writeLogFile(true, e);
				    			cur1.close();
				    			continue;
				    		}
				    		cur1.close();
				    		
				    		// The weekly expander needs the recurrence's weekday mask, and the
				    		// monthly and yearly expanders need its instance and day values.
				    		task.setRecurrence(RecurrenceDao.getRecurrence(resolver, task.getTask_id()));
				    		
				    		// start and end are new Calendars for each task, so changes that
				    		// geterateCacheForEvent makes to end do not carry over to the next
				    		// task.
				    		geterateCacheForEvent(context, resolver, task, start, end);
				    	} else if (cur1 != null) {
				    		cur1.close();
				    	}
					}
				} while (cur.moveToNext() == true);
			}
			cur.close();			
			
			// Cleared after all candidates are handled, when the task cursor was obtained. From
			// then on, setCommond may cancel this command again.
			if(cmd != null)
				cmd.isInProgress = false;	
		}
	}
	
	/**
	 * 将给定的 任务 的 给定时间段内的日程数据，生成Cache数据
	 * @param resolver
	 * @param task
	 * @param start
	 * @param end
	 */
	public void geterateCacheForEvent(Context context, ContentResolver resolver, Task task,
			Calendar start, Calendar end) {
		// Expands one repeating task over [start, end) into occurrence rows. end is changed in
		// place when the repetition stops earlier. A repeat type outside 1 to 4 produces no rows.
		LogUtil.log("iShareSync", Log.DEBUG, "geterateCacheForEvent：" + DateUtil.getStrFromDateTime(start, "yyyy-MM-dd") + ":::" + DateUtil.getStrFromDateTime(end, "yyyy-MM-dd"));
		
		Calendar actualStartTime = Calendar.getInstance();
		Calendar actualEndTime = Calendar.getInstance();
		Calendar actualRemindTime = Calendar.getInstance();
		// The task's start and end times must be set. The expanders advance actualStartTime in
		// place from here.
		actualStartTime.setTime(task.getStart_time());
		actualEndTime.setTime(task.getEnd_time());
		if(task.getRemind_time() != null) {
			actualRemindTime.setTime(task.getRemind_time());
		}
		
		// Example: an event from 09:00 to 10:30 with a reminder at 08:45 gives a duration of
		// 5,400,000 ms and an alertBefore of 900,000 ms. Each generated occurrence gets end =
		// start + duration and reminder = start − alertBefore.
		long duration = actualEndTime.getTimeInMillis() - actualStartTime.getTimeInMillis();
		long alertBefore = 0;
		if(task.getRemind_time() != null) {
			alertBefore = actualStartTime.getTimeInMillis() - actualRemindTime.getTimeInMillis();
		}
		
		// When the repetition ends before end, end becomes the repeat end plus one day, at the
		// same time of day. An occurrence on the repeat-end day itself is then still before end.
		if(task.getRepeat_end_time() != null) {
			Calendar repeatEnd = Calendar.getInstance();
			repeatEnd.setTime(task.getRepeat_end_time());
			
			if(end.after(repeatEnd)) {
				end.setTimeInMillis(repeatEnd.getTimeInMillis());
				end.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		
		// Exceptions are keyed by yyyy-MM-dd, the same form each expander builds from an
		// occurrence's start. A deleted exception suppresses that occurrence, and any other
		// exception replaces it with the exception task's own times.
		HashMap<String, EventException> exceptions = EventExceptionDao.getList(resolver, task.getTask_id(),
				start, end);
		
		// Daily Type
		if(task.getRepeat_type() == 1) {
			processDaily(context, task, start, end, actualStartTime, actualEndTime,
					actualRemindTime, duration, alertBefore, exceptions);
		}
		
		// Weekly Type
		if(task.getRepeat_type() == 2) {
			processWeekly(context, task, start, end, actualStartTime, actualEndTime,
					actualRemindTime, duration, alertBefore, exceptions);
		}
		
		// Monthly Type
		if(task.getRepeat_type() == 3) {
			processMonthly(context, task, start, end, actualStartTime, actualEndTime,
					actualRemindTime, duration, alertBefore, exceptions);
		}
		
		// Yearly Type
		if(task.getRepeat_type() == 4) {
			processYearly(context, task, start, end, actualStartTime, actualEndTime,
					actualRemindTime, duration, alertBefore, exceptions);
		}
	}

	private void processDaily(Context context,
			Task task,
			Calendar start,
			Calendar end,
			Calendar actualStartTime,
			Calendar actualEndTime,
			Calendar actualRemindTime,
			long duration,
			long alertBefore,
			HashMap<String, EventException> exceptions)
	{
		// days is one less than the day count DateUtil.getDaysBetween reports between the task's
		// start and the range start.
		int days = DateUtil.getDaysBetween(actualStartTime,
				start) - 1;
		
		boolean isTheFirst = false;
		// The series jumps forward by a whole number of intervals, which keeps its phase. Example:
		// interval 3 and days 10 give count 3, a jump of 9 days, and then the loop's first step
		// adds 3 more. When days is 0 or less, nothing is skipped and the stored start itself is
		// emitted first.
		if(days > 0) {
			if(task.getRepeat_interval() == 1) {
				actualStartTime.add(Calendar.DAY_OF_MONTH, days);
			} else {
				int count = days/task.getRepeat_interval();
				days = count*task.getRepeat_interval();
				actualStartTime.add(Calendar.DAY_OF_MONTH, days);
			}
		} else {
			isTheFirst = true;
		}
		
		List<CalendarTask> cts = new ArrayList<CalendarTask>();
		// Each pass first advances one interval, except on the very first pass when isTheFirst is
		// set, and then builds one row.
		while(actualStartTime.before(end)){
			if(!isTheFirst) {
				actualStartTime.add(Calendar.DAY_OF_MONTH, task.getRepeat_interval());
			} else {
				isTheFirst = false;
			}
			
			// 插入到cache表
			CalendarTask event = new CalendarTask();
			event.setTask_id(task.getTask_id());
			event.setCalendar_task_id(0);
			event.setSubject(task.getSubject());
			event.setRepeat(task.getRepeat_type());
			event.setIs_all_day(task.getIs_all_day());
			event.setTodo_type(task.getTodo_type());
			event.setCalendar_id(task.getCalendar_id());
			event.setHidden(task.getHidden());
			event.setColor(task.getColor());
			event.setMain_tag_id(task.getMain_tag_id());
			
			// 判断是否有事件特例
			String key = DateUtil.getStrFromDateTime(actualStartTime, "yyyy-MM-dd");
			EventException exception = exceptions.get(key);
			if(exception != null) {
				// A deleted exception writes no row. The loop goes on from this date, so the next
				// pass still advances by one interval.
				if(exception.getDeleted() == 1) {
					continue;
				}
				
				// Type 3 marks a replaced occurrence and links to the exception task through
				// real_task_id. Type 1, below, is an ordinary generated occurrence.
				event.setType(3);
				event.setReal_task_id(exception.getException_task_id());

				// 获取task的基本信息
				try {
					Task tmp = TaskDao.getEvent4Time(
							context.getContentResolver(),
							exception.getException_task_id());
					event.setSubject(tmp.getSubject());
					event.setIs_all_day(tmp.getIs_all_day());
					event.setTodo_type(tmp.getTodo_type());
					event.setActual_start_time(tmp.getStart_time());
					event.setActual_end_time(tmp.getEnd_time());
					if(tmp.getRemind_time() != null) {
						event.setActual_remind_time(tmp.getRemind_time());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				event.setType(1);
		
				// The same Calendars are reused for every occurrence, so each value is copied into
				// the row with getTime before the next change.
				event.setActual_start_time(actualStartTime.getTime());

				actualEndTime.setTimeInMillis(actualStartTime.getTimeInMillis() + duration);
				event.setActual_end_time(actualEndTime.getTime());
			
				if(task.getRemind_time() != null) {
					actualRemindTime.setTimeInMillis(actualStartTime.getTimeInMillis() - alertBefore);
					event.setActual_remind_time(actualRemindTime.getTime());
				}
			}
					
			// This check is needed because the advance at the top of the loop can pass end after
			// the while test has run. The overshooting row is dropped.
			if(actualStartTime.before(end)){
				cts.add(event);
			} else {
				break;
			}
		}

		// 插入数据
		if(cts.size() > 0) {
			// All of a task's occurrences are written in one batch. Nothing is written when none
			// falls before end.
			CalendarTaskDao.insertCalendarTasks(context, cts);
		}
	}
	
	private void processWeekly(Context context,
			Task task,
			Calendar start,
			Calendar end,
			Calendar actualStartTime,
			Calendar actualEndTime,
			Calendar actualRemindTime,
			long duration,
			long alertBefore,
			HashMap<String, EventException> exceptions)
	{
		// The same one-less day offset as in processDaily.
		int days = DateUtil.getDaysBetween(actualStartTime,
				start) - 1;
		
		boolean isTheFirst = false; // 第一次循环
		boolean isEntryFirst = true; // 进入循环
		if(days > 0) {
			// Jumps whole weeks, rounded down to a multiple of the interval, so the weekday of the
			// first start is kept. isEntryFirst then makes the first emission use that landed date
			// without a day step.
			int weeks = days/7;
			
			if(task.getRepeat_interval() == 1) {
				actualStartTime.add(Calendar.DAY_OF_MONTH, weeks*7);
			} else {
				int count = weeks/task.getRepeat_interval();
				weeks = count*task.getRepeat_interval();
				actualStartTime.add(Calendar.DAY_OF_MONTH, weeks*7);
			}
		} else {
			isTheFirst = true;
			isEntryFirst = false;
		}
		
		// Mask bit i stands for Calendar weekday i+1, and the list comes out in ascending order.
		// Example: mask 34 has bits 1 and 5 set, giving weekdays 2 and 6 (Monday and Friday).
		int mask = task.getRecurrence().getDay_of_week_mask();
		List<Integer> weekdays = new ArrayList<Integer>();
		
		for(int i=0; i<7; i++) {
			int p = (int) Math.round(Math.pow(2, i));
			if((mask & p) == p) {
				weekdays.add(i+1);
			}
		}
		
		// A mask with no weekday bits produces no rows at all.
		if(weekdays.isEmpty()) {
			return;
		}
		
		List<CalendarTask> cts = new ArrayList<CalendarTask>();
		while(actualStartTime.before(end)){
			int i = 0;
			
			// On the first pass, i starts at the position of the current weekday in the list so
			// the pattern continues from there. If that weekday is not in the list, i stays 0.
			int currentWeekday = actualStartTime.get(Calendar.DAY_OF_WEEK);
			if(isTheFirst || isEntryFirst) {
				for(int j=0; j<weekdays.size(); j++) {
					if(weekdays.get(j) == (currentWeekday)) {
						i = j;
						break;
					}
				}
			} else {
				// On later passes, start moves to Saturday (7) of the current week and then skips
				// repeat_interval − 1 whole weeks. Adding weekdays[0] days to a Saturday lands on
				// weekday weekdays[0] of the next week.
				if(currentWeekday != 7) {
					int tmp = 7 - currentWeekday;
					if(tmp > 0) {
						actualStartTime.add(Calendar.DAY_OF_MONTH, tmp);
					}
				}
				actualStartTime.add(
						Calendar.DAY_OF_MONTH,
						7*(task.getRepeat_interval() - 1));
			}
			
			for(; i<weekdays.size(); i++) {
				
				if(!isTheFirst) {
					int tmp = 0;
					
					// Each later weekday is reached by adding its gap from the previous one.
					// Example: for weekdays {2, 6} and interval 1, from Friday the walk goes to
					// Saturday, adds 2 to reach Monday and emits, then adds 4 to reach Friday and
					// emits.
					if(i>0) {
						tmp = weekdays.get(i-1);
					}
				
					if(!isEntryFirst) {
						actualStartTime.add(
							Calendar.DAY_OF_MONTH,
							(weekdays.get(i) - tmp));
					} else {
						isEntryFirst = false;
					}
				} else {
					isTheFirst = false;
				}
			
				// Dates before the range start are walked over but not written, so the pattern
				// stays aligned.
				if(actualStartTime.before(start)){
					continue;
				}
			
				CalendarTask event = new CalendarTask();
				event.setTask_id(task.getTask_id());
				event.setCalendar_task_id(0);
				event.setSubject(task.getSubject());
				event.setRepeat(task.getRepeat_type());
				event.setIs_all_day(task.getIs_all_day());
				event.setTodo_type(task.getTodo_type());
				event.setCalendar_id(task.getCalendar_id());
				event.setHidden(task.getHidden());
				event.setColor(task.getColor());
				event.setMain_tag_id(task.getMain_tag_id());
			
				// 判断是否有事件特例
				String key = DateUtil.getStrFromDateTime(actualStartTime,
						"yyyy-MM-dd");
				EventException exception = exceptions.get(key);
				if(exception != null) {
					if(exception.getDeleted() == 1) {
						continue;
					}
					
					event.setType(3);
					event.setReal_task_id(exception.getException_task_id());

					// 获取task的基本信息
					try {
						Task tmpEvent = TaskDao.getEvent4Time(
								context.getContentResolver(),
								exception.getException_task_id());
						event.setSubject(tmpEvent.getSubject());
						event.setIs_all_day(tmpEvent.getIs_all_day());
						event.setTodo_type(tmpEvent.getTodo_type());
						event.setActual_start_time(tmpEvent.getStart_time());
						event.setActual_end_time(tmpEvent.getEnd_time());
						if(tmpEvent.getRemind_time() != null) {
							event.setActual_remind_time(tmpEvent.getRemind_time());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					event.setType(1);
		
					event.setActual_start_time(actualStartTime.getTime());

					actualEndTime.setTimeInMillis(actualStartTime.getTimeInMillis() + duration);
					event.setActual_end_time(actualEndTime.getTime());

					if(task.getRemind_time() != null) {
						actualRemindTime.setTimeInMillis(actualStartTime.getTimeInMillis() - alertBefore);
						event.setActual_remind_time(actualRemindTime.getTime());
					}
				}

				// The break ends this week's weekdays once end is reached, and the outer while
				// test then fails as well.
				if(actualStartTime.before(end)) {
					cts.add(event);
				} else {
					break;
				}
			}
		}
		
		if(cts.size() > 0) {
			// All occurrences collected for this task are written in one batch, and only when at
			// least one fell inside [start, end).
			CalendarTaskDao.insertCalendarTasks(context, cts);
		}
	}
	
	private void processMonthly(Context context,
			Task task,
			Calendar start,
			Calendar end,
			Calendar actualStartTime,
			Calendar actualEndTime,
			Calendar actualRemindTime,
			long duration,
			long alertBefore,
			HashMap<String, EventException> exceptions)
	{
		// months is one less than DateUtil.getMonthsBetween. Unlike the daily case, a value of 0
		// also takes the jump.
		int months = DateUtil.getMonthsBetween(actualStartTime,
				start) - 1;
		
		boolean isTheFirst = false;
		if(months >= 0) {
			if(task.getRepeat_interval() == 1) {
				// Example: interval 2 and months 5 give count 2 and a jump of 4 months, and then
				// the loop adds 2 more.
				actualStartTime.add(Calendar.MONTH, months);
			} else {
				int count = months/task.getRepeat_interval();
				months = count*task.getRepeat_interval();
				actualStartTime.add(Calendar.MONTH, months);
			}
		} else {
			isTheFirst = true;
		}
		
		int day;
		int maxDay;
		
		int type = 0;
		int day_of_week = 0;
		
		// Instance above 0 selects the nth-weekday form. day_of_week is the bit position of the
		// weekday mask; for a one-bit mask 2^k it is k, so mask 16 gives 4. type comes from
		// TaskRepeatUtil.getTypeByMask.
		if(task.getRecurrence().getInstance() > 0) {
			type = TaskRepeatUtil.getTypeByMask(
					task.getRecurrence().getDay_of_week_mask());
			if(task.getRecurrence().getDay_of_week_mask() > 0) {
				day_of_week = (int) Math.round(
						Math.log(task.getRecurrence().getDay_of_week_mask()) /
						Math.log(2.0));
			}
		}
		
		List<CalendarTask> cts = new ArrayList<CalendarTask>();
		while(actualStartTime.before(end)){
			if(!isTheFirst) {
				actualStartTime.add(Calendar.MONTH, task.getRepeat_interval());
			} else {
				isTheFirst = false;
			}
			
			// Instance 0 selects the day-of-month form. Calendar.add(MONTH) pins an overflowing
			// day to the month's last day. Example: a day-31 rule moved into a 30-day month lands
			// on 30, which equals maxDay, so it is kept. The next add gives day 30 in a 31-day
			// month, which is reset to 31.
			if(task.getRecurrence().getInstance() == 0) {
				day = actualStartTime.get(Calendar.DAY_OF_MONTH);
				maxDay = actualStartTime.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				if(!(task.getRecurrence().getDay_of_month() == day
						|| day == maxDay)) {
					if(task.getRecurrence().getDay_of_month() > maxDay) {
						// 取最后一天
						actualStartTime.set(Calendar.DAY_OF_MONTH, maxDay);
					} else {
						// 取设置的日期
						actualStartTime.set(Calendar.DAY_OF_MONTH,
								task.getRecurrence().getDay_of_month());
					}
				}
			} else {
				// Calendar.MONTH is zero-based, and it is passed to TaskRepeatUtil as it stands.
				int dayOfMonth = TaskRepeatUtil.getDayOfMonth(
						actualStartTime.get(Calendar.YEAR),
						actualStartTime.get(Calendar.MONTH), 
						type,
						task.getRecurrence().getInstance(),
						day_of_week);
				
				actualStartTime.set(Calendar.DAY_OF_MONTH,
						dayOfMonth);
			}
			
			// 插入到cache表
			CalendarTask event = new CalendarTask();
			event.setTask_id(task.getTask_id());
			event.setCalendar_task_id(0);
			event.setSubject(task.getSubject());
			event.setRepeat(task.getRepeat_type());
			event.setIs_all_day(task.getIs_all_day());
			event.setTodo_type(task.getTodo_type());
			event.setCalendar_id(task.getCalendar_id());
			event.setHidden(task.getHidden());
			event.setColor(task.getColor());
			event.setMain_tag_id(task.getMain_tag_id());
			
			// 判断是否有事件特例
			String key = DateUtil.getStrFromDateTime(actualStartTime, "yyyy-MM-dd");
			EventException exception = exceptions.get(key);
			if(exception != null) {
				if(exception.getDeleted() == 1) {
					continue;
				}
				
				event.setType(3);
				event.setReal_task_id(exception.getException_task_id());
				
				// 获取task的基本信息
				try {
					Task tmpEvent = TaskDao.getEvent4Time(
							context.getContentResolver(),
							exception.getException_task_id());
					event.setSubject(tmpEvent.getSubject());
					event.setIs_all_day(tmpEvent.getIs_all_day());
					event.setTodo_type(tmpEvent.getTodo_type());
					event.setActual_start_time(tmpEvent.getStart_time());
					event.setActual_end_time(tmpEvent.getEnd_time());
					if(tmpEvent.getRemind_time() != null) {
						event.setActual_remind_time(tmpEvent.getRemind_time());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				event.setType(1);
		
				event.setActual_start_time(actualStartTime.getTime());

				actualEndTime.setTimeInMillis(actualStartTime.getTimeInMillis() + duration);
				event.setActual_end_time(actualEndTime.getTime());

				if(task.getRemind_time() != null) {
					actualRemindTime.setTimeInMillis(actualStartTime.getTimeInMillis() - alertBefore);
					event.setActual_remind_time(actualRemindTime.getTime());
				}
			}
			
			// As in processDaily, a row whose adjusted start reaches end is dropped and ends the
			// walk.
			if(actualStartTime.before(end)){
				cts.add(event);
			} else {
				break;
			}
		}
		
		// 插入数据
		if(cts.size() > 0) {
			// One batch insert per task; no write happens when the range held no occurrence.
			CalendarTaskDao.insertCalendarTasks(context, cts);
		}
	}
	
	private void processYearly(Context context,
			Task task,
			Calendar start,
			Calendar end,
			Calendar actualStartTime,
			Calendar actualEndTime,
			Calendar actualRemindTime,
			long duration,
			long alertBefore,
			HashMap<String, EventException> exceptions)
	{
		// The gap is the year difference minus one. The walk then steps exactly one year per pass,
		// and repeat_interval is not used.
		int years = start.get(Calendar.YEAR) - actualStartTime.get(Calendar.YEAR) - 1;
		
		boolean isTheFirst = false;
		if(years >= 0) {
			actualStartTime.add(Calendar.YEAR, years);
		} else {
			isTheFirst = true;
		}
		
		int day;
		int maxDay;
		
		int type = 0;
		int day_of_week = 0;
		
		// Same derivation of type and day_of_week as in processMonthly.
		if(task.getRecurrence().getInstance() > 0) {
			type = TaskRepeatUtil.getTypeByMask(
					task.getRecurrence().getDay_of_week_mask());
			if(task.getRecurrence().getDay_of_week_mask() > 0) {
				day_of_week = (int) Math.round(
						Math.log(task.getRecurrence().getDay_of_week_mask()) /
						Math.log(2.0));
			}
		}
		
		List<CalendarTask> cts = new ArrayList<CalendarTask>();
		while(actualStartTime.before(end)){
			if(!isTheFirst) {
				actualStartTime.add(Calendar.YEAR, 1);
			} else {
				isTheFirst = false;
			}
			
			// Calendar.add(YEAR) pins day 29 of month 2 to 28 in a non-leap year. Because 28
			// equals maxDay there, it is kept.
			if(task.getRecurrence().getInstance() == 0) {
				day = actualStartTime.get(Calendar.DAY_OF_MONTH);
				maxDay = actualStartTime.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				if(!(task.getRecurrence().getDay_of_month() == day
						|| day == maxDay)) {
					if(task.getRecurrence().getDay_of_month() > maxDay) {
						// 取最后一天
						actualStartTime.set(Calendar.DAY_OF_MONTH, maxDay);
					} else {
						// 取设置的日期
						actualStartTime.set(Calendar.DAY_OF_MONTH,
								task.getRecurrence().getDay_of_month());
					}
				}
			} else {
				int dayOfMonth = TaskRepeatUtil.getDayOfMonth(
						actualStartTime.get(Calendar.YEAR),
						actualStartTime.get(Calendar.MONTH), 
						type,
						task.getRecurrence().getInstance(),
						day_of_week);
				actualStartTime.set(Calendar.DAY_OF_MONTH,
						dayOfMonth);
			}
			
			// 插入到cache表
			CalendarTask event = new CalendarTask();
			event.setTask_id(task.getTask_id());
			event.setCalendar_task_id(0);
			event.setSubject(task.getSubject());
			event.setRepeat(task.getRepeat_type());
			event.setIs_all_day(task.getIs_all_day());
			event.setTodo_type(task.getTodo_type());
			event.setCalendar_id(task.getCalendar_id());
			event.setHidden(task.getHidden());
			event.setColor(task.getColor());
			event.setMain_tag_id(task.getMain_tag_id());
			
			// 判断是否有事件特例
			String key = DateUtil.getStrFromDateTime(actualStartTime, "yyyy-MM-dd");
			// Yearly occurrences are checked against exceptions by the same yyyy-MM-dd key.
			EventException exception = exceptions.get(key);
			if(exception != null) {
				if(exception.getDeleted() == 1) {
					continue;
				}
				
				event.setType(3);
				event.setReal_task_id(exception.getException_task_id());
				
				// 获取task的基本信息
				try {
					Task tmpEvent = TaskDao.getEvent4Time(
							context.getContentResolver(),
							exception.getException_task_id());
					event.setSubject(tmpEvent.getSubject());
					event.setIs_all_day(tmpEvent.getIs_all_day());
					event.setTodo_type(tmpEvent.getTodo_type());
					event.setActual_start_time(tmpEvent.getStart_time());
					event.setActual_end_time(tmpEvent.getEnd_time());
					if(tmpEvent.getRemind_time() != null) {
						event.setActual_remind_time(tmpEvent.getRemind_time());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				event.setType(1);
		
				event.setActual_start_time(actualStartTime.getTime());

				actualEndTime.setTimeInMillis(actualStartTime.getTimeInMillis() + duration);
				event.setActual_end_time(actualEndTime.getTime());

				if(task.getRemind_time() != null) {
					actualRemindTime.setTimeInMillis(actualStartTime.getTimeInMillis() - alertBefore);
					event.setActual_remind_time(actualRemindTime.getTime());
				}
			}
			
			if(actualStartTime.before(end)){
				cts.add(event);
			} else {
				break;
			}
		}
		
		// 插入数据
		if(cts.size() > 0) {
			// One batch insert of this task's yearly occurrences, skipped when none fell before
			// end.
			CalendarTaskDao.insertCalendarTasks(context, cts);
		}
	}
	
	/**
	 * 限定数量的 日程列表
	 * @param context
	 * @param resolver
	 * @param strStart
	 * @param strEnd
	 * @return
	 */
	public List<Task> getTodayEventsLimit100(Context context,
			ContentResolver resolver,
			String strStart,
			String strEnd)
	{	
		// There is no cache generation here and no synchronized lock, so this reads existing rows
		// only and can run alongside the synchronized readers.
		List<Task> tasks = new ArrayList<Task>();
		
		String strWhere = "";

    	// 不显示隐藏的日程
    	strWhere += "hidden = 0 ";
    	
		// As in the other queries, an event that started earlier counts when it ends after strStart.
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
				+ "actual_start_time < '" + strEnd + "')"
				+ " or (  actual_start_time < '" + strStart + "' and "
				+ "actual_end_time > '" + strStart + "'))";
    	
    	// The limit is appended to the sort-order string, so at most the 100 earliest-starting
    	// rows come back.
    	String orderAndLimit = "actual_start_time asc"
    			+ "  limit 100 ";
    	
    	final String[] columns = new String[] {
				"calendar_task_id",
				"type",
				"subject", "actual_start_time",
				"is_all_day", "actual_end_time",
				"color"
		};
    	
    	// Only the color column is read; there is no tag variant of this query.
    	Cursor cur = resolver.query(
    			CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
    			strWhere, null, orderAndLimit);
    	
    	if (cur != null) {
	    	if (cur.moveToFirst() == true) {
	    		do {	    		
    				Task task = new Task();
				    task.setSubject(cur.getString(cur.getColumnIndex("subject")));
				    task.setCalendar_task_id(cur.getInt(cur.getColumnIndex("calendar_task_id")));
				    task.setIs_all_day(cur.getInt(cur.getColumnIndex("is_all_day")));    				
				    task.setType(cur.getInt(cur.getColumnIndex("type")));
				
				    try {
				    	String strTmp = cur.getString(cur.getColumnIndex("actual_start_time"));
				    	task.setActual_start_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					
				    	strTmp = cur.getString(cur.getColumnIndex("actual_end_time"));
					
				    	task.setActual_end_time((strTmp != null && !strTmp.equals("")) ? DateUtil.dateTimeFormater.parse(strTmp) : null);
					    task.setColor(cur.getInt(cur.getColumnIndex("color")));
					} catch (ParseException e) {
						e.printStackTrace();
						cur.close();
					}
				
					tasks.add(task);
		    	} while (cur.moveToNext() == true);
	    	}
	    	cur.close();
    	}
	    
    	// A null cursor gives an empty list here, whereas getEvents returns null in that case.
    	return tasks;
	}
	
	/**
	 * 获取 今日日程总数
	 * @param context
	 * @param resolver
	 * @param strStart
	 * @param strEnd
	 * @return
	 */
	public synchronized int getTodayEventCount(Context context,
			ContentResolver resolver,
			String strStart,
			String strEnd)
	{
		// The cache is built first with a null key, so the count includes the generated
		// occurrences of repeating tasks.
		LogUtil.log("iShareSync", Log.DEBUG, "getTodayEventCount:" + strStart + ":::" + strEnd);
		
		// 获取符合查询条件的日程列表 Cursor， 生成并更新日程的Cache
		processNeedGenerateCacheTask(context, resolver, 
				null, strStart, strEnd);
		
		int count = 0;
	
		String strWhere = "";
		
		// 不显示隐藏的日程
		strWhere += "hidden = 0 ";
		
		strWhere += " and ( (actual_start_time >= '" + strStart + "' and "
				+ "actual_start_time < '" + strEnd + "')"
				+ " or (  actual_start_time < '" + strStart + "' and "
				+ "actual_end_time > '" + strStart + "'))";
		
		// With count(*) the query yields a single row, so LIMIT 100 does not cap the count. For
		// example, 250 matching rows still give 250.
		String orderAndLimit = "actual_start_time asc"
				+ "  limit 100 ";
		
		final String[] columns = new String[] {
		    "count(*) as row_count"
		};
		
		Cursor cur = resolver.query(
				CalendarTask.CalendarTaskCol.CONTENT_URI, columns,
				strWhere, null, orderAndLimit);
		
		// A null cursor, or a cursor with no row, gives 0.
		if (cur == null) {
			count = 0;
		} else {
			if (cur.moveToFirst() == true) {
				count = cur.getInt(cur.getColumnIndex("row_count"));
			}
			cur.close();
		}
		return count;
	}
}
