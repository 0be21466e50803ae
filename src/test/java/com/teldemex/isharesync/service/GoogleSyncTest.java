/*
 * Runs a Google sync the way a user would: it opens CalendarMonthlyActivity, picks menu items to
 * reach the Google account screen, adds the account and syncs, then checks the agenda, the
 * calendar list and the server's calendar titles. It then renames a synced calendar, adds a new
 * one, syncs again from a fresh visit of the account screen and checks that both reached the
 * server. menu and waitSynced are static, and GoogleSyncRulesTest uses them too.
 */
package com.teldemex.isharesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.teldemex.gcal.GCalServer;
import com.teldemex.gcal.ShadowGoogleAccountManager;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.calendar.CalendarMonthlyActivity;

/** Google sync from the calendar menu against the GData stand-in (stubs/test/java/com/teldemex/gcal). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAccountManager.class)
public class GoogleSyncTest {
	private GCalServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = new GCalServer().start();
		System.setProperty("isharesync.calendar.root", server.root());
		Account account = new Account("me@gmail.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "cl", server.token);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("isharesync.calendar.root");
	}

	@Test
	public void syncFromCalendarMenu() throws Exception {
		GCalServer.Cal work = server.addCalendar("Work");
		// An update time of 0 makes the later local rename newer than the remote title.
		work.updated = 0; // changed on Google long ago
		// Today's date in the local zone puts the event on today's agenda at 10:00 local time.
		String today = new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date());
		String zone = new SimpleDateFormat("XXX").format(new Date());
		work.addEvent("Standup", today + "10:00:00.000" + zone, today + "11:00:00.000" + zone, null);

		Activity month = StartApp.show(new Intent(app, CalendarMonthlyActivity.class));
		Activity accounts = StartApp.show(menu(month, "Google Sync"));
		menu(accounts, "Add");
		assertTrue(StartApp.screenText(accounts).contains("me@gmail.com"));
		menu(accounts, "Sync");
		waitSynced();

		Activity agenda = StartApp.show(menu(month, "Agenda"));
		assertTrue(StartApp.screenText(agenda).contains("Standup\n10:00 AM - 11:00 AM"));
		Activity cals = StartApp.show(menu(month, "Calendars"));
		assertTrue(StartApp.screenText(cals).contains("Calendar\nWork"));
		// Server order: the remote Work first, then the local default pushed during the sync.
		assertEquals("[Work, Calendar]", titles());

		ListView list = (ListView) cals.findViewById(R.id.calendarList);
		// Position 1 is Work, the second row in the list.
		shadowOf(list).performItemClick(1);
		Activity edit = StartApp.show(shadowOf(cals).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.txtName)).setText("Work renamed");
		edit.findViewById(R.id.btnSave).performClick();
		Activity added = StartApp.show(menu(cals, "Add")); // a calendar made after the first sync
		((EditText) added.findViewById(R.id.txtName)).setText("Personal");
		added.findViewById(R.id.btnSave).performClick();
		// Robolectric's showDialog runs onPrepareDialog (which starts the sync) only when it creates
		// the dialog, so the second sync is run from a new visit of the screen.
		menu(StartApp.show(menu(month, "Google Sync")), "Sync");
		waitSynced();
		assertEquals("[Work renamed, Calendar, Personal]", titles());
	}

	private String titles() {
		List<String> titles = new ArrayList<String>();
		for (GCalServer.Cal c : server.calendars.values())
			titles.add(c.title);
		return titles.toString();
	}

	/** Picks the options-menu item with this title as the user does; returns the Activity it starts, if any. */
	static Intent menu(Activity activity, String title) {
		// A fresh menu is built and prepared each time, so its items match the activity's current
		// state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				shadowOf(activity).clickMenuItem(item.getItemId());
				// Idling the main looper lets posted work, such as a started activity or a shown
				// dialog, run before the started activity is read.
				ShadowLooper.idleMainLooper();
				// Null when the item starts no activity.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Waits for the sync thread to close the progress dialog. */
	static void waitSynced() throws InterruptedException {
		// Polls for up to 300 times 50 ms, about 15 seconds, idling the looper so the sync
		// thread's posts to the UI, including the dismiss, can run.
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("sync still running", !ShadowDialog.getLatestDialog().isShowing());
	}
}
