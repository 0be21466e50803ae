/*
 * Fetches an event's reminders sorted by minutes in descending order and turns only the first row
 * into a VAlarm through VAlarmWrapper.resolve. The reminder with the largest minutes value
 * therefore wins. The method returns null when the cursor is null or the event has no reminders.
 */
package com.teldemex.isharesync.dao;

import android.content.Context;
import android.database.Cursor;

import com.teldemex.isharesync.domain.NativeReminder.NativeReminderCol;
import com.teldemex.isharesync.util.VAlarmWrapper;

import net.fortuna.ical4j.model.component.VAlarm;

public class NativeReminderDao {

    public static VAlarm getVAlarm(Context ctx, int eventId) {
        VAlarm result = null;

		String whereReminder = "event_id" + " =  ?  ";
		String[] whereReminderArgs = new String[]{String.valueOf(eventId)};
        Cursor cur = ctx.getContentResolver().query(NativeReminderCol.NATIVE_CONTENT_URI,
                null,
                whereReminder,
                whereReminderArgs,
                "minutes" + " desc " );

        if(cur != null){
            if(cur.moveToFirst()){
                result = VAlarmWrapper.resolve(cur);
            }
            cur.close();
        }

        return result;
    }

}
