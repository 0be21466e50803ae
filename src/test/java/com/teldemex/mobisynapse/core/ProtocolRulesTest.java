package com.teldemex.mobisynapse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;

import com.teldemex.desktop.Desktop;
import com.teldemex.mobisynapse.StartServer;

/** The command channel's rules: typed parameters, bad calls, reply types, files. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
	static final String CALL = Desktop.HEADER + "<call method=\"com.teldemex.mobisynapse.service.";
	static final String REPLY = "<?xml version=\"1.0\"  encoding=\"UTF-8\"?>\n";

	Application app = RuntimeEnvironment.getApplication();
	ServiceController<MobisynapseService> server;
	Socket s;

	@Before
	public void start() throws Exception {
		server = StartServer.start();
		s = Desktop.connect();
	}

	@After
	public void stop() throws Exception {
		s.close();
		server.destroy();
	}

	String call(String method, String params) throws Exception {
		return new String(Desktop.request(s, CALL + method + "\">" + params + "</call>"), StandardCharsets.UTF_8);
	}

	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	File folderOf(int files) throws Exception {
		File dir = new File(app.getFilesDir(), "rules");
		dir.mkdirs();
		for (int i = 0; i < files; i++)
			new File(dir, "f" + i).createNewFile();
		return dir;
	}

	@Test
	public void typedParametersPickTheMethod() throws Exception {
		File dir = folderOf(21);
		// <String> and <Int32>: getDMFiles(String, int), 20 files a page
		assertEquals(20, count(call("FileService@getDMFiles", "<String>" + dir + "</String><Int32>0</Int32>"), "<DMFile>"));
		// <Int32> and <Boolean>: getMediaCount(int, boolean), 0 for a type without media
		assertEquals(REPLY + "<Integer>0</Integer>", call("MediaService@getMediaCount", "<Int32>9</Int32><Boolean>true</Boolean>"));
		// <Array> of <String>: removeDMFiles(String[]), 1 when all are removed
		assertEquals(REPLY + "<Integer>1</Integer>", call("FileService@removeDMFiles",
				"<Array><String>" + dir + "/f0</String><String>" + dir + "/f1</String></Array>"));
	}

	@Test
	public void badRequestsGetAnEmptyOrFalseReplyAndTheConnectionGoesOn() throws Exception {
		assertEquals("", call("FileService@noSuchMethod", "<String>x</String>"));
		assertEquals("", call("NoSuchService@getCount", "<String>x</String>"));
		// a class outside the service package is not called
		assertEquals("", new String(Desktop.request(s, Desktop.HEADER + "<call method=\"android.text.format.DateFormat@is24HourFormat\"/>"),
				StandardCharsets.UTF_8));
		// a parameter of the wrong type: no such method either
		assertEquals("", call("FileService@getCount", "<Int32>1</Int32>"));
		// no method attribute: ServiceInvoke throws, the phone answers ""
		assertEquals("", new String(Desktop.request(s, Desktop.HEADER + "<call/>"), StandardCharsets.UTF_8));
		// not the XML header: "false" (Base64)
		assertEquals(REPLY + "<String>ZmFsc2U=</String>", new String(Desktop.request(s, "hello"), StandardCharsets.UTF_8));
		assertEquals(REPLY + "<String>T0s=</String>", new String(Desktop.request(s, Desktop.HEADER + "OK"), StandardCharsets.UTF_8));
	}

	@Test
	public void repliesByType() throws Exception {
		// String, Boolean, Integer, an object, a List and byte[]: see the tests above, PhoneServerTest and AppServiceTest
		// null (and void) and an empty list: no text at all
		assertEquals("", call("iShareSyncService@receiveOutlookSyncProgress", "<String>50:step:token</String>"));
		assertEquals("", call("FileService@getDMFiles", "<String>" + folderOf(0) + "</String>"));
	}

	@Test
	public void aFileCutShortHashesOtherwiseAndMissingFilesGetNothing() throws Exception {
		File local = File.createTempFile("upload", ".bin");
		Files.write(local.toPath(), new byte[10000]);
		File phone = new File(app.getFilesDir(), "cut.bin");
		// 10000 bytes announced, 4000 sent, then the desktop's side is closed: the phone keeps what came
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		Desktop.writeText(out, "PUTFILE:" + phone);
		out.writeLong(10000);
		out.write(new byte[4000]);
		s.shutdownOutput();
		String phoneHash = Desktop.readText(new DataInputStream(s.getInputStream()));
		assertEquals(4000, phone.length());
		assertNotEquals(Desktop.hash(local), phoneHash);
		assertEquals(phoneHash, new String(Desktop.request("HASH:" + phone), StandardCharsets.UTF_8));

		File missing = new File(app.getFilesDir(), "none.bin");
		assertEquals("", new String(Desktop.request("HASH:" + missing), StandardCharsets.UTF_8));
		assertEquals(-1, Desktop.download("GETFILE:" + missing, local));
	}
}
