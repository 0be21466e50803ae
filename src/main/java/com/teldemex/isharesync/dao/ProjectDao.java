/*
 * Static helpers that read and write project rows through a ContentResolver. saveProject inserts
 * when project_id is 0 and updates otherwise; a new row's id is parsed from the returned URI and
 * then used to build and store a guid in a second update. deleteProject removes the project row
 * first, then loads that project's tasks and hands each one to TaskDao.deleteTask. The remaining
 * methods count projects, list them with task counts from a view, and look projects up by name.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.Project;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class ProjectDao 
{	
	
	/**
	 * Asks the provider for the aggregate "count(*) as row_count" instead of fetching rows;
	 * returns 0 when the cursor is null or has no row.
	 */
	public static int countProject(ContentResolver resolver)
	{
		String[] projection = { "count(*) as row_count" };
		Cursor cur = resolver.query(Project.ProjectCol.CONTENT_URI, projection, null, null, null);
		int count = 0;
		if(cur != null)
		{
			if(cur.moveToFirst())
				count = cur.getInt(cur.getColumnIndex("row_count")); 
			cur.close();
		}
		return count;
	}

	//取得所有Project的列表
	public static ArrayList<Project> getAllProjects(ContentResolver resolver)
	{
		String[] projection = { "project_id", "name", "task_count"};
		
		// Sorting by lower(name) orders the list without regard to case, so "apple" comes before
		// "Banana".
		Cursor cur = resolver.query(Project.ProjectCol.CONTENT_V_PROJECT_WITH_TASK_COUNT_URI, projection, null, null, " lower(name)");
		
		// A ParseException is printed and an empty list is returned, so callers never get null
		// here.
		try {
			return getProjectsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			return new ArrayList<Project>(0);
		}
	}

	//save project
	public static boolean saveProject( Context context , ContentResolver resolver , Project project )
	{
		boolean result = false;
		
		try {
			//新增Project 
			if( project.getProject_id() == 0 ) 
			{
				// Passing false makes setContentValue add create_time as well as update_time.
				Uri rowUri = resolver.insert(Project.ProjectCol.CONTENT_URI, setContentValue( false , project ));
				if(rowUri == null) return false;

				// The new id is the second path segment of the returned URI, so segments
				// ["project", "12"] give 12; a non-numeric segment throws and is caught below,
				// returning false.
				int project_id = Integer.parseInt(rowUri.getPathSegments().get(1));
				
				project.setProject_id( project_id );
				
				// The guid is built from the id, so it can only be written after the insert; the
				// result of that update is not checked.
				updateGuid( context , resolver , project );
			}
			else
			{
				int n = resolver.update(Project.ProjectCol.CONTENT_URI, setContentValue( true , project ), 
						"project_id = ? ", new String[] { String.valueOf( project.getProject_id() )} );
				// Zero rows updated means no row has this project_id, which is reported as a
				// failure.
				if( n == 0 ) return false;
			}
			result = true;
		} catch (Exception e) 
		{ 
			// A null exception message is logged as an empty string.
			Log.e( "iShareSync" , e.getMessage() == null ? "" : e.getMessage() );
			result = false; 
		}
		return result; 
		
	}
	
	//delete  ==>> 刪除某個project
	public static boolean deleteProject( Context context , ContentResolver resolver , Project project )
	{	
		boolean result = false;
		//删除Project及其任务
		int n = resolver.delete( Project.ProjectCol.CONTENT_URI, "project_id = ? ", 
				new String[] { String.valueOf( project.getProject_id() )} );
		// Tasks are fetched and deleted only when at least one project row was removed; otherwise
		// the method returns false and leaves the tasks alone.
		if( n > 0 )
		{
			// Each Task is filled with only these columns before it is passed to
			// TaskDao.deleteTask.
			String[] selectColumn = new String[]{ "task_id" , "type" , "guid" , "sync_time" , "remind_time" };
			String where = "project_id = ?";
			Cursor cur = resolver.query(Task.TaskCol.CONTENT_URI, selectColumn, where , 
					new String[] { String.valueOf( project.getProject_id() )} , "task_id" );
			if(cur.moveToFirst())
			{
				do
				{
					Task task = new Task();
					task.setTask_id( cur.getInt(cur.getColumnIndex("task_id")));
					task.setType( cur.getInt(cur.getColumnIndex("type"))) ;
					task.setGuid( cur.getString(cur.getColumnIndex("guid")) );
					task.setSync_time( cur.getString( cur.getColumnIndex("sync_time")) );
								
					// A null or empty remind_time gives a null remind time; if parsing fails, the
					// remind time stays unset and the task is still deleted.
					String temp = cur.getString(cur.getColumnIndex("remind_time"));
					//依據formate parse date
					try { task.setRemind_time( temp == null || temp.equals("") ? null : DateUtil.dateTimeFormater.parse(temp)  ); } 
					catch ( ParseException e) { e.printStackTrace();	}		
									
					//删除 task 
					TaskDao.deleteTask(context, resolver, task);
				}while( cur.moveToNext() );
				
			}
			cur.close();
			// Returns true once the project row is gone, even when it had no tasks.
			result = true;
		}
		
		return result;
	}

	//project name 是否存在
	public static boolean isProjectExists( ContentResolver resolver , Project project )
	{
		boolean result = false;
		
		String where = "name = ? ";
		String[] whereArg = new String[] { project.getName() };		
		
		// An existing project is excluded from the match, so saving project 7 under its own name
		// "Home" is not a duplicate; only another row named "Home" is.
		if( project.getProject_id() > 0 )
		{
			where = where + " and " + "project_id" + "  != ? ";
			whereArg = new String[] { project.getName(), String.valueOf( project.getProject_id())};
		}

		Cursor cur = resolver.query(Project.ProjectCol.CONTENT_URI, null, where, whereArg, null);
		if(cur != null)
		{
			// Any matching row makes the name count as taken.
			result = cur.moveToFirst();
			cur.close();
		}
		return result;
	}
	
	//get project by name
	public static Project getProject( ContentResolver resolver , String projectName )
	{
		Project project = null;
		
		String where = "name = ? ";
		String[] whereArg = new String[] { projectName};		

		Cursor cur = resolver.query(Project.ProjectCol.CONTENT_URI, null, where, whereArg, null);
		if(cur != null)
		{
			// Only the first matching row is used, and only its name and id are filled; the method
			// returns null if nothing matches or the cursor is null.
			if( cur.moveToFirst())
			{
				project = new Project();
				project.setName( cur.getString(cur.getColumnIndex("name")));
				project.setProject_id( cur.getInt(cur.getColumnIndex("project_id")));						
			}
			
			cur.close();
		}
		return project;
	}
	
	//将dbCursor转换成 List<Project>
	private static ArrayList<Project> getProjectsFromCursor( Cursor cur ) throws ParseException
	{
		ArrayList<Project> projectList = new ArrayList<Project>();
		// A null cursor yields an empty list rather than null.
		if(cur != null)
		{
			if(cur.moveToFirst())
			{
				do
				{
					
					Project project = new Project();
					project.setName( cur.getString(cur.getColumnIndex("name")));
					project.setProject_id( cur.getInt(cur.getColumnIndex("project_id")));						
					// task_count is read only when the projection included it, because
					// getColumnIndex returns -1 for a missing column.
					if( cur.getColumnIndex( "task_count" ) != -1 ) project.setTaskCount( cur.getInt(cur.getColumnIndex( "task_count" )) ) ;
					
					projectList.add(project);
					
				}while( cur.moveToNext() );
			}
			
			// The cursor passed in is closed here, so callers must not use it afterwards.
			cur.close();
		}
		
		return projectList;
	}
	
	//設定project 值
	private static ContentValues setContentValue( boolean isUpdate , Project project )
	{
		//get current time
		String currenttime = DateUtil.getCurrentTimeStr();
		
		ContentValues args = new ContentValues();
		args.put("name", project.getName() );	

		// On insert, create_time and update_time get the same timestamp string.
		if( !isUpdate ) args.put("create_time", currenttime );
		args.put("update_time", currenttime );
		
		return args;
	}
	
	//更新guid
	private static void updateGuid( Context context , ContentResolver resolver , Project project )
	{
		// The project must already carry its database id, because the guid is generated from it.
		project.setGuid( ShareSyncUtil.generateGUID(context , project.getProject_id() ));
		
		ContentValues args = new ContentValues();
		args.put( "guid" , project.getGuid() );		
		
		String[] pk = new String[] { String.valueOf( project.getProject_id())};			
		resolver.update(Project.ProjectCol.CONTENT_URI, args , "project_id = ?" , pk  );
	}
}
