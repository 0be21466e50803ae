/*
 * Runs GoogleSyncService.sync directly against a GCalServer started for each test, then compares
 * the local rows, read through the provider, with the server's calendars, events and logged
 * requests. setUp adds the account to AccountManager with the server's token, publishes the
 * server's root under a system property and saves a matching GoogleAccount row; tearDown stops the
 * server and clears the property. Each test seeds one side or both, syncs once or more, and checks
 * linking, which side wins a conflict, event and recurrence mapping, paging or error handling. The
 * last test drives GoogleAccountActivity's menu instead, using GoogleSyncTest's static helpers.
 */
package com.teldemex.isharesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.teldemex.gcal.GCalServer;
import com.teldemex.gcal.ShadowGoogleAccountManager;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.calendar.GoogleAccountActivity;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.dao.GoogleAccountDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.GoogleAccount;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;

/** Google sync rules: linking on the first sync, the newer side wins (calendars and events), events new on either side, event and recurrence mapping, paging, error statuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAccountManager.class)
public class GoogleSyncRulesTest {
	/**
	 * Created anew in setUp for every test, so calendars, events and the request log start out
	 * empty.
	 */
	private GCalServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * The same name is stored in the GoogleAccount row, which ties that row to the token set for
	 * it in AccountManager.
	 */
	private final Account account = new Account("me@gmail.com", "com.google");

	@Before
	public void setUp() throws Exception {
		server = new GCalServer().start();
		// tearDown clears this property, so the server root does not carry over into other tests.
		System.setProperty("isharesync.calendar.root", server.root());
		shadowOf(AccountManager.get(app)).addAccount(account);
		// The token is kept under type "cl"; the 401 case at the end checks that it is removed
		// from there.
		AccountManager.get(app).setAuthToken(account, "cl", server.token);
		GoogleAccount gc = new GoogleAccount();
		gc.setAccount_name(account.name);
		gc.setAuth_token(server.token);
		// sync() builds the service from all saved GoogleAccount rows, so this row is the account
		// that gets synced.
		GoogleAccountDao.saveGoogleAccount(resolver, gc);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("isharesync.calendar.root");
	}

	@Test
	public void firstSyncLinksBothSidesAndLaterSyncsAddNothing() throws Exception {
		CalendarObj home = new CalendarObj();
		home.setName("Home");
		CalendarDao.saveCalendar(app, resolver, home, false);
		server.addCalendar("Work").addEvent("Standup", "2013-05-02T09:00:00.000Z", "2013-05-02T10:00:00.000Z", null);
		// The second sync has nothing to add, so comparing the request log shows that nothing was
		// pushed twice.
		sync();
		sync();
		// local calendars were pushed, not deleted; the remote one came once with its event; then only feeds are read
		assertEquals("[GET default/owncalendars/full, GET c1/private/full, POST default/owncalendars/full,"
				+ " POST default/owncalendars/full, GET default/owncalendars/full, GET c1/private/full, GET c2/private/full,"
				+ " GET c3/private/full]", server.requests.toString());
		// The seeded default "Calendar", the local Home and the remote Work each appear once, and
		// only the seed keeps the default flag.
		assertEquals("Calendar|1\nHome|0\nWork|0\n", rows("calendar", "calendar_id", "name", "is_default"));
		assertEquals("Standup\n", rows("task", "task_id", "subject"));
		// each is linked to the remote calendar of its name
		StringBuilder links = new StringBuilder();
		// The gc_id path ends in the server's calendar id; stripping up to the last slash gives
		// the key for looking up that calendar's title.
		for (String row : rows("v_calendar_google", "calendar_id", "name", "gc_id").split("\n"))
			links.append(row.split("\\|")[0]).append('=').append(server.calendars.get(row.replaceAll(".*/", "")).title).append(' ');
		assertEquals("Calendar=Calendar Home=Home Work=Work ", links.toString());
	}

	@Test
	public void newerSideWins() throws Exception {
		GCalServer.Cal work = server.addCalendar("Work");
		sync();
		CalendarObj local = CalendarDao.getCalendar(resolver, 1);
		local.setName("Calendar here");
		// A future update time makes this local rename newer than anything the server holds for
		// that calendar.
		local.setUpdate_time(new java.util.Date(System.currentTimeMillis() + 60000));
		CalendarDao.saveCalendar(app, resolver, local, true);
		work.title = "Work there";
		// Each side renames a different calendar, so each newer change wins on its own calendar:
		// c1 (Work) keeps the remote title and c2 (the pushed local Calendar) takes the local
		// name.
		work.updated = System.currentTimeMillis() + 60000;
		sync();
		assertEquals("Work there", server.calendars.get("c1").title);
		assertEquals("Calendar here", server.calendars.get("c2").title);
		// the remote rename keeps the local calendar's color and flags
		assertEquals("Calendar here|-9787058|1|1\nWork there|-1|0|0\n", rows("calendar", "calendar_id", "name", "color", "is_default", "system"));
	}

	@Test
	public void eventsBecomeTasksAndRecurrenceARepeatRule() throws Exception {
		String tz = TimeZone.getDefault().getID();
		GCalServer.Cal work = server.addCalendar("Work");
		// The reminder is set on the returned event and comes back in the
		// reminder_minutes_before_start column.
		work.addEvent("Weekly", null, null, "DTSTART;TZID=" + tz + ":20130428T110000\nDTEND;TZID=" + tz
				+ ":20130428T130000\nRRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20130627T150000Z\n").reminderMinutes = 10;
		work.addEvent("Monthly", null, null, "DTSTART;VALUE=DATE:20130514\nDTEND;VALUE=DATE:20130515\nRRULE:FREQ=MONTHLY;BYDAY=2TU;COUNT=5\n");
		work.addEvent("Holiday", "2013-05-10", "2013-05-11", null).content = "Off";
		sync();
		// All-day events are stored ending at 23:00 on their last day, not at midnight of the next
		// day, and the weekly rule's UNTIL becomes repeat_end_time.
		assertEquals("Weekly|2013-04-28 11:00:00|2013-04-28 13:00:00|0|2|2|2013-06-27 15:00:00|10|\n"
				+ "Monthly|2013-05-14 00:00:00|2013-05-14 23:00:00|1|5|1|||\n"
				+ "Holiday|2013-05-10 00:00:00|2013-05-10 23:00:00|1|0|1|||Off\n",
				rows("task", "task_id", "subject", "start_time", "end_time", "is_all_day", "repeat", "repeat_interval",
						"repeat_end_time", "reminder_minutes_before_start", "description"));
		// Ordered by task id, only tasks 1 and 2 have a rule row; Holiday has no RRULE and so no
		// row.
		assertEquals("1|10|0|1|0\n2|4|2|2|5\n", rows("recurrence", "task_id", "task_id", "day_of_week_mask", "instance", "end_type", "occurrences"));
	}

	@Test
	public void eventsNewOnEitherSideReachTheOther() throws Exception {
		GCalServer.Cal work = server.addCalendar("Work");
		// Calendar 1 has no remote copy yet, so this event is pushed together with it on the first
		// sync.
		event(1, "Lunch", "2013-05-02 12:00:00", "2013-05-02 13:00:00", 0); // goes up with its new calendar
		sync();
		// a second sync of the linked Work calendar, with a new event on each side
		work.addEvent("Remote", "2013-05-03T09:00:00.000Z", "2013-05-03T10:00:00.000Z", null);
		event(2, "Local", "2013-05-04 00:00:00", "2013-05-05 00:00:00", 1); // all-day, stored as the editor does
		sync();
		// Only the third sync's requests are compared; it reads and does not post, so neither new
		// event was pushed twice.
		int sent = server.requests.size();
		sync();
		assertEquals("[GET default/owncalendars/full, GET c1/private/full, GET c2/private/full]",
				server.requests.subList(sent, server.requests.size()).toString());
		// The local all-day event is sent in date-only form, while the timed events keep their
		// time of day.
		assertEquals("c1: Remote|2013-05-03T09:00:00|2013-05-03T10:00:00 Local|2013-05-04Z|2013-05-05Z "
				+ "c2: Lunch|2013-05-02T12:00:00|2013-05-02T13:00:00 ", remoteEvents());
		// every event is linked to its remote copy
		StringBuilder links = new StringBuilder();
		for (String row : rows("v_task_google", "task_id", "subject", "gc_id").split("\n")) {
			// The row splits on both separators: the subject comes first, the gc_id's calendar id
			// is fourth from the end and the event id is last.
			String[] p = row.split("[|/]");
			links.append(p[0]).append('=').append(server.calendars.get(p[p.length - 4]).events.get(p[p.length - 1]).title).append(' ');
		}
		assertEquals("Lunch=Lunch Local=Local Remote=Remote ", links.toString());
	}

	@Test
	public void eventRefusedByGoogleIsPushedOnTheNextSync() throws Exception {
		server.addCalendar("Work");
		sync();
		event(2, "Lunch", "2013-05-02 12:00:00", "2013-05-02 13:00:00", 0);
		// While this flag is set the server rejects new events, so Lunch stays unlinked and must
		// go up on the following sync.
		server.refuseNewEvents = true;
		sync();
		server.refuseNewEvents = false;
		sync();
		assertEquals("c1: Lunch|2013-05-02T12:00:00|2013-05-02T13:00:00 c2: ", remoteEvents());
	}

	@Test
	public void newerEventSideWins() throws Exception {
		GCalServer.Cal work = server.addCalendar("Work");
		GCalServer.Event there = work.addEvent("A", "2013-05-03T09:00:00.000Z", "2013-05-03T10:00:00.000Z", null);
		GCalServer.Event here = work.addEvent("B", "2013-05-03T11:00:00.000Z", "2013-05-03T12:00:00.000Z", null);
		// With both remote update times at 0, any later local edit counts as newer.
		there.updated = here.updated = 0; // changed on Google long ago
		sync();
		there.title = "A there";
		there.updated = System.currentTimeMillis() + 60000;
		// Task 2 is event B, since the events were read in order.
		Task b = TaskDao.getBaseEvent(resolver, 2);
		b.setSubject("B here");
		TaskDao.saveTask(app, resolver, b, false, false, true, false);
		sync();
		assertEquals("c1: A there|2013-05-03T09:00:00|2013-05-03T10:00:00 B here|2013-05-03T11:00:00|2013-05-03T12:00:00 "
				+ "c2: ", remoteEvents());
		// the remote change reaches the event and its cached occurrence
		assertEquals("A there\nB here\n", rows("task", "task_id", "subject"));
		// The cached occurrence row in calendar_task takes the new subject as well as the task
		// row.
		assertEquals("A there\nB here\n", rows("calendar_task", "task_id", "subject"));
	}

	@Test
	public void repeatingEventsChangedHereGoBackAsRead() throws Exception {
		String tz = TimeZone.getDefault().getID();
		GCalServer.Cal work = server.addCalendar("Work");
		GCalServer.Event weekly = work.addEvent("Weekly", null, null, "DTSTART;TZID=" + tz + ":20130428T110000\nDTEND;TZID=" + tz
				+ ":20130428T130000\nRRULE:FREQ=WEEKLY;INTERVAL=2;COUNT=10\n");
		weekly.reminderMinutes = 10;
		GCalServer.Event monthly = work.addEvent("Monthly", null, null, "DTSTART;VALUE=DATE:20130514\nDTEND;VALUE=DATE:20130515\nRRULE:FREQ=MONTHLY;INTERVAL=1;BYDAY=2TU;COUNT=5\n");
		weekly.updated = monthly.updated = 0; // changed on Google long ago
		sync();
		// Renaming both events locally makes them newer than the remote copies, whose update times
		// are 0.
		for (int id = 1; id <= 2; id++) {
			Task t = TaskDao.getBaseEvent(resolver, id);
			t.setSubject(t.getSubject() + " here");
			TaskDao.saveTask(app, resolver, t, false, false, true, false);
		}
		// a new all-day repeating event, stored as the editor does
		Task local = new Task();
		local.setType(1);
		// Calendar 2 is the synced Work calendar; 1 is the local default.
		local.setCalendar_id(2);
		local.setSubject("Local");
		local.setStart_time(DateUtil.dateTimeFormater.parse("2013-05-04 00:00:00"));
		local.setEnd_time(DateUtil.dateTimeFormater.parse("2013-05-05 00:00:00"));
		local.setIs_all_day(1);
		local.setRepeat_type(Task.REPEAT_DAILY);
		local.setRecurrence(new Recurrence());
		local.getRecurrence().setEnd_type(Recurrence.END_TYPE_AFTER_X_OCCURRENCES);
		local.getRecurrence().setOccurrence(3);
		TaskDao.saveTask(app, resolver, local, false, false, true, false);
		sync();
		// the same rules, days and reminder go back with the local change
		assertEquals("Weekly here|RRULE:FREQ=WEEKLY;INTERVAL=2;COUNT=10\n|10",
				weekly.title + "|" + weekly.recurrence.replaceAll("(?s).*RRULE", "RRULE") + "|" + weekly.reminderMinutes);
		// The all-day event goes back in date form with its original rule unchanged.
		assertEquals("Monthly here\nDTSTART;VALUE=DATE:20130514\nDTEND;VALUE=DATE:20130515\nRRULE:FREQ=MONTHLY;INTERVAL=1;BYDAY=2TU;COUNT=5\n",
				monthly.title + "\n" + monthly.recurrence);
		for (GCalServer.Event e : work.events.values())
			if (e.title.equals("Local"))
				assertEquals("DTSTART;VALUE=DATE:20130504\nDTEND;VALUE=DATE:20130505\nRRULE:FREQ=DAILY;INTERVAL=1;COUNT=3\n", e.recurrence);
		// Three events means the two renamed ones were updated in place and only the local one was
		// added.
		assertEquals(3, work.events.size());
	}

	@Test
	public void eventMadeTimedThereIsTimedHere() throws Exception {
		// Starts as an all-day event, given as dates only.
		GCalServer.Event trip = server.addCalendar("Work").addEvent("Trip", "2013-05-10", "2013-05-11", null);
		sync();
		trip.start = "2013-05-10T09:00:00.000Z";
		trip.end = "2013-05-10T10:00:00.000Z";
		trip.updated = System.currentTimeMillis() + 60000;
		sync();
		// One row with is_all_day 0 shows that the existing task was turned into a timed one, not
		// duplicated.
		assertEquals("Trip|0\n", rows("task", "task_id", "subject", "is_all_day"));
	}

	@Test
	public void pagedFeedIsFollowed() throws Exception {
		// One entry per page forces the feed of three calendars to be read over several pages.
		server.pageSize = 1;
		server.addCalendar("A");
		server.addCalendar("B");
		// Running on a thread with a 10 second join makes a sync that keeps paging fail the test
		// instead of hanging it.
		Thread t = new Thread(this::sync);
		t.start();
		t.join(10000);
		assertTrue("sync still paging: " + server.requests.size() + " requests", !t.isAlive());
		assertEquals("Calendar\nA\nB\n", rows("calendar", "calendar_id", "name"));
	}

	@Test
	public void errorStatusesOnTheSyncThread() throws Exception {
		// 302: the gsessionid is kept on the account and the request retried with it
		server.gsessionid = "S1";
		server.addCalendar("Work");
		// This goes through the screen rather than sync(), so the sync runs on its own thread
		// behind a progress dialog.
		GoogleSyncTest.menu(StartApp.show(new Intent(app, GoogleAccountActivity.class)), "Sync");
		GoogleSyncTest.waitSynced();
		assertEquals("Calendar\nWork\n", rows("calendar", "calendar_id", "name"));
		assertEquals("S1\n", rows("google_account", "google_account_id", "gsessionid"));
		assertEquals("S1", ShadowToast.getTextOfLatestToast());
		// 401: the token is dropped and the sync ends
		server.token = "token-2";
		GoogleSyncTest.menu(StartApp.show(new Intent(app, GoogleAccountActivity.class)), "Sync");
		GoogleSyncTest.waitSynced();
		assertEquals("me@gmail.com invalid or try again!", ShadowToast.getTextOfLatestToast());
		assertNull(AccountManager.get(app).peekAuthToken(account, "cl"));
	}

	/**
	 * A new service on each call, built from the current account rows, so the only state between
	 * syncs is the database and the server.
	 */
	private void sync() {
		new GoogleSyncService(app, resolver, AndroidHttp.newCompatibleTransport(), new GoogleAccountManager(app),
				GoogleAccountDao.getAllGoogleAccount(resolver)).sync();
	}

	/** An event saved in the app as the event editor saves it. */
	private void event(int calendarId, String subject, String start, String end, int allDay) throws Exception {
		Task t = new Task();
		t.setType(1);
		t.setCalendar_id(calendarId);
		t.setSubject(subject);
		t.setStart_time(DateUtil.dateTimeFormater.parse(start));
		t.setEnd_time(DateUtil.dateTimeFormater.parse(end));
		// An all-day event is given as midnight to the next midnight, as the editor stores it.
		t.setIs_all_day(allDay);
		TaskDao.saveTask(app, resolver, t, false, false, true, false);
	}

	/** Each stand-in calendar's events as title|start|end, without seconds' fractions or zone. */
	private String remoteEvents() {
		StringBuilder sb = new StringBuilder();
		for (GCalServer.Cal c : server.calendars.values()) {
			sb.append(c.id).append(": ");
			for (GCalServer.Event e : c.events.values())
				sb.append(e.title).append('|').append(e.start).append('|').append(e.end).append(' ');
		}
		// Cuts the milliseconds and the zone from timed values, e.g. "2013-05-03T09:00:00.000Z"
		// becomes "2013-05-03T09:00:00"; date-only values have no milliseconds and are left as
		// they are.
		return sb.toString().replaceAll("\\.\\d{3}(Z|[+-]\\d\\d:\\d\\d)", "");
	}

	/** The given columns of every row of a table, ordered by the first, '|' between, one row a line. */
	private String rows(String table, String orderBy, String... columns) {
		// A null column value is written as an empty string, so an empty field still keeps its
		// separators.
		Cursor c = resolver.query(Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/" + table), columns, null, null, orderBy);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++)
				sb.append(i > 0 ? "|" : "").append(c.getString(i) == null ? "" : c.getString(i));
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}
}
