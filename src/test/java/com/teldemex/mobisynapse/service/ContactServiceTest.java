/*
 * Drives contact and contact-account jobs the way the desktop does: call() wraps a service method
 * name and its parameter elements into a request sent through Desktop, and values() and integer()
 * pull the results back out of the reply text. The helpers put accounts, raw contacts and their
 * data rows straight into the contacts provider before StartServer.start(), so the server finds
 * them on its first call. The rule tests skip the server and call ContactService with the app
 * context. SMSServiceTest imports call, values, integer and contact from this class.
 */
package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.teldemex.desktop.Desktop;
import com.teldemex.mobisynapse.StartServer;
import com.teldemex.mobisynapse.domain.BasePaarung;
import com.teldemex.mobisynapse.domain.Contact;

/** Contacts and contact accounts, from the desktop stand-in through the phone server, on the contacts stand-in. */
public class ContactServiceTest extends DeviceServerTest {
	/**
	 * The request prefix is left open at the method attribute; call() closes it. For example,
	 * call("ContactService@delete", "<Int32>5</Int32>") sends the header, then a call element
	 * whose method is the service package plus "ContactService@delete", wrapping that parameter.
	 */
	static final String CALL = Desktop.HEADER + "<call method=\"com.teldemex.mobisynapse.service.";
	/**
	 * Every raw contact goes into RAW, and every name, phone or other field goes into DATA as a
	 * row keyed by raw_contact_id.
	 */
	static final Uri RAW = ContactsContract.RawContacts.CONTENT_URI, DATA = ContactsContract.Data.CONTENT_URI;
	/**
	 * NAME and PHONE are the mimetype values that tell data rows apart. TRUE is what a reply ends
	 * with when the method returned boolean true.
	 */
	static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2", TRUE = "<Boolean>true</Boolean>";

	/**
	 * Used by the instance helpers contactId and formatted to read the provider back after a call.
	 */
	ContentResolver cr = app.getContentResolver();

	/** The desktop's call of Service@method with these parameter elements: the reply's text. */
	static String call(String method, String params) throws Exception {
		// The reply bytes are decoded as UTF-8 so that the regex helpers can scan them as text.
		return new String(Desktop.request(CALL + method + "\">" + params + "</call>"), StandardCharsets.UTF_8);
	}

	/** A reply's values of one property, in order; Base64 ones decoded. */
	static List<String> values(String reply, String property) {
		List<String> values = new ArrayList<String>();
		// Matches a property written as name = "x" type="t" followed by a CDATA section, with
		// exactly those spaces. Group 1 is the type and group 2 the value, and a value that holds
		// ']' is not matched.
		Matcher m = Pattern.compile("name = \"" + property + "\" type=\"(\\w+)\"><!\\[CDATA\\[([^\\]]*)\\]\\]>").matcher(reply);
		// Values of type int, long and boolean are kept as written, and every other type is
		// Base64-decoded. So a name sent as Base64 comes back as plain text, in reply order, and
		// the tests can compare whole lists.
		while (m.find())
			values.add(m.group(1).matches("int|long|boolean") ? m.group(2)
					: new String(Base64.getDecoder().decode(m.group(2)), StandardCharsets.UTF_8));
		return values;
	}

	static int integer(String reply) {
		// Only an Integer element that closes the reply counts. A reply without one gives -1,
		// which makes a later assertion fail instead of a parse exception.
		Matcher m = Pattern.compile("<Integer>(-?\\d+)</Integer>$").matcher(reply);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/**
	 * getAllDirty answers with a Base64 string, so the expected id list is encoded the same way
	 * before the strings are compared.
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** An account on the device, as the contacts provider lists it in its settings. */
	static void account(String name, String type) {
		// A settings row carrying only the account's name and type is enough for the contacts
		// provider to list the account.
		ContentValues v = new ContentValues();
		v.put("account_name", name);
		v.put("account_type", type);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, v);
	}

	/** A contact the phone's contacts app saved in the account (null: none): its raw contact id. */
	static long contact(String account, String type, String given, String family, String phone) {
		ContentValues v = new ContentValues();
		v.put("account_name", account);
		v.put("account_type", type);
		// A null account and type leave both columns null: the contact belongs to no account. The
		// new row's id is taken from the URI the insert returns.
		long raw = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RAW, v));
		// In the name row, data2 holds the given name and data3 the family name.
		data(raw, NAME, "data2", given, "data3", family);
		if (phone != null)
			data(raw, PHONE, "data1", phone, "data2", "2");
		return raw;
	}

	/**
	 * The varargs alternate column and value, so the count must be even; an odd count runs past
	 * the array at i + 1. Returns the new data row's id.
	 */
	static long data(long raw, String mimetype, String... columnsAndValues) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", raw);
		v.put("mimetype", mimetype);
		for (int i = 0; i < columnsAndValues.length; i += 2)
			v.put(columnsAndValues[i], columnsAndValues[i + 1]);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(DATA, v));
	}

	/** The contact id of a raw contact. */
	int contactId(long raw) {
		// Reads the raw contact's row by its id and returns contact_id, the id that the service's
		// get and delete calls take.
		Cursor c = cr.query(ContentUris.withAppendedId(RAW, raw), new String[] { "contact_id" }, null, null, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	static String paarung(int id, int type, String content) {
		// The Title is always left empty. An Id of 0 marks a new entry, while an existing data
		// row's id makes the service change that row.
		return "<BasePaarung><Id>" + id + "</Id><Type>" + type + "</Type><Title></Title><Content>" + content + "</Content></BasePaarung>";
	}

	@Test
	public void contactsAddWithPhotoUpdateListAndDelete() throws Exception {
		// The account, a contact in it and a group all exist before the server starts, so the
		// first listing already sees them.
		account("Phone", "vnd.sec.contact.phone");
		int ann = contactId(contact("Phone", "vnd.sec.contact.phone", "Ann", "Lee", "5551234567"));
		ContentValues g = new ContentValues();
		g.put("title", "Friends");
		g.put("account_name", "Phone");
		g.put("account_type", "vnd.sec.contact.phone");
		long group = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, g));
		server = StartServer.start();

		// the desktop uploads a 96 by 96 photo and adds Cy with it
		File png = File.createTempFile("photo", ".png");
		// An all-black 96 by 96 image is enough, because only its width is checked after the round
		// trip.
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", png);
		File onPhone = new File(app.getCacheDir(), "upload/photo.png");
		// The upload's reply is the hash of what arrived, so equal hashes show the file reached
		// the phone intact.
		assertEquals(Desktop.hash(png), Desktop.upload(png, onPhone.getPath()));
		// Passing the uploaded path in the String parameter makes add attach that file as the
		// photo. The reply's Integer is the new contact's id, which this test later uses as both
		// Id and RawContactId.
		int cy = integer(call("ContactService@add", "<Contact><Name>Cy Doe</Name><GivenName>Cy</GivenName><FamilyName>Doe</FamilyName>"
				+ "<PhoneNumber>" + paarung(0, 2, "5550001") + "</PhoneNumber></Contact><String>" + onPhone + "</String>"));
		assertFalse("the uploaded file is used up", onPhone.exists());
		String read = call("ContactService@getIntegralContact", "<Int32>" + cy + "</Int32>");
		// getPhoto answers with the image bytes rather than XML, so the raw reply goes straight to
		// ImageIO instead of through call().
		byte[] photo = Desktop.request(CALL + "ContactService@getPhoto\"><Int32>" + values(read, "photoId").get(0) + "</Int32></call>");
		assertEquals(96, ImageIO.read(new ByteArrayInputStream(photo)).getWidth());

		// what was saved is dirty until the desktop has taken it
		assertTrue(call("ContactService@getAllDirty", "").endsWith("<String>" + b64(ann + "," + cy + ",") + "</String>"));
		assertTrue(call("ContactService@SetAllIsDirty", "<Int32>0</Int32>").endsWith(TRUE));
		// renamed, its number changed
		assertTrue(call("ContactService@update", "<Contact><Id>" + cy + "</Id><NameId>" + values(read, "nameId").get(0) + "</NameId><RawContactId>"
				+ cy + "</RawContactId><Name>Cy Ray</Name><GivenName>Cy</GivenName><FamilyName>Ray</FamilyName><PhoneNumber>"
				+ paarung(Integer.parseInt(values(read, "id").get(1)), 2, "5550002") + "</PhoneNumber></Contact>").endsWith(TRUE));
		assertTrue(call("ContactService@getAllDirty", "").endsWith("<String>" + b64(cy + ",") + "</String>"));

		// The lookup ignores punctuation and the country prefix: the query "+1 (555) 123-4567"
		// finds the contact stored as "5551234567".
		assertEquals(Arrays.asList("" + ann), values(call("ContactService@getContactByPhoneNumber", "<String>+1 (555) 123-4567</String>"), "id"));
		String page = call("ContactService@getAllContact", "<Int32>0</Int32>");
		assertEquals(Arrays.asList("Ann Lee", "Cy Ray"), values(page, "name"));
		assertEquals(Arrays.asList("5551234567", "5550002"), values(page, "content"));
		assertEquals(Arrays.asList("Phone", "Phone"), values(page, "accountName"));
		assertTrue(call("ContactService@addContactToGroup", "<Int32>" + group + "</Int32><Int32>" + cy + "</Int32>").endsWith(TRUE));
		// The group now counts one member, the contact just added to it.
		assertEquals(Arrays.asList("1"), values(call("ContactService@getGroups", ""), "number"));
		assertTrue(call("ContactService@delete", "<Int32>" + ann + "</Int32>").endsWith(TRUE));
		assertTrue(call("ContactService@getAllContactCount", "").endsWith("<Integer>1</Integer>"));
	}

	// rules

	/** Without the photo file nothing is added; without an account on the phone, to none; a save adds to the existing raw contact. */
	@Test
	public void addWithoutPhotoFileOrAccountAndSaveToAnExistingContact() throws Exception {
		Contact cy = new Contact();
		cy.setName("Cy Doe");
		// The photo path names no file, so add returns 0 and the count below shows nothing was
		// stored.
		assertEquals(0, ContactService.add(cy, new File(app.getCacheDir(), "none.png").getPath(), app));
		assertEquals(0, ContactService.getAllContactCount(app));
		// No account was registered in this test, so the new raw contact's account name and type
		// are both null.
		int raw = ContactService.add(cy, app);
		Cursor c = cr.query(RAW, new String[] { "account_name", "account_type" }, "_id = ?", new String[] { "" + raw }, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.isNull(0) && c.isNull(1));
		c.close();

		Contact more = new Contact();
		// Setting only the raw contact id makes save add to that contact's data: a number, a note
		// and group "7". save returns the contact id, not the raw one.
		more.setRawContactId(raw);
		more.setPhoneNumber(Arrays.asList(new BasePaarung(0, 3, "", "5550002")));
		more.setMore(Arrays.asList(new BasePaarung(0, 0, "", "met at work")));
		more.setGroup("7");
		assertEquals(contactId(raw), ContactService.save(more, app));
		Contact saved = ContactService.getIntegralContact(contactId(raw), app);
		assertEquals("5550002", saved.getPhoneNumber().get(0).getContent());
		assertEquals("met at work", saved.getMore().get(0).getContent());
		assertEquals("7", ContactService.getContactInGroup(app).get(0).getTitle());
	}

	/** The formatted address keeps street, city, region and postcode apart, on add, on update and on an update's new address. */
	@Test
	public void postalAddressesAreFormattedWithTheirPartsApart() throws Exception {
		Contact cy = new Contact();
		cy.setName("Cy Doe");
		// An address is sent as street, city, region and postcode separated by commas.
		cy.setPostalAddress(Arrays.asList(new BasePaarung(0, 1, "", "1 Main St,Springfield,IL,62701")));
		cy = ContactService.getIntegralContact(ContactService.add(cy, app), app);
		// The stored form keeps the commas between street, city and region, but joins region and
		// postcode with a space: "…,IL,62701" becomes "…,IL 62701".
		assertEquals(Arrays.asList("1 Main St,Springfield,IL 62701"), formatted());
		// The first address keeps its data row id and is rewritten in place, while id 0 adds the
		// second; the two rows come back in _id order.
		cy.setPostalAddress(Arrays.asList(new BasePaarung(cy.getPostalAddress().get(0).getId(), 1, "", "2 Oak Ave,Shelbyville,IL,62565"),
				new BasePaarung(0, 2, "", "3 Elm Rd,Capital City,IL,62701")));
		assertTrue(ContactService.update(cy, app));
		assertEquals(Arrays.asList("2 Oak Ave,Shelbyville,IL 62565", "3 Elm Rd,Capital City,IL 62701"), formatted());
	}

	List<String> formatted() {
		List<String> addresses = new ArrayList<String>();
		// Reads every postal-address row in the provider, of any contact, ordered by _id, so the
		// expected lists follow insertion order.
		Cursor c = cr.query(DATA, new String[] { "data1" }, "mimetype = ?", new String[] { "vnd.android.cursor.item/postal-address_v2" }, "_id");
		while (c.moveToNext())
			addresses.add(c.getString(0));
		c.close();
		return addresses;
	}

	@Test
	public void updateAddsTheContactToAGroupGivenByItsId() throws Exception {
		// The contact is created with no account and no phone, then read back so update gets it
		// with its ids.
		Contact ann = ContactService.getIntegralContact(contactId(contact(null, null, "Ann", "Lee", null)), app);
		ann.setGroup("7");
		assertTrue(ContactService.update(ann, false, app));
		assertEquals("7", ContactService.getContactInGroup(app).get(0).getTitle());
	}

	@Test
	public void contactAccountsListAndSave() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		account("me@gmail.com", "com.google");
		server = StartServer.start();

		// Each account is listed with its display type, whether it is the default ("1") and its
		// sync flag. subList(0, 2) checks only the first two entries.
		String accounts = call("ContactAccountService@getContactAccounts", "");
		assertEquals(Arrays.asList("Phone", "Google"), values(accounts, "accountDisplayType").subList(0, 2));
		assertEquals(Arrays.asList("1", "0"), values(accounts, "defaultAccount").subList(0, 2));
		// The saved list turns the default from the first account to the second, with both synced,
		// and the next listing shows the swap.
		assertTrue(call("ContactAccountService@saveContactAccounts", "<List><ContactAccount><AccountName>Phone</AccountName>"
				+ "<AccountType>vnd.sec.contact.phone</AccountType><DefaultAccount>0</DefaultAccount><Sync>true</Sync></ContactAccount>"
				+ "<ContactAccount><AccountName>me@gmail.com</AccountName><AccountType>com.google</AccountType>"
				+ "<DefaultAccount>1</DefaultAccount><Sync>true</Sync></ContactAccount></List>").endsWith("<Boolean>true</Boolean>"));
		accounts = call("ContactAccountService@getContactAccounts", "");
		assertEquals(Arrays.asList("0", "1"), values(accounts, "defaultAccount").subList(0, 2));
		assertEquals(Arrays.asList("true", "true"), values(accounts, "sync").subList(0, 2));
	}
}
