/*
 * Activity with no layout that is started for one reminder. It loads the task whose id arrives in
 * the taskId extra, posts a status-bar notification for it and finishes at once. Tapping the
 * notification opens TaskViewActivity, either by task id or by calendar event id depending on the
 * task type. For repeating type-1 events, setReminder is called again with the base event each
 * time a notification is built.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.CalendarTaskDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ReminderActivity extends Activity{
	private static DateFormat dateFormater;
	private static DateFormat timeFormater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		// Formats follow the device's locale settings, with fixed patterns used if none are
		// returned.
		dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext()); 
		if(null == dateFormater) dateFormater = new SimpleDateFormat("yyyy-MM-dd"); 
		
		timeFormater = android.text.format.DateFormat.getTimeFormat(getApplicationContext()); 
		if(null == timeFormater) timeFormater = new SimpleDateFormat("HH:mm");
		
		// A missing extra yields -1.
		int taskId = getIntent().getIntExtra("taskId", -1);
		
		Task task = new Task();
		try {
			String logStr = "reminder getTask:"+taskId;
			LogUtil.log("iShareSync", Log.DEBUG, logStr);
			FileUtil.writeLogFile(true, logStr, false);
			// On a ParseException, task keeps the empty Task made above.
			task = TaskDao.getTaskForReminder(getContentResolver(), taskId);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("iShareSync", "reminder getTask exception:"+(e.getMessage()==null?"":e.getMessage())); 
			FileUtil.writeLogFile(true, e);
		}
		
		// Without a task or a remind time, nothing is posted and the activity closes.
		if(null == task || null == task.getRemind_time()){
			finish();
		}else{			
			setNotification(task);
		}
	}

	
	
	/**
	 * 消息
	 */
	private void setNotification(Task task){
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.logo_4_statusbar,
	    		task.getSubject(), System.currentTimeMillis());
	    notification.setLatestEventInfo(this, task.getSubject(), task.getDescripton(), makeMoodIntent(task));
	    
	    notification.defaults=Notification.DEFAULT_SOUND;
	    
	    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	    notification.flags=Notification.FLAG_AUTO_CANCEL;
	    
	    AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    
	    // Ringer mode overrides the default: normal keeps sound, vibrate switches to vibration,
	    // and any other mode leaves the sound default set above.
	    if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){//normal 2  
	    	notification.defaults = Notification.DEFAULT_SOUND;  
	    }else if( mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ) {//vibrate 1  
	    	notification.defaults = Notification.DEFAULT_VIBRATE;  
	    }
	    
	    // Because the task id is the notification id, a new reminder for the same task replaces
	    // the one still showing.
	    mNotificationManager.notify(task.getTask_id(), notification);
	    
	    finish();
	}
	
	

	
	private PendingIntent makeMoodIntent(Task task) {
		PendingIntent pi;
		LogUtil.log("iShareSync", Log.DEBUG, "reminder taskId:"+task.getTask_id());
		if(task.getType()==2){
			Intent in = new Intent(this, TaskViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			in.putExtra("taskId", task.getTask_id());
			in.putExtra("reminderFlag", true);
			// A unique action per call keeps this intent distinct from earlier ones for the same
			// task. The task id as request code plus FLAG_UPDATE_CURRENT updates a matching
			// pending intent's extras.
			in.setAction(String.valueOf(System.currentTimeMillis()));
			pi = PendingIntent.getActivity(this, task.getTask_id(), in, PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			LogUtil.log("iShareSync", Log.DEBUG, "reminder remind event:"+task.getRemind_event()+" eventId:"+task.getRemind_event());
			Intent in = new Intent(this, TaskViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Other types open the view by the event id held in remind_event and pass the type
			// along.
			in.putExtra("calendarTaskId", task.getRemind_event());
			in.putExtra("reminderFlag", true);
			in.putExtra("taskType", task.getType());
			in.setAction(String.valueOf(System.currentTimeMillis()));
			pi = PendingIntent.getActivity(this, task.getTask_id(), in, PendingIntent.FLAG_UPDATE_CURRENT);
			// Failures while setting the reminder again are only printed; the pending intent is
			// still returned.
			if(task.getRepeat_type()!=0){
				try {
					if(task.getType()==1){
						Task baseEvent = TaskDao.getBaseEvent(getContentResolver(),task.getTask_id());
						CalendarTaskDao.setReminder(getApplicationContext(), getContentResolver(), baseEvent);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
		}
	    
		return pi;
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
