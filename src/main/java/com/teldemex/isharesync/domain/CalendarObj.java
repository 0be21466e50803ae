/*
 * Holds one calendar row as a plain bean and names the content URIs and column keys used to read
 * and write it. Callers fill an instance through the setters and read it back through the getters;
 * nothing here touches the database itself. The nested CalendarCol keeps the column strings and
 * three URIs under the DBProvider authority: the calendar path, a calendar_changed path and a
 * v_calendar_google path.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

public class CalendarObj 
{
	private int calendar_id;
	/**
	 * guid and name start empty rather than null, so a fresh object can be read as text before any
	 * setter runs.
	 */
	private String guid = "";
	private String name = "";
	/**
	 * color is -1 until set. Both sync flags start true, and hidden, is_default and system start
	 * false.
	 */
	private int color = -1;
	private boolean hidden = false;
	private boolean is_default = false;
	private boolean sync_with_google = true;
	private boolean sync_with_outlook = true;
	private boolean system = false;
	/**
	 * update_time is a Date but sync_time is a String, so the two timestamps are held in different
	 * forms.
	 */
	private Date update_time;
	private String sync_time;
	/**
	 * gc_id, google_item_id and googleAccountId have no matching constant in CalendarCol below.
	 */
	private String gc_id;
	private int google_item_id;
	private int googleAccountId;
	
	public int getCalendar_id() {
		return calendar_id;
	}
	public void setCalendar_id(int calendar_id) {
		this.calendar_id = calendar_id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	/**
	 * The getter is isDefault while the setter is setIs_default, so the pair does not share one
	 * naming pattern.
	 */
	public boolean isDefault() {
		return is_default;
	}
	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}
	public boolean isSync_with_google() {
		return sync_with_google;
	}
	public void setSync_with_google(boolean sync_with_google) {
		this.sync_with_google = sync_with_google;
	}
	public boolean isSync_with_outlook() {
		return sync_with_outlook;
	}
	public void setSync_with_outlook(boolean sync_with_outlook) {
		this.sync_with_outlook = sync_with_outlook;
	}
	public boolean isSystem() {
		return system;
	}
	public void setSystem(boolean system) {
		this.system = system;
	}
	public Date getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
	public String getSync_time() {
		return sync_time;
	}
	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}
	public String getGc_id() {
		return gc_id;
	}
	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}
	public int getGoogle_item_id() {
		return google_item_id;
	}
	public void setGoogle_item_id(int google_item_id) {
		this.google_item_id = google_item_id;
	}
	public int getGoogleAccountId() {
		return googleAccountId;
	}
	public void setGoogleAccountId(int googleAccountId) {
		this.googleAccountId = googleAccountId;
	}	
	
	
	/**
	 * Extends BaseColumns, so _ID and _COUNT are available beside the names listed here.
	 */
	public static final class CalendarCol implements BaseColumns
	{
		public static final Uri CONTENT_URI = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/calendar");
		public static final Uri CONTENT_URI_CHANGED = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/calendar_changed");
		public static final Uri CONTENT_V_CALENDAR_GOOGLE_URI = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/v_calendar_google");

		public static final String CALENDAR_ID = "calendar_id";
		public static final String GUID = "guid";
		public static final String NAME = "name";
		public static final String COLOR = "color";
		public static final String HIDDEN = "hidden";
		public static final String IS_DEFAULT = "is_default";
		public static final String SYNC_WITH_GOOGLE = "sync_with_google";
		public static final String SYNC_WITH_OUTLOOK= "sync_with_outlook";
		public static final String SYSTEM= "system";
		public static final String UPDATE_TIME= "update_time";
		public static final String SYNC_TIME= "sync_time";
		/**
		 * CREATE_TIME names a column that has no field in this bean.
		 */
		public static final String CREATE_TIME= "create_time";
	}
}
