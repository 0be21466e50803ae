/*
 * Maps calendar event rows to iCalendar events and back by running one wrapper per key, each
 * looked up from the shared GoogleVEventWrapper instance.
 */
package com.teldemex.isharesync.util;

import android.content.ContentValues;
import android.database.Cursor;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtStamp;

public class VEventWrapper {
	
	/**
	 * Key order shared by both directions; each key must have both a Google wrapper and a VEvent
	 * wrapper.
	 */
	private static String[] keys={"organizer",
		"rrule",
		"summary","description",
		"location","dtstart",
		"dtend","duration",
		"recurrence-id"};
	
	public static VEvent resolve(Cursor c){
		PropertyList properties=new PropertyList();
		GoogleVEventWrapper wrapperInstance=GoogleVEventWrapper.getInstance();
		for (String key:keys){
			GoogleVEventWrapper.IGoogleWrapper wrapper=wrapperInstance.getGoogleWrapper(key);
			wrapper.wrap(properties, c);
		}
		
		VEvent vevent=new VEvent(properties);
		// A DtStamp built with no argument holds the current time, and is added after the wrappers
		// so every event carries one.
		vevent.getProperties().add(new DtStamp());
		return vevent;
	}
	
	public static void resolve(VEvent vevent,ContentValues values){
		GoogleVEventWrapper wrapperInstance=GoogleVEventWrapper.getInstance();
		for (String key:keys){
			GoogleVEventWrapper.IVEventWrapper wrapper=wrapperInstance.getVEventWrapper(key);
			wrapper.wrap(values, vevent);
		}
		// When no wrapper set a duration, it is derived from the dtstart and dtend millis, so one
		// hour apart gives PT1H; a zero span on a row with allDay 1 becomes P1D, so the event
		// keeps a full day.
		if (!values.containsKey("duration")){
			DateTime dtStart=new DateTime(values.getAsLong("dtstart"));
			DateTime dtEnd=new DateTime(values.getAsLong("dtend"));
			Dur dur=new Dur(dtStart,dtEnd);
			if (dur.toString().equals("PT0S") && values.containsKey("allDay")
					&& values.getAsInteger("allDay")==1){
				values.put("duration", "P1D");
			}else{
				values.put("duration", dur.toString());
			}
		}
	}
}
