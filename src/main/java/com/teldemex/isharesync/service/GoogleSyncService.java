package com.teldemex.isharesync.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.util.DateTime;
import com.google.common.collect.Lists;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.dao.DeletedGuidDao;
import com.teldemex.isharesync.dao.GoogleAccountDao;
import com.teldemex.isharesync.dao.GoogleItemDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.GoogleAccount;
import com.teldemex.isharesync.domain.GoogleItem;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.gc.CalendarClient;
import com.teldemex.isharesync.gc.domain.CalendarEntry;
import com.teldemex.isharesync.gc.domain.CalendarFeed;
import com.teldemex.isharesync.gc.domain.CalendarUrl;
import com.teldemex.isharesync.gc.domain.EventEntry;
import com.teldemex.isharesync.gc.domain.EventFeed;
import com.teldemex.isharesync.gc.domain.Reminder;
import com.teldemex.isharesync.gc.domain.When;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.GoogleRecurrenceUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Syncs each stored Google account's calendars with the local calendars over the GData v2 feeds.
 */
public class GoogleSyncService extends SyncService {

	public GoogleSyncService(Context ctx,ContentResolver resolver,HttpTransport transport,GoogleAccountManager accountManager,Map<String,GoogleAccount> googleAccountMap){
		super(ctx,resolver,transport,accountManager,googleAccountMap);
	}
	
	
	public void sync(){
		for (String accountName : googleAccountMap.keySet()) {
			final GoogleAccount gc = googleAccountMap.get(accountName);
			final MethodOverride override = new MethodOverride();
			// The client field is replaced for each account, and the request initializer captures
			// this iteration's gc.
			client = new CalendarClient(
					transport.createRequestFactory(new HttpRequestInitializer() {

						public void initialize(HttpRequest request) {
							// Headers
							GoogleHeaders headers = new GoogleHeaders();
							headers.setApplicationName("Google-CalendarAndroidSample/1.0");
							headers.gdataVersion = "2";
							request.headers = headers;
							// This reads the client field when a request is built, after the
							// assignment above has finished.
							client.initializeParser(request);
							// Runs before every execute, so a gsessionid stored by the 302 handler
							// is on the URL of the retry.
							request.interceptor = new HttpExecuteInterceptor() {
								@Override
								public void intercept(HttpRequest request)
										throws IOException {

									GoogleHeaders headers = ((GoogleHeaders) request.headers);
									headers.setGoogleLogin(gc.getAuth_token());
									request.url.set("gsessionid",
											gc.getGsessionid());
									// MethodOverride rewrites verbs the transport may not support
									// into POST with an override header.
									override.intercept(request);
								}
							};
							
							request.unsuccessfulResponseHandler = new HttpUnsuccessfulResponseHandler() {

								public boolean handleResponse(
							    		HttpRequest req, HttpResponse resp,
							    		boolean retryFlag) {

							    	boolean retry = false;
							    	switch (resp.statusCode) {
							    	// The redirect carries a new gsessionid. It is saved to the
							    	// account so later syncs reuse it, then the request is
							    	// retried.
							    	case 302:
								    	GoogleUrl url = new GoogleUrl(resp.headers.location);
								    	String gsessionid = (String) url.getFirst("gsessionid");
								    	gc.setGsessionid(gsessionid);
										GoogleAccountDao.saveGoogleAccount(resolver, gc);
								    	toast(gc.getGsessionid());
								    	retry = true;
								    	break;
								    	
							    	// Invalidating the token makes the account manager issue a
							    	// fresh one next time. This request is not retried.
							    	case 401:
								    	accountManager.invalidateAuthToken(gc.getAuth_token());
										toast(gc.getAccount_name() + " invalid or try again!");
								    	break;
							    	}
							    	return retry;
								}
							};


						}
					}));
			
			// Must run before the refresh, so the local calendars are already linked to this account.
			prepareGCData(gc);
			executeRefreshCalendars(gc.getGoogle_account_id());
			// Recorded even when the refresh hit an IOException, because that exception is
			// swallowed.
			gc.setLast_sync_time(new Date());
			GoogleAccountDao.updateLastSyncTime(resolver, gc);
		}
	}

	/**
	 * The sync runs on a worker thread, so the toast is shown from the main thread.
	 */
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * On every sync: links each local calendar that has no link for the account to it as type 0,
	 * using its guid as gc_id.
	 */
	private void prepareGCData(GoogleAccount gc) {
		List<CalendarObj> cals = CalendarDao.getAllCalendars(resolver, null);
		if(cals != null){
			for(CalendarObj cal : cals){
				if(!GoogleItemDao.getGoogleItems(resolver, "type = 0 and item_id = ? and google_account_id = ?",
						new String[]{String.valueOf(cal.getCalendar_id()), String.valueOf(gc.getGoogle_account_id())}).isEmpty())
					continue;
				GoogleItem gItem = new GoogleItem();					
				gItem.setItem_id(cal.getCalendar_id());
				gItem.setType(0);
				gItem.setGoogle_account_id(gc.getGoogle_account_id());
				gItem.setGc_id(cal.getGuid());
				GoogleItemDao.addGoogleItem(resolver, gItem);
			}
			
		}
		
	}

	@Override
	public String prepareData() {
		return null;
	}

	@Override
	public boolean receiveSyncBackData(String returnedData) {
		return false;
	}

	
	private void executeRefreshCalendars(int googleAccountId) {
		List<CalendarEntry> calendars = Lists.newArrayList();
		CalendarFeed feed;
		CalendarUrl url;
		try {
			url = CalendarUrl.forOwnCalendarsFeed();
			do {
				feed = client.executeGetFeed(url, CalendarFeed.class);
				if(feed.calendars!=null)
					calendars.addAll(feed.calendars);
				String nextLink = feed.getNextLink();
				if (nextLink == null) {
					break;
				}
				url = new CalendarUrl(nextLink);
			} while (true);
			
			// An empty feed skips reconciliation, so no local calendar is deleted or pushed
			// because of it.
			if(calendars.size() > 0)
				syncCalendarWithGC(calendars, googleAccountId, url);
		} catch (IOException e) {
			// On a network failure the partly collected list is dropped and nothing is reconciled.
			calendars.clear();
			
		}
	}
	
	
	/**
	 * Remote calendar unknown locally: created locally, or deleted remotely if it was deleted
	 * locally. Known calendar: the side with the newer update time wins. Leftover local calendars
	 * are deleted or pushed.
	 */
	private void syncCalendarWithGC(List<CalendarEntry> calendars,int googleAccountId,CalendarUrl url) {
		Map<String, CalendarObj> calMap = CalendarDao.getCalendarsForSyncWithGoogle(resolver,googleAccountId);
		// Dereferenced without a null check, so the DAO must return a map, even an empty one.
		Map<String, String> deletedCalByLocal = DeletedGuidDao.getDeletedGCIDMap(resolver,googleAccountId, 0);

		// A single Calendar is reused. Every use sets its millis before reading it.
		Calendar updateTime = new GregorianCalendar();
		int numCalendars = calendars.size();
		for (int i = 0; i < numCalendars; i++) {
			CalendarEntry gc = calendars.get(i);
			String gcId = gc.getGCID();
			CalendarObj localCal = null;

			if(calMap!=null)
				localCal = calMap.get(gcId);
			
			if (localCal == null) {
				if(deletedCalByLocal.get(gcId) == null){
					localCal = new CalendarObj();
					localCal.setGoogleAccountId(googleAccountId);
					localCal.setGc_id(gcId);
					localCal.setName(gc.title);
					updateTime.setTimeInMillis(gc.updated.value);
					localCal.setUpdate_time(updateTime.getTime());
					CalendarDao.saveCalendar(ctx, resolver, localCal, true);
					// saveCalendar writes no google_item, so the link that finds it on the next sync
					// is added here.
					GoogleItem gItem = new GoogleItem();
					gItem.setItem_id(localCal.getCalendar_id());
					gItem.setGoogle_account_id(googleAccountId);
					gItem.setGc_id(gcId);
					GoogleItemDao.addGoogleItem(resolver, gItem);
					addEventsToLocal(gc, localCal, googleAccountId);
				}
				else{
					try {
						client.executeDelete(gc.getEditLink());					
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Removing matched entries leaves only the local calendars that are absent from
				// the feed.
				calMap.remove(gcId);
				if(localCal.getUpdate_time().getTime() > gc.updated.value){
					try {
						// The clone is taken before gc.title is overwritten, so it is the original the
						// patch (the local name) is made against.
						CalendarEntry updated = gc.clone();
						gc.title = localCal.getName();
						CalendarEntry patchedCalendar = (CalendarEntry) client.executePatchRelativeToOriginal(gc, updated);
						updateTime.setTimeInMillis(patchedCalendar.updated.value);
						localCal.setUpdate_time(updateTime.getTime());
						CalendarDao.setUpdateTime(resolver, localCal);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else if(localCal.getUpdate_time().getTime() < gc.updated.value){
					// The view row lacks color and flags, which saveCalendar writes, so the stored
					// calendar is renamed.
					CalendarObj cal = CalendarDao.getCalendar(resolver, localCal.getCalendar_id());
					cal.setName(gc.title);
					updateTime.setTimeInMillis(gc.updated.value);
					cal.setUpdate_time(updateTime.getTime());
					CalendarDao.saveCalendar(ctx, resolver, cal, true);
				}				
				syncEventWithGC(gc,localCal,googleAccountId);
			}
		}
		
		//remain local cal
		if (calMap != null && calMap.size() > 0) {
			for (String key : calMap.keySet()) {
				CalendarObj localCal = calMap.get(key);
				// A key equal to the guid (set by prepareGCData) marks one not yet on Google. Any
				// other key means the calendar was synced before and is now gone remotely.
				if(!key.equals(localCal.getGuid()))
					CalendarDao.deleteCalendar(ctx, resolver, localCal);
				else{
					//was to insert on Google
					CalendarEntry newGC = new CalendarEntry();
					newGC.title = localCal.getName();				
					try {
						newGC = (CalendarEntry) client.executeInsert(newGC, CalendarUrl.forOwnCalendarsFeed());
						GoogleItem gItem = new GoogleItem();
						gItem.setGoogle_item_id(localCal.getGoogle_item_id());
						gItem.setGc_id(newGC.getGCID());
						GoogleItemDao.updateGCID(resolver, gItem);
						updateTime.setTimeInMillis(newGC.updated.value);
						localCal.setUpdate_time(updateTime.getTime());
						CalendarDao.setUpdateTime(resolver, localCal);
						addEventsToGoogle(localCal,googleAccountId,newGC);
						
					} catch (IOException e) {
						e.printStackTrace();					
					}
				}
			}
		}
	}

	private void addEventsToLocal(CalendarEntry gc,CalendarObj localCal, int googleAccountId) {
		for (EventEntry event : getEvents(gc))
			saveEventToLoacal(event, localCal, new Task(), googleAccountId);
	}

	/**
	 * The calendar's event feed, empty when it cannot be read.
	 */
	private List<EventEntry> getEvents(CalendarEntry gc) {
		try {
			EventFeed eventFeed = client.executeGetFeed(new GoogleUrl(gc.getEventFeedLink()), EventFeed.class);
			if (eventFeed.events != null)
				return eventFeed.events;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Lists.newArrayList();
	}
	
	/**
	 * Maps one event onto the given task and saves it as type 1 under this account.
	 */
	private void saveEventToLoacal(EventEntry event,CalendarObj localCal,Task task, int googleAccountId){
		task.setCalendar_id(localCal.getCalendar_id());
		// As the event editor does, so the cached occurrences carry the calendar's color.
		task.setColor(CalendarDao.getCalendar(resolver, localCal.getCalendar_id()).getColor());
		task.setSubject(event.title); 
		task.setDescripton(event.content); 
		task.setType(1);
		task.setGoogleAccountId(googleAccountId);
		task.setGc_id(event.getGCID()); 
		
		Calendar dateTime = new GregorianCalendar(); 

		if(event.when != null && event.when.startTime!=null){
			dateTime.setTimeInMillis(event.when.startTime.value);
			// All-day starts are midnight of their date in the default time zone.
			if(event.when.startTime.dateOnly){
				task.setIs_all_day(1);
				setLocalDate(dateTime, event.when.startTime);
			}
			else
				task.setIs_all_day(0);
			task.setStart_time(dateTime.getTime());
		}

		if(event.when != null && event.when.endTime!=null){
			dateTime.setTimeInMillis(event.when.endTime.value);
			if(event.when.endTime.dateOnly){
				setLocalDate(dateTime, event.when.endTime);
				// A date-only end is exclusive, so it moves back into the last day. For example,
				// day 11 at 00:00 becomes day 10 at 23:00.
				dateTime.add(Calendar.HOUR_OF_DAY, -1);
			}
			task.setEnd_time(dateTime.getTime());
		}
		
		dateTime.setTimeInMillis(event.published.value);
		// saveTask with the set update time also writes the set create time on insert.
		task.setCreate_time(dateTime.getTime());
		
		dateTime.setTimeInMillis(event.updated.value);
		task.setUpdate_time(dateTime.getTime());

		GoogleRecurrenceUtil.GoogleRepeatInfoToResurrence(task,event.recurrence);

		// Only the first reminder is kept, and its minutes are stored as a string.
		if(event.reminders != null && event.reminders.size() > 0){
			Reminder reminder = event.reminders.get(0);
			task.setReminder_minutes_before_start(String.valueOf(reminder.minutes));
		}
		
		// An update (remote newer) rebuilds the cached occurrences. A new event is linked, so the
		// next sync matches it.
		boolean isNew = task.getTask_id() == 0;
		if(TaskDao.saveTask(ctx, resolver, task , true, false, true, false) && isNew)
			linkEvent(task.getTask_id(), googleAccountId, event.getGCID());
	}

	/**
	 * Links a local event to a Google event as type 1 and returns the link's id.
	 */
	private int linkEvent(int taskId, int googleAccountId, String gcId) {
		GoogleItem gItem = new GoogleItem();
		gItem.setItem_id(taskId);
		gItem.setType(1);
		gItem.setGoogle_account_id(googleAccountId);
		gItem.setGc_id(gcId);
		GoogleItemDao.addGoogleItem(resolver, gItem);
		return gItem.getGoogle_item_id();
	}
	
	
	/**
	 * The library parses a date-only value as that date in UTC at the current hour, so the date is
	 * read in UTC and set as local midnight.
	 */
	private static void setLocalDate(Calendar local, DateTime value) {
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(value.value);
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The inverse of setLocalDate: the local date as midnight UTC, which a date-only value with a
	 * zero offset prints as that date.
	 */
	private static long utcDate(Calendar local) {
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	/**
	 * Pushes the calendar's events not yet linked to this account. Each is linked first with its
	 * guid as gc_id, which saveEventToGoogle replaces with the remote id.
	 */
	private void addEventsToGoogle(CalendarObj localCal,int googleAccountId,CalendarEntry gc) {
		Cursor cur = resolver.query(Task.TaskCol.CONTENT_URI, new String[] {"task_id", "guid"},
				"type = 1 and is_deleted = 0 and calendar_id = ? and task_id not in (select item_id from google_item where type = 1 and google_account_id = ?)",
				new String[] {String.valueOf(localCal.getCalendar_id()), String.valueOf(googleAccountId)}, null);
		if (cur == null)
			return;
		try {
			while (cur.moveToNext()) {
				Task task = new Task();
				task.setTask_id(cur.getInt(0));
				task.setGoogle_item_id(linkEvent(task.getTask_id(), googleAccountId, cur.getString(1)));
				saveEventToGoogle(localCal, gc, task, null);
			}
		} finally {
			cur.close();
		}
	}
	
	
	private void saveEventToGoogle(CalendarObj localCal, CalendarEntry gc, Task task,EventEntry oldEvent) {

		// Captures the google item id before the task is replaced by the reloaded copy. If the
		// reload fails, the passed task is used. getTask reads only to-dos, so the event reader is used.
		GoogleItem gItem = new GoogleItem();
		gItem.setGoogle_item_id(task.getGoogle_item_id());
		
		try {
			task = TaskDao.getBaseEvent(resolver, task.getTask_id());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		boolean newData;
		EventEntry event;
		if (oldEvent == null) {
			newData = true;
			event = new EventEntry();
		} else {
			newData = false;
			// Cloned so that oldEvent stays unchanged as the original for the patch diff.
			event = oldEvent.clone();
		}

		event.title = task.getSubject(); 
		event.content = task.getDescripton();
		
		Calendar calStart = new GregorianCalendar();
		Calendar calEnd = new GregorianCalendar();

		//When
		if(task.getRepeat_type() == 0){
			When eventTimes = new When(); 
			if(task.getIs_all_day() == 1){
				calStart.setTime(task.getStart_time());
				calEnd.setTime(task.getEnd_time());
				// An end read from Google was moved back 1 hour into its last day. Moving it forward
				// gives the exclusive end date again, and an end at the next midnight keeps its date.
				calEnd.add(Calendar.HOUR_OF_DAY, 1);
				// All-day times are sent as their local dates, date-only with a zero offset.
				eventTimes.startTime = new DateTime(true, utcDate(calStart), 0);
				eventTimes.endTime = new DateTime(true, utcDate(calEnd), 0);
			}
			else{
				calStart.setTime(task.getStart_time());
				calEnd.setTime(task.getEnd_time());
				eventTimes.startTime = new DateTime(calStart.getTime(), calStart.getTimeZone());
				// Both Calendars use the default zone, so reusing calStart's zone matches calEnd.
				eventTimes.endTime = new DateTime(calEnd.getTime(), calStart.getTimeZone());
			}
			event.when = eventTimes;
			event.recurrence = null;
		}
		else 
			event.recurrence = GoogleRecurrenceUtil.recurrenceToGoogleRepeatInfo(task);
		 
		//Reminder
		if(task.getReminder_minutes_before_start() != null && !task.getReminder_minutes_before_start().equals("")){
			Reminder reminder = new Reminder();		
			reminder.method = Reminder.METHOD_ALERT;
			reminder.minutes = Integer.valueOf(task.getReminder_minutes_before_start());
			if (event.reminders == null || !newData)
				event.reminders = Lists.newArrayList();
			// Replaces any reminders on the cloned old event, as only the first is kept locally.
			event.reminders.add(reminder);
		}

		try {
			if (newData) {
				event = (EventEntry) client.executeInsert(event,new GoogleUrl(gc.getEventFeedLink()));
				gItem.setGc_id(event.getGCID());
				GoogleItemDao.updateGCID(resolver, gItem);
			} else {
				event = (EventEntry) client.executePatchRelativeToOriginal(event, oldEvent);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A new event that did not reach Google loses its link, so the next sync pushes it again.
			if (newData)
				GoogleItemDao.deleteGoogleItem(resolver, "google_item_id = ?", new String[] {String.valueOf(gItem.getGoogle_item_id())});
			return;
		}

		Calendar updateTime = new GregorianCalendar();
		updateTime.setTimeInMillis(event.updated.value);
		task.setUpdate_time(updateTime.getTime());
	}
	
	/**
	 * Remote event unknown locally: added locally. Linked event: the side with the newer update
	 * time wins. Then the calendar's events not linked yet are pushed.
	 */
	private void syncEventWithGC(CalendarEntry gc,CalendarObj localCal,int googleAccountId) {
		Cursor cur = resolver.query(Task.TaskCol.CONTENT_V_TASK_GOOGLE_URI, new String[] {"task_id", "update_time", "gc_id"},
				"calendar_id = ? and google_account_id = ?",
				new String[] {String.valueOf(localCal.getCalendar_id()), String.valueOf(googleAccountId)}, null);
		if (cur == null)
			return;
		try {
			// This calendar's linked events, keyed by gc_id.
			Map<String, Task> taskMap = new HashMap<String, Task>();
			while (cur.moveToNext()) {
				Task task = new Task();
				task.setTask_id(cur.getInt(0));
				task.setUpdate_time(DateUtil.dateTimeFormater.parse(cur.getString(1)));
				taskMap.put(cur.getString(2), task);
			}
			for (EventEntry event : getEvents(gc)) {
				Task task = taskMap.get(event.getGCID());
				if (task == null)
					saveEventToLoacal(event, localCal, new Task(), googleAccountId);
				else if (task.getUpdate_time().getTime() > event.updated.value)
					saveEventToGoogle(localCal, gc, task, event);
				else if (task.getUpdate_time().getTime() < event.updated.value)
					saveEventToLoacal(event, localCal, TaskDao.getBaseEvent(resolver, task.getTask_id()), googleAccountId);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			cur.close();
		}
		addEventsToGoogle(localCal, googleAccountId, gc);
	}
	
}
