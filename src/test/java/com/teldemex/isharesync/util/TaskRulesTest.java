package com.teldemex.isharesync.util;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.teldemex.isharesync.activity.task.*;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.*;

/** Repeat expansion, next occurrence, reminder times (counts per view: TaskJobsTest.homeCounts). */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest extends TaskTestBase {

	/** A task at 9:00 on the given day of 2027, repeating by type and interval. */
	Task rule(int type, int interval, int month, int day, int mask, int instance) {
		Recurrence r = new Recurrence();
		r.setDay_of_week_mask(mask);
		r.setInstance(instance);
		r.setDay_of_month(day);
		r.setMonth_of_year(month);
		Task t = task("r", date(2027, month, day, 9, 0), 0);
		t.setStart_time_type(0);
		return repeating(t, type, interval, r);
	}

	/** The last day of n occurrences, and the counts back from that day and from the day before. */
	String expand(Task t, int n) {
		t.getRecurrence().setOccurrence(n);
		TaskRepeatUtil.getRepeatEndTime(t);
		Date last = t.getRepeat_end_time();
		String s = DateUtil.getStrFromDateTime(last, "MM-dd");
		for (long back = 0; back < 2; back++) {
			t.setRepeat_end_time(new Date(last.getTime() - back * 24 * 3600 * 1000));
			TaskRepeatUtil.computeOccurrences(t);
			s += " " + t.getRecurrence().getOccurrence();
		}
		return s;
	}

	@Test
	public void repeatExpansionAndItsInverse() {
		Task due = rule(3, 2, 12, 31, 0, 0); // no start: counted from the due day, not from the day it was made
		due.setStart_time_type(1);
		due.setStart_time(date(2027, 12, 1, 9, 0));
		assertEquals("01-12 5 4|01-13 5 4|02-01 3 2|02-28 2 1|03-09 3 2|03-03 3 2|04-30 3 2|0", expand(rule(1, 2, 1, 4, 0, 0), 5) + "|" // every 2 days
				+ expand(rule(2, 1, 1, 4, 2 + 8 + 32, 0), 5) + "|" + expand(rule(2, 2, 1, 4, 2, 0), 3) + "|" // Mon Wed Fri; other Monday
				+ expand(rule(3, 1, 1, 31, 0, 0), 2) + "|" + expand(rule(3, 1, 1, 12, 4, 2), 3) + "|" // 31st; second Tuesday
				+ expand(rule(4, 1, 3, 3, 0, 0), 3) + "|" + expand(due, 3) + "|" // 3 March; every other 31st
				+ expand(rule(1, 1, 1, 4, 0, 0), 1).substring(8)); // ends before
	}

	String next(Task t) {
		Task n = TaskRepeatUtil.regenerateTask(t);
		return n == null ? "none|" : DateUtil.getStrFromDateTime(n.getEnd_time(), "yy-MM-dd HH:mm ") + n.getRepeat_type() + "|";
	}

	@Test
	public void nextOccurrence() {
		Task feb = rule(3, 1, 2, 28, 0, 0);
		feb.getRecurrence().setDay_of_month(31);
		Task counted = rule(1, 1, 1, 4, 0, 0);
		counted.getRecurrence().setEnd_type(2);
		counted.getRecurrence().setOccurrence(3);
		Task dated = rule(1, 1, 1, 4, 0, 0);
		dated.getRecurrence().setEnd_type(1);
		dated.setRepeat_end_time(date(2027, 1, 4, 23, 0));
		assertEquals("27-01-11 09:00 2|27-01-08 09:00 2|27-02-28 09:00 3|27-03-31 09:00 3|27-02-09 09:00 3|28-01-11 09:00 4|"
				+ "27-01-05 09:00 1|27-01-05 09:00 0|none|", next(rule(2, 1, 1, 8, 62, 0)) // weekdays, Friday to Monday
				+ next(rule(2, 1, 1, 6, 2 + 8 + 32, 0)) + next(rule(3, 1, 1, 31, 0, 0)) + next(feb) // Wed to Fri; 31st; back to 31st
				+ next(rule(3, 1, 1, 12, 4, 2)) + next(rule(4, 1, 1, 12, 4, 2)) // second Tuesday of each month, of January
				+ next(counted) + next(counted) + next(dated)); // 3 left, then the last one no longer repeats; past the end date
		Task reminded = rule(2, 1, 1, 4, 2 + 8, 0);
		reminded.setRemind_time(date(2027, 1, 4, 8, 30));
		assertEquals(date(2027, 1, 6, 8, 30), TaskRepeatUtil.regenerateTask(reminded).getRemind_time());
		Task regen = rule(1, 3, 1, 4, 0, 0); // after completion: 3 days from today
		regen.getRecurrence().setRegenerate(1);
		Calendar in3 = Calendar.getInstance();
		in3.add(Calendar.DATE, 3);
		assertEquals(0, DateUtil.getDaysBetweenIgnorTime(in3.getTime(), TaskRepeatUtil.regenerateTask(regen).getEnd_time()));
	}

	@Test
	public void reminderTimesAndSaveChecks() throws Exception {
		Task t = task("Call", date(2030, 5, 10, 10, 0), 0);
		t.setStart_time_type(0);
		t.setReminder_minutes_before_start("15"); // as a calendar sync gives it
		save(t);
		Task s = load(t);
		Date remind = s.getRemind_time();
		s.setRemind_time(date(2030, 5, 9, 10, 0));
		save(s);
		assertEquals(date(2030, 5, 10, 9, 45) + " 1440", remind + " " + load(t).getReminder_minutes_before_start());
		Task ends = repeating(task("x", date(2030, 5, 10, 0, 0), 0), 1, 1, null);
		ends.getRecurrence().setEnd_type(2);
		ends.setRepeat_end_time(date(2030, 5, 9, 0, 0));
		assertFalse(TaskDao.saveTask(ctx, cr, ends, false, false, false, false)); // ends after 0 occurrences
		assertEquals(1, TaskDao.countTasks(cr, null));
	}
}
