/*
 * Shows up to three of the day's tasks per page in a home-screen widget, with paging, a refresh
 * tap and taps that open a task. State lives in static fields shared between the provider and its
 * nested UpdateService. onUpdate calls getData to fill the task list, count and page total, then
 * starts UpdateService, whose buildUpdate renders the current page and records which task id each
 * line shows. onReceive handles the next, previous, refresh and line-tap broadcasts that
 * buildUpdate attaches: it changes the page and rebuilds through onUpdate, or opens
 * TaskViewActivity with the stored id.
 */
package com.teldemex.isharesync.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskListActivity;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskWidget extends AppWidgetProvider {
	/**
	 * Lines per page; buildUpdate maps positions 0, 1 and 2 to the three line views, so this must
	 * match the layout's line count.
	 */
	private static final int pageSize = 3;
	private static List<Task> taskListData = null;
	/**
	 * Task ids shown on the three lines, set by buildUpdate and -1 when a line is empty; the
	 * line-tap actions look them up.
	 */
	private static int taskId1 = -1;
	private static int taskId2 = -1;
	private static int taskId3 = -1;
	private static int pageIndex = 0;
	private static int totalPage = 5;
	/**
	 * Count reported by TaskDao for the configured number of days and shown as "Total Tasks";
	 * forced to 0 when the loaded list is empty.
	 */
	private static int todayAllData = 0;
	public static String ACTION_WIDGET_NEXT = "ActionReceiverTaskNext";
	public static String ACTION_WIDGET_PREVIOUS = "ActionReceiverTaskPrevious";
	public static String ACTION_WIDGET_REFRESH = "ActionReceiverTaskRefresh";
	public static String ACTION_WIDGET_LINE1 = "ActionReceiverTaskLine1";
	public static String ACTION_WIDGET_LINE2 = "ActionReceiverTaskLine2";
	public static String ACTION_WIDGET_LINE3 = "ActionReceiverTaskLine3";
	/**
	 * Instance field, cleared only when getData finishes without an exception, so onUpdate keeps
	 * retrying while a load fails.
	 */
	private boolean isRefresh = true;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Flurry
		FlurryAgent.onStartSession(context, context.getString(R.string.flurry_key));
		FlurryAgent.logEvent("Create Task Widget");
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		LogUtil.log("iShareSync", 3, "TaskWidget:onUpdate");
		// Each pass calls getData once. After a success the loop stops; after five failures the
		// views are built from whatever the static fields still hold.
		int tryTimes = 0;
		while (isRefresh && tryTimes < 5) {		// if loading data failed and less than 5 tries still can try to load the data
			tryTimes++;
			getData(context);
		}
        // Rebuild the widget views in the service
        Intent intent = new Intent(context, UpdateService.class);
        // The service builds the views from the static fields that getData just filled, so it must
        // be started after the loading loop.
        context.startService(intent);
	}

	private void getData(Context context) {
		try {
			// The day count is stored as a string setting defaulting to "7"; a non-numeric value
			// throws and leaves isRefresh set.
			int refreshDays = Integer.valueOf( // refresh days getting from settings
					context.getSharedPreferences("mOffice_settings", 0).getString("task_widget_list_days", "7"));
			todayAllData = TaskDao.getTodayTaskCount(context.getContentResolver(), refreshDays);
			if (taskListData != null) {
				// Clearing first means that when the count is 0 the previous tasks are not shown
				// again.
				taskListData.clear();
			}
			if (todayAllData > 0) {
				taskListData = TaskDao.getTodayTasksLimit100(context.getContentResolver(), refreshDays);
				if (taskListData == null) {
					// A null result is retried once; if it is still null, the list becomes empty
					// below.
					taskListData = TaskDao.getTodayTasksLimit100(context.getContentResolver(), refreshDays);
				}
			}
			if (taskListData == null) {
				taskListData = new ArrayList<Task>();
			}
			if (taskListData.size() == 0) {
				todayAllData = 0;
			}
			isRefresh = false;
			// This rounds the page count up. For example, with a pageSize of 3, 7 tasks gives
			// 7/3 = 2, and 2*3 < 7 makes it 3 pages. 0 tasks gives 0 pages.
			totalPage = taskListData.size() / pageSize;
			if (totalPage * pageSize < taskListData.size()) {
				totalPage ++;
			}
		} catch (Exception e) {
			// Failures are logged and written to the log file, then swallowed so the loop in
			// onUpdate can retry.
			Log.e("iShareSync", "task widget onUpdate exception:"+(e.getMessage() == null ? "" : e.getMessage()));
			FileUtil.writeLogFile(true, e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_WIDGET_NEXT.equals(intent.getAction())) {
			pageIndex ++;
			// Next wraps to the first page: with 3 pages, index 2 becomes 3 and then 0. With 0
			// pages the index stays 0.
			if (pageIndex >= totalPage) {
				pageIndex = 0;
			}
			// onUpdate ignores the manager and id arguments, so null is passed; it reloads only
			// while isRefresh is set, then rebuilds the views.
			onUpdate(context, null, null);
		} else if (ACTION_WIDGET_PREVIOUS.equals(intent.getAction())) {
			// Previous wraps to the last page: with 3 pages, index 0 becomes 3 and then 2. With 0
			// pages it stays 0.
			if (pageIndex == 0) {
				pageIndex = totalPage;
			}
			if (pageIndex > 0) {
				pageIndex --;
			}
			onUpdate(context, null, null);
		} else if (context.getString(R.string.taskRefreshWidget).equals(intent.getAction())) {
			pageIndex = 0;
			isRefresh = true;
			onUpdate(context, null, null);
		} else if (ACTION_WIDGET_LINE1.equals(intent.getAction())) {
			doStartActivity(context, taskId1);
		} else if (ACTION_WIDGET_LINE2.equals(intent.getAction())) {
			doStartActivity(context, taskId2);
		} else if (ACTION_WIDGET_LINE3.equals(intent.getAction())) {
			doStartActivity(context, taskId3);
		} else {
			super.onReceive(context, intent);
		}
	}

	private void doStartActivity(Context context, int itemViewId) {
		if (itemViewId == -1) {
			// no task bound to this line yet, rebuild the widget so the lines get their tasks
			onUpdate(context, null, null);
			return;
		}
		try {
			Intent i = new Intent(context, TaskViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("taskId", itemViewId);
			i.putExtras(bundle);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver
			// context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
		} 
	}

	/**
	 * Builds the widget views on each start and pushes them to the provider's component, so every
	 * placed TaskWidget shows the same page.
	 */
	public static class UpdateService extends Service {
	    @Override
	    public void onStart(Intent intent, int startId) {
	    	try {
		        // Build the widget update for today
		        RemoteViews updateViews = buildUpdate(this);
	
		        // Push update for this widget to the home screen
		        ComponentName thisWidget = new ComponentName(this, TaskWidget.class);
		        AppWidgetManager manager = AppWidgetManager.getInstance(this);
		        // Updating by ComponentName replaces the views of every instance of this provider
		        // at once.
		        manager.updateAppWidget(thisWidget, updateViews);
	    	} catch (Exception e) {}
	    }
	        
	    /**
	    * Build a widget update to show the lines.
	    */
	    private RemoteViews buildUpdate(Context context) {
	    	RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.task_widget);
	    	try {
		    	Date date = new Date();
				// "E" formats the abbreviated weekday in the default locale, shown in upper case
				// on the date view, which also acts as the refresh button.
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("E");
				updateViews.setTextViewText(R.id.tvDate, simpleDateformat.format(date).toUpperCase());
				// Getting a broadcast is easy...
				Intent intent = new Intent(UpdateService.this, TaskWidget.class);
				intent.setAction(context.getString(R.string.taskRefreshWidget));
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			    // ... remember to set the pending intent
			    updateViews.setOnClickPendingIntent(R.id.tvDate, pendingIntent);
			    updateViews.setTextViewText(R.id.tvNum, "Total Tasks: " + todayAllData);
			    // Uses the system's configured date format; the fallback applies only if that
			    // returns null.
			    DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext());
				if (dateFormater == null) {
					dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				}
				// set click "Total Tasks" action
			    Intent i = new Intent(context, TaskListActivity.class);
				Bundle bundle = new Bundle();
				// The extras go to TaskListActivity, and FLAG_UPDATE_CURRENT keeps them current on
				// an existing PendingIntent with the same request code.
				bundle.putInt("viewId", 1);
				i.putExtras(bundle);
				PendingIntent pi = PendingIntent.getActivity(
						context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			    updateViews.setOnClickPendingIntent(R.id.tvNum, pi);
			    // set data
			    taskId1 = -1;
			    taskId2 = -1;
			    taskId3 = -1;
			    for (int j=0; j<pageSize; j++) {
		    		int lineViewId = R.id.line1;
		    		if (j == 0) {			// TODO line view Id hard code
		    			lineViewId = R.id.line1;
		    		} else if (j == 1) {
		    			lineViewId = R.id.line2;
		    		} else {
		    			lineViewId = R.id.line3;
		    		}
		    		int pos = pageIndex * pageSize + j;
					if (taskListData != null && pos < taskListData.size()) {
						try {
							Task t = taskListData.get(pos);
							String subject = t.getSubject();
							String dateTime = "";
							// Start-time type 0 shows the start date; any other value shows the
							// end date.
							if (t.getStart_time_type() == 0) {
								dateTime = dateFormater.format(t.getStart_time());
							} else {
								dateTime = dateFormater.format(t.getEnd_time());
							}
							int contentViewId = R.id.etTitle1;
							String action = ACTION_WIDGET_LINE1;
							if (j == 0) {
								contentViewId = R.id.etTitle1;
								taskId1 = t.getTask_id();
								action = ACTION_WIDGET_LINE1;
							} else if (j == 1) {
								contentViewId = R.id.etTitle2;
								taskId2 = t.getTask_id();
								action = ACTION_WIDGET_LINE2;
							} else {
								contentViewId = R.id.etTitle3;
								taskId3 = t.getTask_id();
								action = ACTION_WIDGET_LINE3;
							}
							updateViews.setTextViewText(contentViewId, dateTime + "   " +subject);
							// Getting a broadcast is easy...
							intent = new Intent(UpdateService.this, TaskWidget.class);
							intent.setAction(action);
						    // The request code 0 is shared, but each line has its own action, and
						    // actions distinguish PendingIntents, so the three lines do not
						    // collapse into one.
						    pi = PendingIntent.getBroadcast(context, 0, intent, 0);
						    // ... remember to set the pending intent
						    updateViews.setOnClickPendingIntent(lineViewId, pi);
						    updateViews.setViewVisibility(lineViewId, View.VISIBLE);	// display
						} catch (Exception e) {}
					} else {
						// INVISIBLE rather than GONE keeps the layout's space for missing lines on
						// a short last page.
						updateViews.setViewVisibility(lineViewId, View.INVISIBLE); // hide
					}
			    }
			    /*
			     * setup click listener, bind the action
			     */
				// Getting a broadcast is easy...
				intent = new Intent(UpdateService.this, TaskWidget.class);
				intent.setAction(ACTION_WIDGET_NEXT);
			    pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			    // ... remember to set the pending intent
			    updateViews.setOnClickPendingIntent(R.id.btnNext, pi);
				// Getting a broadcast is easy...
				intent = new Intent(UpdateService.this, TaskWidget.class);
				intent.setAction(ACTION_WIDGET_PREVIOUS);
			    pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			    // ... remember to set the pending intent
			    updateViews.setOnClickPendingIntent(R.id.btnPrevious, pi);
	    	} catch (Exception e) {
	    	}
		    // Returned even after an exception, so a partly filled view can still be pushed.
		    return updateViews;
	    }
	    
		@Override
		public IBinder onBind(Intent intent) {
			// The service is only started, never bound, so no binding interface is offered.
			return null;
		}
	}
}
