/*
 * Drives the task screens end to end under Robolectric, with shadows for the home screen widget
 * manager and the alarm manager. Tests seed tasks through TaskTestBase helpers, open the home
 * screen, a list or an editor, and follow the started intents by hand. Where the app brings a list
 * back to the front, the test replays that with pause, newIntent and resume. Many tests join
 * several results into one string and compare it once, so a failure shows all of the values
 * together. Alarms, notifications, widgets and broadcasts are read back from their shadows.
 */
package com.teldemex.isharesync.activity.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.view.*;
import android.widget.*;

import com.teldemex.host.*;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.project.ProjectActivity;
import com.teldemex.isharesync.dao.*;
import com.teldemex.isharesync.domain.*;
import com.teldemex.isharesync.util.*;
import com.teldemex.isharesync.widget.TaskWidget;

import kankan.wheel.widget.WheelView;

/** The task jobs, each run from the screen the app starts it from. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowWidgetManager.class, ShadowOldAlarmManager.class }) // the home screen, the platform the app targets
public class TaskJobsTest extends TaskTestBase {


	// Trigger time, in milliseconds, of the next alarm the shadow AlarmManager holds.
	long alarm() {
		return shadowOf((AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
	}

	// Renders the rows of a list opened for viewId with one extra; tests pass "x" when the view
	// needs no extra.
	String rows(int viewId, String key, int id) {
		return rows(lv(list(viewId, key, id).get()));
	}

	@Test
	public void homeCounts() {
		save(task("in", null));
		save(task("today", 0));
		save(task("overdue", -3));
		save(task("tomorrow", 1));
		Task both = task("starts today, due in 5 days", 5); // counted in Today and in Scheduled
		both.setStart_time_type(0);
		both.setStart_time(new java.util.Date());
		save(both);
		// Stars a task that has no due date.
		TaskDao.staredTask(ctx, save(task("star", null)));
		done(task("done", 0));
		Activity home = home();
		String s = "";
		// Collects each home count into one string.
		for (int id : new int[] { R.id.tvInboxCount, R.id.tvTodayCount, R.id.tvTomorrowCount, R.id.tvScheduleCount,
				R.id.tvStarCount, R.id.tvProjectsCount, R.id.tvTaskCount })
			s += text(home, id) + " ";
		int[] rows = { R.id.relativeLayoutInbox, R.id.relativeLayoutToday, R.id.relativeLayoutTomorrow, R.id.relativeLayoutScheduled,
				R.id.relativeLayoutStar, R.id.relativeLayoutAllTask, R.id.relativeLayoutProjects, R.id.relativeLayoutTages,
				R.id.relativeLayoutNotes, R.id.relativeLayoutCalendar };
		for (int i = 0; i < rows.length; i++) { // the lists hold what the home counts, less a group header
			click(home, rows[i]);
			// The first six rows open a task list as a child; the rest are checked only by which
			// activity they start.
			Activity a = i < 6 ? child(home) : null;
			// substring(10) drops the leading ".activity." from the short class name, leaving for
			// example project.ProjectActivity.
			s += a != null ? text(a, R.id.tvTitle) + " " + (lv(a).getAdapter().getCount() - 1) + "|"
					: next(home).getComponent().getShortClassName().substring(10) + "|";
		}
		assertEquals("2 3 1 1 1 0 7 Inbox 2|Today 3|Tomorrow 1|Scheduled 1|Starred 1|All Tasks 7|project.ProjectActivity|tag.TagActivity|"
				+ "note.NoteListActivity|calendar.CalendarMonthlyActivity|4", s + TaskDao.getTodayTaskCount(cr, 7)); // the widget's 7 days
	}

	@Test
	public void listViews() throws Exception {
		save(task("in", null));
		Task paint = task("paint", 1);
		paint.setProject("House");
		save(paint);
		Task today = save(task("today", 0));
		Task bake = task("bake", 4);
		bake.setTaskTagStr("kitchen");
		save(bake);
		done(task("done", -1));
		// View 7 lists every task grouped by project, the done one included.
		assertEquals("[No Project]|in|today|bake|done|[House]|paint|", rows(7, "x", 0));
		// View 1 holds only the task due today; the others take a project id, a tag id and a task
		// id.
		assertEquals("[No Project]|today|[House]|paint|[No Project]|bake|[No Project]|today|",
				rows(1, "x", 0) + rows(12, "projectId", paint.getProject_id())
						+ rows(13, "tagId", TagDao.getTag(cr, "kitchen").getTag_id()) + rows(10, "taskId", today.getTask_id()));
		// 69 inbox tasks: a page of 30, then a window of two pages moving on by one
		for (int i = 0; i < 68; i++)
			save(task(String.format("t%02d", i), null));
		// View 0 is the inbox, which now holds 69 tasks.
		ListView lv = lv(list(0, "x", 0).get());
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		String pages = lv.getAdapter().getCount() + " ";
		for (int i = 0; i < 3; i++) {
			int n = lv.getAdapter().getCount();
			// Reports the last five rows as visible, as a scroll to the end would.
			scroll.onScroll(lv, n - 5, 5, n);
			scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			for (int w = 0; w < 25; w++) { // the page loads on its own thread
				Thread.sleep(20);
				idle();
			}
			// Keeps the first 16 characters: the header and the first task's name.
			pages += rows(lv).substring(0, 16) + lv.getAdapter().getCount() + " ";
		}
		// Worked example: 31 is a header and 30 tasks, 61 a header and 60; then the window holds
		// rows 30 to 68 (39 tasks plus the header, 40), starting at t29; the third scroll finds
		// nothing more.
		assertEquals("31 [No Project]|in|61 [No Project]|t2940 [No Project]|t2940 ", pages);
	}

	@Test
	public void sortFlipsAndIsKept() {
		save(task("b", 2));
		save(task("a", 0));
		save(task("c", null));
		TaskListActivity l = list(7, "x", 0).get();
		String s = "";
		for (int which : new int[] { 4, 4, 3 }) { // a pick flips the direction: subject desc, asc, then due desc
			click(l, R.id.btn_sort);
			pick(which);
			s += rows(lv(l));
		}
		java.text.DateFormat f = android.text.format.DateFormat.getDateFormat(ctx);
		// The due-date sort puts a header for each due day in the short date format, with the
		// undated task last under No Due Date.
		String due = "[" + f.format(task("x", 2).getEnd_time()) + "]|b|[" + f.format(task("x", 0).getEnd_time()) + "]|a|[No Due Date]|c|";
		assertEquals("c|b|a|a|b|c|" + due + due, s + rows(7, "x", 0)); // a new list keeps the sort
	}

	@Test
	public void searchSubjectDescriptionAndTags() {
		save(task("Buy milk", 0));
		Task d = task("Shop", null);
		d.setDescripton("milk and bread");
		save(d);
		Task t = task("Fridge", 3);
		t.setTaskTagStr("milk");
		done(t);
		save(task("Bread", null));
		TaskListActivity l = list(0, "x", 0).get();
		click(l, R.id.btn_search);
		((EditText) shadowOf(dialog()).getView()).setText("milk");
		press(OK);
		// Matches come from the subject, the description and a tag, the completed Fridge included;
		// Bread is left out.
		assertEquals("Search [No Project]|Buy milk|Shop|Fridge|", text(l, R.id.tvTitle) + " " + rows(lv(l)));
	}

	// A task due today with a to-do type; its target is set as both the phone number and the
	// email, so either type finds it.
	Task todo(String subject, int type, String to) {
		Task t = task(subject, 0);
		t.setTodo_type(type);
		t.setPhone_number(to);
		t.setEmail(to);
		return t;
	}

	@Test
	public void rowActions() throws Exception {
		Task water = save(repeating(todo("Water", 1, "5551234"), 1, 2, null));
		save(todo("Report", 2, "boss@example.com"));
		save(todo("Remind", 3, "5559876"));
		ActivityController<TaskListActivity> c = list(1, "x", 0);
		ListView lv = lv(c.get());
		// Row 1 is Water, after the header; its action icon dials the number, so the started
		// intent has a tel: URI.
		tap(lv, 1, R.id.ivAction);
		String s = next(c.get()).getDataString();
		tap(lv, 1, R.id.ivStar);
		s += " " + load(water).isStared();
		c.pause().newIntent(next(c.get())).resume(); // the list comes back to the front (singleTop)
		// Finishing the repeating task.
		tap(lv, 1, R.id.chkFinish);
		c.pause().newIntent(next(c.get())).resume();
		// get(4) is the next occurrence created by finishing Water.
		Task done = load(water), after = get(4);
		// Worked example: the finished Water has status 1 and repeat type 0, while the new Water
		// is open, repeats with type 1, and is due 2 days later.
		assertEquals("tel:5551234 true [No Project]|Report|Remind| 1 0 Water 0 1 2 ", all(s, rows(lv), done.getStatus(), done.getRepeat_type(),
				after.getSubject(), after.getStatus(), after.getRepeat_type(), DateUtil.getDaysBetweenIgnorTime(done.getEnd_time(), after.getEnd_time())));
		// With Water finished, row 1 is Report, whose email goes through a chooser; row 2 is
		// Remind, whose action gives an mmsto: URI.
		tap(lv, 1, R.id.ivAction);
		Intent email = chosen(c.get());
		tap(lv, 2, R.id.ivAction);
		Intent sms = next(c.get());
		assertEquals("boss@example.com mmsto:5559876", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + sms.getDataString());
	}

	@Test
	public void longPressEditShareCopyAndDelete() throws Exception {
		Recurrence weekly = new Recurrence();
		// 2 + 8 = 10 sets two weekday bits.
		weekly.setDay_of_week_mask(2 + 8);
		Task t = save(repeating(task("Gym", 0), 2, 1, weekly));
		TaskDao.staredTask(ctx, t);
		TaskDao.staredTask(ctx, save(task("later", 5)));
		ActivityController<TaskListActivity> c = list(4, "x", 0);
		TaskListActivity l = c.get();
		ListView lv = lv(l);
		// Menu item 0 edits the long-pressed task.
		longPress(lv, 1, 0);
		Activity ed = child(l);
		click(ed, R.id.btn_save);
		back(l, ed);
		c.pause().newIntent(next(l)).resume(); // the saved task's list takes the place of Starred
		assertEquals("Today [No Project]|Gym|", text(l, R.id.tvTitle) + " " + rows(lv));
		// Menu item 2 shares, and item 3 copies.
		longPress(lv, 1, 2);
		Intent share = chosen(l);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Recurring:\nWeekly"));
		longPress(lv, 1, 3);
		Activity copy = child(l);
		// The copy's subject gets " 2" added, so the two can be told apart.
		type(copy, R.id.txt_subject, text(copy, R.id.txt_subject) + " 2");
		click(copy, R.id.btn_save);
		Task copied = get(3); // each keeps its own rule: the copy does not take the original's
		assertEquals("Gym 2 10 10", copied.getSubject() + " " + copied.getRecurrence().getDay_of_week_mask() + " "
				+ load(t).getRecurrence().getDay_of_week_mask());
		// Item 1 deletes; after the confirm the task can't be loaded and only the header is left.
		longPress(lv, 1, 1);
		press(OK);
		assertEquals("null [No Project]|", load(t) + " " + rows(lv));
	}

	@Test
	public void viewTaskAndEvent() throws Exception {
		Task t = save(task("Call mum", 0));
		Activity v = show(TaskViewActivity.class, "taskId", 1);
		click(v, R.id.btnComplete);
		// Once completed, the view offers Incomplete in its place.
		assertTrue(screen(v), screen(v).contains("Completed|Priority:|Normal|Delete|Incomplete|"));
		// Toggles the task back to open before editing.
		click(v, R.id.btnComplete);
		click(v, R.id.btnEdit);
		String s = next(v).getIntExtra("taskId", 0) + " ";
		// Menu item 1 opens the editor as a copy.
		shadowOf(v).clickMenuItem(1);
		assertEquals("1 true", s + next(v).getBooleanExtra("isCopy", false));
		// reminderFlag opens the view as a reminder, which offers Snooze.
		Activity reminded = StartApp.show(new Intent(ctx, TaskViewActivity.class).putExtra("taskId", 1).putExtra("reminderFlag", true));
		click(reminded, R.id.btnSnooze);
		press(OK); // 5 minutes
		long in = alarm() - System.currentTimeMillis();
		// After the 5-minute snooze the next alarm falls between 3 and 5 minutes ahead, leaving
		// slack for the test's own time, and the reminder screen closes.
		assertTrue(in > 3 * 60000 && in <= 5 * 60000 && reminded.isFinishing());
		click(v, R.id.btnDelete);
		press(OK);
		assertTrue(v.isFinishing() && load(t) == null);

		Task e = repeating(task("Holiday", date(2030, 1, 7, 0, 0), 0), 1, 1, null); // a daily all-day event
		e.setType(1);
		e.setCalendar_id(1);
		e.setIs_all_day(1);
		e.setEnd_time(date(2030, 1, 8, 0, 0));
		// Saved through the DAO; its occurrences are then read from the event cache in start
		// order.
		TaskDao.saveTask(ctx, cr, e, false, false, true, false);
		Cursor cur = cr.query(Task.TaskCol.CONTENT_V_EVENT_CACHE, new String[] { "calendar_task_id" }, null, null, "actual_start_time");
		int count = cur.getCount();
		// Position 1 is the second occurrence, a day after the first.
		cur.moveToPosition(1);
		int second = cur.getInt(0);
		cur.close();
		Activity ev = show(TaskViewActivity.class, "calendarTaskId", second, "taskType", 1);
		s = screen(ev);
		for (int i = 0; i < 2; i++) { // shared twice, it ends on the day shown
			shadowOf(ev).clickMenuItem(2);
			s += chosen(ev).getStringExtra(Intent.EXTRA_TEXT).replace('\n', '|');
		}
		click(ev, R.id.btnEdit);
		press(NO); // This only
		s += next(ev).getIntExtra("calendarTaskId", 0) == second;
		click(ev, R.id.btnDelete);
		// NO deletes this occurrence only, so the cache holds one row fewer.
		press(NO);
		cur = cr.query(Task.TaskCol.CONTENT_V_EVENT_CACHE, null, null, null, null);
		// The shared text shows the occurrence's own day, the day after the series starts.
		String shared = "|Start Time:1/8/30|End Time:1/8/30|Priority:Normal|Recurring:|Daily：effective 1/7/30";
		assertEquals("Holiday|Start:|1/8/30|Due:|1/8/30|Calendar:|Calendar|Priority:|Normal|Repeat:|Daily：effective 1/7/30|Edit|Delete|"
				+ "Event View|" + shared + shared + "true" + (count - 1), s + cur.getCount());
		cur.close();
	}

	@Test
	public void editAllFields() throws Exception {
		com.teldemex.device.DeviceProviders.register(); // a contact with one number, as the contacts app saves it
		// A raw contact with one mobile number; its id goes back in the pick result below.
		long ann = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues phone = new ContentValues();
		phone.put(Data.RAW_CONTACT_ID, ann);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "555-0100");
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, phone);
		Activity home = home();
		click(home, R.id.btn_add);
		Activity quick = child(home);
		click(quick, R.id.btn_more); // blank subject: straight on to the full editor
		back(home, quick);
		Activity ed = child(home);
		// request holds the last intent the helpers saw; it is kept here and put back before
		// returning to home.
		Intent edit = request;
		type(ed, R.id.txt_subject, "Report");
		type(ed, R.id.txt_description, "numbers");
		type(ed, R.id.txt_location, "office");
		click(ed, R.id.ivTypeCall);
		// Picking a contact uses ACTION_PICK on Contacts, and the result's data URI ends with the
		// raw contact id.
		click(ed, R.id.ivSelectContact4PhoneNum);
		request = next(ed);
		assertEquals(Intent.ACTION_PICK + " " + Contacts.CONTENT_URI, request.getAction() + " " + request.getData());
		shadowOf(ed).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(Contacts.CONTENT_URI + "/" + ann)));
		click(ed, R.id.radio_high);
		click(ed, R.id.ivStar);
		type(ed, R.id.btn_set_project, "Work");
		type(ed, R.id.actMainTag, "office");
		click(ed, R.id.ivSelectDueTime); // 11 January next year
		Activity pick = child(ed);
		// Wheel positions: year 11, month 0 and day 10 give 11 January, as the comment above says.
		wheel(pick, R.id.year, 11);
		wheel(pick, R.id.month, 0);
		wheel(pick, R.id.day, 10);
		int[][] steps = { { R.id.btnSave }, { R.id.ivSelectReminder, R.id.btnSave }, // the reminder as offered: the due day
				{ R.id.ivSelectRepeat, R.id.btnSave }, { R.id.ivSelectRepeatEnd, R.id.repeat_end_option_3, R.id.btnSave } };
		// Each step opens its picker, except the first, where the due picker is already open; it
		// may set an end option and month, then saves and returns.
		for (int[] step : steps) {
			if (step.length > 1) {
				click(ed, step[0]);
				if (step[0] == R.id.ivSelectRepeat)
					pick(2); // weekly, the due weekday checked
				pick = child(ed);
			}
			if (step.length > 2) {
				click(pick, step[1]);
				wheel(pick, R.id.month, 1); // ends 11 February
			}
			click(pick, step[step.length - 1]);
			back(ed, pick);
		}
		click(ed, R.id.btn_next); // save and next: what is typed into the blank task stays
		type(ed, R.id.txt_subject, "Call back");
		click(ed, R.id.ivStar);
		click(ed, R.id.btn_save);
		request = edit;
		back(home, ed);
		// Home then opens view 1, and the second task has its own subject and star.
		assertEquals("1 Call back true ", all(next(home).getIntExtra("viewId", -1), get(2).getSubject(), get(2).isStared()));
		Task t = get(1);
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Recurrence r = t.getRecurrence();
		// Worked example: the weekday mask is 1 shifted left by the due date's getDay(), so a
		// Wednesday (3) gives 8; end type 1 and occurrence 5 are checked with it.
		assertEquals("Report numbers office 1 555-0100 2 true Work office call, 2 " + all(1 << date(y, 1, 11, 0, 0).getDay(), 1, 5,
				date(y, 1, 11, 0, 0), date(y, 1, 11, 0, 0), date(y, 2, 11, 0, 0)), all(t.getSubject(), t.getDescripton(), t.getLocation(),
				t.getTodo_type(), t.getPhone_number(), t.getPriority(), t.isStared(), t.getProject(), t.getMaintagStr(), t.getTaskTagStr(),
				t.getRepeat_type(), r.getDay_of_week_mask(), r.getEnd_type(), r.getOccurrence(), t.getEnd_time(), t.getRemind_time(),
				t.getRepeat_end_time()));
		// The scheduled alarm is at the reminder time, which is the due day as offered.
		assertEquals(t.getRemind_time().getTime(), alarm());
	}

	@Test
	public void shareIn() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Read")
				.putExtra(Intent.EXTRA_TEXT, "http://example.com/a");
		String s = "";
		// substring(33) drops the package up to "activity.", leaving names such as
		// task.EventEditActivity.
		for (android.content.pm.ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(send, 0))
			s += ri.activityInfo.name.substring(33) + " ";
		click(StartApp.show(new Intent(send).setClass(ctx, TaskEditActivity.class)), R.id.btn_save);
		click(StartApp.show(new Intent(send).setClass(ctx, EventEditActivity.class)), R.id.btn_save);
		// Read in task_id order: the task (type 0, calendar 0), then the event (type 1, calendar
		// 1).
		Cursor c = cr.query(Task.TaskCol.CONTENT_URI, new String[] { "type", "subject", "description", "calendar_id" }, null, null, "task_id");
		while (c.moveToNext())
			s += c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + "|";
		c.close();
		// The event also gets one row in the event cache.
		c = cr.query(Task.TaskCol.CONTENT_V_EVENT_CACHE, null, "task_id = 2", null, null);
		assertTrue(s, s.contains("task.EventEditActivity task.TaskEditActivity 2 Read http://example.com/a 0|1 Read "
				+ "http://example.com/a 1|") && c.getCount() == 1);
		c.close();
	}

	@Test
	public void datePickers() {
		save(repeating(task("Gym", 0), 1, 1, null));
		Activity ed = show(TaskEditActivity.class, "taskId", 1);
		click(ed, R.id.ivSelectDueTime);
		Activity due = child(ed);
		click(due, R.id.btnSetNone); // a repeating task keeps its due date
		assertEquals("Due Date false A repeating task must have a due date.", text(due, R.id.title) + " " + due.isFinishing()
				+ " " + toast());
		click(ed, R.id.ivSelectStartTime);
		Activity start = child(ed);
		click(start, R.id.btnSetNone); // the start may be cleared
		// Clearing the start returns code 4 with an empty startDate.
		assertEquals("4 ", shadowOf(start).getResultCode() + " " + shadowOf(start).getResultIntent().getStringExtra("startDate"));
		// events pick a day and a time; the days run on across the new year
		Activity ev = show(TaskDatePickActivity.class, "taskType", 1, "startDate", "2026-12-30 10:00:00");
		// Moves the day wheel three days on from 30 December, to 2 January of the next year.
		WheelView day = (WheelView) ev.findViewById(R.id.date);
		day.setCurrentItem(day.getCurrentItem() + 3, true);
		wheel(ev, R.id.mins, 30);
		click(ev, R.id.btnSave);
		// The middle child of the day wheel shows the chosen day.
		assertEquals("Sat|Jan 2|2027-01-02 10:30:00", screen(day.getChildAt(1)) + shadowOf(ev).getResultIntent().getStringExtra("startDate"));
	}


	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE));
	}

	// Joins each adapter item's toString; here the items are maps, printed as {taskCount=...,
	// name=...}.
	String items(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += lv.getAdapter().getItem(i);
		return s;
	}

	@Test
	public void reminderPick() throws Exception {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 3);
		// The reminder picker starts on the due date's day.
		due.set(Calendar.SECOND, 0); // as the date picker gives it
		Task t = save(task("Pay", due.getTime(), 0));
		Activity ed = show(TaskEditActivity.class, "taskId", 1);
		click(ed, R.id.ivSelectReminder);
		Activity r = child(ed); // year, month and day of the due date, then the time
		// Hour position 8 with AM/PM position 0 and minute 15 is read back below as 9:15.
		wheel(r, R.id.hour, 8);
		wheel(r, R.id.ampm, 0);
		wheel(r, R.id.mins, 15);
		click(r, R.id.btnSave);
		back(ed, r);
		click(ed, R.id.btn_save);
		due.set(Calendar.HOUR_OF_DAY, 9);
		due.set(Calendar.MINUTE, 15);
		due.set(Calendar.MILLISECOND, 0);
		// The stored reminder and the scheduled alarm must both match.
		String s = load(t).getRemind_time() + " " + (alarms().getNextScheduledAlarm().triggerAtTime == due.getTimeInMillis()) + "|";
		ed = show(TaskEditActivity.class, "taskId", 1);
		click(ed, R.id.ivSelectReminder);
		r = child(ed);
		// Set None clears the reminder and cancels its alarm.
		click(r, R.id.btnSetNone);
		back(ed, r);
		click(ed, R.id.btn_save);
		assertEquals(due.getTime() + " true|null 0", s + load(t).getRemind_time() + " " + alarms().getScheduledAlarms().size());
		// events: days around the start, and no reminder after the start
		Activity ev = show(TaskEditActivity.class, "taskType", 1, "startTime", "2030-05-10 10:00:00");
		type(ev, R.id.txt_subject, "Dentist");
		// Reminder day 61, then 59: one day after the start, then one day before; the first is
		// refused with a message.
		for (int days : new int[] { 1, -1 }) {
			click(ev, R.id.ivSelectReminder);
			r = child(ev);
			wheel(r, R.id.day, 60 + days); // ReminderSetActivity: 60 days either side of the start
			click(r, R.id.btnSave);
			back(ev, r);
			click(ev, R.id.btn_save);
		}
		// Only the second reminder, a day before the start, is stored.
		assertEquals("The reminder time can't be after the start time." + date(2030, 5, 9, 10, 0),
				message() + TaskDao.getBaseEvent(cr, 2).getRemind_time());
	}

	@Test
	public void repeatRules() throws Exception {
		Calendar monday = Calendar.getInstance();
		// Worked example: adding 7 + MONDAY - today's day of week always lands on a Monday 2 to 8
		// days ahead; from a Saturday (7) it is 2, from a Sunday (1) it is 8.
		monday.add(Calendar.DATE, 7 + Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK));
		Task gym = save(task("Gym", monday.getTime(), 0));
		Activity ed = show(TaskEditActivity.class, "taskId", gym.getTask_id());
		click(ed, R.id.ivSelectRepeat);
		pick(2);
		Activity weekly = child(ed);
		ListView days = (ListView) weekly.findViewById(R.id.repeat_weekly_num); // Monday, the due weekday, checked
		// Unchecks Monday and checks Wednesday and Friday.
		days.setItemChecked(1, false);
		days.setItemChecked(3, true);
		days.setItemChecked(5, true);
		click(weekly, R.id.btnSave);
		back(ed, weekly);
		click(ed, R.id.ivSelectRepeatEnd);
		Activity end = child(ed);
		click(end, R.id.repeat_end_option_2);
		// Ends after 4 occurrences, typed into the dialog's field.
		enter(R.id.task_subject, "4");
		click(end, R.id.btnSave);
		back(ed, end);
		click(ed, R.id.btn_save);
		Task saved = load(gym); // moved on to the Wednesday; Wed, Fri, Wed, Fri
		// Worked example: the due date moves 2 days to Wednesday; the last of Wed, Fri, Wed, Fri
		// is 11 days after Monday; the mask 40 is 8 + 32, Wednesday and Friday; end type 2 with 4
		// occurrences.
		assertEquals("2 11 2 40 2 4", DateUtil.getDaysBetweenIgnorTime(monday.getTime(), saved.getEnd_time()) + " "
				+ DateUtil.getDaysBetweenIgnorTime(monday.getTime(), saved.getRepeat_end_time()) + " " + saved.getRepeat_type() + " "
				+ saved.getRecurrence().getDay_of_week_mask() + " " + saved.getRecurrence().getEnd_type() + " " + saved.getRecurrence().getOccurrence());

		String rules = "";
		// Each row is the repeat choice, the option to click, then that screen's save button.
		int[][] which = { { 1, R.id.repeat_daily_option_3, R.id.repeat_daily_save }, { 3, R.id.repeat_monthly_option_2, R.id.btnSave },
				{ 4, R.id.repeat_yearly_option_1, R.id.btnSave } };
		for (int[] w : which) {
			Task t = save(task("T", 10));
			ed = show(TaskEditActivity.class, "taskId", t.getTask_id());
			click(ed, R.id.ivSelectRepeat);
			pick(w[0]);
			Activity rule = child(ed);
			click(rule, w[1]);
			click(rule, w[2]);
			back(ed, rule);
			click(ed, R.id.btn_save);
			Task s = load(t);
			rules += s.getRepeat_type() + " " + s.getRecurrence().getRegenerate() + " " + s.getRecurrence().getInstance() + " "
					+ s.getRecurrence().getMonth_of_year() + "|";
		}
		Calendar in10 = Calendar.getInstance();
		in10.add(Calendar.DATE, 10);
		// Worked example: monthly option 2 stores the week of the month of the due day, so day 17
		// gives (17 - 1) / 7 + 1 = 3; yearly option 1 stores the month number.
		assertEquals("1 1 0 0|3 0 " + ((in10.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1) + " 0|4 0 0 " + (in10.get(Calendar.MONTH) + 1) + "|", rules);
	}

	@Test
	public void dailySavesTheShownInterval() throws Exception {
		Task t = save(repeating(task("Water plants", 10), 1, 3, null)); // every 3 days
		Activity ed = show(TaskEditActivity.class, "taskId", t.getTask_id());
		click(ed, R.id.ivSelectRepeat);
		pick(1);
		Activity daily = child(ed);
		click(daily, R.id.repeat_daily_option_3); // regenerate after 1 day, as shown
		click(daily, R.id.repeat_daily_save);
		back(ed, daily);
		click(ed, R.id.btn_save);
		Task s = load(t);
		// The interval shown, 1, replaces the stored 3.
		assertEquals("1 1", s.getRepeat_interval() + " " + s.getRecurrence().getRegenerate());
	}

	@Test
	public void unsavedChangesStayWhenASyncChangesTheTasks() throws Exception {
		Task t = save(task("Pay", 0));
		Activity ed = show(TaskEditActivity.class, "taskId", t.getTask_id());
		click(ed, R.id.radio_high);
		click(ed, R.id.ivStar);
		cr.notifyChange(Task.TaskCol.CONTENT_URI_CHANGED, null); // a sync ends while the task is edited
		idle();
		click(ed, R.id.btn_save);
		Task s = load(t);
		// Priority 2 is high; both unsaved edits outlive the change notice.
		assertEquals("2 true", s.getPriority() + " " + s.isStared());
	}

	@Test
	public void repeatEndCanBeRemovedAfterTheDueDateMoved() throws Exception {
		Task t = repeating(task("Stand-up", 0), 1, 1, null);
		t.getRecurrence().setEnd_type(1);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 5);
		t.setRepeat_end_time(end.getTime());
		save(t);
		Activity ed = show(TaskEditActivity.class, "taskId", t.getTask_id());
		click(ed, R.id.ivSelectDueTime);
		Activity due = child(ed);
		wheel(due, R.id.year, 11); // a year on, past the repeat end
		click(due, R.id.btnSave);
		back(ed, due);
		click(ed, R.id.ivSelectRepeatEnd);
		Activity repeatEnd = child(ed);
		click(repeatEnd, R.id.repeat_end_option_1); // no end
		click(repeatEnd, R.id.btnSave);
		back(ed, repeatEnd);
		click(ed, R.id.btn_save);
		Task s = load(t);
		end.setTime(s.getEnd_time());
		// End type 0 with no repeat end, and the due date stays a year ahead.
		assertEquals("0 null " + (Calendar.getInstance().get(Calendar.YEAR) + 1),
				s.getRecurrence().getEnd_type() + " " + s.getRepeat_end_time() + " " + end.get(Calendar.YEAR));
	}

	@Test
	public void regeneratingTaskTurnsYearlyOnAWeekday() throws Exception {
		Recurrence r = new Recurrence();
		r.setRegenerate(1);
		Task t = save(repeating(task("Haircut", 10), 1, 30, r)); // 30 days after each completion
		Activity ed = show(TaskEditActivity.class, "taskId", t.getTask_id());
		click(ed, R.id.ivSelectRepeat);
		pick(4);
		Activity yearly = child(ed);
		click(yearly, R.id.repeat_yearly_option_2); // the due date's weekday of its month
		click(yearly, R.id.btnSave);
		back(ed, yearly);
		click(ed, R.id.btn_save);
		Task s = load(t);
		Calendar in10 = Calendar.getInstance();
		in10.add(Calendar.DATE, 10);
		// Yearly turns regeneration off (0) and stores the due month.
		assertEquals("4 0 " + (in10.get(Calendar.MONTH) + 1), s.getRepeat_type() + " " + s.getRecurrence().getRegenerate() + " "
				+ s.getRecurrence().getMonth_of_year());
	}

	@Test
	public void quickAdd() throws Exception {
		Activity home = home();
		click(home, R.id.btn_add);
		Activity quick = child(home);
		// The speech button starts speech recognition, and its result fills the subject.
		click(quick, R.id.img_speak);
		Intent voice = next(quick);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		shadowOf(quick).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Milk"))));
		// Next saves Milk and clears the field.
		click(quick, R.id.btn_next);
		assertEquals("", text(quick, R.id.subject));
		click(quick, R.id.btn_add);
		assertEquals("Subject is required.", message());
		type(quick, R.id.subject, "Eggs");
		click(quick, R.id.btn_add);
		back(home, quick);
		// Home opens view 0, which shows both tasks.
		assertEquals("[No Project]|Milk|Eggs|", rows(lv(child(home))));
		assertEquals(0, request.getIntExtra("viewId", -1));
		click(home, R.id.btn_add);
		quick = child(home);
		type(quick, R.id.subject, "Bread");
		click(quick, R.id.btn_more);
		back(home, quick);
		// More opens the full editor on task 3, the saved Bread.
		assertEquals("Bread 3", text(child(home), R.id.txt_subject) + " " + request.getIntExtra("taskId", 0));
		Task paint = task("Paint", null);
		paint.setProject("House");
		save(paint);
		ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class, new Intent(ctx, TaskListActivity.class)
				.putExtra("viewId", 12).putExtra("projectId", paint.getProject_id()).putExtra("projectName", "House")).setup();
		for (String s : new String[] { "Jam", "Tea" }) { // from a project's list, each goes into the project
			click(c.get(), R.id.btn_add);
			quick = child(c.get());
			type(quick, R.id.subject, s);
			click(quick, R.id.btn_add);
			back(c.get(), quick);
			c.pause().newIntent(next(c.get())).resume();
		}
		assertEquals("Project: House [House]|Paint|Jam|Tea|", text(c.get(), R.id.tvTitle) + " " + rows(lv(c.get())));
	}

	@Test
	public void projectsAddRenameShortcutAndDelete() throws Exception {
		Task t = save(task("Paint", 0));
		Activity home = home();
		click(home, R.id.relativeLayoutProjects);
		ActivityController<ProjectActivity> c = Robolectric.buildActivity(ProjectActivity.class, next(home)).setup();
		Activity p = c.get();
		ListView lv = (ListView) p.findViewById(R.id.task_category_list);
		for (int i = 0; i < 2; i++) { // the second is refused: the name exists
			click(p, R.id.btnAdd);
			enter(R.id.task_subject, "House");
		}
		t.setProject("House");
		save(t);
		// pause and resume reload the list after the direct save.
		c.pause().resume();
		assertEquals("{taskCount=1, name=House}", items(lv));
		shadowOf(lv).performItemClick(0);
		assertEquals("Project: House", text(child(p), R.id.tvTitle));
		// Item 0 renames the project, and the new name reaches its task.
		longPress(lv, 0, 0);
		enter(R.id.task_subject, "Home");
		assertEquals("Home", load(t).getProject());

		// As with notes, CREATE_SHORTCUT makes the list a picker that returns a shortcut.
		Activity shortcut = StartApp.show(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(ctx, ProjectActivity.class));
		shadowOf((ListView) shortcut.findViewById(R.id.task_category_list)).performItemClick(0);
		Intent made = shadowOf(shortcut).getResultIntent();
		assertEquals("Tasks-Home", made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("Project: Home", text(StartApp.show((Intent) made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)), R.id.tvTitle));

		// Item 1 deletes the project, and its task goes with it.
		longPress(lv, 0, 1);
		press(OK);
		assertEquals("", items(lv));
		assertNull(load(t));
	}

	@Test
	public void editAfterAReloadOpensTheLongPressedProject() throws Exception {
		Task t = task("Paint", 0);
		t.setProject("House");
		save(t);
		Activity home = home();
		click(home, R.id.relativeLayoutProjects);
		Activity p = Robolectric.buildActivity(ProjectActivity.class, next(home)).setup().get();
		ListView lv = (ListView) p.findViewById(R.id.task_category_list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0); // House
		Task dig = task("Dig", 0); // a sync brings a project that sorts first, while the menu is open
		dig.setProject("Garden");
		save(dig);
		cr.notifyChange(Task.TaskCol.CONTENT_URI_CHANGED, null);
		idle();
		// Item 0 of the menu that is still open must edit House, not the project now at position
		// 0.
		pick(0);
		assertEquals("House", ((EditText) dialog().findViewById(R.id.task_subject)).getText().toString());
	}

	@Test
	public void tagsAddOpenRenameAndDelete() throws Exception {
		Task t = task("Trip", 0);
		t.setMaintagStr("travel");
		t.setTaskTagStr("fun, summer");
		save(t);
		Activity home = home();
		click(home, R.id.relativeLayoutTages);
		Activity tags = child(home);
		ListView lv = (ListView) tags.findViewById(R.id.task_category_list);
		click(tags, R.id.btnAdd);
		enter(R.id.task_subject, "later");
		// The main tag and the other tags are all counted and listed by name.
		assertEquals("{taskCount=1, name=fun}{taskCount=0, name=later}{taskCount=1, name=summer}{taskCount=1, name=travel}", items(lv));
		shadowOf(lv).performItemClick(0);
		Activity list = child(tags);
		assertEquals("Tag: fun [No Project]|Trip|", text(list, R.id.tvTitle) + " " + rows(lv(list)));
		longPress(lv, 0, 0);
		enter(R.id.task_subject, "joy");
		// Renaming fun rewrites the task's tag string.
		assertEquals("joy,summer,", load(t).getTaskTagStr());
		// Position 3 is travel, the main tag; deleting it sets the task's main tag id to 0 and
		// removes the tag.
		longPress(lv, 3, 1);
		press(OK);
		assertEquals("{taskCount=1, name=joy}{taskCount=0, name=later}{taskCount=1, name=summer}", items(lv));
		assertEquals("0 null", load(t).getMain_tag_id() + " " + TagDao.getTag(cr, "travel"));
	}

	@Test
	public void settingsHideCompletedDaysAndPassword() {
		Activity home = home();
		shadowOf(home).clickMenuItem(BaseActivity.MENU_SETTINGS);
		PreferenceActivity s = (PreferenceActivity) child(home);
		ListView prefs = s.getListView();
		// Preference 1, choice 1 hides completed tasks.
		shadowOf(prefs).performItemClick(1);
		shadowOf(dialog().getListView()).performItemClick(1);
		idle();
		assertTrue(screen(s).contains("Completed tasks|Hide completed tasks|"));
		// 45 is refused with a toast; 3 is kept as the widget's days and broadcasts a refresh.
		for (String days : new String[] { "45", "3" }) {
			shadowOf(prefs).performItemClick(3);
			enter(android.R.id.edit, days);
		}
		assertEquals("Days must be between 1 and 30. 1 3 ActionReceiverTaskRefresh", toast() + " "
				+ prefs().getString("option_task_hide_completed", "") + " " + prefs().getString("task_widget_list_days", "") + " "
				+ shadowOf((Application) ctx).getBroadcastIntents().get(0).getAction());
		// First a password is set with no old one, then a wrong old one is refused, then the right
		// one changes it.
		String[][] entries = { { null, "s3cret" }, { "wrong", "bad" }, { "s3cret", "new" } };
		String asked = "";
		for (String[] e : entries) {
			shadowOf(prefs).performItemClick(5);
			View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			// The old-password field is visible only once a password exists.
			asked += d.findViewById(R.id.old_password).getVisibility() == View.VISIBLE ? "old " : "- ";
			((EditText) d.findViewById(R.id.old_password)).setText(e[0]);
			((EditText) d.findViewById(R.id.password)).setText(e[1]);
			((EditText) d.findViewById(R.id.re_type_password)).setText(e[1]);
			press(OK);
		}
		assertEquals("- old old new true", asked + prefs().getString("password", "") + " "
				+ ShadowToast.showedToast("The old password does not match."));
	}

	@Test
	public void reminderFires() throws Exception {
		Task t = task("Take pills", 1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 10);
		t.setRemind_time(c.getTime());
		save(t);
		// A reminder 10 minutes ahead schedules an RTC_WAKEUP alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Runs the alarm's pending intent; the started activity posts a notification under the
		// task id and finishes.
		Activity fired = StartApp.show(shadowOf(alarm.operation).getSavedIntent());
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE)).getNotification(t.getTask_id());
		assertEquals("true Take pills 1", fired.isFinishing() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.defaults);
		// The notification opens the task's view with Snooze.
		Activity view = StartApp.show(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(screen(view), screen(view).startsWith("Take pills|") && screen(view).contains("|Snooze|"));
	}

	@Test
	public void widgetCountsPagesAndOpensTasks() {
		Task[] t = new Task[5];
		// Five tasks due from today to four days ahead, plus one 20 days out that the total of 5
		// leaves out.
		for (int i = 0; i < 5; i++)
			t[i] = save(task("w" + i, i));
		save(task("far", 20));
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
		View w = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(TaskWidget.class, R.layout.task_widget));
		String shown = "";
		// null shows the first page, then next, then previous.
		for (String action : new String[] { null, "ActionReceiverTaskNext", "ActionReceiverTaskPrevious" }) {
			if (action != null)
				ctx.sendBroadcast(new Intent(action).setClass(ctx, TaskWidget.class));
			idle();
			// Each update runs the started UpdateService by hand.
			Robolectric.buildService(TaskWidget.UpdateService.class, shadowOf((Application) ctx).getNextStartedService()).create()
					.startCommand(0, 1);
			// Dates are stripped, so the text does not rest on today's date.
			shown += screen(w).replaceAll("\\d+/\\d+/\\d+ +", "") + " ";
		}
		String day = new java.text.SimpleDateFormat("E").format(new Date()).toUpperCase() + "|Total Tasks: 5|";
		// Three rows per page: w0 to w2, then w3 and w4, then back to the first page.
		assertEquals(day + "w0|w1|w2| " + day + "w3|w4| " + day + "w0|w1|w2| ", shown);
		// line2 is the second row, w1.
		w.findViewById(R.id.line2).performClick();
		idle();
		assertEquals(t[1].getTask_id(), shadowOf((Application) ctx).getNextStartedActivity().getIntExtra("taskId", 0));
		// The count opens view 1.
		w.findViewById(R.id.tvNum).performClick();
		assertEquals(1, shadowOf((Application) ctx).getNextStartedActivity().getIntExtra("viewId", -1));
	}

	@Test
	public void menuItemsAndExit() throws Exception {
		done(task("done", 0));
		save(task("open", 0));
		Activity home = home();
		click(home, R.id.btn_menu);
		Menu m = shadowOf(home).getOptionsMenu();
		String items = "";
		// Clicks each menu item and records its title and the target's class; share and feedback
		// start no component.
		for (int i = 0; i < m.size(); i++) {
			shadowOf(home).clickMenuItem(m.getItem(i).getItemId());
			ComponentName to = next(home).getComponent();
			items += m.getItem(i).getTitle() + " " + (to == null ? "" : to.getShortClassName().replaceAll(".*\\.", "")) + "|";
		}
		assertEquals("New TaskQuickAddActivity|Task MainActivity|Calendar CalendarMonthlyActivity|Sync SyncActivity|FAQ FAQActivity|Connection "
				+ "ConnectionSettingActivity|Share it |Backups BackupsActivity|Reset ResetActivity|Feedback |Settings SettingsActivity|", items);
		// Writes a log line so feedback has a file to attach, which must exist under the app's
		// data directory.
		FileUtil.writeLogFile(true, "hello", false);
		shadowOf(home).clickMenuItem(BaseActivity.MENU_FEEDBACK);
		Uri log = chosen(home).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new java.io.File(log.getPath()).exists() && log.getPath().startsWith(ctx.getFilesDir().getParent()));

		ActivityController<TaskListActivity> all = list(7, "x", 0);
		String lists = "";
		// Hide completed toggles: the first click hides done, the second shows it again.
		for (int i = 0; i < 2; i++) {
			shadowOf(all.get()).clickMenuItem(BaseActivity.MENU_HIDE_COMPLETED);
			lists += rows(lv(all.get()));
		}
		assertEquals("[No Project]|open|[No Project]|done|open|", lists);

		shadowOf(home).clickMenuItem(BaseActivity.MENU_RESET);
		click(child(home), R.id.reset);
		press(OK);
		assertEquals("All data has been reset. 0", toast() + " " + TaskDao.countTasks(cr, null));

		// exit: with the store installed and 10 good syncs, the rate prompt first
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(ctx.getPackageManager()).installPackage(store);
		prefs().edit().putLong("rate_sync_success_count", 10).commit();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(OK);
		ArrayList<View> now = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(now, "Give a review now", View.FIND_VIEWS_WITH_TEXT);
		// After OK on the exit prompt, home is not yet finishing, since the rate prompt is
		// showing.
		boolean asked = !home.isFinishing();
		now.get(0).performClick();
		idle();
		// Review now opens the store page, finishes home and the list, and stores the flag that
		// stops further prompts.
		assertEquals("true market://details?id=com.teldemex.isharesync true true true", asked + " " + next(home).getDataString() + " "
				+ home.isFinishing() + " " + all.get().isFinishing() + " " + prefs().getBoolean("rate_dont_show_again", false));
	}
}
