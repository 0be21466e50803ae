/*
 * Runs the phone server inside a Robolectric app and drives it over localhost sockets through the
 * Desktop helper, checking each path end to end: start and restart, discovery and the connection
 * handshake, XML method calls, file upload, hash and download, screenshots, pushed SMS and device
 * info. Each test starts the service with StartServer.start and keeps the controller in the server
 * field, so the @After hook destroys it and frees the ports before the next test. Shared
 * preferences under "user_info" carry the security code into the service and the saved PC address
 * back out. Replies are compared as UTF-8 text, with string values Base64-encoded.
 */
package com.teldemex.mobisynapse.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.teldemex.desktop.Desktop;
import com.teldemex.isharesync.Constant;
import com.teldemex.mobisynapse.StartServer;

/** The phone server as the app starts it, driven by the desktop stand-in over localhost. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServerTest {
	/**
	 * Prefix of every method call: the request header and an open call element whose method
	 * attribute is finished by "Service@method", e.g. CALL +
	 * "FileService@addFolder\"><String>dir</String></call>".
	 */
	static final String CALL = Desktop.HEADER + "<call method=\"com.teldemex.mobisynapse.service.";
	/**
	 * Start of every typed reply; it has two spaces before encoding and must match exactly, and
	 * the value element follows the newline.
	 */
	static final String REPLY = "<?xml version=\"1.0\"  encoding=\"UTF-8\"?>\n";

	Application app = RuntimeEnvironment.getApplication();
	ServiceController<MobisynapseService> server;

	/**
	 * Tests that destroy the service themselves set the field to null, so it is not destroyed
	 * twice.
	 */
	@After
	public void stop() {
		if (server != null)
			server.destroy();
	}

	static String text(byte[] reply) {
		return new String(reply, StandardCharsets.UTF_8);
	}

	/**
	 * Expected reply strings are built with this because the server sends string values as Base64
	 * of their UTF-8 bytes.
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** What ConnectionSettingActivity saves as the Wi-Fi security code. */
	void setPassword(String pwd) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the code is stored before the
		// service starts and reads it.
		app.getSharedPreferences("user_info", 0).edit().putString("MOBISYNAPSE_WIFI_PWD", pwd).commit();
	}

	/**
	 * The prefix ends in the literal code 1234, so this matches the server's hello only after
	 * setPassword("1234").
	 */
	String hello() {
		return "Mobisynapse1234:" + Build.MODEL + ":" + Build.VERSION.RELEASE;
	}

	@Test
	public void serviceStartsOnItsPortsAndStopsAndStartsAgain() throws Exception {
		// on boot MobisynapseReceiver starts the service
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the boot broadcast so the receiver's start request is recorded; the service is
		// only recorded as started here, not run.
		ShadowLooper.idleMainLooper();
		assertEquals(MobisynapseService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Creates and runs the service; from here its ports accept connections.
		server = StartServer.start();
		Socket s = Desktop.connect();
		assertEquals(12063, s.getPort());
		s.close();
		// A second listening port must accept too, besides the command port that Desktop.connect
		// reaches.
		new Socket(Desktop.HOST, 12066).close();
		server.destroy();
		server = null;
		// fail throws AssertionError, which is not an Exception, so the catch below does not
		// swallow it; only a refused connection passes.
		try {
			Desktop.connect().close();
			fail("still listening after onDestroy");
		} catch (Exception expected) {
		}
		// the discovery port is free again (its thread used to keep it: the next start could not bind it);
		// a thread that was just re-opening it after a datagram closes it as it sees the service stopped
		for (int i = 0; ; i++) {
			// Retries binding the UDP discovery port up to 51 times, 20 ms apart, because the
			// server's discovery thread may hold it for a moment after destroy; a successful bind
			// is closed at once so the restart can take the port.
			try {
				new java.net.DatagramSocket(12579).close();
				break;
			} catch (java.net.BindException e) {
				// On the 51st failure the BindException is rethrown and fails the test.
				if (i == 50)
					throw e;
				Thread.sleep(20);
			}
		}
		// The second start must bind every port again and accept a connection.
		server = StartServer.start();
		Desktop.connect().close();
	}

	@Test
	public void handshakeConnectionStatusAndKeepScreenOn() throws Exception {
		setPassword("1234");
		server = StartServer.start();
		// Discovery must get exactly two answers, both the hello.
		assertArrayEquals(new String[] { hello(), hello() }, Desktop.discover());
		// Collects the IP extra of each connection broadcast, in arrival order.
		final List<String> ips = new ArrayList<String>();
		// as ConnectionSettingActivity listens
		app.registerReceiver(new BroadcastReceiver() {
			// Runs on the main looper, which waitFor idles; without that the list would stay
			// empty.
			public void onReceive(Context context, Intent intent) {
				ips.add(intent.getStringExtra("IP"));
			}
		}, new IntentFilter(Constant.MOBIYSNAPSE_CONNECTION));

		// by USB (adb forward: 127.0.0.1): the device id, no wake lock
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals(REPLY + "<String>" + b64("356938035643809") + "</String>",
				text(Desktop.call(Desktop.HEADER + "OK")));
		waitFor(ips, 1);
		assertEquals("127.0.0.1", ips.get(0));
		assertNull(ShadowPowerManager.getLatestWakeLock());

		// by Wi-Fi (any other address): the screen is kept on and the PC's address saved
		// (ConnectionSettingActivity's Wi-Fi button: the hello is broadcast until the desktop connects)
		WifiAutoConnectService.Start(app);
		// broadcast[0] is the datagram text and broadcast[1] the address it came from, which the
		// next line connects to.
		String[] broadcast = Desktop.listen(5);
		assertEquals(hello(), broadcast[0]);
		Socket lan = new Socket(InetAddress.getByName(broadcast[1]), 12063, InetAddress.getByName("127.0.0.2"), 0);
		Desktop.request(lan, Desktop.HEADER + "OK");
		lan.close();
		waitFor(ips, 2);
		// Gives the broadcasting thread time to notice the connection; afterwards no hello may
		// arrive within the next listen.
		Thread.sleep(500);
		assertNull(Desktop.listen(1));
		assertEquals("127.0.0.2", ips.get(1));
		// The Wi-Fi connection takes a wake lock and holds it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("127.0.0.2", app.getSharedPreferences("user_info", 0).getString("MB_PC1_IP", null));
		// released when the service stops (else 5 minutes after the last connection)
		server.destroy();
		server = null;
		// Destroying the service must release the lock at once.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time so queued
	 * broadcasts reach the receiver; the final assertEquals fails on too few and on too many
	 * entries.
	 */
	void waitFor(List<String> list, int size) throws Exception {
		for (int i = 0; i < 100 && list.size() < size; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(size, list.size());
	}

	@Test
	public void callsAreExecutedInTurnOnOneConnection() throws Exception {
		server = StartServer.start();
		// The parent "p2" does not exist yet and the name has a space, so addFolder must create
		// missing parents, and the listing must carry the spaced name in Base64.
		File dir = new File(app.getFilesDir(), "p2/new folder");
		// Both requests share one socket: after a reply the connection stays open and serves the
		// next call.
		Socket s = Desktop.connect();
		assertEquals(REPLY + "<Boolean>true</Boolean>",
				text(Desktop.request(s, CALL + "FileService@addFolder\"><String>" + dir + "</String></call>")));
		String list = text(Desktop.request(s, CALL + "FileService@getDMFiles\"><String>" + dir.getParent() + "</String></call>"));
		// The new folder is the only entry in p2, so it must be the first DMFile of the list.
		assertTrue(list, list.contains("<list>\n<DMFile>\n<property name = \"name\" type=\"String\"><![CDATA[" + b64("new folder") + "]]>"));
		s.close();
	}

	@Test
	public void fileUploadedHashedAndDownloaded() throws Exception {
		server = StartServer.start();
		byte[] bytes = new byte[20000];
		// A fixed seed gives the same 20000 bytes on each run.
		new Random(3).nextBytes(bytes);
		File local = File.createTempFile("upload", ".bin");
		Files.write(local.toPath(), bytes);
		// The folder "p3/dir" does not exist before the upload, so the upload path creates it.
		File phone = new File(app.getFilesDir(), "p3/dir/file.bin");

		// Desktop.upload returns the hash the phone computed over what it received, which must
		// equal the local file's hash.
		assertEquals(Desktop.hash(local), Desktop.upload(local, phone.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(phone.toPath()));
		assertEquals(Desktop.hash(local), text(Desktop.request("HASH:" + phone)));
		File down = File.createTempFile("down", ".bin");
		// download returns the number of bytes written to the local file.
		assertEquals(bytes.length, Desktop.download("GETFILE:" + phone, down));
		assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
	}

	@Test
	public void screenshotIsDownloaded() throws Exception {
		server = StartServer.start();
		File shot = File.createTempFile("shot", ".png");
		long length = Desktop.download("SCREENSHOT", shot);
		byte[] png = Files.readAllBytes(shot.toPath());
		assertEquals(length, png.length);
		// Bytes 1 to 3 of a PNG signature are the ASCII letters "PNG".
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
		// The server saves the capture as screenshot.png in the cache dir and sends that same
		// file.
		assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "screenshot.png").toPath()), png);
	}

	@Test
	public void incomingSmsIsPushedOnTheSmsChannel() throws Exception {
		server = StartServer.start();
		// a contact in the device's contacts (the stand-in that StartServer registers)
		Uri raw = app.getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues());
		// The raw contact's id; the pushed SMS must end with it as the sender's contact id.
		long id = Long.parseLong(raw.getLastPathSegment());
		addData(id, "vnd.android.cursor.item/name", "Ann Lee");
		addData(id, "vnd.android.cursor.item/phone_v2", "5551234567");
		// The pause gives the server time to take on the push channel before the SMS broadcast.
		Socket push = Desktop.pushChannel();
		Thread.sleep(500);

		// the radio's SMS_RECEIVED with a GSM SMS-DELIVER PDU, sent 2013-03-04 15:06:07 UTC
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The stamp is 14 hex digits already in swapped semi-octet order; "3gpp" marks the PDUs as
		// GSM format.
		sms.putExtra("pdus", new Object[] { pdu("5551234567", "Hello, desktop", "31304051607000") });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		ShadowLooper.idleMainLooper();

		push.setSoTimeout(5000);
		BufferedReader r = new BufferedReader(new InputStreamReader(push.getInputStream()));
		// The expected time is the stamp read as UTC and formatted in the default zone, so the
		// phone must report local time.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(utc.parse("2013-03-04 15:06:07"));
		// lengths: address 10, text 0014, name 07, time 19
		String header = r.readLine();
		// After "nsnew#:" come the field lengths: two digits for the address, four for the text,
		// two for the name and two for the time; "Hello, desktop" has 14 characters, so it gives
		// "0014".
		assertEquals("nsnew#:1000140719", header);
		// Fields are the address, the text, the name found by matching the number against
		// contacts, the local time and the contact id.
		assertArrayEquals(new String[] { "5551234567", "Hello, desktop", "Ann Lee", time, "" + id },
				Desktop.readSms(header, r.readLine()));

		// a long message comes in parts, one PDU each: the desktop gets the whole text
		sms.putExtra("pdus", new Object[] { pdu("5551234567", "Hello, ", "31304051607000"), pdu("5551234567", "again", "31304051607000") });
		app.sendBroadcast(sms);
		ShadowLooper.idleMainLooper();
		header = r.readLine();
		assertEquals("Hello, again", Desktop.readSms(header, r.readLine())[1]);
		push.close();
	}

	void addData(long raw, String mimetype, String data1) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", raw);
		v.put("mimetype", mimetype);
		v.put("data1", data1);
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), v);
	}

	/** SMS-DELIVER: no SMSC, sender (national digits), UCS-2 text, time stamp as swapped semi-octets. */
	static byte[] pdu(String from, String text, String stamp) throws Exception {
		// SMSC length 0, the SMS-DELIVER first octet 0x04, the sender's digit count (not its byte
		// count) and the type-of-address byte.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0, 0x04, (byte) from.length(), (byte) 0x81 });
		// An odd digit count is padded with F so each byte holds two digits.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		// Protocol identifier 0 and data coding 0x08, the UCS-2 scheme, which is why the text is
		// encoded as UTF-16BE.
		b.write(new byte[] { 0, 0x08 });
		// The 14-digit stamp becomes 7 bytes, written in the order given.
		for (int i = 0; i < stamp.length(); i += 2)
			b.write(Integer.parseInt(stamp.substring(i, i + 2), 16));
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length is in bytes: "Hello, desktop" gives 28; write(int) keeps only the
		// low 8 bits.
		b.write(ud.length);
		b.write(ud);
		return b.toByteArray();
	}

	@Test
	public void deviceInfoAndPairing() throws Exception {
		// Arguments are total, free and available blocks; with the shadow's 4096-byte blocks the
		// server reports total and available sizes, so the 400 free blocks never appear in the
		// reply.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
		// External storage must read as mounted for its sizes to be reported.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
		setPassword("1234");
		server = StartServer.start();

		// pairing: the desktop checks the security code typed on the phone, and reads the hello
		assertTrue(text(Desktop.call(CALL + "DeviceService@confirmDevice\"><String>1234</String></call>")).endsWith("<Boolean>true</Boolean>"));
		assertTrue(text(Desktop.call(CALL + "DeviceService@confirmDevice\"><String>4321</String></call>")).endsWith("<Boolean>false</Boolean>"));
		assertTrue(text(Desktop.call(CALL + "DeviceService@getWifiBaseInfo\"/>")).endsWith("<String>" + b64(hello()) + "</String>"));

		// The serial number the desktop passes is written back as the device's serialNumber.
		String device = text(Desktop.call(CALL + "DeviceService@getDevice\"><String>emulator-5554</String></call>"));
		assertTrue(device, device.contains("<list>\n<Device>\n<property name = \"serialNumber\" type=\"String\"><![CDATA[" + b64("emulator-5554") + "]]>"));
		assertTrue(device, device.contains("\"deviceName\" type=\"String\"><![CDATA[" + b64(Build.MODEL) + "]]>"));
		assertTrue(device, device.contains("\"osVersion\" type=\"String\"><![CDATA[" + b64(Build.VERSION.RELEASE) + "]]>"));
		// 1000 blocks × 4096 = 4096000; the available size uses the 300 available blocks, not the
		// 400 free ones.
		assertTrue(device, device.contains("\"internalMemorySize\" type=\"long\"><![CDATA[" + 1000 * 4096 + "]]>"));
		assertTrue(device, device.contains("\"availableInternalMemorySize\" type=\"long\"><![CDATA[" + 300 * 4096 + "]]>"));
		assertTrue(device, device.contains("\"externalMemorySize\" type=\"long\"><![CDATA[" + 2000 * 4096 + "]]>"));
		assertTrue(device, device.contains("\"availableExternalMemorySize\" type=\"long\"><![CDATA[" + 800 * 4096 + "]]>"));
	}
}
