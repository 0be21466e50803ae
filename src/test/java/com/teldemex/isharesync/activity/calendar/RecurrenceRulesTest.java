/*
 * Checks, through the shared Cal helpers, how repeating tasks are expanded into the calendar_task
 * occurrence cache and how the event DAO hands events back to the views. Most tests save a task,
 * then compare its cached start times over a window of months as "MM-dd HH:mm" text. The later
 * tests add EventException rows and run the views' range queries through EventDao's command. run()
 * drains that command before any result is read, so its assertions must follow it.
 */
package com.teldemex.isharesync.activity.calendar;

import static com.teldemex.isharesync.activity.calendar.Cal.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.dao.EventExceptionDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.EventException;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.TaskRepeatUtil;

/** The rules the calendar views rest on: expansion of repeating events into the occurrence cache, and ranges. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

	@Test
	public void dailyWeeklyMonthlyYearlyWithIntervals() throws Exception {
		// Every three days carries across month ends: 31 March plus 3 is 3 April. The last
		// argument counts months, so 2 from 03-01 stops at 04-30.
		assertEquals("03-01 09:00 03-04 09:00 03-07 09:00 03-10 09:00 03-13 09:00 03-16 09:00 03-19 09:00 "
				+ "03-22 09:00 03-25 09:00 03-28 09:00 03-31 09:00 04-03 09:00 04-06 09:00 04-09 09:00 04-12 09:00 "
				+ "04-15 09:00 04-18 09:00 04-21 09:00 04-24 09:00 04-27 09:00 04-30 09:00",
				occurrences(save(repeating("Every 3 days", "2013-03-01 09:00", 1, 3, 0, 0, 0)), "2013-03-01", 2));
		// every second week on Monday and Wednesday
		assertEquals("03-04 09:00 03-06 09:00 03-18 09:00 03-20 09:00 04-01 09:00 04-03 09:00 04-15 09:00 "
				+ "04-17 09:00 04-29 09:00",
				occurrences(save(repeating("Fortnight", "2013-03-04 09:00", 2, 2, 2 | 8, 0, 0)), "2013-03-01", 2));
		// every second month on the 31st, the last day in shorter months
		assertEquals("01-31 09:00 03-31 09:00 05-31 09:00 07-31 09:00 09-30 09:00 11-30 09:00",
				occurrences(save(repeating("Rent", "2013-01-31 09:00", 3, 2, 0, 31, 0)), "2013-01-01", 12));
		// yearly on 29 February, the 28th in other years
		assertEquals("02-29 09:00 02-28 09:00 02-28 09:00 02-28 09:00 02-29 09:00",
				occurrences(save(repeating("Leap", "2012-02-29 09:00", 4, 1, 0, 29, 0)), "2012-01-01", 60));
	}

	@Test
	public void nthWeekdayOfMonthAndYear() throws Exception {
		// Instance 2 picks the second matching weekday of each month: the 8th in January, the 12th
		// in February, the 9th in April.
		assertEquals("01-08 09:00 02-12 09:00 03-12 09:00 04-09 09:00",
				occurrences(save(repeating("Second Tuesday", "2013-01-08 09:00", 3, 1, 4, 0, 2)), "2013-01-01", 4));
		// instance 5 is the last one of the month
		assertEquals("01-25 09:00 03-29 09:00 05-31 09:00",
				occurrences(save(repeating("Last Friday", "2013-01-25 09:00", 3, 2, 32, 0, 5)), "2013-01-01", 6));
		// A 36-month window from November 2012 yields the fourth Thursday of each November: 22 in
		// 2012, 28 in 2013, 27 in 2014.
		assertEquals("11-22 09:00 11-28 09:00 11-27 09:00",
				occurrences(save(repeating("Thanksgiving", "2012-11-22 09:00", 4, 1, 16, 0, 4)), "2012-11-01", 36));
	}

	@Test
	public void repeatEndsByDateAndByCount() throws Exception {
		Task byDate = repeating("Course", "2013-03-01 09:00", 1, 1, 0, 0, 0);
		byDate.getRecurrence().setEnd_type(1);
		byDate.setRepeat_end_time(at("2013-03-05").getTime());
		// The end is midnight of 03-05, yet the 09:00 occurrence that day is kept, so the end date
		// counts as a whole day.
		assertEquals("03-01 09:00 03-02 09:00 03-03 09:00 03-04 09:00 03-05 09:00",
				occurrences(save(byDate), "2013-03-01", 2));
		// as the edit screen does, the count gives the end date
		Task byCount = repeating("Training", "2013-03-04 09:00", 2, 1, 2 | 32, 0, 0);
		byCount.getRecurrence().setEnd_type(2);
		byCount.getRecurrence().setOccurrence(5);
		TaskRepeatUtil.getRepeatEndTime(byCount);
		// Weekly on Monday and Friday, stopped after five: Mon 03-04, Fri 03-08, Mon 03-11, Fri
		// 03-15, Mon 03-18.
		assertEquals("03-04 09:00 03-08 09:00 03-11 09:00 03-15 09:00 03-18 09:00",
				occurrences(save(byCount), "2013-03-01", 2));
	}

	/**
	 * Reads the id of the first cache row whose stored start text matches, as in "2013-03-05
	 * 09:00:00", so the start must name a cached occurrence.
	 */
	private static int cacheId(String start) {
		Cursor c = cr().query(CalendarTask.CalendarTaskCol.CONTENT_URI, new String[] { "calendar_task_id" },
				"actual_start_time = ?", new String[] { start }, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	@Test
	public void deletedAndMovedOccurrences() throws Exception {
		Task walk = save(repeating("Walk", "2013-03-01 09:00", 1, 1, 0, 0, 0));
		// deleted from the event view: the cached row goes and an exception keeps it away
		TaskDao.deleteCurrentEvent(RuntimeEnvironment.getApplication(), cr(),
				TaskDao.getEvent(cr(), cacheId("2013-03-05 09:00:00"), 1));
		// With the 03-05 row gone, 03-04 is followed directly by 03-06.
		assertTrue(occurrences(walk, "2013-03-01", 1).contains("03-04 09:00 03-06 09:00"));

		// exceptions put in the database for a month not cached yet
		EventException deleted = new EventException();
		// June has not been asked for yet, so these exceptions must be applied when June is first
		// expanded.
		deleted.setTask_id(walk.getTask_id());
		deleted.setException_date(at("2013-06-03 09:00").getTime());
		deleted.setDeleted(1);
		EventExceptionDao.insert(cr(), deleted);
		// The replacement task is saved before its exception so that its task id exists for
		// setException_task_id.
		Task late = event("Late walk", at("2013-06-05 15:00"), 30, false);
		late.setType(3);
		late.setOriginal_task_id(walk.getTask_id());
		save(late);
		EventException moved = new EventException();
		moved.setTask_id(walk.getTask_id());
		moved.setException_date(at("2013-06-05 09:00").getTime());
		moved.setException_task_id(late.getTask_id());
		EventExceptionDao.insert(cr(), moved);

		// 06-03 is missing, and the 06-05 slot shows 15:00, the moved task's time, instead of the
		// series' 09:00.
		assertTrue(occurrences(walk, "2013-06-01", 1).startsWith("06-01 09:00 06-02 09:00 06-04 09:00 06-05 15:00 06-06"));
		Task shown = TaskDao.getEvent(cr(), cacheId("2013-06-05 15:00:00"), 3);
		assertEquals("Late walk", shown.getSubject());
		// Exactly one cache row belongs to the moved task, so expanding the series does not add a
		// second copy.
		assertEquals(1, cacheRows("type = 3 and real_task_id = " + late.getTask_id()));
	}

	/**
	 * Sets a named view query for a start and end date on the EventDao singleton, drains it, and
	 * returns the same container the command filled. Passing an existing container, as the second
	 * month call does, adds to what it already holds.
	 */
	private static <T> T run(String method, String start, String end, int type, T result) throws Exception {
		EventDao.getInstance().setCommond(new EventCommond<T>(RuntimeEnvironment.getApplication(), cr(), type,
				new EventGetListener(), method, start, end, result));
		drain();
		return result;
	}

	/**
	 * Gives "[]" for an absent key, so empty days still appear in the joined text.
	 */
	private static String subjects(Map<?, List<Task>> map, Object key) {
		List<String> names = new ArrayList<String>();
		if (map.get(key) != null)
			for (Task t : map.get(key))
				names.add(t.getSubject());
		return names.toString();
	}

	@Test
	public void allDayAndMultiDayEventsInRanges() throws Exception {
		// 4260 minutes from 03-10 00:00 end at 03-12 23:00, and the night shift runs from 03-31
		// 22:00 to 04-01 02:00.
		save(event("Conference", at("2013-03-10 00:00"), 3 * 24 * 60 - 60, true));
		save(event("Night shift", at("2013-03-31 22:00"), 4 * 60, false));

		ConcurrentHashMap<Integer, List<Task>> month = run("getEventMapForCalendarMonthView", "2013-03-01",
				"2013-04-01", 1, new ConcurrentHashMap<Integer, List<Task>>());
		// Month keys are the month times 100 plus the day, so 310 is 10 March and 331 is 31 March.
		assertEquals("[Conference][Conference][Conference][][Night shift]", subjects(month, 310)
				+ subjects(month, 311) + subjects(month, 312) + subjects(month, 313) + subjects(month, 331));
		month = run("getEventMapForCalendarMonthView", "2013-04-01", "2013-05-01", 1, month);
		assertEquals("[Night shift]", subjects(month, 401));

		// a week starting on Monday the 11th, after the conference began
		ConcurrentHashMap<Integer, List<Task>> allDay = run("getIsAllDayEventMapForCalendarWeekView", "2013-03-11",
				"2013-03-18", 2, new ConcurrentHashMap<Integer, List<Task>>());
		// Keys follow day-of-week numbers with Sunday as 1, so Monday the 11th is 2 and key 1 lies
		// outside this week.
		assertEquals("[][Conference][Conference][]", subjects(allDay, 1) + subjects(allDay, 2)
				+ subjects(allDay, 3) + subjects(allDay, 4));
		ConcurrentHashMap<String, List<Task>> week = run("getEventMapForCalendarWeekView", "2013-03-31",
				"2013-04-07", 3, new ConcurrentHashMap<String, List<Task>>());
		// Week keys join the day and a two-digit hour: the shift starts under Sunday 22 and
		// continues under Monday 00.
		assertEquals("[Night shift][Night shift]", subjects(week, "1_22") + subjects(week, "2_00"));
		ConcurrentHashMap<Float, List<Task>> hours = run("getEventMapForCalendarDayView", "2013-04-01",
				"2013-04-02", 5, new ConcurrentHashMap<Float, List<Task>>());
		// Day-view keys are float hours, so the part after midnight lands at 0.
		assertEquals("[Night shift]", subjects(hours, 0f));

		assertEquals(1, run("getIsAllDayEventsForCalendarDayView", "2013-03-12", "2013-03-13", 4,
				new ArrayList<Task>()).size());
		// The conference ends at 23:00 on the 12th, so the 13th has no all-day entry.
		assertTrue(run("getIsAllDayEventsForCalendarDayView", "2013-03-13", "2013-03-14", 4,
				new ArrayList<Task>()).isEmpty());
	}
}
