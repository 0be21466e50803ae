/*
 * Translates an event's time zone ID into a TZID for a single-property VTimeZone and back, using
 * the lookup maps in TimeZoneUtil. When no mapped ID exists on the way out, a display name is
 * written instead, and the way back accepts display names through its own map.
 */
package com.teldemex.isharesync.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VTimeZone;

public class VTimeZoneWrapper {
	public static VTimeZone resolve(Cursor c){
		String eventTimezone=c.getString(c.getColumnIndex("eventTimezone"));
		
		//convert java timezone to windows timezone
		String display4TZ=TimeZoneUtil.javaIdToWinIdMap.get(eventTimezone);
		// Unmatched IDs go to both the system log and the log file; the English display name is
		// then used, and getTimeZone gives GMT for an unknown ID.
		if (display4TZ == null){
			String msg = "cant not found timezone:" + eventTimezone;
			LogUtil.log("iShareSync",Log.ERROR,msg);
			FileUtil.writeLogFile(true,msg,false);
			// no windows match: fall back to the English display name of the java timezone
			display4TZ=TimeZone.getTimeZone(eventTimezone).getDisplayName(Locale.ENGLISH);
		}

		//ADD TZID
		Property property=PropertyFactoryImpl.getInstance().createProperty(Property.TZID);
		try {
			property.setValue(display4TZ);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PropertyList properties=new PropertyList();
		properties.add(property);
		
		return new VTimeZone(properties);
	}
	
	public static void resolve(VTimeZone tz,ContentValues values){
		String winTzId = tz.getTimeZoneId().getValue();
		String javaTzId = TimeZoneUtil.winIdToJavaIdMap.get(winTzId);
		// A TZID that is not in the ID map is tried as a display name and then mapped; if both
		// lookups fail, the device's default zone is stored.
		if (javaTzId == null){
			winTzId = TimeZoneUtil.winDisplayNameToIdMap.get(winTzId);
			javaTzId = TimeZoneUtil.winIdToJavaIdMap.get(winTzId);
		}
		TimeZone timeZone = null;
		if (javaTzId != null){
			timeZone = TimeZone.getTimeZone(javaTzId);
		}else{
			timeZone = TimeZone.getDefault();
		}
		values.put("eventTimezone", timeZone.getID());
	}

}
