/*
 * Tag access through a ContentResolver: lists of tags in several shapes, name lookups,
 * comma-joined tag names for a task or a note, and saving and deleting. Renaming and deleting a
 * tag run as ContentProviderOperation batches. Those batches also set a new update_time on every
 * task and note linked to the tag through task_tag and note_tag. Most list readers share
 * getTagsFromCursor, which returns null for a null cursor, so those public lists can be null as
 * well as empty.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteTag;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.domain.TaskTag;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TagDao 
{
	/**
	 * Builds a map keyed by tag_id that holds name and color; a null cursor or no rows gives an
	 * empty map.
	 */
	public static ConcurrentHashMap<Integer, Tag> getAllTag( ContentResolver resolver)
	{
		ConcurrentHashMap<Integer, Tag> tags = new ConcurrentHashMap<Integer, Tag>(); 
	
        String[] projection = new String[]{ "tag_id" , "name" , "color" };
        
        String where = null ;
        //取得所有
        Cursor cur = resolver.query( Tag.TagCol.CONTENT_URI, projection, where, null, " lower( name ) ");
        if( cur != null )
        {
	        if(cur.moveToFirst())
			{
				do
				{
					Tag tag = new Tag();
					tag.setTag_id( cur.getInt( cur.getColumnIndex( "tag_id" )));
					tag.setName( cur.getString( cur.getColumnIndex( "name" ) ));
					tag.setColor( cur.getInt( cur.getColumnIndex( "color" ) ));
					
					// A repeated tag_id would overwrite the earlier entry, keeping the last row
					// read.
					tags.put( tag.getTag_id() , tag );
				}while( cur.moveToNext() );
			}
	        
	        cur.close();
        }
		return tags;
	}
	
	
	/**
	 * Uses the task-count view, so each Tag carries task_count; returns null when the cursor is
	 * null or parsing fails, and an empty list when there are no rows.
	 */
	public static ArrayList<Tag> getAllTages( ContentResolver resolver)
	{
	    ArrayList< Tag > list = null;
        
		String[] projection = new String[]{ "tag_id" , "name" , "create_time" , "update_time" 
				, "task_count"};
		
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_V_TAG_WITH_TASK_COUNT_URI, projection, null , null, " lower( name ) ");

		try {
			list=  getTagsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
        
		return list;
	}
	
	//取得所有Tag
	public static ArrayList<Tag> getAllTages4Event( ContentResolver resolver)
	{
	    ArrayList< Tag > list = null;
        
		// No count column is requested, so getTagsFromCursor leaves both counts unset.
		String[] projection = new String[]{ "tag_id" , "name" , "create_time" , "update_time" };
		
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_URI, projection, null , null, " lower( name ) ");
   
		try {
			list=  getTagsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
        
		return list;
	}
	
	//取得所有Tag
	public static ArrayList<Tag> getAllTages4Note( ContentResolver resolver)
	{
	    ArrayList< Tag > list = null;
        
		String[] projection = new String[]{ "tag_id" , "name" , "create_time" , "update_time" ,
				"note_count"};
		
		// Same shape as getAllTages but reads the note-count view, so each Tag carries note_count.
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_V_TAG_WITH_NOTE_COUNT_URI, projection, null , null, " lower( name ) ");

		try {
			list=  getTagsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
        
		return list;
	}
	
	//根據task 取得tag 
	public static String getAllTagesStr4Task(ContentResolver resolver, int taskId, int mainTagId )
	{
		// Joins the task's tag names, except the main tag, each followed by a comma: tags "A" and
		// "B" give "A,B,", and no tags gives "".
		String tages = "";
		
	    ArrayList<Tag> tagList = getAllTages4Task(resolver, taskId , mainTagId);
	    
	    if( tagList != null ) 
	    {
	    	for( int i = 0 ; i < tagList.size(); i++ )
	    	{
	    		Tag t = tagList.get( i );
	    		tages = tages + t.getName() + ",";
	    	}
	    }
	    
		return tages;
	}

	//根據task 取得tag 
	private static ArrayList<Tag> getAllTages4Task(ContentResolver resolver, int taskId, int mainTagId )
	{
	    ArrayList< Tag > list = null;
        
	    // The subquery on task_tag picks this task's tags and leaves out mainTagId; the where
	    // arguments are bound in the order mainTagId, then taskId.
	    String where = "tag_id in (select tag_id from task_tag where tag_id <> ? and task_id = ?)" ;
	    String[] whereArg = new String[] { String.valueOf( mainTagId ) , String.valueOf(taskId ) };	
	    
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_URI, null, where , whereArg, " lower( name ) ");

		try {
			list=  getTagsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
        
		return list;
	}

	//根據note 取得tag 
	public static String getAllTagesStr4Note(ContentResolver resolver, int noteId )
	{
		// Same joining as for tasks, so the result ends with a trailing comma, or is "" when the
		// note has no tags.
		String tags = "";
		
	    ArrayList<Tag> tagList = getAllTages4Note(resolver, noteId );
	    
	    if( tagList != null ) 
	    {
	    	for( int i = 0 ; i < tagList.size(); i++ )
	    	{
	    		Tag t = tagList.get( i );
	    		tags = tags + t.getName() + ",";
	    	}
	    }
	    
		return tags;
	}
	
	//根據note 取得tag 
	private static ArrayList<Tag> getAllTages4Note(ContentResolver resolver, int noteId )
	{
	    ArrayList< Tag > list = null;
        
	    // noteId is joined into the subquery as digits rather than bound as an argument.
	    String where = "tag_id in (select tag_id from note_tag where note_id = " + String.valueOf(noteId ) + ")" ;
	    
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_URI, null, where , null, " lower( name ) ");

		try {
			list=  getTagsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
        
		return list;
	}
	

	//刪除某tag
	public static boolean deleteTag( ContentResolver resolver , int tagId )
	{
		// The single argument array is shared by all seven operations, so each one selects by this
		// tag id.
		String[] pa = new String[] { String.valueOf( tagId)};
		
		// The batch runs in list order. The update_time bumps find tasks and notes through
		// task_tag and note_tag, so they must stay ahead of the deletes of those link rows at the
		// end. Main tag references are reset to 0 before the tag row goes. The method returns
		// false when the batch fails; batch errors are also printed.
		ArrayList< ContentProviderOperation > ops = new ArrayList<ContentProviderOperation>();
		//update task 的update time => 重取tag資訊
		ops.add( ContentProviderOperation.newUpdate( Task.TaskCol.CONTENT_URI )
				.withSelection( " task_id in (select task_id from task_tag where tag_id = ? )" , pa )
				.withValue( "update_time" , DateUtil.getCurrentTimeStr() )
				.build() );

		//update note 的update time => 重取tag資訊
		ops.add( ContentProviderOperation.newUpdate( Note.NoteCol.CONTENT_URI )
				.withSelection( " note_id in (select note_id from note_tag where tag_id = ? )" , pa )
				.withValue( "update_time" , DateUtil.getCurrentTimeStr() )
				.build() );
		
		//update task 的main tag
		ops.add( ContentProviderOperation.newUpdate( Task.TaskCol.CONTENT_URI )
				.withSelection( " main_tag_id = ? " , pa )
				.withValue( "main_tag_id" , "0" )
				.build() );
		
		//update calendar task 
		ops.add( ContentProviderOperation.newUpdate( CalendarTask.CalendarTaskCol.CONTENT_URI )
				.withSelection( " main_tag_id = ? " , pa )
				.withValue( "main_tag_id" , "0" )
				.build() );
		
		//delete tag
		ops.add( ContentProviderOperation.newDelete( Tag.TagCol.CONTENT_URI )
				.withSelection( "tag_id = ? " , pa )
				.build() );
		
		//delete task tag
		ops.add( ContentProviderOperation.newDelete( TaskTag.TaskTagCol.CONTENT_URI )
				.withSelection( "tag_id = ? " , pa )
				.build() );
		
		//delete note tag
		ops.add( ContentProviderOperation.newDelete( NoteTag.NoteTagCol.CONTENT_URI )
				.withSelection( "tag_id = ? " , pa )
				.build() );

		try {
			// The authority string has to name the provider that serves these URIs, or the batch
			// is not applied.
			resolver.applyBatch( "com.teldemex.isharesync.dao.DBProvider" , ops );
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}    
		
		// True means the batch ran without throwing; the rows each operation touched are not
		// checked.
		return true;
	}
	
	public static boolean saveTag( ContentResolver resolver , Tag tag )
	{
		boolean result = false;
		
		try {
			//新增Tag 
			if( tag.getTag_id() == 0 ) 
			{
				// The insert path uses setContentValue, so a new tag gets both create_time and
				// update_time.
				Uri rowUri = resolver.insert(Tag.TagCol.CONTENT_URI, setContentValue( false , tag ));
				if(rowUri == null) return false;

				int tag_id = Integer.parseInt(rowUri.getPathSegments().get(1)); 
				tag.setTag_id( tag_id );
				// Only the insert path calls this; a rename goes through the batch below and does
				// not.
				mOffice.getTagHashMapKey_ID(true);
			}
			else
			{
				// A rename updates the tag's name and update_time, then stamps update_time on
				// linked notes and tasks; the links are found through note_tag and task_tag, which
				// the rename leaves in place.
				ArrayList< ContentProviderOperation > ops = new ArrayList<ContentProviderOperation>();
				//update tag
				ops.add( ContentProviderOperation.newUpdate( Tag.TagCol.CONTENT_URI )
						.withSelection( "tag_id = ? " ,  new String[] { String.valueOf( tag.getTag_id())} )
						.withValue( "name" , tag.getName() )
						.withValue( "update_time", DateUtil.getCurrentTimeStr() )
						.build() );

				//update note 的update time => 重取tag資訊
				ops.add( ContentProviderOperation.newUpdate( Note.NoteCol.CONTENT_URI )
						.withSelection( " note_id in (select note_id from note_tag where tag_id = ? )" ,  new String[] { String.valueOf( tag.getTag_id())} )
						.withValue( "update_time" , DateUtil.getCurrentTimeStr() )
						.build() );

				//update task 的update time => 重取tag資訊
				ops.add( ContentProviderOperation.newUpdate( Task.TaskCol.CONTENT_URI )
						.withSelection( " task_id in (select task_id from task_tag where tag_id = ? )" , new String[] { String.valueOf( tag.getTag_id())} )
						.withValue( "update_time" , DateUtil.getCurrentTimeStr() )
						.build() );				
				
				resolver.applyBatch( "com.teldemex.isharesync.dao.DBProvider" , ops );
			}
			// A batch that matches no tag row still reaches this point, so an unknown tag_id
			// returns true.
			result = true;
		} catch (Exception e) 
		{ 
			Log.e( "iShareSync" , e.getMessage() == null ? "" : e.getMessage() );
			result = false;
		}
		return result;
	}
	
	//tag name 是否存在
	public static boolean isTagExists( ContentResolver resolver , Tag tag )
	{
		boolean result = false;
		
		String where = "name = ? "; 
		String[] whereArg = new String[] { tag.getName() };		
		
		// An existing tag is excluded by its own id, so it can keep its current name without
		// counting as a duplicate.
		if( tag.getTag_id() > 0 )
		{
			where = where + " and " + "tag_id" + "  != ? ";
			whereArg = new String[] { tag.getName(), String.valueOf( tag.getTag_id())};
		}
		
		//執行
		Cursor cur = resolver.query(Tag.TagCol.CONTENT_URI, null, where, whereArg, null);
		if(cur != null)
		{
			result = cur.moveToFirst();
			cur.close();
		}
		return result;
	}
	
	//get tag by name
	public static Tag getTag( ContentResolver resolver , String name )
	{
		Tag tag = null;
		
		String where = "name = ? "; 
		String[] whereArg = new String[] { name };		

		Cursor cur = resolver.query(Tag.TagCol.CONTENT_URI, null, where, whereArg, null);
		if(cur != null)
		{
			// Only the first match is read, and it carries only id and name; color and counts stay
			// unset.
			if( cur.moveToFirst() )
			{
				tag = new Tag();
				tag.setTag_id( cur.getInt(cur.getColumnIndex("tag_id")));
				tag.setName( cur.getString( cur.getColumnIndex( "name" ) ));
			}
			
			cur.close();
		}
		return tag;
	}
	

	//將dbCursor轉換成 List<Tag>
	private static ArrayList<Tag> getTagsFromCursor( Cursor cur ) throws ParseException
	{
		ArrayList<Tag> tagList = null;
		// A null cursor returns null, not an empty list; callers check for null.
		if(cur == null) return tagList;
		
		tagList = new ArrayList<Tag>();
		
		if(cur.moveToFirst())
		{
			do
			{
				Tag tag = new Tag();
				tag.setName( cur.getString(cur.getColumnIndex("name")));	
				tag.setTag_id(cur.getInt(cur.getColumnIndex( "tag_id" )));
				// Each count is set only when its column is present, because getColumnIndex gives
				// -1 otherwise; a cursor from the plain tag URI leaves both unset.
				if( cur.getColumnIndex( "task_count" ) != -1 ) tag.setTaskCount( cur.getInt(cur.getColumnIndex( "task_count" )) ) ;
				if( cur.getColumnIndex( "note_count" ) != -1 ) tag.setNoteCount( cur.getInt(cur.getColumnIndex( "note_count" )) ) ;
				
				tagList.add(tag);
			}while( cur.moveToNext() );
		}
		
		// The cursor passed in is closed here.
		cur.close();
		
		return tagList;
	}

	private static ContentValues setContentValue( boolean isUpdate, Tag tag )
	{
		ContentValues values = new ContentValues();
		values.put("name", tag.getName() );		
		//Case 新增
		if( !isUpdate ) values.put("create_time", DateUtil.getCurrentTimeStr() );
		values.put("update_time", DateUtil.getCurrentTimeStr() );
		
		return values;
	}
	
}
