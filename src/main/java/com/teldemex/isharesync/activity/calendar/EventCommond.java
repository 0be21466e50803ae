/*
 * Runs one event query on its own thread, chosen by the method name given at construction, and
 * hands it to EventDao along with the listener and a cache key. run first reads the calendar color
 * setting, then calls the EventDao method whose name matches, passing the caller's result
 * container for it to fill. The key from getKey identifies the query by its name and date range.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldemex.isharesync.dao.EventDao;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventCommond <T> extends Thread
{
	/**
	 * Query names accepted as method; run acts only on the first five, and any other name makes it
	 * return without querying.
	 */
	public final static String CMD_GETEVENTMAPFORCALENDARMONTHVIEW = "getEventMapForCalendarMonthView";
	public final static String CMD_GETISALLDAYEVENTMAPFORCALENDARWEEKVIEW = "getIsAllDayEventMapForCalendarWeekView";
	public final static String CMD_GETEVENTMAPFORCALENDARWEEKVIEW = "getEventMapForCalendarWeekView";	
	public final static String CMD_GETISALLDAYEVENTSFORCALENDARDAYVIEW = "getIsAllDayEventsForCalendarDayView";
	public final static String CMD_GETEVENTMAPFORCALENDARDAYVIEW = "getEventMapForCalendarDayView";
	public final static String CMD_GETEVENTS = "getEvents";
	public final static String CMD_GETTODAYEVENTCOUNT = "getTodayEventCount";
	public final static String CMD_GETTODAYEVENTSLIMIT100 = "getTodayEventsLimit100";	

	public final static int TYPE_MONTHLY = 1;
	public final static int TYPE_WEEKLY_ALL_DAY = 2;
	public final static int TYPE_WEEKLY = 3;
	public final static int TYPE_DAILY_ALL_DAY = 4;
	public final static int TYPE_DAILY = 5;
	public final static int TYPE_AGENDA = 6;
	public final static int TYPE_WEIDGET = 7;


	public int type;
	public boolean canCancel = true;
	public boolean isInProgress;

	private String method;
	private String strStart;
	private String strEnd;
	private Context context;
	private ContentResolver resolver;
	private EventGetListener listener;
	/**
	 * Container the DAO fills; its runtime type must match the query, a List for the day view's
	 * all-day events and a ConcurrentHashMap for the other four, or the cast in run throws
	 * ClassCastException.
	 */
	private T result;
	private String queryWhere;	
	
	
	public EventCommond(Context context, ContentResolver resolver, int type, EventGetListener listener,String method, String strStart, String strEnd, T result)
	{
		this.context = context;
		this.resolver = resolver;
		this.type = type;
		this.listener = listener;
		this.method = method;
		this.strStart = strStart;
		this.strEnd = strEnd;
		this.result = result;
	}
	
	/**
	 * Joins method, start and end with underscores, so method getEvents with start S and end E
	 * gives getEvents_S_E; equal queries over equal ranges share a key.
	 */
	public String getKey()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(method);
		builder.append("_");
		builder.append(strStart);
		builder.append("_");
		builder.append(strEnd);
		return builder.toString();
	}
	
	public void run()
	{			
		SharedPreferences settings = context.getSharedPreferences("mOffice_settings", 0); 
		final int calendar_color = Integer.valueOf(settings.getString("calendar_color", String.valueOf(0)));				
		
		// The branches are separate ifs, but at most one can match a given name; only the month
		// view can throw ParseException, which is printed and otherwise ignored.
		if (method.equals("getEventMapForCalendarMonthView"))
		{			
			try {
				EventDao.getInstance().getEventMapForCalendarMonthView(context, resolver, listener, getKey(), 
						calendar_color, strStart, strEnd, (ConcurrentHashMap) result);
			} catch (ParseException e) {				
				e.printStackTrace();
			}
		}
				
		if (method.equals("getIsAllDayEventMapForCalendarWeekView"))
		{			
			EventDao.getInstance().getIsAllDayEventMapForCalendarWeekView(context, resolver, listener, getKey(),
					calendar_color, strStart, strEnd, (ConcurrentHashMap) result);
		}
		
		if (method.equals("getEventMapForCalendarWeekView"))
		{
			EventDao.getInstance().getEventMapForCalendarWeekView(resolver, listener, getKey(), 
					calendar_color, strStart, strEnd, (ConcurrentHashMap) result);
		}
		
		if (method.equals("getIsAllDayEventsForCalendarDayView"))
		{			
			EventDao.getInstance().getIsAllDayEventsForCalendarDayView(context, resolver, listener, getKey(),
					calendar_color, strStart, strEnd, (List) result);
		}
		
		if (method.equals("getEventMapForCalendarDayView"))
		{
			EventDao.getInstance().getEventMapForCalendarDayView(resolver, listener, getKey(), 
				calendar_color, strStart, strEnd, (ConcurrentHashMap) result);
		}		
		
	
	}
	
	
	
}
