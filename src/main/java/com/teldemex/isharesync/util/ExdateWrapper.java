package com.teldemex.isharesync.util;

import android.content.ContentValues;
import android.util.Log;

import com.teldemex.isharesync.domain.NativeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryImpl;

/**
 * This EXDATE is a multi-date one, so we want a wrapper to wrapping it to single date one for SQL insert.
 * EXDATE:20110522,20110523 will become two instance:
 * <ul>
 * <li>EXDATE:20110522</li>
 * <li>EXDATE:20110523</li>
 * </ul>
 * 
 */
public class ExdateWrapper {

    /**
     * Parse EXDATE Property in iCal file to single one, and return ContentValues for insert into the provider of Android
     * Calendar.
     * 
     * @param exDateProp the EXDATE property in iCal
     * @param cvNew the values of the recurring event the EXDATE belongs to
     * @return List<ContentValues>
     */
    public static List<ContentValues> resolve(Property exDateProp, ContentValues cvNew) {
        // An empty value still yields one element, so it produces one row built from an empty
        // date.
        String[] exDates = exDateProp.getValue().split(",");
        List<ContentValues> exEvents = new ArrayList<ContentValues>(exDates.length);

        try {
            TimeZone timezone = null;
            boolean allDay = false;

            // if the VALUE parameter is set, check for all-day dates; otherwise use the event timezone
            if (exDateProp.getParameter("VALUE") != null) {
                String dateTime = exDateProp.getParameter("VALUE").getValue();
                if (dateTime != null && dateTime.trim().equals("DATE")) {
                    cvNew.put("allDay", "1");
                    allDay = true;
                }
            }
            if (!allDay) {
                TimeZoneRegistry registry = new TimeZoneRegistryImpl();
                timezone = registry.getTimeZone(cvNew.getAsString("eventTimezone"));
            }

            // get the duration between start/end
            long duration = cvNew.getAsLong("dtend") - cvNew.getAsLong("dtstart");

            // loop through the EXDATE list
            for (String exDate : exDates) {

                // init a new ContentValues
                ContentValues exCV = new ContentValues();
                exCV.putAll(cvNew);

                // The series' own id and recurrence fields are dropped so the row is a single
                // instance. The parent's _sync_id is carried in ORIGINAL_SYNC_ID instead.
                exCV.remove("_sync_id");
                exCV.remove("dtstart");
                exCV.remove("dtend");
                exCV.remove("duration");
                exCV.remove("rrule");
                // mark the excluded instance as canceled
                exCV.put("eventStatus", Integer.valueOf(2));

                long time = 0;
                if (timezone != null) {
                    DateTime exDateEntry = new DateTime(exDate, (net.fortuna.ical4j.model.TimeZone) timezone);
                    time = VPropertyUtil.dateToMillis(exDateEntry);
                } else if (allDay) {
                    Date exDateEntry = new Date(exDate);
                    time = VPropertyUtil.dateToMillis(exDateEntry);
                }
                exCV.put("dtstart", time);
                exCV.put("dtend", time + duration);
                // Equal to dtstart, so the row names the occurrence of the series that it
                // replaces.
                exCV.put("originalInstanceTime", time);
                exCV.put(NativeEvent.NativeEventCol.ORIGINAL_SYNC_ID, cvNew.getAsString("_sync_id"));

                exEvents.add(exCV);
            }

        } catch (Exception e) {
            // An exception partway through is only logged, and the rows built before it are still
            // returned.
            LogUtil.log("iShareSync", Log.ERROR, e.getMessage(), e);
        }

        return exEvents;
    }

}
