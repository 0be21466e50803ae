/*
 * Reads and writes the recurrence row that belongs to a task, through a ContentResolver.
 * getRecurrence always returns an object, filled from the first matching row when there is one.
 * saveRecurrence inserts when recurrence_id is 0, taking the new id from the returned URI, and
 * otherwise updates by id, writing every field both ways.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.Recurrence;

public class RecurrenceDao 
{
	public static Recurrence getRecurrence(ContentResolver resolver , int task_id)
	{
		Recurrence recurrence = new Recurrence();
		
		// task_id is joined into the selection text; as an int it can only add digits and a sign.
		Cursor  cur = resolver.query(Recurrence.RecurrenceCol.CONTENT_URI, null , " task_id = " + String.valueOf( task_id ) , null, null );
		// A null cursor gives an object whose task_id is explicitly 0.
		if (cur == null ) { recurrence.setTask_id( 0 ); return recurrence; }

		// When no row matches, every field keeps the Recurrence constructor's value and task_id is
		// not set to the argument; only the first row is read.
		if(cur.moveToFirst())
		{
			recurrence.setTask_id( task_id) ;
			recurrence.setRecurrence_id( cur.getInt(cur.getColumnIndex("recurrence_id")));
			recurrence.setDay_of_week_mask(cur.getInt(cur.getColumnIndex("day_of_week_mask")) );
			recurrence.setDay_of_month(cur.getInt(cur.getColumnIndex("day_of_month")) );
			recurrence.setMonth_of_year(cur.getInt(cur.getColumnIndex("month_of_year")));
			recurrence.setInstance( cur.getInt(cur.getColumnIndex("instance")));
			recurrence.setRegenerate( cur.getInt(cur.getColumnIndex("regenerate")));
			recurrence.setOccurrence( cur.getInt(cur.getColumnIndex("occurrences")));
			recurrence.setEnd_type( cur.getInt(cur.getColumnIndex("end_type")));
		}
		
		cur.close();

		return recurrence;
	}
	
	
	public static boolean saveRecurrence( ContentResolver resolver , Recurrence recurrence )
	{
		boolean result = false;
		
		try {
			//新增Recurrence 
			if( recurrence.getRecurrence_id() == 0 ) 
			{
				Uri rowUri = resolver.insert(Recurrence.RecurrenceCol.CONTENT_URI, setContentValue( recurrence ));
				if(rowUri == null)  return false;

				// The second path segment of the insert URI becomes the new id; a non-numeric
				// segment throws and the catch returns false.
				int recurrence_id = Integer.parseInt(rowUri.getPathSegments().get(1));	
				recurrence.setRecurrence_id( recurrence_id );
			}
			else
			{
				int n = resolver.update(Recurrence.RecurrenceCol.CONTENT_URI, setContentValue( recurrence ), 
						" recurrence_id" + " = " + String.valueOf( recurrence.getRecurrence_id() ), null);
				// No row with this recurrence_id means the update failed.
				if( n == 0 )  return false;
			}
			result = true;
		} catch (Exception e) 
		{ 
			Log.e( "iShareSync" , e.getMessage() == null ? "" : e.getMessage() );
			result = false; 
		}
		return result; 
		
	}
	
	//設定recurrence 值
	private static ContentValues setContentValue( Recurrence recurrence )
	{
		ContentValues values = new ContentValues(); 
		
		// task_id is written on both insert and update, so an update can move the recurrence to
		// another task.
		values.put("task_id", recurrence.getTask_id() );		
		values.put("day_of_month", recurrence.getDay_of_month() );		
		values.put("day_of_week_mask", recurrence.getDay_of_week_mask() );		
		values.put("end_type", recurrence.getEnd_type() );		
		values.put("instance" , recurrence.getInstance() );		
		values.put("month_of_year" , recurrence.getMonth_of_year() );		
		values.put("occurrences", recurrence.getOccurrence() );		
		values.put("regenerate", recurrence.getRegenerate() );		
		
		return values;
	}
}
