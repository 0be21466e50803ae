/*
 * Fills the call log through the content resolver, then reads and deletes entries through the
 * running server or by calling CallLogService directly. The list test checks order, empty names,
 * types, dates and durations, then removes entries by one id, by an id list, by type and all at
 * once. The second test shows that deleting nothing reports false, except for the delete-all call.
 */
package com.teldemex.mobisynapse.service;

import static com.teldemex.mobisynapse.service.ContactServiceTest.call;
import static com.teldemex.mobisynapse.service.ContactServiceTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

import android.content.ContentValues;
import android.provider.CallLog.Calls;

import com.teldemex.mobisynapse.StartServer;

/** The call log, from the desktop stand-in through the phone server, on the call log stand-in. */
public class CallLogServiceTest extends DeviceServerTest {
	/** A call the phone logged: its id. */
	long logged(String number, String name, int type, String date, int seconds) throws Exception {
		// The date is parsed in the default zone, the same one the reply formats it in, so the
		// text round-trips.
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
		v.put(Calls.DURATION, seconds);
		// The new row's id is the last path segment of the returned URI.
		return Long.parseLong(app.getContentResolver().insert(Calls.CONTENT_URI, v).getLastPathSegment());
	}

	@Test
	public void listAndDelete() throws Exception {
		long a = logged("5551234567", "Ann Lee", Calls.INCOMING_TYPE, "2013-03-04 15:06:07", 61);
		long b = logged("5559999", null, Calls.MISSED_TYPE, "2013-03-05 09:00:00", 0);
		long c = logged("5550001", null, Calls.OUTGOING_TYPE, "2013-03-05 10:00:00", 5);
		logged("5550002", null, Calls.MISSED_TYPE, "2013-03-06 10:00:00", 0);
		logged("5550003", null, Calls.OUTGOING_TYPE, "2013-03-07 10:00:00", 9);
		server = StartServer.start();

		String log = call("CallLogService@getAllCallLog", "");
		// Listed newest first, the reverse of insertion order.
		assertEquals(Arrays.asList("5550003", "5550002", "5550001", "5559999", "5551234567"), values(log, "number"));
		// A call without a cached name is listed with an empty name.
		assertEquals(Arrays.asList("", "", "", "", "Ann Lee"), values(log, "name"));
		// Types are the platform codes: 1 incoming, 2 outgoing, 3 missed.
		assertEquals(Arrays.asList("2", "3", "2", "3", "1"), values(log, "type"));
		assertEquals("2013-03-04 15:06:07", values(log, "date").get(4));
		assertEquals("61", values(log, "duration").get(4));

		assertTrue(call("CallLogService@deleteCallLog", "<Int32>" + a + "</Int32>").endsWith("<Boolean>true</Boolean>"));
		// A String parameter holds a parenthesised id list and deletes both calls at once.
		assertTrue(call("CallLogService@deleteCallLog", "<String>(" + b + "," + c + ")</String>").endsWith("<Boolean>true</Boolean>"));
		// Deletes by type, removing the remaining missed call and leaving only the last outgoing
		// one.
		assertTrue(call("CallLogService@deleteCallLogs", "<Int32>" + Calls.MISSED_TYPE + "</Int32>").endsWith("<Boolean>true</Boolean>"));
		assertEquals(Arrays.asList("5550003"), values(call("CallLogService@getAllCallLog", ""), "number"));
		assertTrue(call("CallLogService@deleteAllCallLog", "").endsWith("<Boolean>true</Boolean>"));
		// An empty log gives an empty reply.
		assertEquals("", call("CallLogService@getAllCallLog", ""));
	}

	@Test
	public void deletingWhatIsNotThereIsFalse() throws Exception {
		// Each form returns false when no row is deleted, including an empty list "()";
		// deleteAllCallLog returns true even on an empty log.
		assertFalse(CallLogService.deleteCallLog(7, app));
		assertFalse(CallLogService.deleteCallLog("(7,8)", app));
		assertFalse(CallLogService.deleteCallLog("()", app));
		assertTrue(CallLogService.deleteAllCallLog(app));
	}
}
