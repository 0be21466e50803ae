package com.teldemex.isharesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ProgressBar;

import com.teldemex.desktop.OutlookDesktop;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;

import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Outlook sync through the desktop stand-in, started from SyncActivity. */
@RunWith(RobolectricTestRunner.class)
public class OutlookSyncTest extends OutlookSyncTestBase {
	static final String CONTACTS = "content://com.android.contacts/", CALENDAR = "content://com.android.calendar/";

	/**
	 * Home, sync button, Start sync; the desktop answers, takes the database, changes a task and a note, sends it
	 * back. A phone contact and event go out (the event as iCalendar); Outlook's new contact, its edit of the phone's
	 * and its new event with a reminder come in.
	 */
	@Test
	public void syncFromSyncActivity() throws Exception {
		task("Buy milk");
		ContentValues v = new ContentValues();
		Uri raw = cr.insert(Uri.parse(CONTACTS + "raw_contacts"), v);
		v.put("raw_contact_id", Long.parseLong(raw.getLastPathSegment()));
		v.put("mimetype", "vnd.android.cursor.item/name");
		v.put("data1", "Anna Berg");
		cr.insert(Uri.parse(CONTACTS + "data"), v);
		v.put("mimetype", "vnd.android.cursor.item/phone_v2");
		v.put("data1", "555 1234");
		cr.insert(Uri.parse(CONTACTS + "data"), v);
		// the app's database, made at first use, has added its calendar to the device's
		String calendarId = first("content://com.teldemex.isharesync.dao.DBProvider/native_calendars", "_id", "system = 1");
		v.clear();
		v.put("calendar_id", calendarId);
		v.put("title", "Dentist");
		v.put("dtstart", 1800000000000L);
		v.put("dtend", 1800003600000L);
		v.put("eventTimezone", "Europe/Berlin");
		Uri event = cr.insert(Uri.parse(CALENDAR + "events"), v);
		v.clear();
		v.put("event_id", Long.parseLong(event.getLastPathSegment()));
		v.put("minutes", 30);
		cr.insert(Uri.parse(CALENDAR + "reminders"), v);
		// an SMS backup kept on the phone
		v.clear();
		v.put("address", "555 1234");
		v.put("body", "hi");
		cr.insert(Uri.parse("content://com.teldemex.mobisynapse.dao.BackupProvider/sms"), v);
		Activity home = home();
		Activity sync = open(home, R.id.btn_sync);
		final Socket push = pushChannel();
		FutureTask<Boolean> desktop = desktop(() -> OutlookDesktop.exchange(OutlookDesktop.answerPhone(push, "Desktop"),
				OutlookDesktop.MODULES, "UPDATE task SET subject = 'Buy milk and bread' WHERE subject = 'Buy milk';"
						+ " INSERT INTO note (note, guid, note_folder_id, create_time, update_time, sync_time) VALUES"
						+ " ('Agenda from Outlook', 'outlook-note-1', 1, datetime('now'), datetime('now'), datetime('now'));"
						+ " INSERT INTO contact_raw_contacts (guid, account_name, account_type, outlook_new_data) VALUES"
						+ " ('outlook-contact-1', 'mOffice', 'com.teldemex.isharesync', 1);"
						+ " INSERT INTO contact_contacts (guid, display_name) VALUES ('outlook-contact-1', 'Carl Olsen');"
						+ " INSERT INTO contact_data (guid, mimetype_id, data1, data2, data3, outlook_new_data) VALUES"
						+ " ('outlook-contact-1', 6, 'Carl Olsen', 'Carl', 'Olsen', 1);"
						+ " UPDATE contact_raw_contacts SET isharesync_version = isharesync_version + 1"
						+ " WHERE _id = (SELECT raw_contact_id FROM contact_data WHERE data1 = '555 1234');"
						+ " UPDATE contact_data SET data1 = '555 0000' WHERE data1 = '555 1234';"
						+ " INSERT INTO native_events (calendar_guid, guid, content, version, outlook_dirty) VALUES"
						+ " ((SELECT guid FROM native_calendars WHERE system = 1), 'outlook-event-1', 'BEGIN:VCALENDAR\n"
						+ "VERSION:2.0\nBEGIN:VEVENT\nUID:outlook-event-1\nDTSTART:20270105T090000Z\nDTEND:20270105T100000Z\n"
						+ "SUMMARY:Team meeting\nBEGIN:VALARM\nTRIGGER:-PT15M\nACTION:DISPLAY\nEND:VALARM\nEND:VEVENT\n"
						+ "END:VCALENDAR\n', 1, 1)"));
		sync.findViewById(R.id.btnStartSync).performClick();
		assertTrue(await(sync, desktop));
		push.close();
		assertTrue(shown.toString(), shown.contains("30%,Merging with Outlook"));
		assertEquals("100%,Sync completed", shown.get(shown.size() - 1));
		assertEquals(100, ((ProgressBar) sync.findViewById(R.id.progressBar)).getProgress());
		assertTrue(StartApp.screenText(open(home, R.id.relativeLayoutInbox)).contains("\nBuy milk and bread\n"));
		assertTrue(StartApp.screenText(open(home, R.id.relativeLayoutNotes)).contains("\nAgenda from Outlook\n"));
		assertEquals("mOffice", first(CONTACTS + "data", "account_name", "data1 = ?", "Carl Olsen"));
		// the app's copy of the new contact keeps the name the phone gave it
		assertEquals("Carl Olsen", first("content://com.teldemex.isharesync.dao.DBProvider/contact_raw_contacts",
				"display_name", "guid = ?", "outlook-contact-1"));
		assertEquals("555 0000", first(CONTACTS + "data", "data1", "display_name = ? AND mimetype = ?", "Anna Berg",
				"vnd.android.cursor.item/phone_v2"));
		// the database the desktop sent back holds the phone's event, linked by its new _sync_id
		String guid = first(CALENDAR + "events", "_sync_id", "title = ?", "Dentist");
		String content = first("content://com.teldemex.isharesync.dao.DBProvider/native_events", "content", "guid = ?", guid);
		assertTrue(content, content.contains("SUMMARY:Dentist") && content.contains("TRIGGER:-PT30M"));
		String id = first(CALENDAR + "events", "_id", "_sync_id = ? AND title = ? AND calendar_id = ? AND dtstart = ?",
				"outlook-event-1", "Team meeting", calendarId, "1799139600000");
		assertEquals("15", first(CALENDAR + "reminders", "minutes", "event_id = ?", id));
		// the sync leaves the backup database alone
		assertTrue(app.getDatabasePath("isharesync_backup.db").exists());
	}
}
