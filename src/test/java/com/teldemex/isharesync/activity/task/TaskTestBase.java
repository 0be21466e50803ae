/*
 * Shared helpers for Robolectric task tests. They build Task objects and store them through
 * TaskDao, launch screens through StartApp.show, and follow the intents those screens start. They
 * also hand results back to callers and drive alert dialogs and list rows. The request field links
 * child and back, so back must follow the child call it answers. Most actions idle the main looper
 * afterwards so posted work has run before a test checks anything.
 */
package com.teldemex.isharesync.activity.task;

import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.*;

import kankan.wheel.widget.WheelView;

/** What the task job tests share: seeding tasks, moving between screens as the system does, dialogs. */
public abstract class TaskTestBase {
	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected final ContentResolver cr = ctx.getContentResolver();
	protected static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
	/**
	 * Set by child and read by back; if back runs with no earlier child call, it passes null as
	 * the request.
	 */
	protected Intent request;

	/** A task due dueDays from today (no start), or an inbox task for null */
	protected Task task(String subject, Integer dueDays) {
		// For null, the due date is today and the end time type is 1. For 3, the due date is today
		// plus three days and the type is 0.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dueDays == null ? 0 : dueDays);
		return task(subject, c.getTime(), dueDays == null ? 1 : 0);
	}

	protected Task task(String subject, Date due, int dueType) {
		Task t = new Task();
		t.setType(2);
		t.setSubject(subject);
		t.setStart_time(due);
		t.setEnd_time(due);
		// The start time type is 1 for every task built here, whatever the due type.
		t.setStart_time_type(1);
		t.setEnd_time_type(dueType);
		return t;
	}

	protected Task repeating(Task t, int type, int interval, Recurrence r) {
		t.setRepeat_type(type);
		t.setRepeat_interval(interval);
		// A null recurrence becomes an empty Recurrence, so a repeating task always carries one.
		t.setRecurrence(r == null ? new Recurrence() : r);
		return t;
	}

	protected Task save(Task t) {
		TaskDao.saveTask(ctx, cr, t, false, false, false, false);
		return t;
	}

	/**
	 * Each value is followed by a space, so all("a", 1) gives "a 1 ", and null gives "null ".
	 */
	protected static String all(Object... values) {
		String s = "";
		for (Object v : values)
			s += v + " ";
		return s;
	}

	protected SharedPreferences prefs() {
		return ctx.getSharedPreferences("mOffice_settings", 0);
	}

	protected Task done(Task t) {
		// Saves first so the task has an id, then changes its status to 1.
		TaskDao.changeTaskStatus(ctx, cr, save(t), 1);
		return t;
	}

	protected Task load(Task t) throws Exception {
		// Reads a fresh copy by the task's id, so t must already be saved.
		return get(t.getTask_id());
	}

	protected Task get(int id) throws Exception {
		return TaskDao.getTask(cr, id);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static Date date(int y, int m, int d, int h, int min) {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes the seconds and milliseconds. The month argument is one-based, so m = 3
		// becomes Calendar index 2.
		c.clear();
		c.set(y, m - 1, d, h, min);
		return c.getTime();
	}

	protected Activity home() {
		return StartApp.show(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
	}

	protected Activity show(Class<?> c, Object... extras) {
		Intent i = new Intent(ctx, c);
		// Extras are key/value pairs. An odd count overruns the array, and a value that is neither
		// Integer nor String fails the cast.
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof Integer)
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (String) extras[k + 1]);
		return StartApp.show(i);
	}

	protected ActivityController<TaskListActivity> list(int viewId, String key, int id) {
		Intent i = new Intent(ctx, TaskListActivity.class).putExtra("viewId", viewId).putExtra(key, id);
		ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class, i).setup();
		// setup runs the activity to resumed; idling then lets work it posted finish.
		ShadowLooper.idleMainLooper();
		return c;
	}

	protected Intent next(Activity from) {
		ShadowLooper.idleMainLooper();
		// The shadow's queue is consumed, so a second call returns the next started intent or
		// null.
		return shadowOf(from).getNextStartedActivity();
	}

	protected Activity child(Activity from) {
		request = next(from);
		return StartApp.show(request);
	}

	/** Hands child's result back to parent, as the system does. */
	protected void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	protected Intent chosen(Activity from) {
		// Reads the intent wrapped under EXTRA_INTENT, as a chooser intent carries it.
		return next(from).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		// Idles first so a dialog shown by posted work exists before it is fetched.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	protected void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	protected void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void enter(int field, String text) {
		((EditText) dialog().findViewById(field)).setText(text);
		// Confirms with the positive button.
		press(OK);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void wheel(Activity a, int id, int item) {
		((WheelView) a.findViewById(id)).setCurrentItem(item, true);
	}

	protected String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	protected String screen(View v) {
		// A hidden view drops its whole subtree. Visible TextViews, buttons included, add their
		// text and '|' in depth-first order.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += screen(((ViewGroup) v).getChildAt(i));
		return s;
	}

	protected ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.task_list);
	}

	/** The list's rows, subjects and [group headers], each followed by '|'. */
	protected String rows(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Task t = (Task) lv.getAdapter().getItem(i);
			// A type of -1 marks a header row, shown as its group name in brackets.
			s += (t.getType() == -1 ? "[" + t.getGroupName() + "]" : t.getSubject()) + "|";
		}
		return s;
	}

	protected void tap(ListView lv, int row, int id) {
		// Clicks a row view newly built by the adapter, not the child currently on screen.
		lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
	}

	protected void longPress(ListView lv, int row, int menuItem) {
		// Calls the listener directly with a null view and id 0, then picks from the dialog it
		// opened.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, 0);
		pick(menuItem);
	}
}
