/*
 * Fills the contacts provider and the SMS inbox, backs both up through the server, and carries the
 * backup database to a temp file by GETFILE. After clearing the phone it uploads that copy back to
 * the app's backup database path and restores, so the data must survive the whole round trip. The
 * rule tests call ContactService directly, without the server, for an account that is gone and for
 * an empty backup.
 */
package com.teldemex.mobisynapse.service;

import static com.teldemex.mobisynapse.service.ContactServiceTest.account;
import static com.teldemex.mobisynapse.service.ContactServiceTest.call;
import static com.teldemex.mobisynapse.service.ContactServiceTest.contact;
import static com.teldemex.mobisynapse.service.ContactServiceTest.data;
import static com.teldemex.mobisynapse.service.ContactServiceTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.teldemex.desktop.Desktop;
import com.teldemex.mobisynapse.StartServer;

/** Contacts and SMS backed up into BackupProvider, taken to the desktop and back, and restored. */
public class BackupTest extends DeviceServerTest {
	static final String TRUE = "<Boolean>true</Boolean>";

	/**
	 * Inserts a contact group for the given account and returns its row id.
	 */
	long group(String title, String account, String type) {
		ContentValues g = new ContentValues();
		g.put("title", title);
		g.put("account_name", account);
		g.put("account_type", type);
		return ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, g));
	}

	@Test
	public void backupToTheDesktopAndRestore() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		long ann = contact("Phone", "vnd.sec.contact.phone", "Ann", "Lee", "5551234567");
		// A group membership row stores the group's id as text in data1.
		data(ann, "vnd.android.cursor.item/group_membership", "data1", "" + group("Friends", "Phone", "vnd.sec.contact.phone"));
		for (String body : new String[] { "hi", "ho" }) {
			ContentValues v = new ContentValues();
			v.put("address", "5551234567");
			v.put("body", body);
			app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		}
		server = StartServer.start();

		// Both backups must run before the database is copied, so the copy holds contacts and SMS.
		assertTrue(call("ContactService@backup", "").endsWith(TRUE));
		assertTrue(call("SMSService@backup", "").endsWith(TRUE));
		File copy = new File(app.getCacheDir(), "out/backup.db"), desktop = File.createTempFile("backup", ".db");
		// Copies the backup database to a readable file that GETFILE can send.
		assertTrue(call("ContactService@readDBFileInPackage", "<String>" + copy + "</String>").endsWith(TRUE));
		assertTrue(Desktop.download("GETFILE:" + copy, desktop) > 0);

		// the phone loses them; the desktop puts its copy back and restores
		assertTrue(call("ContactService@clear", "").endsWith(TRUE));
		assertTrue(call("SMSService@deleteAllSms", "").endsWith(TRUE));
		// The upload goes to the database path the restore reads; the matching hash shows the
		// whole file arrived.
		assertEquals(Desktop.hash(desktop), Desktop.upload(desktop, app.getDatabasePath("isharesync_backup.db").getPath()));
		assertTrue(call("ContactService@restore", "").endsWith(TRUE));
		assertTrue(call("SMSService@restore", "").endsWith(TRUE));

		String contacts = call("ContactService@getAllContact", "<Int32>0</Int32>");
		assertEquals(Arrays.asList("Ann Lee"), values(contacts, "name"));
		assertEquals(Arrays.asList("5551234567"), values(contacts, "content"));
		assertEquals(Arrays.asList("Phone"), values(contacts, "accountName"));
		String groups = call("ContactService@getGroups", "");
		assertEquals(Arrays.asList("Friends"), values(groups, "groupName"));
		// The group's member count must be 1 after the restore.
		assertEquals(Arrays.asList("1"), values(groups, "number"));
		// (the cleared contact's membership row stays too, without a contact: a deleted raw contact keeps its data)
		assertTrue(values(call("ContactService@getContactInGroup", ""), "content").contains(values(contacts, "id").get(0)));
		// The SMS counts string as the server formats it, with the two inbox messages restored.
		assertEquals(Arrays.asList("2,2,0,0,0,0"), values(call("SMSService@getNumbers", ""), "result"));
	}

	// rules

	@Test
	public void contactsOfAnAccountNoLongerOnThePhoneComeBackInThePhoneAccount() throws Exception {
		account("Phone", "com.sonyericsson.localcontacts");
		account("me@gmail.com", "com.google");
		// This contact's account type is not registered on the phone, unlike the two accounts
		// above.
		long gone = contact("old@work", "com.example.gone", "Ann", "Lee", null);
		assertTrue(ContactService.backup(app));
		// As a sync adapter the delete removes the row outright, so the restore must create the
		// contact anew.
		app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), "_id = ?", new String[] { "" + gone });

		assertTrue(ContactService.restore(app));
		// The restored contact goes to the phone's local account type, not to the other account
		// present.
		assertEquals("com.sonyericsson.localcontacts", ContactService.getAllContact(0, app).get(0).getAccountType());
	}

	@Test
	public void restoringAnEmptyBackupLeavesThePhoneAsItIs() throws Exception {
		// No backup was made first; restore still reports true and the one contact stays.
		contact(null, null, "Ann", "Lee", null);
		assertTrue(ContactService.restore(app));
		assertEquals(1, ContactService.getAllContactCount(app));
	}
}
