/*
 * Reads and writes calendar rows through an Android ContentResolver, turning cursor rows into
 * CalendarObj instances and CalendarObj fields into ContentValues. Saving inserts when calendar_id
 * is 0 and updates by id otherwise; after an insert the new id is read from the returned URI and a
 * guid built from it is written in a second update. Whenever a calendar is stored as default, the
 * is_default flag is cleared on every other row that has it set. Deleting a calendar also deletes
 * its tasks through TaskDao, and changes to existing or hidden calendars are passed on to
 * CalendarTaskDao.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarDao {
	
	/**
	 * Sorts by calendar_id when orderBy is null or empty; a null cursor yields an empty list
	 * because getCalendarsFromCursor skips it.
	 */
	public static ArrayList<CalendarObj> getAllCalendars(ContentResolver resolver, String orderBy) {
		if (orderBy == null || orderBy.equals("")) {
			orderBy = "calendar_id";
		}
		Cursor cur = resolver.query(CalendarObj.CalendarCol.CONTENT_URI, null, null, null, orderBy);
		ArrayList<CalendarObj> result;
		try {
			result = getCalendarsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			result = new ArrayList<CalendarObj>(0);
		}
		return result;
	}
	
	/**
	 * Reads only the sync columns from the Google calendar view for one account and keys the
	 * result by gc_id; returns null when the query gives no cursor and an empty map when no rows
	 * match.
	 */
	public static Map<String, CalendarObj> getCalendarsForSyncWithGoogle(ContentResolver resolver, int google_account_id) {
		String[] columns = new String[] {"calendar_id", "guid", "name", "update_time", "sync_time", "google_item_id", "gc_id"};
		// The account id is an int, so it is concatenated straight into the where clause instead
		// of bound as an argument.
		String strWhere = "google_account_id = " + google_account_id;
		String sortOrder = null; 
		Cursor cursor = resolver.query(CalendarObj.CalendarCol.CONTENT_V_CALENDAR_GOOGLE_URI, columns, strWhere, null, sortOrder);
		if (cursor == null) {
			return null;
		}
		
		Map<String, CalendarObj> result = new HashMap<String, CalendarObj>();
		
		if (cursor.moveToFirst()) {
			do {
				CalendarObj cal = new CalendarObj();
				cal.setCalendar_id(cursor.getInt(cursor.getColumnIndex("calendar_id")));
				cal.setGoogle_item_id(cursor.getInt(cursor.getColumnIndex("google_item_id")));
				cal.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				cal.setName(cursor.getString(cursor.getColumnIndex("name")));
				Date update_time;
				try {
					String temp = cursor.getString(cursor.getColumnIndex("update_time"));
					// A null or empty update_time is stored as null, while a parse failure leaves
					// update_time unset on the object and the row is still added.
					if (temp == null || temp.equals("")) {
						update_time = null;
					} else {
						update_time = DateUtil.dateTimeFormater.parse(temp);
					}
					cal.setUpdate_time(update_time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cal.setSync_time(cursor.getString(cursor.getColumnIndex("sync_time")));
				
				cal.setGc_id(cursor.getString(cursor.getColumnIndex("gc_id")));
				
				// HashMap.put replaces an earlier entry, so if two rows share a gc_id only the
				// last one read is kept.
				result.put(cal.getGc_id(), cal);
				
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return result;
	}
    
    /**
     * Returns null when the query gives no cursor, when no row matches, or when the mapped
     * calendar_id is not positive.
     */
    public static CalendarObj getCalendar(ContentResolver resolver, int calendar_id) {
    	Cursor cursor = resolver.query(CalendarObj.CalendarCol.CONTENT_URI, null, "calendar_id = ? ", new String[] { String.valueOf(calendar_id) }, null);
    	if (cursor == null) {
    		return null;
    	}
    	if (cursor.getCount() == 0) {
    		cursor.close();
    		return null;
    	}
    	CalendarObj result = new CalendarObj();
    	if (cursor.moveToFirst()) {
    		setObjFromCur(cursor, result);
    	}
    	cursor.close();
    	if (result.getCalendar_id() > 0) {
    		return result;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Returns false when the insert gives no URI, when the update touches zero rows, or when any
     * exception is thrown (its message is logged); useSetedUpdateTime is passed on to
     * setContentValue.
     */
    public static boolean saveCalendar(Context context, ContentResolver resolver, CalendarObj obj, boolean useSetedUpdateTime) {
    	try {
    		if (obj.getCalendar_id() == 0) {
    			Uri uri = resolver.insert(CalendarObj.CalendarCol.CONTENT_URI, setContentValue(false, obj, useSetedUpdateTime));
    			if (uri != null) {
    				// The second path segment is taken as the new row id; for example, segments
    				// calendar and 42 give id 42, which is stored on obj before the guid is built.
    				int id = Integer.parseInt(uri.getPathSegments().get(1));
    				obj.setCalendar_id(id);
    				// update guid
    				updateGuid(context, resolver, obj);
    				if (obj.isDefault()) {
    					setOtherNotDefault(resolver, obj.getCalendar_id());
    				}
    			} else {
    				return false;
    			}
    		} else {
    			int updatedRecord = resolver.update(CalendarObj.CalendarCol.CONTENT_URI, setContentValue(true, obj, useSetedUpdateTime), "calendar_id = ? ", new String[] { String.valueOf(obj.getCalendar_id()) });
    			if (updatedRecord == 0) {
    				return false;
    			} 
				if (obj.isDefault()) {
					setOtherNotDefault(resolver, obj.getCalendar_id());
				}
				// Only updates of existing calendars are passed to CalendarTaskDao; the insert
				// branch does not call it.
				CalendarTaskDao.updateCalendarInfo(resolver, obj);
    		}
    	} catch (Exception e) {
    		Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
    		return false;
    	}
    	return true;
    }
    
    /**
     * Tasks are removed only when at least one calendar row was deleted, and the method's result
     * reflects only that calendar delete.
     */
    public static boolean deleteCalendar(Context context, ContentResolver resolver, CalendarObj obj) {
    	String where = "calendar_id = ? ";
    	int deletedRecord = resolver.delete(CalendarObj.CalendarCol.CONTENT_URI, where, new String[] { String.valueOf(obj.getCalendar_id()) });
    	if (deletedRecord > 0) {
    		// A non-null sync_time sends every task of the calendar through the per-task
    		// TaskDao.deleteTask with its id, type, guid, sync_time and remind_time loaded;
    		// otherwise tasks are deleted in bulk by a where clause.
    		boolean deleted = obj.getSync_time() == null ? false : true;
    		if (deleted) {
    			String[] columns = new String[] { "task_id", "type", "guid", "sync_time", "remind_time" };
    			where = "calendar_id = " + obj.getCalendar_id();
    			Cursor cursor = resolver.query(Task.TaskCol.CONTENT_URI, columns, where, null, null);
    			if (cursor.moveToFirst()) {
    				do {
    					Task task = new Task();
    					int task_id = cursor.getInt(cursor.getColumnIndex("task_id"));
    					task.setTask_id(task_id);
    					int type = cursor.getInt(cursor.getColumnIndex("type"));
    					task.setType(type);
    					String guid = cursor.getString(cursor.getColumnIndex("guid"));
    					task.setGuid(guid);
    					String sync_time = cursor.getString(cursor.getColumnIndex("sync_time"));
    					task.setSync_time(sync_time);
    					String time = cursor.getString(cursor.getColumnIndex("remind_time"));
    					try {
    						// A null or empty remind_time becomes null; a parse failure leaves it
    						// unset, but the task is still deleted.
    						task.setRemind_time(time == null || time.equals("") ? null : DateUtil.dateTimeFormater.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						TaskDao.deleteTask(context, resolver, task);
    				} while (cursor.moveToNext());
    			}
    			cursor.close();
    		} else {
    			String strWhere = "calendar_id = " + obj.getCalendar_id();
    			TaskDao.deleteTask(context, resolver, strWhere, null);
    		}
    	}
    	return deletedRecord > 0;
    }
    
    /**
     * The cursor is closed after all rows are read; a null cursor gives an empty list.
     */
    private static ArrayList<CalendarObj> getCalendarsFromCursor(Cursor cursor) throws ParseException {
    	ArrayList<CalendarObj> result = new ArrayList<CalendarObj>();
    	if (cursor != null) {
    	    if (cursor.moveToFirst()) {
    	    	do {
    	    		CalendarObj obj = new CalendarObj();
    	    		setObjFromCur(cursor, obj);
    	    		result.add(obj);
    	    	} while (cursor.moveToNext());
        	}
    	    cursor.close();
    	}
    	return result;
    }
    
    /**
     * Flag columns are stored as integers, and any nonzero value maps to true, so 2 reads the same
     * as 1; if update_time does not parse, the field is left unset.
     */
    private static void setObjFromCur(Cursor cursor, CalendarObj obj) {
	    obj.setCalendar_id(cursor.getInt(cursor.getColumnIndex("calendar_id")));
	    obj.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
	    obj.setName(cursor.getString(cursor.getColumnIndex("name")));
	    obj.setColor(cursor.getInt(cursor.getColumnIndex("color")));
	    obj.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 0 ? false : true);
	    obj.setIs_default(cursor.getInt(cursor.getColumnIndex("is_default")) == 0 ? false : true);
	    obj.setSystem(cursor.getInt(cursor.getColumnIndex("system")) == 0 ? false : true);
	    obj.setSync_with_google(cursor.getInt(cursor.getColumnIndex("sync_with_google")) == 0 ? false : true);
	    obj.setSync_with_outlook(cursor.getInt(cursor.getColumnIndex("sync_with_outlook")) == 0 ? false : true);
	    obj.setSync_time(cursor.getString(cursor.getColumnIndex("sync_time")));
	    try {
			obj.setUpdate_time(DateUtil.dateTimeFormater.parse(cursor.getString(cursor.getColumnIndex("update_time"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * create_time is written only on insert, and update_time defaults to the current time string;
     * for example, an insert without useSetedUpdateTime writes the same string to both columns.
     */
    private static ContentValues setContentValue(boolean isUpdate, CalendarObj obj, boolean useSetedUpdateTime) {
		String currenttime = DateUtil.getCurrentTimeStr();
		ContentValues cv = new ContentValues();
		cv.put("name", obj.getName());
		cv.put("color", obj.getColor());
		cv.put("hidden", obj.isHidden());
		cv.put("is_default", obj.isDefault());
		cv.put("system", obj.isSystem());
		cv.put("sync_with_google", obj.isSync_with_google());
		cv.put("sync_with_outlook", obj.isSync_with_outlook());
		if (!isUpdate) {
			cv.put("create_time", currenttime);
		}
		if (useSetedUpdateTime) {
			// With useSetedUpdateTime, the object's own update_time replaces the current time;
			// create_time was already put, so it keeps the current time.
			currenttime = DateUtil.dateTimeFormater.format(obj.getUpdate_time());
		}
		cv.put("update_time", currenttime);
		return cv;
	}
    
    /**
     * Replaces the object's guid with one generated from its calendar_id and writes only that
     * column back to the row.
     */
    private static void updateGuid(Context context, ContentResolver resolver, CalendarObj cal) {
    	cal.setGuid(ShareSyncUtil.generateGUID(context, cal.getCalendar_id()));
    	ContentValues cv = new ContentValues();
		cv.put("guid", cal.getGuid());
		String where = "calendar_id = ?";
		String[] args = new String[] { String.valueOf(cal.getCalendar_id()) };
		resolver.update(CalendarObj.CalendarCol.CONTENT_URI, cv, where, args);
    }

	/**
	 * Writes only the hidden flag for this calendar, then passes the calendar to CalendarTaskDao.
	 */
	public static void setVisible(ContentResolver resolver, CalendarObj cal) {
		ContentValues cv = new ContentValues();
		cv.put("hidden", cal.isHidden());
		resolver.update(CalendarObj.CalendarCol.CONTENT_URI, cv, "calendar_id = ? ", new String[] { String.valueOf(cal.getCalendar_id()) });
		CalendarTaskDao.updateCalendarInfo(resolver, cal);
	}

	/**
	 * Setting is_default to true clears it on all other calendars; setting it to false makes no
	 * other calendar the default.
	 */
	public static void setDefault(ContentResolver resolver, CalendarObj cal) {
		ContentValues cv = new ContentValues();
		cv.put("is_default", cal.isDefault());
		resolver.update(CalendarObj.CalendarCol.CONTENT_URI, cv, "calendar_id = ? ", new String[] { String.valueOf(cal.getCalendar_id()) });
		if (cal.isDefault()) {
			setOtherNotDefault(resolver, cal.getCalendar_id());
		}
	}
	
	/**
	 * Matches every row except calendarId whose is_default is "1", so the calendar just made
	 * default keeps its flag.
	 */
	private static void setOtherNotDefault(ContentResolver resolver, int calendarId) {
		ContentValues notDefaultCV = new ContentValues();
		notDefaultCV.put("is_default", false);
		resolver.update(CalendarObj.CalendarCol.CONTENT_URI, notDefaultCV, "calendar_id != ? and is_default = ? ", new String[] { String.valueOf(calendarId), "1" });
	}

	/**
	 * Writes only the object's update_time, formatted with the shared date-time formatter, leaving
	 * every other column unchanged.
	 */
	public static void setUpdateTime(ContentResolver resolver, CalendarObj cal) {
		ContentValues cv = new ContentValues();
		cv.put("update_time", DateUtil.dateTimeFormater.format(cal.getUpdate_time()));
		resolver.update(CalendarObj.CalendarCol.CONTENT_URI, cv, "calendar_id = ? ", new String[] { String.valueOf(cal.getCalendar_id()) });
	}
	
}
