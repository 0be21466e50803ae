package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.teldemex.desktop.Desktop;
import com.teldemex.device.DeviceProviders;
import com.teldemex.mobisynapse.StartServer;
import com.teldemex.mobisynapse.core.MobisynapseService;
import com.teldemex.mobisynapse.domain.BasePaarung;
import com.teldemex.mobisynapse.domain.Contact;

/** P6 contacts and P7 contact accounts, from the desktop stand-in through the phone server, on the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {
	static final String CALL = Desktop.HEADER + "<call method=\"com.teldemex.mobisynapse.service.";
	static final Uri RAW = ContactsContract.RawContacts.CONTENT_URI, DATA = ContactsContract.Data.CONTENT_URI;
	static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2";

	Context app = RuntimeEnvironment.getApplication();
	ContentResolver cr = app.getContentResolver();
	ServiceController<MobisynapseService> server;

	@Before
	public void device() {
		DeviceProviders.register();
	}

	@After
	public void stop() {
		if (server != null)
			server.destroy();
	}

	/** The desktop's call of Service@method with these parameter elements: the reply's text. */
	static String call(String method, String params) throws Exception {
		return new String(Desktop.request(CALL + method + "\">" + params + "</call>"), StandardCharsets.UTF_8);
	}

	/** A reply's values of one property, in order; Base64 ones decoded. */
	static List<String> values(String reply, String property) {
		List<String> values = new ArrayList<String>();
		Matcher m = Pattern.compile("name = \"" + property + "\" type=\"(\\w+)\"><!\\[CDATA\\[([^\\]]*)\\]\\]>").matcher(reply);
		while (m.find())
			values.add(m.group(1).matches("int|long|boolean") ? m.group(2)
					: new String(Base64.getDecoder().decode(m.group(2)), StandardCharsets.UTF_8));
		return values;
	}

	static int integer(String reply) {
		Matcher m = Pattern.compile("<Integer>(-?\\d+)</Integer>$").matcher(reply);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** An account on the device, as the contacts provider lists it in its settings. */
	static void account(String name, String type) {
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
		long raw = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RAW, v));
		data(raw, NAME, "data2", given, "data3", family);
		if (phone != null)
			data(raw, PHONE, "data1", phone, "data2", "2");
		return raw;
	}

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
		Cursor c = cr.query(ContentUris.withAppendedId(RAW, raw), new String[] { "contact_id" }, null, null, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	static String paarung(int id, int type, String content) {
		return "<BasePaarung><Id>" + id + "</Id><Type>" + type + "</Type><Title></Title><Content>" + content + "</Content></BasePaarung>";
	}

	@Test
	public void p6_listAndCount() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		contact("Phone", "vnd.sec.contact.phone", "Ann", "Lee", "5551234567");
		contact("me@gmail.com", "com.google", "Bob", "Ray", null);
		server = StartServer.start();

		String page = call("ContactService@getAllContact", "<Int32>0</Int32>");
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), values(page, "name"));
		assertEquals(Arrays.asList("5551234567"), values(page, "content"));
		assertEquals(Arrays.asList("Phone", "me@gmail.com"), values(page, "accountName"));
		assertEquals("", call("ContactService@getAllContact", "<Int32>1</Int32>"));
		assertTrue(call("ContactService@getAllContactCount", "").endsWith("<Integer>2</Integer>"));
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), values(call("ContactService@getEasyContact", ""), "name"));
	}

	@Test
	public void p6_readOne() throws Exception {
		long raw = contact(null, null, "Ann", "Lee", "5551234567");
		data(raw, "vnd.android.cursor.item/email_v2", "data1", "ann@example.org", "data2", "1");
		data(raw, "vnd.android.cursor.item/organization", "data1", "ACME", "data2", "1", "data4", "Boss");
		server = StartServer.start();

		String ann = call("ContactService@getIntegralContact", "<Int32>" + contactId(raw) + "</Int32>");
		assertEquals(Arrays.asList("Ann Lee"), values(ann, "name"));
		assertEquals(Arrays.asList("Ann"), values(ann, "givenName"));
		assertEquals(Arrays.asList("Lee"), values(ann, "familyName"));
		assertEquals(Arrays.asList("5551234567", "ann@example.org", "Boss"), values(ann, "content"));
		assertEquals(Arrays.asList("", "", "ACME"), values(ann, "title"));
		String phones = call("ContactService@getPhones", "<Int32>" + contactId(raw) + "</Int32>");
		assertEquals(Arrays.asList("Mobile"), values(phones, "title"));
	}

	@Test
	public void p6_findByNumber() throws Exception {
		long raw = contact(null, null, "Ann", "Lee", "555-123-4567");
		server = StartServer.start();

		String found = call("ContactService@getContactByPhoneNumber", "<String>+1 (555) 123-4567</String>");
		assertEquals(Arrays.asList("" + contactId(raw)), values(found, "id"));
		assertEquals(Arrays.asList("Ann Lee"), values(found, "name"));
		assertEquals(Arrays.asList("0"), values(call("ContactService@getContactByPhoneNumber", "<String>5550000</String>"), "id"));
	}

	@Test
	public void p6_addWithPhoto() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		server = StartServer.start();
		File png = File.createTempFile("photo", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		File onPhone = new File(app.getCacheDir(), "upload/photo.png");
		assertEquals(Desktop.hash(png), Desktop.upload(png, onPhone.getPath()));

		String id = call("ContactService@add", "<Contact><Name>Cy Doe</Name><GivenName>Cy</GivenName><FamilyName>Doe</FamilyName>"
				+ "<PhoneNumber>" + paarung(0, 2, "5550001") + "</PhoneNumber></Contact><String>" + onPhone + "</String>");
		assertFalse("the uploaded file is used up", onPhone.exists());
		id = "" + integer(id);
		String cy = call("ContactService@getIntegralContact", "<Int32>" + id + "</Int32>");
		assertEquals(Arrays.asList("Cy Doe"), values(cy, "name"));
		assertEquals(Arrays.asList("5550001"), values(cy, "content"));
		String photoId = values(cy, "photoId").get(0);
		Cursor c = cr.query(DATA, new String[] { "data15" }, "_id = ?", new String[] { photoId }, null);
		assertTrue(c.moveToFirst());
		assertArrayEquals(c.getBlob(0), Desktop.request(CALL + "ContactService@getPhoto\"><Int32>" + photoId + "</Int32></call>"));
		c.close();
		assertEquals(Arrays.asList("Phone"), values(call("ContactService@getAllContact", "<Int32>0</Int32>"), "accountName"));
	}

	@Test
	public void p6_edit() throws Exception {
		long raw = contact(null, null, "Ann", "Lee", "5551234567");
		long phone2 = data(raw, PHONE, "data1", "5559999", "data2", "1");
		int id = contactId(raw);
		server = StartServer.start();
		String ann = call("ContactService@getIntegralContact", "<Int32>" + id + "</Int32>");
		String nameId = values(ann, "nameId").get(0), phone1 = values(ann, "id").get(1);

		// renamed, first number changed, second removed (no content), one added
		String done = call("ContactService@update", "<Contact><Id>" + id + "</Id><NameId>" + nameId + "</NameId><RawContactId>" + raw
				+ "</RawContactId><Name>Ann Ray</Name><GivenName>Ann</GivenName><FamilyName>Ray</FamilyName><PhoneNumber>"
				+ paarung(Integer.parseInt(phone1), 3, "5550002") + paarung((int) phone2, 1, "") + paarung(0, 2, "5550003")
				+ "</PhoneNumber></Contact>");
		assertTrue(done.endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("ContactService@setStarred", "<Int32>" + id + "</Int32><Int32>1</Int32>").endsWith("<Boolean>true</Boolean>"));

		ann = call("ContactService@getIntegralContact", "<Int32>" + id + "</Int32>");
		assertEquals(Arrays.asList("Ann Ray"), values(ann, "name"));
		assertEquals(Arrays.asList("5550002", "5550003"), values(ann, "content"));
		assertEquals(Arrays.asList("1"), values(ann, "starred"));
	}

	@Test
	public void p6_delete() throws Exception {
		int ann = contactId(contact(null, null, "Ann", "Lee", null));
		int bob = contactId(contact(null, null, "Bob", "Ray", null));
		int cy = contactId(contact(null, null, "Cy", "Doe", null));
		server = StartServer.start();

		assertTrue(call("ContactService@delete", "<Int32>" + ann + "</Int32>").endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("ContactService@delete", "<String>(" + bob + "," + cy + ")</String>").endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("ContactService@getAllContactCount", "").endsWith("<Integer>0</Integer>"));
		assertTrue(call("ContactService@delete", "<Int32>" + ann + "</Int32>").endsWith("<Boolean>false</Boolean>"));
	}

	@Test
	public void p6_groupsAndMembership() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		int ann = contactId(contact("Phone", "vnd.sec.contact.phone", "Ann", "Lee", null));
		ContentValues g = new ContentValues();
		g.put("title", "Friends");
		g.put("account_name", "Phone");
		g.put("account_type", "vnd.sec.contact.phone");
		long group = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, g));
		server = StartServer.start();

		assertEquals(Arrays.asList("0"), values(call("ContactService@getGroups", ""), "number"));
		assertTrue(call("ContactService@addContactToGroup", "<Int32>" + group + "</Int32><Int32>" + ann + "</Int32>")
				.endsWith("<Boolean>true</Boolean>"));
		String groups = call("ContactService@getGroups", "");
		assertEquals(Arrays.asList("Friends"), values(groups, "groupName"));
		assertEquals(Arrays.asList("1"), values(groups, "number"));
		String members = call("ContactService@getContactInGroup", "");
		assertEquals(Arrays.asList("" + group), values(members, "title"));
		assertEquals(Arrays.asList("" + ann), values(members, "content"));
	}

	@Test
	public void p6_changeTracking() throws Exception {
		int ann = contactId(contact(null, null, "Ann", "Lee", "5551234567"));
		int bob = contactId(contact(null, null, "Bob", "Ray", null));
		server = StartServer.start();

		// what the contacts app saved is dirty until the desktop has taken it
		assertTrue(call("ContactService@getAllDirty", "").endsWith("<String>" + b64(ann + "," + bob + ",") + "</String>"));
		assertTrue(call("ContactService@SetAllIsDirty", "<Int32>0</Int32>").endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("ContactService@getAllDirty", "").endsWith("<String></String>"));
		// the contacts app changes Ann's number
		ContentValues number = new ContentValues();
		number.put("data1", "5550000");
		cr.update(DATA, number, "contact_id = ? AND mimetype = ?", new String[] { "" + ann, PHONE });
		assertTrue(call("ContactService@getDirty", "<Int32>" + ann + "</Int32>").endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("ContactService@getDirty", "<Int32>" + bob + "</Int32>").endsWith("<Boolean>false</Boolean>"));
	}

	// rules

	@Test
	public void saveOfAnExistingContactAddsItsItemsToItsRawContact() throws Exception {
		long raw = contact(null, null, "Ann", "Lee", "5551234567");
		Contact more = new Contact();
		more.setRawContactId((int) raw);
		more.setPhoneNumber(Arrays.asList(new BasePaarung(0, 3, "", "5550002")));
		more.setMore(Arrays.asList(new BasePaarung(0, 0, "", "met at work")));
		more.setGroup("7");

		assertEquals(contactId(raw), ContactService.save(more, app));
		Contact ann = ContactService.getIntegralContact(contactId(raw), app);
		assertEquals("5550002", ann.getPhoneNumber().get(1).getContent());
		assertEquals("met at work", ann.getMore().get(0).getContent());
		assertEquals("7", ContactService.getContactInGroup(app).get(0).getTitle());
	}

	@Test
	public void addWithoutAnAccountOnThePhoneOrWithoutThePhotoFile() throws Exception {
		Contact cy = new Contact();
		cy.setName("Cy Doe");
		assertEquals(0, ContactService.add(cy, new File(app.getCacheDir(), "none.png").getPath(), app));
		assertEquals(0, ContactService.getAllContactCount(app));

		int id = ContactService.add(cy, app);
		Cursor c = cr.query(RAW, new String[] { "account_name", "account_type" }, "contact_id = ?", new String[] { "" + id }, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.isNull(0) && c.isNull(1));
		c.close();
		assertEquals("Cy Doe", ContactService.getDisplayNameById(id, app));
	}

	@Test
	public void p7_contactAccounts() throws Exception {
		account("Phone", "vnd.sec.contact.phone");
		account("me@gmail.com", "com.google");
		server = StartServer.start();

		String accounts = call("ContactAccountService@getContactAccounts", "");
		assertEquals(Arrays.asList("Phone", "Google"), values(accounts, "accountDisplayType").subList(0, 2));
		assertEquals(Arrays.asList("1", "0"), values(accounts, "defaultAccount").subList(0, 2));
		assertTrue(call("ContactAccountService@saveContactAccounts", "<List><ContactAccount><AccountName>Phone</AccountName>"
				+ "<AccountType>vnd.sec.contact.phone</AccountType><DefaultAccount>0</DefaultAccount><Sync>true</Sync></ContactAccount>"
				+ "<ContactAccount><AccountName>me@gmail.com</AccountName><AccountType>com.google</AccountType>"
				+ "<DefaultAccount>1</DefaultAccount><Sync>true</Sync></ContactAccount></List>").endsWith("<Boolean>true</Boolean>"));
		accounts = call("ContactAccountService@getContactAccounts", "");
		assertEquals(Arrays.asList("0", "1"), values(accounts, "defaultAccount").subList(0, 2));
		assertEquals(Arrays.asList("true", "true"), values(accounts, "sync").subList(0, 2));
	}
}
