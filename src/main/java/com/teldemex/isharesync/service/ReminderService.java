/*
 * Schedules task and event reminders as wake-up alarms that open ReminderActivity, using the task
 * id as the key so each task has one alarm. saveReminder sets or replaces an alarm, cancelReminder
 * and deleteAllMyReminders cancel alarms by id, and processRemindersAfterSync schedules alarms
 * again for the reminders TaskDao reports after a sync.
 */
package com.teldemex.isharesync.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldemex.isharesync.activity.task.ReminderActivity;
import com.teldemex.isharesync.dao.CalendarTaskDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReminderService {

	
	/**
	 * Returns without scheduling when remindTime is null, or when checkDate is true and the time
	 * has passed. Because && binds tighter than ||, a past time with checkDate false is still set
	 * and fires at once.
	 */
	public static void saveReminder(Context ctx, Task task, Date remindTime, boolean checkDate){
		if(remindTime == null || checkDate && remindTime.before(new Date())){

			return;
		}

		String log = "set reminder:" + task.getTask_id() + "; " + task.getSubject() + "; time:" + DateUtil.getStrFromDateTime(remindTime, DateUtil.dateTimeFormatStr);
		LogUtil.log("iShareSync", Log.DEBUG, log);
		FileUtil.writeLogFile(true,log, true);
		
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setClass(ctx, ReminderActivity.class);
		intent.putExtra("taskId", task.getTask_id());
		// The task id is the request code, so saving the same task again matches the existing
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes its taskId extra, and the set call replaces
		// the earlier alarm.
		PendingIntent pi = PendingIntent.getActivity(ctx, task.getTask_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		am.set(AlarmManager.RTC_WAKEUP, remindTime.getTime(), pi); 

	}
	
	public static void cancelReminder(Context ctx, int taskId){
		LogUtil.log("iShareSync", Log.DEBUG, "cancel reminder:" + taskId);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setClass(ctx, ReminderActivity.class);
		// The intent is rebuilt without the taskId extra, which still matches because
		// PendingIntent matching ignores extras. FLAG_NO_CREATE only looks up the one saveReminder
		// made for this id.
		PendingIntent pi = PendingIntent.getActivity(ctx, taskId, intent,  PendingIntent.FLAG_NO_CREATE);

		am.cancel(pi);
	}
	
	public static void deleteAllMyReminders(Context ctx, ContentResolver resolver){
		LogUtil.log("iShareSync", Log.DEBUG, "Reset:delete all reminders start");
		
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi;
		Intent intent = new Intent();
		intent.setClass(ctx, ReminderActivity.class);
		
		// Only tasks that the DAO still returns for type 0 are cancelled; alarms for any other
		// task stay set.
		List<Task> needReminderTasks = TaskDao.getAllValidReminders(resolver,0);
		if(needReminderTasks != null && needReminderTasks.size()>0){
			Task tempTask;
			for(int i=0,size=needReminderTasks.size();i<size;i++){
				tempTask = needReminderTasks.get(i);
				pi = PendingIntent.getActivity(ctx, tempTask.getTask_id(), intent,  PendingIntent.FLAG_NO_CREATE);

				am.cancel(pi);
	        }
		}
		
		LogUtil.log("iShareSync", Log.DEBUG, "Reset:delete all reminders end");

	}
	/**
	 * Errors are caught per task, so one bad task doesn't stop the rest. Single reminders go
	 * through saveReminder with the past-time check. Repeating events are reloaded as their base
	 * event and passed to CalendarTaskDao.setReminder. The type argument goes unchanged to
	 * getAllValidReminders.
	 */
	public static void processRemindersAfterSync(Context ctx, ContentResolver resolver, int type){
		List<Task> list = TaskDao.getAllValidReminders(resolver, type);
		if(list != null){
			Log.d("iShareSync", "Reminders:" + list.size());
			for(Task tmpTask : list){
                try{
                // status 1: completed
                if(tmpTask.getStatus() == 1){
                	continue;
                }
                // type 2, or type 1 without repeat: a single reminder
                if(tmpTask.getType() == 2 || (tmpTask.getType() == 1 && tmpTask.getRepeat_type() == 0)){
                	saveReminder(ctx, tmpTask, tmpTask.getRemind_time(), true);
                	continue;
                }
                try {
					// tmpTask is replaced by the series' base event before the reminder is set. A
					// ParseException is logged and skips only this task.
					tmpTask = TaskDao.getBaseEvent(resolver, tmpTask.getTask_id());
					CalendarTaskDao.setReminder(ctx, resolver, tmpTask);
				} catch (ParseException e) {
					FileUtil.writeLogFile(true,e);
					e.printStackTrace();
				}
                }catch(Exception ex){
	            	FileUtil.writeLogFile(true,ex);
                }
			}
		}
	}
	
}
