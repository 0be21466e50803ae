package com.teldemex.isharesync.service;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teldemex.gcal.GCalServer;
import com.teldemex.gcal.ShadowGoogleAccountManager;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.calendar.CalendarMonthlyActivity;

/**
 * Start command for the Google sync (README): starts the Google Calendar stand-in holding calendar "Work" with
 * today's "Standup", puts account me@gmail.com and its token into the AccountManager, then from the
 * calendar menu opens "Google Sync", adds the account and syncs; prints each screen, the requests the
 * stand-in got and its calendars, and writes a PNG of the agenda to -Dapp.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAccountManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGoogle {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GCalServer server = new GCalServer().start();
		System.setProperty("isharesync.calendar.root", server.root());
		String day = new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date()), zone = new SimpleDateFormat("XXX").format(new Date());
		server.addCalendar("Work").addEvent("Standup", day + "10:00:00.000" + zone, day + "11:00:00.000" + zone, null);
		Account account = new Account("me@gmail.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "cl", server.token);

		Activity month = StartApp.show(new Intent(app, CalendarMonthlyActivity.class));
		Activity accounts = StartApp.show(GoogleSyncTest.menu(month, "Google Sync"));
		GoogleSyncTest.menu(accounts, "Add");
		GoogleSyncTest.menu(accounts, "Sync");
		GoogleSyncTest.waitSynced();
		System.out.println("=== Google Sync ===\n" + StartApp.screenText(accounts));
		Activity agenda = StartApp.show(GoogleSyncTest.menu(month, "Agenda"));
		System.out.println("=== Agenda ===\n" + StartApp.screenText(agenda));
		System.out.println("=== Calendars ===\n" + StartApp.screenText(StartApp.show(GoogleSyncTest.menu(month, "Calendars"))));
		System.out.println("=== stand-in requests ===\n" + server.requests);
		for (GCalServer.Cal c : server.calendars.values())
			System.out.println("stand-in calendar: " + c.title);
		File png = new File(System.getProperty("app.png", "target/screen.png"));
		StartApp.writePng(agenda, png);
		System.out.println("=== PNG: " + png.getAbsolutePath());
		server.stop();
	}
}
