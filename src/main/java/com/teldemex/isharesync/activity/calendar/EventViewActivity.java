/*
 * Displays one calendar event or task, which TaskDao loads from the taskId or calendarTaskId
 * extra. The screen shows its times, contact action, project, calendar, priority, location,
 * reminder, repetition and description. onResume sets the shared date and time formatters and then
 * calls initView, which loads the task and fills the views, or finishes the activity when nothing
 * loads. A content observer registered in onCreate reruns initView whenever calendar data changes,
 * and onDestroy removes it. The options menu opens the editor or asks how to delete.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskEditActivity;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventViewActivity extends Activity {
	private static final int MENU_EDIT 		= Menu.FIRST;
	private static final int MENU_DELETE 	= Menu.FIRST + 1;
	
	/**
	 * The task currently shown; getTask replaces it on each load, and the views, the action click
	 * handler and the menu all read it.
	 */
	private Task task;
	private RelativeLayout rlCalendar;
	private RelativeLayout rlProject;
	private RelativeLayout rlTodoType;
	private RelativeLayout rlLocation;
	private RelativeLayout rlReminder;
	private RelativeLayout rlRepeater;
	private RelativeLayout rlDesc;
	private TextView txtSubject;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtEmailTitle;
	private TextView txtMailCCTitle;
	private TextView txtPhoneOrEmail;
	private TextView mailcc;
	private ImageView ivAction;
	private TextView txtCalendar;
	private TextView txtProject;
	private TextView txtPrority;
	private TextView txtLocation;
	private TextView txtReminder;
	private TextView txtRepeater;
	private TextView txtDesc;
	
	private Intent intent;
	/**
	 * Extras of the launching intent, kept so the Edit menu can pass them on to the editor with
	 * taskId added.
	 */
	private Bundle bundle;
	
	/**
	 * Labels looked up with the repeat type as index; type 0 hides the repeat row, so entry 0 is
	 * never shown.
	 */
	private String[] repeatTypes;
	
	/**
	 * Built along with the activity, so its Handler belongs to the main thread; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
	/**
	 * Static, so all instances share them; each onResume replaces them with the device's current
	 * formats before initView reads them.
	 */
	private static DateFormat dateFormater;
	private static DateFormat timeFormater;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);

        getCtrls();
        registerContentObservers();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Each onStart opens an analytics session and logs the Calendar Detail event; onStop
        // closes it, keeping the calls paired.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.logEvent("Calendar Detail");
    }
  
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// The system formats follow the user's locale and 24-hour setting; the fixed patterns are
    	// only a fallback for a null result.
    	dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext());
    	if(dateFormater == null){
    		dateFormater = new SimpleDateFormat("yyyy-MM-dd");
    	}
    	timeFormater = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
    	if(timeFormater == null){
    		timeFormater = new SimpleDateFormat("HH:mm");
    	}
    	// Reloading on every resume, not just in onCreate, picks up changes made in the editor
    	// when the user comes back.
    	initView();
    }
    
    private void initView(){
    	getTask();
		// A missing task closes the screen, because initCtrls dereferences task throughout.
		if(task == null){
    		finish();
    	}else{
    		initCtrls();
    	}
    }
    
    private void getCtrls(){
    	rlCalendar = (RelativeLayout) findViewById(R.id.rlCalendar);
		rlProject = (RelativeLayout) findViewById(R.id.rlProject);
		rlTodoType = (RelativeLayout) findViewById(R.id.rlTodoType);
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		rlReminder = (RelativeLayout) findViewById(R.id.rlReminder);
		rlRepeater = (RelativeLayout) findViewById(R.id.rlRepeater);
		rlDesc = (RelativeLayout) findViewById(R.id.rlDesc);
		
		txtSubject = (TextView) findViewById(R.id.txtSubject);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtEmailTitle = (TextView) findViewById(R.id.txtEmailTitle);
		txtMailCCTitle = (TextView) findViewById(R.id.txtMailCCTitle);
		txtPhoneOrEmail = (TextView) findViewById(R.id.txtPhoneOrEmail);
		mailcc = (TextView) findViewById(R.id.mailcc);
		ivAction = (ImageView) findViewById(R.id.ivAction);
		txtCalendar = (TextView) findViewById(R.id.txtCalendar);
		txtProject = (TextView) findViewById(R.id.txtProject);
		txtPrority = (TextView) findViewById(R.id.txtPrority);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtReminder = (TextView) findViewById(R.id.txtReminder);
		txtRepeater = (TextView) findViewById(R.id.txtRepeater);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		
		repeatTypes = this.getResources().getStringArray(R.array.items_repeat_status_dialog);
    }
    
    private void getTask(){
    	intent = getIntent();
    	bundle = intent.getExtras();
    	
    	if(bundle != null){
    		// Bundle.getInt returns 0 for an absent key, so calendarTaskId is used only when
    		// present and positive; otherwise taskId selects the task.
    		int taskId = bundle.getInt("taskId");
    		int calendarTaskId = bundle.getInt("calendarTaskId");
    		
    		try {
				if(calendarTaskId > 0){
					task =  TaskDao.getEvent(getContentResolver(), calendarTaskId);
				}else{
					task = TaskDao.getTask(getContentResolver(),taskId);
				}
				if(task != null){
					//All-day events: move the end dates back by one day.
					if(task.getIs_all_day() == 1){
						// For example, an all-day event whose stored end falls on day N+1 is shown
						// ending on day N; each successful load starts from fresh DAO data, so the
						// shift is applied once per load.
						Calendar end = Calendar.getInstance();
						end.setTimeInMillis(task.getEnd_time().getTime());
						end.add(Calendar.DATE, -1);
						task.setEnd_time(end.getTime());
						
						if(task.getActual_end_time() != null){
							end.setTimeInMillis(task.getActual_end_time().getTime());
							end.add(Calendar.DATE, -1);
							task.setActual_end_time(end.getTime());
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
		
    }
    
    /**
     * Needs a non-null task and the formatters set in onResume.
     */
    private void initCtrls(){
    	txtSubject.setText(task.getSubject());
    	
    	String tmpStart = dateFormater.format(task.getActual_start_time());
		String tmpEnd = dateFormater.format(task.getActual_end_time());
		// All-day events show the start and end dates without times.
		if(task.getIs_all_day() != 1){
			txtStartTime.setText(tmpStart + " " + timeFormater.format(task.getActual_start_time()));
			txtEndTime.setText(tmpEnd + " " + timeFormater.format(task.getActual_end_time()));
		}else{
			txtStartTime.setText(tmpStart);
			txtEndTime.setText(tmpEnd);
		}
    	
    	switch(task.getTodo_type()){
    		case 0:
    			//Event
    			rlTodoType.setVisibility(View.GONE);
    			break;
    		case 1:
    			//Call
    			rlTodoType.setVisibility(View.VISIBLE);
    			txtMailCCTitle.setVisibility(View.GONE);
    			mailcc.setVisibility(View.GONE);
    			txtEmailTitle.setText("Phone:");
    			txtPhoneOrEmail.setText(task.getPhone_number());
    			ivAction.setImageResource(R.drawable.call);
    			break;
    		case 2:
    			//Email
    			rlTodoType.setVisibility(View.VISIBLE);
    			txtEmailTitle.setText("Email:");
    			txtPhoneOrEmail.setText(task.getEmail());
    			// The CC title and value are toggled together, and both appear only for a
    			// non-empty CC string.
    			if(task.getMail_cc() != null && !task.getMail_cc().equals("")){
    					txtMailCCTitle.setVisibility(View.VISIBLE);
    					mailcc.setVisibility(View.VISIBLE);
    				mailcc.setText(task.getMail_cc());
    			}else{
    				txtMailCCTitle.setVisibility(View.GONE);
    				mailcc.setVisibility(View.GONE);
    			}
    			ivAction.setImageResource(R.drawable.email);
    			break;
    		case 3:
    			//SMS
    			rlTodoType.setVisibility(View.VISIBLE);
    			txtMailCCTitle.setVisibility(View.GONE);
    			mailcc.setVisibility(View.GONE);
    			txtEmailTitle.setText("Phone:");
    			txtPhoneOrEmail.setText(task.getPhone_number());
    			ivAction.setImageResource(R.drawable.sms);
    			break;
    	}
    	// The listener reads task when tapped, so after an observer reload it acts on the reloaded
    	// task; type 0 (event) does nothing.
    	ivAction.setOnClickListener(new View.OnClickListener() {  
    		@Override
    		public void onClick(View v) {  	
    			switch(task.getTodo_type()){
		    		case 1:
						//Call
		    			ShareSyncUtil.call(EventViewActivity.this,task.getPhone_number());
		    			break;
		    		case 2:
						//Email
		    			ShareSyncUtil.email(EventViewActivity.this,task.getEmail(),task.getMail_cc(),task.getSubject(),task.getDescripton());
		    			break;
		    		case 3:
						//SMS
		    			ShareSyncUtil.sms(EventViewActivity.this,task.getPhone_number(),task.getDescripton());
		    			break;
    			}	
    		}        
    	});
    	
    	// Project and calendar rows appear only for positive ids; an id of 0 or less hides them.
    	if(task.getProject_id() > 0){
	    	rlProject.setVisibility(View.VISIBLE);
	    	txtProject.setText(task.getProject());
    	}else{
    		rlProject.setVisibility(View.GONE);
    	}
    	if(task.getCalendar_id() > 0 ){
    		rlCalendar.setVisibility(View.VISIBLE);
	    	txtCalendar.setText(task.getCalendar());
    	}else{
    		rlCalendar.setVisibility(View.GONE);
    	}
    	txtPrority.setText(task.getPriorityStr());
    	if(task.getLocation() == null || task.getLocation().equals("")){
    		rlLocation.setVisibility(View.GONE);
    	}else{
			rlLocation.setVisibility(View.VISIBLE);
	    	txtLocation.setText(task.getLocation());
    	}
    	// The reminder shows its date and time together and is hidden when no actual remind time
    	// is set.
    	if(task.getActual_remind_time() != null ){
    		rlReminder.setVisibility(View.VISIBLE);
	    	txtReminder.setText(dateFormater.format(task.getActual_remind_time()) + " "+timeFormater.format(task.getActual_remind_time()));
    	}else{
    		rlReminder.setVisibility(View.GONE);
    	}
    	
    	int repeatType = task.getRepeat_type();
    	if(repeatType != 0 ){
    		rlRepeater.setVisibility(View.VISIBLE);
    		// The repeat type indexes repeatTypes directly, so type 2 picks the third label.
    		String str = repeatTypes[repeatType];
	    	str = str + "：effective " + dateFormater.format(task.getStart_time());
	    	// End types 1 and 2 fall through to the same until-date suffix; any other end type
	    	// leaves the text without an end.
	    	switch(task.getRecurrence().getEnd_type()){
	    		case 1://End date
	    		case 2://Occurrences
	    			str = str + " until " + dateFormater.format(task.getRepeat_end_time());
	    	}
    		txtRepeater.setText(str);
    	}else{
    		rlRepeater.setVisibility(View.GONE);
    	}
    	if(task.getDescripton() == null || task.getDescripton().equals("")){
    		rlDesc.setVisibility(View.GONE);
    	}else{
    		rlDesc.setVisibility(View.VISIBLE);
	    	txtDesc.setText(task.getDescripton());
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// This runs every time the menu is shown, so clearing first stops duplicate items from
    	// piling up.
    	menu.clear();
    	
    	menu.add(0, MENU_EDIT, 0, "Edit");
    	menu.add(0, MENU_DELETE, 0, "Delete");
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	Intent intent = new Intent();
    	
    	switch (item.getItemId()) {
            case MENU_EDIT:
            	{
            	intent.setClass(this, TaskEditActivity.class);
    			// Adds taskId to the original launch extras, so the editor receives them plus the
    			// task id.
    			bundle.putInt("taskId", task.getTask_id());  
    			intent.putExtras(bundle);  
    			startActivity(intent);
            	}
            	break;
            case MENU_DELETE:
            	deleteTask(task);
            	break;
    	}
		return super.onMenuItemSelected(featureId, item);
    }
    
    
    private void deleteTask(final Task task){
    	

    	// Repeat type 0 gets a yes/no confirmation; a repeating task offers deleting all
    	// occurrences, only this one, or cancelling.
    	if(task.getRepeat_type() == 0){
			new AlertDialog.Builder(this)
			.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
			.setMessage(getApplicationContext().getResources().getString(R.string.warning_delete_item))
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,  
                        int whichButton) {
					TaskDao.deleteTask(EventViewActivity.this,getContentResolver(), task);
					// Closes the view, since the task it shows has just been deleted.
					finish();
				}
				
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;		
				}
				
			})
			.show();
    	}else{
    		new AlertDialog.Builder(this)
			.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
			.setMessage(getApplicationContext().getResources().getString(R.string.event_delete_warn))
			.setPositiveButton("All", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,  
                        int whichButton) {
					TaskDao.deleteTask(EventViewActivity.this,getContentResolver(), task);
					finish();
				}
				
			})
			.setNegativeButton("This only", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TaskDao.deleteCurrentEvent(EventViewActivity.this,getContentResolver(), task);
					finish();		
				}
				
			})
			.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;		
				}
				
			})
			.show();
    	}
    }
    
    private void registerContentObservers(){

		ContentResolver resource = getContentResolver();

		// Passing true also reports changes to URIs below the calendar content URI, not only to
		// that URI itself.
		resource.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI, true, mObserver);
	}
	
	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh EventViewActivity");
			
			// Runs on the main thread through the observer's Handler, so it may touch views; if
			// the task is now gone, initView finishes the activity.
			initView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the resolver stops calling back into a
		// destroyed activity.
		getContentResolver().unregisterContentObserver(mObserver);
	}
}
