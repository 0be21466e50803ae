package com.teldemex.isharesync.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DateProperty;

/**
 * Maps each iCalendar property of a VEVENT to and from the column of a device calendar event.
 * Times are millis; timed values go out in UTC, all-day values as VALUE=DATE.
 */
public class GoogleVEventWrapper {

	/** device event row -> iCalendar property */
	public interface IGoogleWrapper {
		void wrap(PropertyList properties, Cursor c);
	}

	/** iCalendar property -> device event columns */
	public interface IVEventWrapper {
		void wrap(ContentValues values, VEvent vevent);
	}

	private static GoogleVEventWrapper instance = null;
	private HashMap<String, IGoogleWrapper> googleWrappers = new HashMap<String, IGoogleWrapper>();
	private HashMap<String, IVEventWrapper> vEventWrappers = new HashMap<String, IVEventWrapper>();

	private GoogleVEventWrapper() {
		add("organizer", new TextWrapper(Property.ORGANIZER, "organizer", "mailto:"));
		add("rrule", new TextWrapper(Property.RRULE, "rrule", null));
		add("summary", new TextWrapper(Property.SUMMARY, "title", null));
		add("description", new TextWrapper(Property.DESCRIPTION, "description", null));
		add("location", new TextWrapper(Property.LOCATION, "eventLocation", null));
		add("duration", new TextWrapper(Property.DURATION, "duration", null));
		add("dtstart", new DateWrapper(Property.DTSTART, "dtstart"));
		add("dtend", new DateWrapper(Property.DTEND, "dtend"));
		add("recurrence-id", new DateWrapper(Property.RECURRENCE_ID, "originalInstanceTime"));
	}

	public static synchronized GoogleVEventWrapper getInstance() {
		if (instance == null) {
			instance = new GoogleVEventWrapper();
		}
		return instance;
	}

	public IGoogleWrapper getGoogleWrapper(String key) {
		return googleWrappers.get(key);
	}

	public IVEventWrapper getVEventWrapper(String key) {
		return vEventWrappers.get(key);
	}

	private <W extends IGoogleWrapper & IVEventWrapper> void add(String key, W wrapper) {
		googleWrappers.put(key, wrapper);
		vEventWrappers.put(key, wrapper);
	}

	/** null when the column is absent or null */
	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return (index < 0 || c.isNull(index)) ? null : c.getString(index);
	}

	private static class TextWrapper implements IGoogleWrapper, IVEventWrapper {
		private String name, column, prefix;

		TextWrapper(String name, String column, String prefix) {
			this.name = name;
			this.column = column;
			this.prefix = prefix;
		}

		public void wrap(PropertyList properties, Cursor c) {
			String value = getString(c, column);
			if (value == null || value.equals("")) {
				return;
			}
			try {
				Property property = PropertyFactoryImpl.getInstance().createProperty(name);
				property.setValue(prefix == null ? value : prefix + value);
				properties.add(property);
			} catch (Exception e) {
				LogUtil.log("iShareSync", Log.ERROR, e.getMessage(), e);
			}
		}

		public void wrap(ContentValues values, VEvent vevent) {
			Property property = vevent.getProperty(name);
			if (property == null) {
				return;
			}
			String value = property.getValue();
			if (prefix != null && value.toLowerCase().startsWith(prefix)) {
				value = value.substring(prefix.length());
			}
			values.put(column, value);
		}
	}

	private static class DateWrapper implements IGoogleWrapper, IVEventWrapper {
		private String name, column;

		DateWrapper(String name, String column) {
			this.name = name;
			this.column = column;
		}

		public void wrap(PropertyList properties, Cursor c) {
			String value = getString(c, column);
			if (value == null || value.equals("")) {
				return;
			}
			long millis = Long.parseLong(value);
			Date date;
			if ("1".equals(getString(c, "allDay"))) {
				// all-day times are UTC midnight
				date = new Date(millis);
			} else {
				DateTime dateTime = new DateTime(millis);
				dateTime.setUtc(true);
				date = dateTime;
			}
			DateProperty property = (DateProperty) PropertyFactoryImpl.getInstance().createProperty(name);
			property.setDate(date);
			properties.add(property);
		}

		public void wrap(ContentValues values, VEvent vevent) {
			// DTEND is derived from DTSTART and DURATION when the event has none
			DateProperty property = name.equals(Property.DTEND) ? vevent.getEndDate()
					: (DateProperty) vevent.getProperty(name);
			if (property == null) {
				return;
			}
			values.put(column, property.getDate().getTime());
			if (name.equals(Property.DTSTART)) {
				if (!(property.getDate() instanceof DateTime)) {
					values.put("allDay", 1);
				}
				Parameter tzId = property.getParameter(Parameter.TZID);
				if (tzId != null) {
					String javaId = TimeZoneUtil.winIdToJavaIdMap.get(tzId.getValue());
					values.put("eventTimezone", javaId == null ? tzId.getValue() : javaId);
				}
			}
		}
	}
}
