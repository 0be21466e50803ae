/*
 * Converts between calendar reminder rows and iCalendar alarm components in both directions; on
 * the row side a reminder is a count of minutes before the event.
 */
package com.teldemex.isharesync.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Trigger;

public class VAlarmWrapper {
	
	public static VAlarm resolve(Cursor c){
		int minutes=c.getInt(c.getColumnIndex("minutes"));
		
		PropertyList properties=new PropertyList();
		// Dur takes days, hours, minutes and seconds; negating the minutes puts the trigger before
		// the start, so a 15-minute row becomes a trigger 15 minutes early.
		Dur trigger=new Dur(0,0,-minutes,0);
		properties.add(new Trigger(trigger));
		properties.add(Action.DISPLAY);
		try {
			// the description is created through the property factory helper
			properties.add(VPropertyUtil.createProperty("DESCRIPTION", "Reminder"));
		} catch (Exception exc) {
			// If the description fails, the alarm still has its trigger and action.
			LogUtil.log("iShareSync",Log.ERROR,exc.getMessage(),exc);
		}
		return new VAlarm(properties);
	}
	
	public static void resolve(VAlarm alarm,ContentValues values){
		Trigger trigger=(Trigger)alarm.getTrigger();
		Dur dur=trigger.getDuration();
		// Triggers with no duration leave values untouched.
		if (dur==null)
			return;
		// Only positive fields are summed and the sign is never read, so one hour thirty gives 90;
		// seconds are floored, so 90 seconds gives 1.
		int minutes=0;
		if (dur.getWeeks()>0)
			minutes+=dur.getWeeks()*7*24*60;
		if (dur.getDays()>0)
			minutes+=dur.getDays()*24*60;
		if (dur.getHours()>0)
			minutes+=dur.getHours()*60;
		if (dur.getMinutes()>0)
			minutes+=dur.getMinutes();
		if (dur.getSeconds()>0)
			minutes+=dur.getSeconds()/60;
		values.put("minutes", minutes);
		// Method is stored as 1 whenever a duration was converted.
		values.put("method", 1);
	}

}
