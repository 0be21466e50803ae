/*
 * Inserts links between a task and a tag, and removes all links of a task, through a
 * ContentResolver.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.TaskTag;

public class TaskTagDao
{
	public static boolean saveTaskTag( ContentResolver resolver , TaskTag taskTag )
	{
		boolean result = false;
		
		try {

			Uri rowUri = resolver.insert(TaskTag.TaskTagCol.CONTENT_URI, setContentValue( taskTag ));
			// A null row URI means the insert failed and the link keeps its old id.
			if(rowUri == null) return false;

			// The new link id is the second path segment of the returned URI; a non-numeric
			// segment throws and the catch returns false.
			int task_tag_id = Integer.parseInt(rowUri.getPathSegments().get(1)); 
			
			taskTag.setTask_tag_id(task_tag_id); 

			result = true;
		} catch (Exception e) 
		{ 
			Log.e( "iShareSync" , e.getMessage() == null ? "" : e.getMessage() );
			result = false;
		}
		return result;
	}	

	//刪除task tag by taskid
	public static boolean deleteTaskTagByTaskId( ContentResolver resolver , int taskId )
	{
		boolean result = false;
		
		String where = "task_id = ? "; 
		String[] whereArg = new String[] { String.valueOf( taskId ) };		
		// The number of rows deleted is ignored, so a task with no links still returns true.
		resolver.delete(TaskTag.TaskTagCol.CONTENT_URI, where, whereArg);

		result = true;
		
		return result;
	}
	
	//設定值
	private static ContentValues setContentValue( TaskTag taskTag )
	{
		ContentValues values = new ContentValues();
		values.put("task_id", taskTag.getTask_id());	
		values.put("tag_id", taskTag.getTag_id());
		
		return values;
	}
}
