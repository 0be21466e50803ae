/*
 * Exercises SMS listing, counting, adding, sending and deleting. Tests either go through the
 * running server with ContactServiceTest's call(), values() and integer(), or call SMSService
 * directly. Messages are seeded into the SMS provider by box before the server starts, and a
 * contact is added where a sender's name must resolve. Sends go to Robolectric's SmsManager
 * shadow, and report() fires a sent message's PendingIntent so the receiver records its outcome.
 */
package com.teldemex.mobisynapse.service;

import static com.teldemex.mobisynapse.service.ContactServiceTest.call;
import static com.teldemex.mobisynapse.service.ContactServiceTest.integer;
import static com.teldemex.mobisynapse.service.ContactServiceTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.telephony.SmsManager;

import com.teldemex.mobisynapse.StartServer;
import com.teldemex.mobisynapse.domain.SMS;

/** SMS, from the desktop stand-in through the phone server, on the SMS stand-in. */
public class SMSServiceTest extends DeviceServerTest {
	/** A message in a box of the phone's SMS store (inbox, sent, draft...): its id. */
	long sms(String box, String address, String body, String date) throws Exception {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		// The date string is parsed in the default time zone into epoch milliseconds, the form the
		// store's date column holds.
		v.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
		// The new message's id is the last segment of the URI that the insert returns.
		return Long.parseLong(app.getContentResolver().insert(Uri.parse("content://sms/" + box), v).getLastPathSegment());
	}

	static String sms(String address, String body) {
		return "<SMS><Address>" + address + "</Address><Body>" + body + "</Body></SMS>";
	}

	/** The radio's report on a sent message (its sent or delivery PendingIntent). */
	static void report(android.app.PendingIntent pi, int result) throws Exception {
		pi.send(RuntimeEnvironment.getApplication(), result, null);
		// The intent's receiver runs on the main looper, so the looper is idled before the test
		// reads the changed status.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listCountAddSendAndDelete() throws Exception {
		// The contact's number matches the first two messages, so their personName resolves to the
		// contact's name.
		ContactServiceTest.contact(null, null, "Ann", "Lee", "5551234567");
		sms("inbox", "5551234567", "hi there", "2013-03-04 15:06:07");
		sms("sent", "5551234567", "hello", "2013-03-04 15:10:00");
		long ad = sms("inbox", "5559999", "ad", "2013-03-05 09:00:00");
		sms("draft", "", "later", "2013-03-05 10:00:00");
		server = StartServer.start();

		// Box 1 is the inbox, listed newest first, and a number with no contact gets an empty
		// personName.
		String inbox = call("SMSService@getMessages", "<Int32>1</Int32><Int32>0</Int32>");
		assertEquals(Arrays.asList("ad", "hi there"), values(inbox, "body"));
		assertEquals(Arrays.asList("", "Ann Lee"), values(inbox, "personName"));
		assertEquals(Arrays.asList("2013-03-05 09:00:00", "2013-03-04 15:06:07"), values(inbox, "date"));
		// Box 0 lists every box together, newest first.
		assertEquals(Arrays.asList("later", "ad", "hello", "hi there"), values(call("SMSService@getMessages", "<Int32>0</Int32><Int32>0</Int32>"), "body"));
		assertEquals(Arrays.asList("4,2,1,0,1,0"), values(call("SMSService@getNumbers", ""), "result"));
		assertEquals(4, integer(call("SMSService@getAllMessageCount", "")));
		String thread = call("SMSService@getMessagesByAddress", "<String>5551234567</String><Int32>0</Int32><Int32>0</Int32>");
		assertEquals(Arrays.asList("hello", "hi there"), values(thread, "body"));

		// add (an import twice: the copy is not added), send, delete
		String imported = "<SMS><Address>5551234567</Address><Body>from outlook</Body><Date>2013-03-04 15:00:00</Date><Type>1</Type></SMS>";
		// Importing the same message a second time still replies true, but the final listing shows
		// it only once.
		assertTrue(call("SMSService@insertSms", imported).endsWith("<Boolean>true</Boolean>"));
		assertTrue(call("SMSService@insertSms", imported).endsWith("<Boolean>true</Boolean>"));
		int draft = integer(call("SMSService@AddSms", "<SMS><Address>5559999</Address><Body>note</Body><Type>3</Type></SMS>"));
		// The reply is the id of the stored copy of the sent message, used below to delete it.
		int id = integer(call("SMSService@sendSMS", sms("5551234567", "on my way")));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234567", sent.getDestinationAddress());
		assertEquals("on my way", sent.getText());
		// SMSReceiver records what the radio reports: sent, then delivered
		report(sent.getSentIntent(), Activity.RESULT_OK);
		report(sent.getDeliveryIntent(), Activity.RESULT_OK);
		assertEquals(Arrays.asList("7,3,2,0,2,0"), values(call("SMSService@getNumbers", ""), "result"));
		// This two-String form sends directly and replies with a Boolean rather than an id.
		assertTrue(call("SMSService@sendSMS", "<String>5559999</String><String>quick</String>").endsWith("<Boolean>true</Boolean>"));
		assertEquals("quick", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		assertTrue(call("SMSService@deleteSms", "<Int32>" + draft + "</Int32>").endsWith("<Boolean>true</Boolean>"));
		// A parenthesized, comma-separated id list deletes several messages in one call.
		assertTrue(call("SMSService@deleteSms", "<String>(" + ad + "," + id + ")</String>").endsWith("<Boolean>true</Boolean>"));
		// Deleting box 3 removes the remaining draft ("later"), so only the inbox, sent and
		// imported messages are left.
		assertTrue(call("SMSService@deleteBox", "<Int32>3</Int32>").endsWith("<Boolean>true</Boolean>"));
		assertEquals(Arrays.asList("hello", "hi there", "from outlook"), values(call("SMSService@getMessages", "<Int32>0</Int32><Int32>0</Int32>"), "body"));
	}

	// rules

	@Test
	public void eachSentMessageGetsItsOwnReports() throws Exception {
		SMS first = new SMS(), second = new SMS(), draft = new SMS();
		first.setAddress("5551234567");
		first.setBody("one");
		second.setAddress("5559999");
		second.setBody("two");
		int one = SMSService.sendSMS(first, app);
		ShadowSmsManager.TextSmsParams p1 = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		int two = SMSService.sendSMS(second, app);
		ShadowSmsManager.TextSmsParams p2 = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();

		// the radio reports the second as sent and the first as failed
		report(p2.getSentIntent(), Activity.RESULT_OK);
		report(p1.getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		List<SMS> all = SMSService.getMessages(0, 0, app);
		assertEquals(2, all.size());
		for (SMS sms : all) {
			assertEquals(2, sms.getType());
			assertEquals(sms.getId() == one ? 128 : 0, sms.getStatus());
		}
		assertTrue(one != two);

		// without an address the message is kept as a draft, not sent
		draft.setBody("three");
		// The message without an address is still stored and gets an id, but the shadow's last
		// send still goes to the second number.
		assertTrue(SMSService.sendSMS(draft, app) > 0);
		assertEquals("3,0,2,0,1,0", SMSService.getNumbers(app).getResult());
		assertEquals("5559999", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void listsComeInPagesOfNine() throws Exception {
		for (int i = 10; i < 20; i++)
			sms("inbox", "555", "m" + i, "2013-03-04 15:06:" + i);
		assertEquals(9, SMSService.getMessages(1, 0, app).size());
		assertEquals("m19", SMSService.getMessages(1, 0, app).get(0).getBody());
		// Pages hold 9 messages, so the tenth falls alone on page 1.
		assertEquals(1, SMSService.getMessages(1, 1, app).size());
		// The form without a page number starts from m10, the oldest message.
		assertEquals("m10", SMSService.getMessages(1, app).get(0).getBody());
	}
}
