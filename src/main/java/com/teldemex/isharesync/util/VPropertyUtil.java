package com.teldemex.isharesync.util;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;

/**
 * iCal property helpers (ical4j).
 */
public class VPropertyUtil {

	/**
	 * A property without parameters, e.g. createProperty("DESCRIPTION", "Reminder").
	 */
	public static Property createProperty(String name, String value) throws Exception {
		return PropertyFactoryImpl.getInstance().createProperty(name, new ParameterList(), value);
	}

	/**
	 * The time in milliseconds as the calendar provider stores it. A DateTime is an instant; a
	 * plain Date (VALUE=DATE, all day) is parsed by ical4j at UTC midnight, which is how the
	 * provider stores all-day events.
	 */
	public static long dateToMillis(Date date) {
		return date.getTime();
	}
}
