/*
 * Home screen that shows live counts of tasks per view (inbox, today, tomorrow, scheduled,
 * starred, all) and the project count, and opens the matching screen when a tile is tapped.
 * onCreate binds the count views, attaches one shared click listener and registers a content
 * observer. taskStat then reruns every count query on each onResume and whenever the observer sees
 * a change under the task change URI. The observer is unregistered in onDestroy, and onStart and
 * onStop open and close an analytics session.
 */
package com.teldemex.isharesync.activity.task;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.note.NoteFolderActivity;
import com.teldemex.isharesync.activity.note.NoteListActivity;
import com.teldemex.isharesync.activity.project.ProjectActivity;
import com.teldemex.isharesync.activity.tag.TagActivity;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.dao.ProjectDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainActivity extends BaseActivity {
	/**
	 * Count labels are looked up once in setCtrls and taskStat writes into them, so setCtrls must
	 * run before the first onResume.
	 */
	TextView tvInboxCount;
	TextView tvTodayCount;
	TextView tvTomorrowCount;
	TextView tvScheduleCount;
	TextView tvStarCount;
	TextView tvProjectsCount;
	TextView tvTagesCount;
	TextView tvTaskCount;
	TextView tvCalendarCount;
	TextView tvNotesCount;
	/**
	 * Created during field initialization, so its Handler is bound to the thread that constructs
	 * the activity, and onChange is delivered on that thread, where taskStat may update views.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// Inherited flag, turned off for this screen.
		sortAndSearch = false;

		setFooterButtonListeners();
		setCtrls();
		setListeners();
		// Registered once here and removed in onDestroy, so the observer matches the activity's
		// lifetime.
		registerContentObservers();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.logEvent("App");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Counts are recomputed on every return to the screen, not only on creation.
		taskStat();
	}
	
	private void setCtrls(){
		tvInboxCount = (TextView)findViewById(R.id.tvInboxCount);
		tvTodayCount = (TextView)findViewById(R.id.tvTodayCount);
		tvTomorrowCount = (TextView)findViewById(R.id.tvTomorrowCount);
		tvScheduleCount = (TextView)findViewById(R.id.tvScheduleCount);
		tvStarCount = (TextView)findViewById(R.id.tvStarCount);
		tvProjectsCount = (TextView)findViewById(R.id.tvProjectsCount);
		tvTagesCount  = (TextView)findViewById(R.id.tvTagesCount);
		tvTaskCount = (TextView)findViewById(R.id.tvTaskCount);
		tvCalendarCount = (TextView)findViewById(R.id.tvCalendarCount);
		tvNotesCount = (TextView)findViewById(R.id.tvNotesCount);
	}
	private void taskStat(){
		// Dates are compared as yyyy-MM-dd strings; in this fixed-width form string order equals
		// date order, so the SQL comparisons against a formatted day work.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar today = new GregorianCalendar();//today
		today.setTime(new Date());
		GregorianCalendar tomorrow = new GregorianCalendar();//tomorrow
		tomorrow.setTime(new Date());
		tomorrow.add(GregorianCalendar.DATE, 1);
		GregorianCalendar theDayAfterTomorrow = new GregorianCalendar();//the day after tomorrow
		theDayAfterTomorrow.setTime(new Date());
		theDayAfterTomorrow.add(GregorianCalendar.DATE, 2);
		
		Cursor cur = null;
		try{
			// Each query projects only count(*) under the alias row_count, so a successful cursor
			// has one row whose row_count column holds the number shown.
			String columns[] = new String[]{"count(*) as row_count"};
			//inbox
			String where = "type = 2 and is_deleted = 0 and status = 0";
			where+=" and task.start_time_type = ? and task.end_time_type = ? ";
			// Every bucket shares the filter type = 2, is_deleted = 0, status = 0; the inbox also
			// requires both time-type columns to equal 1, passed as bound arguments.
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, new String[]{String.valueOf(1), String.valueOf(1)}, null);
			if(null != cur && cur.moveToFirst()){
				tvInboxCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				// The cursor is closed here so the variable can be reused; the finally block only
				// closes whichever cursor is still open at the end.
				cur.close();
			}else{
				tvInboxCount.setText("0");
			}
			//today=start_time or end_time<tomorrow
			where = "type = 2 and is_deleted = 0 and status = 0";
			where+=" and ("
				+" ( task.start_time_type = "+0 +" and task.start_time < '"+formater.format(tomorrow.getTime())+"') " 
				+"or ( task.end_time_type = "+0 +" and task.end_time < '"+formater.format(tomorrow.getTime())+"'))";
			// Today uses only an upper bound of tomorrow's date, so overdue tasks with an earlier
			// start or end date are counted too. A task counts if either its start or its end
			// qualifies, and each side is checked only when its time type is 0.
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, null, null);
			if(null != cur && cur.moveToFirst()){
				tvTodayCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				cur.close();
			}else{
				tvTodayCount.setText("0");
			}
			//tomorrow=start_time or end_time between tomorrow and the day after tomorrow
			where = "type = 2 and is_deleted = 0 and status = 0";
			where+=" and ("
				+"( task.start_time_type = "+0 +" and task.start_time >= '"+formater.format(tomorrow.getTime())+"'" 
				+" and task.start_time < '"+formater.format(theDayAfterTomorrow.getTime())+"')"	
				+ " or ( task.end_time_type = "+0 +" and task.end_time >= '"+formater.format(tomorrow.getTime())+"'" +
						" and task.end_time < '"+formater.format(theDayAfterTomorrow.getTime())+"'))";
			// Tomorrow is the half-open range from tomorrow's date up to, but not including, the
			// day after tomorrow, checked on start or end.
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, null, null);
			if(null != cur && cur.moveToFirst()){
				tvTomorrowCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				cur.close();
			}else{
				tvTomorrowCount.setText("0");
			}
			//the day after tomorrow = start_time or end_time between the day after tomorrow and future
			where = "type = 2 and is_deleted = 0 and status = 0";
			where+=" and ( task.start_time_type = "+0 +" and task.start_time >= '"+formater.format(theDayAfterTomorrow.getTime())+"' " 
				+ " or ( task.end_time_type = "+0 +" and task.end_time >= '"+formater.format(theDayAfterTomorrow.getTime())+"'))";
			// Scheduled counts tasks dated on or after the day after tomorrow.
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, null, null);
			if(null != cur && cur.moveToFirst()){
				tvScheduleCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				cur.close();
			}else{
				tvScheduleCount.setText("0");
			}
			//star
			where = "type = 2 and is_deleted = 0 and status = 0";
			where+=" and "+"stared"+" = ? ";
			// Starred counts open tasks whose stared column equals the bound value 1.
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, new String[]{String.valueOf(1)}, null);
			if(null != cur && cur.moveToFirst()){
				tvStarCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				cur.close();
			}else{
				tvStarCount.setText("0");
			}
			//project
			tvProjectsCount.setText(String.valueOf(ProjectDao.countProject(this.getContentResolver())));
			//tages
			tvTagesCount.setText("");
			//task amount
			where = "type = 2 and is_deleted = 0";
			// The setting is stored as a string; a value above 0 limits the all-task count to
			// status 0, and otherwise completed tasks are included. A non-numeric value throws,
			// and the catch below handles it.
			boolean option_task_hide_completed = (Integer.valueOf(this.getSharedPreferences("mOffice_settings", MODE_PRIVATE).getString("option_task_hide_completed", "0"))>0);
			if(option_task_hide_completed){
				where += " and status = 0";
			}
			cur = getContentResolver().query(Task.TaskCol.CONTENT_URI, columns, where, null, null);
			if(null != cur && cur.moveToFirst()){
				tvTaskCount.setText(cur.getString(cur.getColumnIndex("row_count")));
				cur.close();
			}else{
				tvTaskCount.setText("0");
			}
			//note amount
			tvNotesCount.setText("");
			//calendar task amount
			tvCalendarCount.setText("");
		}catch(Exception e){
			// Any failure stops the remaining queries, so later labels keep their previous text;
			// the error is written to the log file.
			e.printStackTrace();
			FileUtil.writeLogFile(true,"MainActivity->taskStat: "+(e.getMessage()==null?"":e.getMessage()), false);
		}finally{
			if(null != cur && !cur.isClosed()) cur.close();
		}
	}

	private void setListeners() {

		// One listener serves every tile and dispatches on the clicked view's id.
		View.OnClickListener listenerItem = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				int ctrlId = v.getId();
				switch(ctrlId){
				case R.id.relativeLayoutInbox:
					 // The int passed to goTaskList becomes the viewId extra for TaskListActivity:
					 // 0 inbox, 1 today, 2 tomorrow, 3 scheduled, 4 starred and 7 all tasks.
					 goTaskList(0);
					 break;
				case R.id.relativeLayoutToday:
					 goTaskList(1);
					 break;
				 case R.id.relativeLayoutTomorrow:
					 goTaskList(2);
					 break;
				 case R.id.relativeLayoutScheduled:
					 goTaskList(3);
					 break;
				 case R.id.relativeLayoutStar:
					 goTaskList(4);
					 break;
				case R.id.relativeLayoutProjects:
                    intent.setClass(MainActivity.this,ProjectActivity.class);    
                    startActivity(intent); 
					break;
				case R.id.relativeLayoutTages:
                    intent.setClass(MainActivity.this,TagActivity.class);    
                    startActivity(intent); 
					break;
				case R.id.relativeLayoutAllTask:
					goTaskList(7);
					break;
				case R.id.relativeLayoutCalendar:
					goCalendar();
					break;
				case R.id.relativeLayoutNotes:
					goNotes(intent);
					break;				
				}
			}			
		};

		RelativeLayout relativeLayoutInbox = (RelativeLayout)findViewById(R.id.relativeLayoutInbox);
		RelativeLayout relativeLayoutToday = (RelativeLayout)findViewById(R.id.relativeLayoutToday);
		RelativeLayout relativeLayoutTomorrow = (RelativeLayout)findViewById(R.id.relativeLayoutTomorrow);
		RelativeLayout relativeLayoutScheduled = (RelativeLayout)findViewById(R.id.relativeLayoutScheduled);
		RelativeLayout relativeLayoutStar = (RelativeLayout)findViewById(R.id.relativeLayoutStar);
		RelativeLayout relativeLayoutCompleted = (RelativeLayout)findViewById(R.id.relativeLayoutAllTask);
		RelativeLayout relativeLayoutProjects = (RelativeLayout)findViewById(R.id.relativeLayoutProjects);
		RelativeLayout relativeLayoutTages = (RelativeLayout)findViewById(R.id.relativeLayoutTages);
		RelativeLayout relativeLayoutNotes = (RelativeLayout)findViewById(R.id.relativeLayoutNotes);
		RelativeLayout relativeLayoutCalendar = (RelativeLayout)findViewById(R.id.relativeLayoutCalendar);

		relativeLayoutInbox.setOnClickListener(listenerItem);
		relativeLayoutToday.setOnClickListener(listenerItem);
		relativeLayoutTomorrow.setOnClickListener(listenerItem);
		relativeLayoutScheduled.setOnClickListener(listenerItem);
		relativeLayoutStar.setOnClickListener(listenerItem);
		relativeLayoutCompleted.setOnClickListener(listenerItem);
		relativeLayoutProjects.setOnClickListener(listenerItem);
		relativeLayoutTages.setOnClickListener(listenerItem);
		relativeLayoutNotes.setOnClickListener(listenerItem);		
		relativeLayoutCalendar.setOnClickListener(listenerItem);

	}
	
	private void goNotes(Intent intent){
		// With more than one folder the folder screen opens; with zero or one folder the note list
		// opens directly.
		if(NoteFolderDao.countNoteFolder(getContentResolver())>1){
			intent.setClass(this, NoteFolderActivity.class);
			startActivity(intent);			
		}else{
			intent.setClass(this, NoteListActivity.class);
			startActivity(intent);			
		}
	}
	
	/**
	 * jump to task list ui
	 * @param index
	 */
	private void goTaskList(int index){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(MainActivity.this, TaskListActivity.class);
		bundle.putInt("viewId", index);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held back key are ignored, so showTips runs once per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			showTips();			
		}

		// Returns false for every key, so this override marks no key event as handled.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(super.onPrepareOptionsMenu(menu)){
			// Removes the item with id 9 from the menu the base class prepared, and only when the
			// base class agreed to show the menu.
			menu.removeItem(9);
			return true;
		}else{
			return false;
		}
	}
	
	private void registerContentObservers() {
		ContentResolver cr = getContentResolver();
		// With notifyForDescendents set to true, changes to URIs below CONTENT_URI_CHANGED are
		// reported too.
		cr.registerContentObserver(Task.TaskCol.CONTENT_URI_CHANGED, true /*notifyForDescendents*/, mObserver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	private class MOfficeContentObserver extends ContentObserver {

		public MOfficeContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh MainActivity");
			taskStat(); 
		}
	}
}
