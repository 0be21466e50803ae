/*
 * Runs calendar jobs end to end under Robolectric, mostly from the home screen or the menu a user
 * would use. Each test checks the next started intent, the text or drawn cells on screen, or the
 * stored rows. Events are stored through Cal.save and screens started with StartApp.show. drain is
 * called after each step that loads events, so the DAO worker and main looper finish before
 * asserting. View choices live in the mOffice_settings preferences, which some tests write before
 * a screen reads them. Widget views come from the shadow manager registered in @Config.
 */
package com.teldemex.isharesync.activity.calendar;

import static com.teldemex.isharesync.activity.calendar.Cal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.task.MainActivity;
import com.teldemex.isharesync.activity.task.TaskEditActivity;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.common.ColorCell;
import com.teldemex.isharesync.common.DateWidgetDayCell;
import com.teldemex.isharesync.common.TaskCell;
import com.teldemex.isharesync.common.TimeTitleCell;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.widget.EventWidget;
import com.teldemex.host.ShadowWidgetManager;

/** Calendar jobs, each run from where the user reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class CalendarJobsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. The file name must be the one the screens read their view
		// choices from, or written settings have no effect.
		return ctx.getSharedPreferences("mOffice_settings", 0);
	}

	private Intent next(Activity a) {
		// Removes the next started intent, so each call uses up one. With none pending,
		// Robolectric returns null.
		return shadowOf(a).getNextStartedActivity();
	}

	private DateWidgetDayCell cellOf(Activity a, Calendar day) {
		// Cells are matched by their yyyy-MM-dd text only, so hours are ignored and the first cell
		// of that date is returned.
		for (DateWidgetDayCell c : views(a.getWindow().getDecorView(), DateWidgetDayCell.class))
			if (day(c.getDate()).equals(day(day)))
				return c;
		throw new AssertionError("no cell for " + day(day));
	}

	private TaskCell taskCell(Activity a, String subject) {
		// The subject match is exact, and the first cell found is returned.
		for (TaskCell c : views(a.getWindow().getDecorView(), TaskCell.class))
			if (c.getTask().getSubject().equals(subject))
				return c;
		throw new AssertionError("no task cell " + subject);
	}

	private Activity calendarFromHome() throws Exception {
		Activity home = StartApp.show(new Intent(ctx, MainActivity.class));
		// The calendar is reached through the home screen's Calendar row, as a user would reach
		// it.
		home.findViewById(R.id.relativeLayoutCalendar).performClick();
		Activity month = StartApp.show(next(home));
		// The month's events load asynchronously, so cells are inspected only after drain.
		drain();
		return month;
	}

	@Test
	public void monthViewShowsEventsAndDayTapOpensDayOrAgenda() throws Exception {
		Calendar day = today(0, 10);
		save(event("Dentist", day, 60, false));
		Activity month = calendarFromHome();
		assertTrue(month instanceof CalendarMonthlyActivity);
		DateWidgetDayCell cell = cellOf(month, day);
		// A day cell draws its day number first and then each subject. For the 14th it reads
		// "14|Dentist|…".
		assertTrue(drawn(cell), drawn(cell).startsWith(day.get(Calendar.DAY_OF_MONTH) + "|Dentist|"));

		tap(cell);
		Intent open = next(month);
		assertEquals(CalendarDailyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(day(day), open.getStringExtra("calSelected"));

		// Value "1" makes a day tap open the agenda instead of the day view. The month screen is
		// already running, so it reads the setting at tap time.
		prefs().edit().putString("calendar_daily_views", "1").commit();
		Calendar later = today(3, 0);
		tap(cellOf(month, later));
		open = next(month);
		assertEquals(EventListActivity.class.getName(), open.getComponent().getClassName());
		// the agenda starts at the tapped day, so today's event is not in it
		String agenda = StartApp.screenText(StartApp.show(open));
		assertFalse(agenda, agenda.contains("Dentist"));

		// The title is compared before and after the forward arrow, which shows the month moved
		// without fixing which month it is.
		String title = ((TextView) month.findViewById(R.id.txtSelectedMonth)).getText().toString();
		month.findViewById(R.id.imgMonthAhead).performClick();
		drain();
		assertNotEquals(title, ((TextView) month.findViewById(R.id.txtSelectedMonth)).getText().toString());
	}

	@Test
	public void weekListShowsTheWeekAndOpensADay() throws Exception {
		// Week mode "1" sends the weekly menu item to the day-list screen asserted below.
		prefs().edit().putString("calendar_weekly_views", "1").commit();
		Calendar day = today(0, 9);
		save(event("Standup", day, 30, false));
		Activity month = calendarFromHome();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_WEEKLY);
		Activity week = StartApp.show(next(month));
		drain();
		assertTrue(week instanceof CalendarWeeklyEventListActivity);
		// The list screen shows exactly seven day cells, one week.
		assertEquals(7, views(week.getWindow().getDecorView(), DateWidgetDayCell.class).size());
		assertTrue(drawn(cellOf(week, day)).endsWith("|Standup|"));

		tap(cellOf(week, day));
		assertEquals(day(day), next(week).getStringExtra("calSelected"));
		week.findViewById(R.id.imgWeekAhead).performClick();
		drain();
		// Stripping the day number from the cell seven days on must leave "|", meaning no event is
		// drawn there. For example, "21|" becomes "|".
		assertEquals("|", drawn(cellOf(week, today(7, 0))).replaceAll("^[^|]*", ""));
	}

	@Test
	public void weekGridTapsOpenNewAndExistingEvents() throws Exception {
		Calendar day = today(0, 9);
		day.set(Calendar.MINUTE, 30);
		save(event("Standup", day, 60, false));
		save(event("Review", day, 60, false));
		Activity week = StartApp.show(new Intent(ctx, CalendarWeeklyActivity.class));
		drain();
		TaskCell cell = taskCell(week, "Standup");
		assertEquals("Standup|", drawn(cell));
		// two events in the same half hour sit side by side at 9:30
		int top = ((RelativeLayout.LayoutParams) cell.getLayoutParams()).topMargin;
		// The top margin is minutes since midnight: 9 × 60 + 30 = 570. Both events overlap, yet
		// they share the same top.
		assertEquals(570, top);
		assertEquals(top, ((RelativeLayout.LayoutParams) taskCell(week, "Review").getLayoutParams()).topMargin);

		tap(cell);
		Intent view = next(week);
		assertEquals(TaskViewActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(StartApp.screenText(StartApp.show(view)).startsWith("Standup\n"));

		DateWidgetDayCell hour = null;
		// Hour slots of the grid are day cells that carry a time. This keeps the 14:00 slot in
		// today's column.
		for (DateWidgetDayCell c : views(week.getWindow().getDecorView(), DateWidgetDayCell.class))
			if (day(c.getDate()).equals(day(day)) && c.getDate().get(Calendar.HOUR_OF_DAY) == 14)
				hour = c;
		tap(hour);
		Intent add = next(week);
		assertEquals(TaskEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("taskType", 0));
		// An empty slot opens the edit screen for a new event (taskType 1), starting at that hour
		// with seconds in the format.
		assertEquals(day(day) + " 14:00:00", add.getStringExtra("startTime"));
	}

	@Test
	public void dayViewShowsTimedAndAllDayEvents() throws Exception {
		// 3 × 24 × 60 − 60 = 4260 minutes, so the event runs from 10 March 00:00 to 12 March
		// 23:00, and 12 March is its last day.
		save(event("Conference", at("2013-03-10 00:00"), 3 * 24 * 60 - 60, true));
		save(event("Lunch", at("2013-03-12 12:00"), 60, false));
		Intent intent = new Intent(ctx, CalendarDailyActivity.class).putExtra("calSelected", "2013-03-12");
		Activity dayView = StartApp.show(intent);
		drain();
		// the last day of a multi-day all-day event
		ListView allDay = (ListView) dayView.findViewById(R.id.lvAllDayEvent);
		// Only the conference is in the all-day list. The timed lunch is placed in the grid
		// instead.
		assertEquals(1, allDay.getAdapter().getCount());
		assertTrue(StartApp.screenText(dayView).contains("Conference"));
		TaskCell lunch = taskCell(dayView, "Lunch");
		// At one pixel per minute, a 12:00 start is 720 from the top.
		assertEquals(12 * 60, ((RelativeLayout.LayoutParams) lunch.getLayoutParams()).topMargin);
		// Titles are in hour order, so index 12 is noon, drawn as the hour and then PM.
		assertEquals("12|PM|", drawn(views(dayView.getWindow().getDecorView(), TimeTitleCell.class).get(12)));

		shadowOf(allDay).performItemClick(0);
		assertEquals(TaskViewActivity.class.getName(), next(dayView).getComponent().getClassName());
		// Index 14 is the 14:00 slot of 12 March, so the new event starts there.
		tap(views(dayView.getWindow().getDecorView(), DateWidgetDayCell.class).get(14));
		assertEquals("2013-03-12 14:00:00", next(dayView).getStringExtra("startTime"));

		// After moving forward, neither event is shown, since both ended on 12 March.
		dayView.findViewById(R.id.imgWeekAhead).performClick();
		drain();
		assertFalse(StartApp.screenText(dayView).contains("Conference"));
		assertTrue(views(dayView.getWindow().getDecorView(), TaskCell.class).isEmpty());
	}

	@Test
	public void agendaLoadsLaterMonthsAndActsOnRows() throws Exception {
		Task dentist = event("Dentist", today(1, 10), 60, false);
		dentist.setTodo_type(1);
		dentist.setPhone_number("5551234");
		save(dentist);
		// Forty days ahead is past the agenda's first load, so it shows only after later months
		// are loaded.
		save(event("Checkup", today(40, 10), 60, false));
		Activity agenda = StartApp.show(new Intent(ctx, EventListActivity.class));
		ListView list = (ListView) agenda.findViewById(R.id.task_list);
		assertTrue(StartApp.screenText(agenda).contains("Dentist"));
		assertFalse(StartApp.screenText(agenda).contains("Checkup"));

		// rows: header view, day group, Dentist, footer view
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.ivAction).performClick();
		Intent call = next(agenda);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		shadowOf(list).performItemClick(2);
		assertEquals(TaskViewActivity.class.getName(), next(agenda).getComponent().getClassName());

		((View) agenda.findViewById(R.id.tvTo).getParent()).performClick();
		// Polls up to 50 times at 100 ms, about 5 seconds, until the list has at least six rows
		// and the latest dialog has closed. Each pass idles the main looper so posted results
		// land.
		for (int i = 0; i < 50 && (list.getAdapter().getCount() < 6 || ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// The six rows are the header, Dentist's day group, Dentist, Checkup's day group, Checkup
		// and the footer, which puts Checkup at position 4.
		assertEquals("Checkup", ((Task) list.getAdapter().getItem(4)).getSubject());
	}

	@Test
	public void searchFindsEventsBySubjectDescriptionOrTag() throws Exception {
		Task dentist = event("Dentist", today(0, 10), 60, false);
		// Only the description holds the query word, so a match shows that search covers
		// descriptions and not just subjects.
		dentist.setDescripton("teeth check");
		save(dentist);
		save(event("Lunch", today(0, 12), 60, false));
		Activity month = calendarFromHome();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_SEARCH);
		// the search dialog sends the query to the searchable agenda
		Intent search = new Intent(ctx, EventListActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "teeth");
		Activity found = StartApp.show(search);
		String text = StartApp.screenText(found);
		// The results screen starts with a line that names the query.
		assertTrue(text, text.startsWith("Search: teeth\n"));
		assertTrue(text.contains("Dentist"));
		assertFalse(text.contains("Lunch"));

		// Agenda from the results comes back to the same (singleTop) screen as a new intent
		shadowOf(found).clickMenuItem(BaseActivity.MENU_LIST);
		((EventListActivity) found).onNewIntent(next(found));
		ShadowLooper.idleMainLooper();
		text = StartApp.screenText(found);
		// With no query in the new intent, the agenda again lists both of today's events.
		assertTrue(text, text.contains("Dentist") && text.contains("Lunch"));
	}

	@Test
	public void tagListOpensTheEventsOfATag() throws Exception {
		Task gym = event("Gym", today(0, 18), 60, false);
		// The tag given here is what row 0 of the tag list is expected to hold.
		gym.setMaintagStr("health");
		save(gym);
		save(event("Lunch", today(0, 12), 60, false));
		Activity month = calendarFromHome();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_TAGS);
		Activity tags = StartApp.show(next(month));
		shadowOf((ListView) tags.findViewById(R.id.task_category_list)).performItemClick(0);
		Intent byTag = next(tags);
		assertEquals("health", byTag.getStringExtra("tagName"));
		String text = StartApp.screenText(StartApp.show(byTag));
		// The tag screen heads its list with the tag name. Lunch has no tag and is left out.
		assertTrue(text, text.startsWith("Tag: health\n"));
		assertTrue(text.contains("Gym"));
		assertFalse(text.contains("Lunch"));
	}

	@Test
	public void menuAddsEventsSwitchesViewsAndMovesDates() throws Exception {
		Activity month = calendarFromHome();
		// MENU_NEW opens the edit screen for an event with taskType 1.
		shadowOf(month).clickMenuItem(BaseActivity.MENU_NEW);
		Intent add = next(month);
		assertEquals(1, add.getIntExtra("taskType", 0));
		Activity edit = StartApp.show(add);
		((EditText) edit.findViewById(R.id.txt_subject)).setText("Board meeting");
		edit.findViewById(R.id.btn_save).performClick();
		// Saving with only a subject finishes the screen. The test then expects the event on
		// today's cell, the edit screen's default start.
		assertTrue(edit.isFinishing());
		// A new month screen is started so the stored event is read back from storage.
		month = StartApp.show(new Intent(ctx, CalendarMonthlyActivity.class));
		drain();
		assertTrue(drawn(cellOf(month, Calendar.getInstance())).contains("|Board meeting|"));

		String[] views = { CalendarWeeklyActivity.class.getName(), CalendarDailyActivity.class.getName(),
				EventListActivity.class.getName() };
		// Menu items and the screens they open are paired by array index.
		int[] items = { BaseActivity.MENU_WEEKLY, BaseActivity.MENU_DAILY, BaseActivity.MENU_LIST };
		for (int i = 0; i < items.length; i++) {
			shadowOf(month).clickMenuItem(items[i]);
			assertEquals(views[i], next(month).getComponent().getClassName());
		}

		TextView title = (TextView) month.findViewById(R.id.txtSelectedMonth);
		String thisMonth = title.getText().toString();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_GO);
		// MENU_GO opens a date picker. Choosing 5 March 2013 and confirming shows that month as
		// "03/2013".
		DatePickerDialog go = (DatePickerDialog) ShadowDialog.getLatestDialog();
		go.updateDate(2013, Calendar.MARCH, 5);
		go.getButton(Dialog.BUTTON_POSITIVE).performClick();
		drain();
		assertEquals("03/2013", title.getText().toString());
		// MENU_TODAY returns to the month that was shown first.
		shadowOf(month).clickMenuItem(BaseActivity.MENU_TODAY);
		drain();
		assertEquals(thisMonth, title.getText().toString());
	}

	@Test
	public void calendarsShowHideAndDelete() throws Exception {
		CalendarObj work = new CalendarObj();
		work.setName("Work");
		work.setColor(0xFF1E88E5);
		assertTrue(CalendarDao.saveCalendar(ctx, cr(), work, false));
		Task review = event("Review", today(0, 10), 60, false);
		// The event joins the new calendar, using the id that saveCalendar set on it.
		review.setCalendar_id(work.getCalendar_id());
		save(review);
		Activity month = calendarFromHome();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_CALENDARS);
		Activity cals = StartApp.show(next(month));
		assertTrue(StartApp.screenText(cals).startsWith("Calendar\nWork\n"));
		ListView list = (ListView) cals.findViewById(R.id.calendarList);

		// Child 1 is Work's row. Clicking its visible box stores the calendar as hidden at once.
		list.getChildAt(1).findViewById(R.id.chkVisible).performClick();
		assertTrue(CalendarDao.getCalendar(cr(), work.getCalendar_id()).isHidden());
		// A newly started month screen leaves out events of hidden calendars.
		month = StartApp.show(new Intent(ctx, CalendarMonthlyActivity.class));
		drain();
		assertFalse(drawn(cellOf(month, today(0, 0))).contains("Review"));

		// Long-press Work, pick the second menu item and confirm. After that, the calendar is gone
		// from the list and its events are gone from the cache table.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The app title line is removed before comparing, so only the first list line must remain.
		assertEquals("Calendar\n", StartApp.screenText(cals).replace("iShareSync\n", ""));
		assertEquals(0, cacheRows("subject = 'Review'"));
	}

	@Test
	public void calendarEditNameColourAndVisibility() throws Exception {
		Activity cals = StartApp.show(new Intent(ctx, CalendarsActivity.class));
		// Menu item 1 of the calendars screen opens the edit screen for a new calendar.
		shadowOf(cals).clickMenuItem(1);
		Activity edit = StartApp.show(next(cals));
		((EditText) edit.findViewById(R.id.txtName)).setText("Family");
		tap(views(edit.getWindow().getDecorView(), ColorCell.class).get(0));
		Dialog picker = ShadowDialog.getLatestDialog();
		int swatches = 0;
		// Clickable views are counted depth first, and the ninth is clicked. Its colour is the one
		// expected on the saved calendar, and the click closes the picker.
		for (View v : views(picker.getWindow().getDecorView(), View.class))
			if (v.hasOnClickListeners() && ++swatches == 9)
				v.performClick();
		assertFalse(picker.isShowing());
		edit.findViewById(R.id.chkHidden).performClick();
		edit.findViewById(R.id.btnSave).performClick();
		List<CalendarObj> all = CalendarDao.getAllCalendars(cr(), null);
		// The new calendar is taken to be the last one returned.
		CalendarObj family = all.get(all.size() - 1);
		assertEquals("Family", family.getName());
		assertEquals(0xFFE53935, family.getColor());
		assertTrue(family.isHidden());
	}

	@Test
	public void calendarTagsAddRenameDelete() throws Exception {
		Activity tags = StartApp.show(new Intent(ctx, TagActivity.class));
		tags.findViewById(R.id.btnAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.task_subject)).setText("sport");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The added tag heads the list.
		assertTrue(StartApp.screenText(tags).startsWith("sport\n"));

		ListView list = (ListView) tags.findViewById(R.id.task_category_list);
		// The view argument is null, so the handler must use only the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 0 of the long-press menu renames the tag, and item 1 deletes it after confirming.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.task_subject)).setText("wellness");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(StartApp.screenText(tags).startsWith("wellness\n"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(StartApp.screenText(tags).contains("wellness"));
	}

	@Test
	public void settingsChangeViewsAndFontSizes() throws Exception {
		Activity month = calendarFromHome();
		shadowOf(month).clickMenuItem(BaseActivity.MENU_SETTINGS);
		Activity settings = StartApp.show(next(month));
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// Row 1 is the week view choice. Picking item 1 stores "1", the list mode.
		shadowOf(list).performItemClick(1);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("1", prefs().getString("calendar_weekly_views", null));
		// The row's summary then shows the chosen mode under its title.
		assertTrue(StartApp.screenText(settings).contains("Week view\nDay list\n"));
		shadowOf(month).clickMenuItem(BaseActivity.MENU_WEEKLY);
		assertEquals(CalendarWeeklyEventListActivity.class.getName(), next(month).getComponent().getClassName());

		// Row 7 asks for the widget's day count. The value 40 is refused with a toast, and the
		// stored value reads "7" afterwards.
		shadowOf(list).performItemClick(7);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) days.findViewById(android.R.id.edit)).setText("40");
		days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("7", prefs().getString("calendar_widget_list_days", null));
		assertEquals(ctx.getString(R.string.widget_list_days_limit), ShadowToast.getTextOfLatestToast());
		// a cleared field is refused the same way
		shadowOf(list).performItemClick(7);
		days = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) days.findViewById(android.R.id.edit)).setText("");
		days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("7", prefs().getString("calendar_widget_list_days", null));

		// Row 8 opens the font size screen.
		shadowOf(list).performItemClick(8);
		Activity fonts = StartApp.show(next(settings));
		assertTrue(fonts instanceof FontSizeSettingsActivity);
		shadowOf((ListView) fonts.findViewById(android.R.id.list)).performItemClick(0);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the last size offered. The screen then shows the stored size under "Month view".
		shadowOf(sizes).clickOnItem(sizes.getListView().getCount() - 1);
		ShadowLooper.idleMainLooper();
		String size = prefs().getString("font_size_for_monthly_view", null);
		assertTrue(StartApp.screenText(fonts).startsWith("Month view\n" + size + "\n"));
	}

	@Test
	public void shortcutOpensTheDefaultView() {
		// Default view "3" makes the shortcut launch the agenda.
		prefs().edit().putString("calendar_default_view", "3").commit();
		Activity shortcut = Robolectric.buildActivity(ShortcutsActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
		Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals("Calendar", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(EventListActivity.class.getName(), launch.getComponent().getClassName());
		assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
	}

	private View widgetUpdate(AppWidgetManager manager, int id) {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The widget starts an update service. Building it from that intent and running one start
		// command lets the shadow manager hold the widget's views.
		Robolectric.buildService(EventWidget.UpdateService.class, service).create().startCommand(0, 1);
		return shadowOf(manager).getViewFor(id);
	}

	@Test
	public void widgetCountsPagesAndOpensEvents() throws Exception {
		// Starting yesterday at 00:00 and lasting 71 hours, the trip ends tomorrow at 23:00, so it
		// is still current and comes first.
		save(event("Trip", today(-1, 0), 3 * 24 * 60 - 60, true));
		// Four noon events, today through three days on. With the trip, that makes five.
		for (int i = 0; i < 4; i++)
			save(event("Event " + i, today(i, 12), 60, false));
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		int id = shadowOf(manager).createWidget(EventWidget.class, R.layout.event_widget);
		View widget = widgetUpdate(manager, id);
		// the trip that began yesterday is still on
		assertEquals("Total Events: 5", ((TextView) widget.findViewById(R.id.tvNum)).getText().toString());
		assertEquals("Trip", ((TextView) widget.findViewById(R.id.etTitle1)).getText().toString());

		// The second page starts at Event 2 and its third line is hidden, since five items fill
		// one page of three lines and two lines of the next.
		widget.findViewById(R.id.btnNext).performClick();
		ShadowLooper.idleMainLooper();
		widget = widgetUpdate(manager, id);
		assertEquals("Event 2", ((TextView) widget.findViewById(R.id.etTitle1)).getText().toString());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.line3).getVisibility());

		widget.findViewById(R.id.line2).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaskViewActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(StartApp.screenText(StartApp.show(view)).startsWith("Event 3\n"));
		// The count line opens the weekly grid.
		widget.findViewById(R.id.tvNum).performClick();
		assertEquals(CalendarWeeklyActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repeatingEventCacheAndNextReminder() throws Exception {
		Calendar start = Calendar.getInstance(); // 9 days and half an hour ago: the step to today is past
		start.add(Calendar.DATE, -9);
		start.add(Calendar.MINUTE, -30);
		Task gym = event("Gym", start, 60, false);
		gym.setRepeat_type(1);
		// Every three days from 9 days 30 minutes ago gives starts at −9, −6, −3 and 0 days.
		// Today's start passed 30 minutes ago, so the next one still ahead is 3 days on.
		gym.setRepeat_interval(3);
		Calendar remind = (Calendar) start.clone();
		remind.add(Calendar.MINUTE, -15);
		gym.setRemind_time(remind.getTime());
		save(gym);

		Activity month = calendarFromHome();
		// Going three months ahead, then back, then ahead again must leave the row count
		// unchanged: occurrences of a month already shown are not stored twice.
		for (int i = 0; i < 3; i++) {
			month.findViewById(R.id.imgMonthAhead).performClick();
			drain();
		}
		int rows = cacheRows("task_id = " + gym.getTask_id());
		month.findViewById(R.id.imgMonthBack).performClick();
		drain();
		month.findViewById(R.id.imgMonthAhead).performClick();
		drain();
		assertEquals(rows, cacheRows("task_id = " + gym.getTask_id()));
		// Drawing the whole window collects every drawn text, so Gym must appear somewhere in the
		// month.
		assertTrue(drawn(month.getWindow().getDecorView()).contains("Gym"));

		// the reminder moves to the first occurrence still ahead
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Task base = TaskDao.getBaseEvent(cr(), gym.getTask_id());
		// remind_event on the base event names the occurrence the reminder points to. The
		// scheduled alarm must equal that occurrence's remind time.
		Task next = TaskDao.getEvent(cr(), base.getRemind_event(), 1);
		assertEquals(next.getActual_remind_time().getTime(), alarm.getTriggerAtMs());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		// Rounding to whole days absorbs a daylight-saving hour. The gap from the first start must
		// be a multiple of the interval.
		long days = Math.round((next.getActual_start_time().getTime() - start.getTimeInMillis()) / 86400000.0);
		assertEquals(0, days % 3);
		// The next start is now − 30 min + 3 days, and its reminder is 15 minutes earlier. Minus 3
		// days, that is now − 45 min, which is before now, so the alarm is on the first occurrence
		// ahead and not a later one.
		assertTrue(alarm.getTriggerAtMs() - 3 * 24 * 3600000L < System.currentTimeMillis());
	}

	@Test
	public void nthWeekdayReminderAfterThisPeriodsOccurrencePassed() throws Exception {
		Calendar passed = Calendar.getInstance(); // half an hour ago: this month's and this year's occurrence
		passed.add(Calendar.MINUTE, -30);
		passed.set(Calendar.SECOND, 0);
		passed.set(Calendar.MILLISECOND, 0);
		// Days 1–7 give 1, days 8–14 give 2, and days 29–31 give 5.
		int instance = (passed.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1; // 5 is the last one
		for (int type : new int[] { 3, 4 }) { // monthly, yearly
			int field = type == 3 ? Calendar.MONTH : Calendar.YEAR;
			// The series starts on the same weekday and instance one month or year back, so it has
			// begun and this period's occurrence is the one half an hour ago.
			Calendar start = nth((Calendar) passed.clone(), field, -1, instance);
			Task fair = event("Fair " + type, start, 60, false);
			fair.setRepeat_type(type);
			fair.setRepeat_interval(1);
			Recurrence r = new Recurrence();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday is bit 0. For example, Wednesday
			// (4) gives 1 << 3 = 8.
			r.setDay_of_week_mask(1 << (passed.get(Calendar.DAY_OF_WEEK) - 1));
			r.setInstance(instance);
			fair.setRecurrence(r);
			Calendar remind = (Calendar) start.clone();
			remind.add(Calendar.MINUTE, -15);
			fair.setRemind_time(remind.getTime());
			save(fair);

			// the reminder goes to the next month's or year's occurrence, on its own day
			int remindEvent = TaskDao.getBaseEvent(cr(), fair.getTask_id()).getRemind_event();
			assertTrue("no reminder for type " + type, remindEvent > 0);
			assertEquals(nth((Calendar) passed.clone(), field, 1, instance).getTime(),
					TaskDao.getEvent(cr(), remindEvent, 1).getActual_start_time());
		}
	}

	/** The same weekday, the instance-th (5: last) of the month, periods of field away. */
	private static Calendar nth(Calendar c, int field, int periods, int instance) {
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		// Moving to day 1 before adding the period stops month-end clipping. For example, 31
		// January plus one month would otherwise land on the last day of February.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(field, periods);
		c.set(Calendar.DAY_OF_WEEK, weekday);
		// DAY_OF_WEEK_IN_MONTH set to −1 picks the last such weekday, which instance 5 needs
		// because some months hold only four. The hour and minute of c are kept.
		c.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance == 5 ? -1 : instance);
		return c;
	}
}
