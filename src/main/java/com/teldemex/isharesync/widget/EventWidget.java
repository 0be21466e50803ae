/*
 * Shows upcoming calendar events on a home-screen widget, three per page, with paging, refresh and
 * tap-to-open actions. Every broadcast arrives at onReceive, which adjusts the static page state
 * and calls onUpdate. onUpdate reloads events through getData and then starts UpdateService.
 * UpdateService builds the RemoteViews from the same static fields and pushes them to all
 * instances of this provider. Data loading and view building communicate only through static
 * fields, so getData must run before buildUpdate reads eventListData, pageIndex, totalPage and
 * todayAllData.
 */
package com.teldemex.isharesync.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.calendar.CalendarDailyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarMonthlyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarWeeklyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarWeeklyEventListActivity;
import com.teldemex.isharesync.activity.calendar.EventListActivity;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventWidget extends AppWidgetProvider
{
	/**
	 * Events shown per page; it must match the three line slots (line1..line3) that buildUpdate
	 * fills.
	 */
	private static final int pageSize = 3;
	/**
	 * Static so that UpdateService, a separate component, can read what getData loaded; the list
	 * is replaced on each successful reload.
	 */
	private static List<Task> eventListData = null;
	/**
	 * The events currently shown on lines one to three, reset and reassigned by buildUpdate and
	 * read by onReceive when a line is tapped; a line with no event leaves its slot null.
	 */
	private static Task task1 = null, task2 = null, task3 = null;
	/**
	 * Zero-based current page and page count; pageIndex wraps within 0..totalPage-1 in onReceive.
	 */
	private static int pageIndex = 0, totalPage = 5;;
	private static int todayAllData = 0;

	public static String ACTION_WIDGET_NEXT = "ActionReceiverEventNext";
	public static String ACTION_WIDGET_PREVIOUS = "ActionReceiverEventPrevious";
	public static String ACTION_WIDGET_LINE1 = "ActionReceiverEventLine1";
	public static String ACTION_WIDGET_LINE2 = "ActionReceiverEventLine2";
	public static String ACTION_WIDGET_LINE3 = "ActionReceiverEventLine3";
	/**
	 * Cleared only when getData reaches the end of its try block, so an exception leaves it true
	 * and the retry loop in onUpdate runs again.
	 */
	private boolean isRefresh = true;

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);

		// Register to FLurry analytics
		FlurryAgent.onStartSession(context, context.getString(R.string.flurry_key));
		// Opens a session only to log one event, then closes it straight away.
		FlurryAgent.logEvent("Create Event Widget");
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Tries getData up to five times and stops at the first run that completes without an
		// exception; the appWidgetManager and appWidgetIds arguments are not used, which is why
		// onReceive can pass null.
		int i = 0;
		while (isRefresh && i < 5)
		{
			i++;
			getData(context);
		}

		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * Loads events from today up to N days ahead, where N comes from the
	 * "calendar_widget_list_days" preference and defaults to 7. It then recomputes the page count.
	 */
	private void getData(Context context)
	{
		try
		{
			Calendar today = Calendar.getInstance();
			String strStart = DateUtil.getStrFromDateTime(today, "yyyy-MM-dd");
			Calendar calEndDate = Calendar.getInstance();
			calEndDate.setTimeInMillis(today.getTimeInMillis());
			// The preference is stored as a string; a non-numeric value makes Integer.valueOf
			// throw, and the catch below logs it, leaving isRefresh true.
			int calendarWidgetListDaysValue = Integer.valueOf(context.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE).getString("calendar_widget_list_days", "7"));
			calEndDate.add(Calendar.DAY_OF_MONTH, calendarWidgetListDaysValue);
			String strEnd = DateUtil.getStrFromDateTime(calEndDate, "yyyy-MM-dd");

			// The count only decides whether the list query runs; todayAllData is overwritten with
			// the list size further down.
			todayAllData = EventDao.getInstance().getTodayEventCount(context, context.getContentResolver(), strStart, strEnd);
			if (eventListData != null)
			{
				eventListData.clear();
			}

			if (todayAllData > 0)
			{
				eventListData = EventDao.getInstance().getTodayEventsLimit100(context, context.getContentResolver(), strStart, strEnd);

			}

			if (eventListData == null)
			{
				eventListData = new ArrayList<Task>();
			}
			if (eventListData.size() == 0)
			{
				todayAllData = 0;
			}
			// Whatever the count query returned, the total shown is the number of rows actually
			// loaded.
			todayAllData = eventListData.size();

			// Ceiling division: for 7 events, 7/3 = 2, 2*3 = 6 < 7, so totalPage becomes 3. For 0
			// events it stays 0.
			totalPage = eventListData.size() / pageSize;
			if (totalPage * pageSize < eventListData.size())
				totalPage++;
			isRefresh = false;
		}
		catch (Exception e)
		{
			Log.e("iShareSync", "event widget onUpdate exception:" + (e.getMessage() == null ? "" : e.getMessage()));
			FileUtil.writeLogFile(true, e);
		}
	}

	/**
	 * Handles the broadcast messages
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Next wraps past the last page: with 3 pages, pageIndex 2 becomes 3, which is >= 3, so it
		// resets to 0. With 0 pages it also ends at 0.
		if (ACTION_WIDGET_NEXT.equals(intent.getAction()))
		{
			pageIndex += 1;
			if (pageIndex >= totalPage)
			{
				pageIndex = 0;
			}

			onUpdate(context, null, null);
		}
		else if (ACTION_WIDGET_PREVIOUS.equals(intent.getAction()))
		{
			// Previous wraps from the first page to the last: pageIndex 0 with 3 pages becomes 3,
			// then 2. With 0 pages it is set to 0 and not decremented.
			if (pageIndex == 0)
			{
				pageIndex = totalPage;
			}

			if (totalPage > 0)
			{
				pageIndex -= 1;
			}
			onUpdate(context, null, null);
		}
		else if (context.getString(R.string.eventRefreshWidget).equals(intent.getAction()))
		{
			// Refresh returns to the first page and forces getData to run again before the views
			// are rebuilt.
			pageIndex = 0;
			isRefresh = true;
			onUpdate(context, null, null);
		}
		else if (ACTION_WIDGET_LINE1.equals(intent.getAction()))
		{
			// Uses the task captured for this line by the last buildUpdate, so the tap opens
			// whatever was on screen when the views were built.
			doStartActivity(context, task1);
		}
		else if (ACTION_WIDGET_LINE2.equals(intent.getAction()))
		{
			doStartActivity(context, task2);
		}
		else if (ACTION_WIDGET_LINE3.equals(intent.getAction()))
		{
			doStartActivity(context, task3);
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	// Open the event item for editing
	private void doStartActivity(Context context, Task task)
	{
		try
		{
			// A null task, from a line with no event, throws at getCalendar_task_id and is
			// silently ignored. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is
			// not an Activity.
			Intent i = new Intent(context, TaskViewActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("calendarTaskId", task.getCalendar_task_id());
			extras.putInt("taskType", task.getType());
			i.putExtras(extras);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		catch (Exception e)
		{
		}
	}

	// Screen toggle: Opens the respective activity when widget is clicked
	private static Intent getIntent(Context context)
	{
		// Chooses the calendar screen opened from the total label. The top preference defaults to
		// "1" (weekly), and the weekly and daily sub-preferences default to "0". Unknown numbers
		// fall back to the monthly, weekly or daily screen. A non-numeric value throws here and
		// ends buildUpdate's try block early.
		SharedPreferences settings = context.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE);
		int calendarWidgetDefaultViewValue = Integer.valueOf(settings.getString("calendar_widget_default_view", String.valueOf(1)));
		Intent intent = new Intent();
		switch (calendarWidgetDefaultViewValue)
		{
			case 0:
				intent.setClass(context, CalendarMonthlyActivity.class);
				break;
			case 1:
				int calendarWeeklyView = Integer.valueOf(settings.getString("calendar_weekly_views", String.valueOf(0)));
				switch (calendarWeeklyView)
				{
					case 0:
						intent.setClass(context, CalendarWeeklyActivity.class);
						break;
					case 1:
						intent.setClass(context, CalendarWeeklyEventListActivity.class);
						break;
					default:
						intent.setClass(context, CalendarWeeklyActivity.class);
						break;
				}
				break;
			case 2:
				int calendarDailyView = Integer.valueOf(settings.getString("calendar_daily_views", String.valueOf(0)));
				switch (calendarDailyView)
				{
					case 0:
						intent.setClass(context, CalendarDailyActivity.class);
						break;
					case 1:
						intent.setClass(context, EventListActivity.class);
						break;
					default:
						intent.setClass(context, CalendarDailyActivity.class);
						break;
				}
				break;
			case 3:
				intent.setClass(context, EventListActivity.class);
				break;
			default:
				intent.setClass(context, CalendarMonthlyActivity.class);
				break;
		}

		return intent;
	}

	/**
	 * Service to perform the actual update
	 */
	public static class UpdateService extends Service
	{

		/**
		 * Exceptions from building or pushing the views are swallowed, so a failure leaves the
		 * widget showing its previous state.
		 */
		@Override
		public void onStart(Intent intent, int startId)
		{
			try
			{
				// Build the widget update for today
				RemoteViews updateViews = buildUpdate(this);

				// Push update for this widget to the home screen
				ComponentName thisWidget = new ComponentName(this, EventWidget.class);
				// Updating by ComponentName replaces the views of every placed instance of this
				// widget, not a single widget id.
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(thisWidget, updateViews);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * Build the widget views showing the current page of upcoming events.
		 */
		private RemoteViews buildUpdate(Context context)
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.event_widget);
			try
			{
				// get date
				Date time = new Date();
				// The pattern "E" gives the short weekday name in the default locale, shown in
				// upper case.
				SimpleDateFormat sdf = new SimpleDateFormat("E");
				updateViews.setTextViewText(R.id.tvDate, sdf.format(time).toUpperCase());

				Intent refreshIntent = new Intent(this, EventWidget.class);
				refreshIntent.setAction(context.getString(R.string.eventRefreshWidget));
				PendingIntent piRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
				updateViews.setOnClickPendingIntent(R.id.tvDate, piRefresh);

				// get events data
				updateViews.setTextViewText(R.id.tvNum, "Total Events: " + todayAllData);
				Intent listIntent = getIntent(context);
				PendingIntent pendingListIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.tvNum, pendingListIntent);

				// Cleared before the loop so that lines left empty on this page do not keep tasks
				// from a previous page.
				task1 = null;
				task2 = null;
				task3 = null;
				SimpleDateFormat dateFormater = new SimpleDateFormat(DateUtil.getDateFormat4MMDD(getApplicationContext()));
				DateFormat timeFormater = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
				// Falls back to a 24-hour pattern if the system time format is unavailable.
				if(null == timeFormater)
				{
					timeFormater = new SimpleDateFormat("HH:mm");
				}
				for (int i = 0; i < pageSize; i++)
				{
					int lineId = 0;
					if (i == 0)
					{
						lineId = R.id.line1;
					}
					else if (i == 1)
					{
						lineId = R.id.line2;
					}
					else
					{
						lineId = R.id.line3;
					}

					// Maps page and slot to a list index: page 1, slot 2 gives 1*3 + 2 = 5, the
					// sixth event.
					int dataId = pageIndex * pageSize + i;
					if (dataId < eventListData.size())
					{
						Task task = eventListData.get(dataId);
						Date actualStartTime = task.getActual_start_time();
						String subject = task.getSubject();
						String timeStr = "";
						String dateStr = "";
						dateStr = dateFormater.format(actualStartTime);
						// All-day events (is_all_day == 1) get no time text, so the start-time row
						// is hidden below.
						if (task.getIs_all_day() != 1)
						{
							timeStr += timeFormater.format(actualStartTime);
						}

						int etTitleId = 0;
						int tvDateId = 0;
						int tvTimeId = 0;
						int rlStartTimeId = 0;
						String actionStr = "";
						if (i == 0)
						{
							etTitleId = R.id.etTitle1;
							tvDateId = R.id.tvDate1;
							tvTimeId = R.id.tvTime1;
							rlStartTimeId = R.id.rlStartTime1;
							task1 = task;
							actionStr = ACTION_WIDGET_LINE1;
						}
						else if (i == 1)
						{
							etTitleId = R.id.etTitle2;
							tvDateId = R.id.tvDate2;
							tvTimeId = R.id.tvTime2;
							rlStartTimeId = R.id.rlStartTime2;
							task2 = task;
							actionStr = ACTION_WIDGET_LINE2;
						}
						else
						{
							etTitleId = R.id.etTitle3;
							tvDateId = R.id.tvDate3;
							tvTimeId = R.id.tvTime3;
							rlStartTimeId = R.id.rlStartTime3;
							task3 = task;
							actionStr = ACTION_WIDGET_LINE3;
						}

						updateViews.setTextViewText(etTitleId, subject);
						updateViews.setTextViewText(tvDateId, dateStr);
						if (!timeStr.trim().equals(""))
						{
							updateViews.setTextViewText(tvTimeId, timeStr);
							updateViews.setViewVisibility(rlStartTimeId, View.VISIBLE);
						}
						else
						{
							updateViews.setViewVisibility(rlStartTimeId, View.GONE);
						}

						// Clicking the line broadcasts its action to open the event
						Intent i1 = new Intent(this, EventWidget.class);
						i1.setAction(actionStr);
						// Request code 0 is shared, but each line uses a different action, so the
						// system keeps a separate PendingIntent per line.
						PendingIntent pi1 = PendingIntent.getBroadcast(context, 0 /* no requestCode */, i1, 0);
						updateViews.setOnClickPendingIntent(lineId, pi1);
						updateViews.setViewVisibility(lineId, View.VISIBLE);
					}
					else
					{
						// INVISIBLE rather than GONE keeps the empty slot's space, so the layout
						// does not shift on a short last page.
						updateViews.setViewVisibility(lineId, View.INVISIBLE);
					}
				}

				Intent i11 = new Intent(this, EventWidget.class);
				i11.setAction(ACTION_WIDGET_NEXT);
				PendingIntent pi11 = PendingIntent.getBroadcast(context, 0 /* no requestCode */, i11, 0);
				updateViews.setOnClickPendingIntent(R.id.btnNext, pi11);

				Intent i12 = new Intent(this, EventWidget.class);
				i12.setAction(ACTION_WIDGET_PREVIOUS);
				PendingIntent pi12 = PendingIntent.getBroadcast(context, 0 /* no requestCode */, i12, 0);
				updateViews.setOnClickPendingIntent(R.id.btnPrevious, pi12);
			}
			catch (Exception e)
			{
			}

			return updateViews;
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			// We don't need to bind to this service
			return null;
		}
	}
}
