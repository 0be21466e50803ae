/*
 * Shared helpers for the calendar tests. Tests build unsaved Task objects with event or repeating,
 * store them with save, then call drain so that EventDao's worker and the main looper finish.
 * Results are read back through occurrences and cacheRows on the application ContentResolver, or
 * through the view tree with views, tap and drawn.
 */
package com.teldemex.isharesync.activity.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;

/** Helpers of the calendar tests: events saved as the edit screen saves them, taps, drawn text. */
class Cal {
	/**
	 * The colour given to every event that event() builds, so all test events share one colour.
	 */
	static final int CALENDAR_COLOR = -9787058;

	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Lets the event commands (one worker thread) and the UI updates they post run out. */
	static void drain() throws Exception {
		// Three rounds cover work that the main looper hands back to the worker and that the
		// worker then posts to the UI again. A deeper chain of such hand-offs would not be waited
		// for.
		for (int i = 0; i < 3; i++) {
			// get() on the empty task returns only after the tasks queued ahead of it, because the
			// pool runs one thread in order.
			EventDao.getInstance().pool.submit(new Runnable() {
				public void run() {
				}
			}).get();
			ShadowLooper.idleMainLooper();
		}
	}

	static Calendar at(String text) {
		// Texts longer than 10 characters carry a time. For example, "2013-03-12 12:00" (16
		// characters) uses the minute pattern, while "2013-03-12" (10 characters) uses the date
		// pattern.
		return DateUtil.getDateTimeFromStr(text, text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
	}

	static String day(Calendar c) {
		return DateUtil.getStrFromDateTime(c, "yyyy-MM-dd");
	}

	/** Today (or days from today) at hour:00. */
	static Calendar today(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		// Minutes, seconds and milliseconds are cleared so that events start exactly on the hour.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** An event of the default calendar, minutes long, not yet saved. */
	static Task event(String subject, Calendar start, int minutes, boolean allDay) {
		Task t = new Task();
		t.setType(1);
		t.setSubject(subject);
		t.setCalendar_id(1);
		t.setColor(CALENDAR_COLOR);
		t.setStart_time(start.getTime());
		// The end is a clone, so the caller's start is left unchanged. For example, a 10:00 start
		// plus 60 minutes ends at 11:00.
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, minutes);
		t.setEnd_time(end.getTime());
		t.setIs_all_day(allDay ? 1 : 0);
		return t;
	}

	/** A repeating event: type 1 daily, 2 weekly, 3 monthly, 4 yearly. */
	static Task repeating(String subject, String start, int type, int interval, int mask, int dayOfMonth, int instance) {
		Task t = event(subject, at(start), 60, false);
		// The type, interval, mask, day of month and instance are stored as given, with no check
		// that they suit each other.
		t.setRepeat_type(type);
		t.setRepeat_interval(interval);
		Recurrence r = new Recurrence();
		r.setDay_of_week_mask(mask);
		r.setDay_of_month(dayOfMonth);
		r.setInstance(instance);
		t.setRecurrence(r);
		return t;
	}

	static Task save(Task t) {
		// A false result throws here, so a failed save shows up at the save and not at a later
		// lookup. Tests read getTask_id from the returned task.
		if (!TaskDao.saveTask(RuntimeEnvironment.getApplication(), cr(), t, false, false, true, false))
			throw new AssertionError("not saved: " + t.getSubject());
		return t;
	}

	/** Starts of the task's occurrences, month by month as the month view asks for them. */
	static String occurrences(Task t, String fromMonth, int months) throws Exception {
		StringBuilder sb = new StringBuilder();
		Calendar m = at(fromMonth);
		for (int i = 0; i < months; i++) {
			String start = day(m);
			// m is advanced before the query, so day(m) is both this window's end and the next
			// window's start. For example, "2013-03-01" with months 2 asks 03-01 to 04-01, then
			// 04-01 to 05-01.
			m.add(Calendar.MONTH, 1);
			for (Task o : EventDao.getInstance().getEvents(RuntimeEnvironment.getApplication(), cr(), 0,
					"task_id = " + t.getTask_id(), start, day(m)))
				sb.append(DateUtil.getStrFromDateTime(o.getActual_start_time(), "MM-dd HH:mm")).append(' ');
		}
		// trim drops the trailing space. A task with no occurrences gives an empty string.
		return sb.toString().trim();
	}

	static int cacheRows(String where) {
		// A raw selection is passed through. The cursor is closed before the count is returned.
		Cursor c = cr().query(CalendarTask.CalendarTaskCol.CONTENT_URI, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at view-local point (5,5) form a tap. The view must be at
		// least that big for the tap to land inside it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		collect(root, cls, found);
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> found) {
		// The search is depth first with the parent before its children, so results follow layout
		// order. A matching ViewGroup is still searched below.
		if (cls.isInstance(v))
			found.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, found);
	}

	/** The texts a custom-drawn view (day cell, task cell, hour title) draws, joined by '|'. */
	static String drawn(View v) {
		final StringBuilder sb = new StringBuilder();
		// Layout sizes can be MATCH_PARENT or WRAP_CONTENT, which are negative, and createBitmap
		// refuses sizes of zero or less. Clamping to 1 keeps the canvas valid.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getLayoutParams().width),
				Math.max(1, v.getLayoutParams().height), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Text is recorded and not drawn, in draw order. For example, a day cell for the
				// 5th with "Dentist" gives "5|Dentist|".
				sb.append(text).append('|');
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				sb.append(text, start, end).append('|');
			}
		};
		// A view that was never laid out is sized from its layout params first, so it draws at the
		// size it was given.
		if (v.getWidth() == 0)
			v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(canvas);
		return sb.toString();
	}
}
